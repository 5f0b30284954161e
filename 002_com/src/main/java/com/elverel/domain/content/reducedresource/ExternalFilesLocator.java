package com.elverel.domain.content.reducedresource;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.util.ImmutableSetWrapper;

import java.util.Objects;
import java.util.Optional;

/**
 * A non-empty, immutable set of ExternalFilePointer objects, which may contain types such as
 * extracts or geocoding files.
 */
public final class ExternalFilesLocator extends ImmutableSetWrapper<ExternalFilePointer> {

    private ExternalFilesLocator(ImmutableSet<ExternalFilePointer> items) {
        super(items);

        // This runs for every construction path, including both builders, so no caller ever sees
        // an empty locator.
        Preconditions.checkArgument(!items.isEmpty(), "empty ExternalFilesLocator is not allowed");
        items.forEach(ep -> Objects.requireNonNull(ep, "external file pointer may not be null"));
    }

    /**
     * Gets the set of extracts in this locator. If there are no extracts, returns Optional.empty().
     * @return The set of extracts in this locator, or Optional.empty() if this set contains no extracts.
     */
    public Optional<ExtractLocator> getExtracts() {
        // The builder is presized to the whole locator, although geocoding entries are skipped.
        final ExtractLocator.Builder builder = ExtractLocator.builderWithExpectedSize(size());
        forEach(efp -> {
           // Only extract types get through, so getExtractStorageItemType cannot throw here.
           if (efp.getType().isExtractType()) {
               builder.add(efp.getType().getExtractStorageItemType(), efp.getName());
           }
        });
        // A locator that holds only geocoding files yields Optional.empty() rather than an empty
        // ExtractLocator.
        return builder.buildIfNotEmpty();
    }

    /**
     * Checks to see if there is an external file of a certain type.
     * @param type ExternalFileType to search for.
     * @return true if this locator contains an external file of the given type.
     */
    public boolean containsType(ExternalFileType type) {
        return stream().anyMatch(fp -> fp.hasType(type));
    }

    /**
     * Returns the external file's unique identifier, given the type.
     * If an external file of this type is not available in this locator,
     * then the method will return null.
     * @param type ExternalFileType to search for.
     * @return The unique identifier for this external file type, or null if not present.
     */
    public String getIdByType(ExternalFileType type) {
        // Returns the first match in the set's insertion order, so if several pointers share the
        // type, the one added first wins.
        return stream()
                .filter(fp -> fp.hasType(type))
                .map(ExternalFilePointer::getName)
                .findFirst()
                .orElse(null);
    }

    /**
     * Converts an extract storage descriptor to an ExternalFilesLocator.
     * @param extractsDescriptor The extracts descriptor.
     * @return A new locator object referencing this extracts descriptor.
     */
    public static ExternalFilesLocator extractsDescriptor(String extractsDescriptor) {
        // The descriptor must be non-empty, because ExternalFilePointer rejects a null or empty
        // name.
        return new ExternalFilesLocator(ImmutableSet.of(
                new ExternalFilePointer(ExternalFileType.EXTRACT_FOLDER, extractsDescriptor)
        ));
    }

    public static Builder builder() {
        return new Builder(0);
    }

    public static Builder builderWithExpectedSize(int size) {
        return new Builder(size);
    }

    public static final class Builder
            extends ImmutableSetWrapper.Builder<ExternalFilesLocator, Builder, ExternalFilePointer> {
        private Builder(int expectedSize) {
            super(ExternalFilesLocator::new, expectedSize);
        }

        public Builder add(ExternalFileType type, String id) {
            return this.add(new ExternalFilePointer(type, id));
        }

        public Builder add(ExtractStorageItemSet extracts) {
            // Each storage item is mapped back to its ExternalFileType, and an unsupported item
            // type throws IllegalArgumentException. Duplicate pointers collapse into one entry
            // because the result is a set.
            extracts.forEach(e -> add(ExternalFileType.fromExtractStorageItemType(e.getType()), e.getName()));
            return this;
        }
    }

    @Override
    public String toString() {
        return m_items.toString();
    }
}
