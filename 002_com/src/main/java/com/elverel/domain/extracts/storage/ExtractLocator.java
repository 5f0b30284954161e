/*
 * Holds the pointers to one content's stored extract items as an immutable set that keeps
 * insertion order, drops duplicates and admits no null. It is made either from one extract folder
 * descriptor or through a Builder. Reads go straight to that set, and equality, hashing and text
 * form all come from it.
 */
package com.elverel.domain.extracts.storage;

import com.google.common.collect.ImmutableSet;

import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * An immutable set of {@link ExtractPointer}s naming the stored items of one content's extracts,
 * in the order they were added.
 */
public final class ExtractLocator implements Iterable<ExtractPointer> {
    private final ImmutableSet<ExtractPointer> m_items;

    private ExtractLocator(ImmutableSet<ExtractPointer> items) {
        items.forEach(ep -> Objects.requireNonNull(ep, "extract pointer may not be null"));
        m_items = items;
    }

    /**
     * A locator holding the one extract folder with the given descriptor.
     */
    public static ExtractLocator fromExtractsDescriptor(String extractsDescriptor) {
        return new ExtractLocator(ImmutableSet.of(ExtractPointer.extractsDescriptor(extractsDescriptor)));
    }

    public static Builder builder() {
        // An expected size of zero only sets the starting capacity; the builder still grows as
        // pointers are added.
        return new Builder(0);
    }

    public static Builder builderWithExpectedSize(int size) {
        return new Builder(size);
    }

    public ImmutableSet<ExtractPointer> getItems() {
        return m_items;
    }

    public int size() {
        return m_items.size();
    }

    public boolean isEmpty() {
        return m_items.isEmpty();
    }

    /**
     * The descriptor of the extract folder, which names the extract whose encryption key applies;
     * null when the extracts are stored as individual items only.
     */
    public String getExtractsDescriptorForEncryption() {
        // Returns the name of the first EXTRACT_FOLDER pointer in insertion order: pointers [item
        // A, folder F1, folder F2] give F1, and a locator with no folder pointer gives null.
        return m_items.stream()
                .filter(ep -> ep.hasType(ExtractStorageItemType.EXTRACT_FOLDER))
                .map(ExtractPointer::getName)
                .findFirst()
                .orElse(null);
    }

    public Stream<ExtractPointer> stream() {
        return m_items.stream();
    }

    @Override
    public Iterator<ExtractPointer> iterator() {
        return m_items.iterator();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the sets, so insertion order does not matter: a locator built as [A, B] equals
        // one built as [B, A].
        return o instanceof ExtractLocator && m_items.equals(((ExtractLocator) o).m_items);
    }

    @Override
    public int hashCode() {
        return m_items.hashCode();
    }

    @Override
    public String toString() {
        return m_items.toString();
    }

    public static final class Builder {
        private final ImmutableSet.Builder<ExtractPointer> m_builder;

        private Builder(int expectedSize) {
            m_builder = ImmutableSet.builderWithExpectedSize(expectedSize);
        }

        public Builder add(ExtractPointer pointer) {
            // A duplicate pointer is dropped by the set builder and keeps its first position; a
            // null pointer throws NullPointerException at once.
            m_builder.add(Objects.requireNonNull(pointer));
            return this;
        }

        public Builder add(IExtractStorageItem item) {
            return add(item.getPointer());
        }

        public Builder add(ExtractStorageItemType type, String name) {
            return add(new ExtractPointer(type, name));
        }

        public Builder addAll(Stream<ExtractPointer> pointers) {
            // Consumes the stream; a null element stops it with a NullPointerException, and the
            // pointers before it stay added.
            pointers.forEach(this::add);
            return this;
        }

        public ExtractLocator build() {
            return new ExtractLocator(m_builder.build());
        }

        /**
         * Empty when nothing was added.
         */
        public Optional<ExtractLocator> buildIfNotEmpty() {
            final ImmutableSet<ExtractPointer> items = m_builder.build();
            // Nothing added yields Optional.empty(), whereas build returns an empty locator.
            return items.isEmpty() ? Optional.empty() : Optional.of(new ExtractLocator(items));
        }
    }
}
