package com.elverel.backuprestore;

import com.google.common.annotations.VisibleForTesting;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Information about what files a service's restore command needs for a restore to be executed. Example information
 * is disk usage, and paths to the backup file.
 */
public class RequiredFilesMetaData {
    Set<String> m_uniqueResults; // examples of entries within this set: 'data', 'data/dataengine', 'data/dataengine/file.dat'

    // Disk space needed for the restore, summed per directory.
    Map<Path, Long> m_diskSpaceRequired;

    public RequiredFilesMetaData() {
        m_uniqueResults = new HashSet<>();
        m_diskSpaceRequired = new HashMap<>();
    }

    /**
     * Pruning runs over the whole set after every add, so an ancestor added later also removes
     * descendants that are already present.
     */
    public void addUniqueResults(Collection<String> results) {
        m_uniqueResults.addAll(results);
        pruneNestedUniqueResults();
    }

    /**
     * Given a set of relative paths, remove all relative paths who have a parent listed in the set.
     * For example, if the set has "dir1/dir2" and "dir1/dir2/file1", we'd just need to copy the directory
     * "dir1/dir2", so prune out all results beneath "dir1/dir2".
     */
    private void pruneNestedUniqueResults() {
        Iterator<String> it = m_uniqueResults.iterator();
        while (it.hasNext()) {
            if (shouldPruneResult(it.next())) {
                it.remove();
            }
        }
    }

    private boolean shouldPruneResult(String result) {
        String[] pathSegments = result.split("/");

        // only check if root is duplicated if there's more than one segment (otherwise it'll prune out itself)
        StringBuilder nextSegment = new StringBuilder(pathSegments[0]);
        // Segment 0 alone is checked only for multi-segment entries; a single-segment entry such
        // as "data" would otherwise match itself and be pruned.
        if (pathSegments.length > 1 && m_uniqueResults.contains(nextSegment.toString())) {
            return true;
        }

        // Stops before the last segment so the entry itself is never compared. For "a/b/c" this
        // checks "a/b" after "a".
        for (int i = 1; i < pathSegments.length - 1; i++) {
            nextSegment.append("/").append(pathSegments[i]);
            if (m_uniqueResults.contains(nextSegment.toString())) {
                return true;
            }
        }

        return false;
    }

    public void updateDiskSpaceRequired(Path dir, long diskSpaceForService) {
        // Sums bytes for the same directory, so two services restoring into one directory need the
        // combined space.
        if (m_diskSpaceRequired.containsKey(dir)) {
            long alreadyRequired = m_diskSpaceRequired.get(dir);
            m_diskSpaceRequired.put(dir, alreadyRequired + diskSpaceForService);
        } else {
            m_diskSpaceRequired.put(dir, diskSpaceForService);
        }
    }

    public void merge(RequiredFilesMetaData other) {
        addUniqueResults(other.m_uniqueResults);
        other.getDiskSpaceRequired().forEach((path, space) -> updateDiskSpaceRequired(path, space));
    }

    /**
     * Returns the live set, so changes by the caller alter this object.
     */
    public Set<String> getUniqueResults() {
        return m_uniqueResults;
    }

    public Map<Path, Long> getDiskSpaceRequired() {
        return m_diskSpaceRequired;
    }

    @VisibleForTesting
    public RequiredFilesMetaData copyOf() {
        RequiredFilesMetaData copy = new RequiredFilesMetaData();
        // Fresh collections make the copy independent of later changes to this object.
        copy.m_uniqueResults = new HashSet<>(m_uniqueResults);
        copy.m_diskSpaceRequired = new HashMap<>(m_diskSpaceRequired);
        return copy;
    }
}
