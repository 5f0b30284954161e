/*
 * Non-empty, immutable list of ExternalFileInfo entries, built only through its Builder, whose
 * constructor reference hands the collected items to the private constructor for validation.
 * getTotalSize splits the entries into three groups: extract folders, individual extract files and
 * non-extract files. It sums each group, then adds only one of the two extract sums to the
 * non-extract sum.
 */
package com.elverel.domain.content.reducedresource;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.elverel.util.ImmutableListWrapper;

import java.util.Objects;

/**
 * A non-empty, immutable list of ExternalFileInfo objects.
 */
public final class ExternalFileInfoList extends ImmutableListWrapper<ExternalFileInfo> {

    private ExternalFileInfoList(ImmutableList<ExternalFileInfo> items) {
        super(items);

        // These checks run after super stores the list, so an empty or null-containing list throws
        // from the constructor and no instance is returned.
        Preconditions.checkArgument(!items.isEmpty(), "empty ExternalFileInfoList is not allowed");
        items.forEach(ep -> Objects.requireNonNull(ep, "external file info may not be null"));
    }

    /**
     * @return The total size of all external files. Individual extracts are counted in preference to
     *         extract folders; the extract folder size is only used when there are no individual extracts.
     */
    public long getTotalSize() {
        final long extractFolderSize = stream()
                .filter(fi -> fi.getType() == ExternalFileType.EXTRACT_FOLDER)
                .mapToLong(ExternalFileInfo::getSize)
                .sum();
        final long individualExtractSize = stream()
                .filter(fi -> fi.getType().isExtractType() &&
                        fi.getType() != ExternalFileType.EXTRACT_FOLDER)
                .mapToLong(ExternalFileInfo::getSize)
                .sum();
        final long otherFileSize = stream()
                .filter(fi -> !fi.getType().isExtractType())
                .mapToLong(ExternalFileInfo::getSize)
                .sum();

        // Example: folder 500, hyper 300 and geocoding 40 give 300 + 40 = 340. With no individual
        // extracts, or only ones of size zero, the folder is used instead, giving 500 + 40 = 540.
        return (individualExtractSize > 0 ? individualExtractSize : extractFolderSize) + otherFileSize;
    }

    public static Builder builder() {
        return new Builder(0);
    }

    public static Builder builderWithExpectedSize(int expectedSize) {
        return new Builder(expectedSize);
    }

    public static final class Builder
            extends ImmutableListWrapper.Builder<ExternalFileInfoList, Builder, ExternalFileInfo> {
        private Builder(int expectedSize) {
            super(ExternalFileInfoList::new, expectedSize);
        }

        /**
         * These convenience overloads build the pointer and info in place, so their preconditions
         * apply here too: non-null type, non-empty id and non-negative size.
         */
        public Builder add(ExternalFileType type, String id, long size, boolean isRecordedInDatabase) {
            return this.add(new ExternalFilePointer(type, id), size, isRecordedInDatabase);
        }

        public Builder add(ExternalFilePointer file, long size, boolean isRecordedInDatabase) {
            return this.add(new ExternalFileInfo(file, size, isRecordedInDatabase));
        }
    }

    @Override
    public String toString() {
        return m_items.toString();
    }
}
