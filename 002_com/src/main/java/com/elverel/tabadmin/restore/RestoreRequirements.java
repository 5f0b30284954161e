package com.elverel.tabadmin.restore;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * What restoring a service needs: the files (top-level names in the backup) it takes out of the
 * backup and the disk space, in bytes, the restore uses.
 */
public class RestoreRequirements {

    /** The disk space restoring a file of the backup uses, from its name and its size there. */
    @FunctionalInterface
    public interface ISpaceEstimator {
        long estimate(String fileName, long sizeInBackup);
    }

    private final List<String> m_requiredFiles;
    private final long m_spaceRequired;

    public RestoreRequirements(Collection<String> requiredFiles, long spaceRequired) {
        m_requiredFiles = ImmutableList.copyOf(requiredFiles);
        m_spaceRequired = spaceRequired;
    }

    public List<String> getRequiredFiles() {
        return m_requiredFiles;
    }

    public long getSpaceRequired() {
        return m_spaceRequired;
    }

    /** Files restore to the size they have in the backup (the named ones as all others). */
    public static ISpaceEstimator withUnchangedFileSize(Predicate<String> files) {
        return withInflatedFileSize(files, 1.0f);
    }

    /**
     * The named files take the given multiple of their size in the backup once restored (a
     * database dump grows into a database); all other files take their size.
     */
    public static ISpaceEstimator withInflatedFileSize(Predicate<String> files, float factor) {
        return (fileName, size) -> files.test(fileName) ? (long) Math.ceil(size * (double) factor) : size;
    }
}
