package com.elverel.domain.extracts.storage;

import com.google.common.collect.ImmutableSet;

import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * An immutable set of the stored items (extract folders, hyper databases, TDE files) that make up
 * the extracts of one content, session or operation, in the order they were added.
 */
public final class ExtractStorageItemSet implements Iterable<IExtractStorageItem> {
    private final ImmutableSet<IExtractStorageItem> m_items;

    private ExtractStorageItemSet(ImmutableSet<IExtractStorageItem> items) {
        m_items = items;
    }

    public static Builder builder() {
        return new Builder(0);
    }

    public static Builder builderWithExpectedSize(int size) {
        return new Builder(size);
    }

    public ImmutableSet<IExtractStorageItem> getItems() {
        return m_items;
    }

    public int size() {
        return m_items.size();
    }

    public boolean isEmpty() {
        return m_items.isEmpty();
    }

    public Stream<IExtractStorageItem> stream() {
        return m_items.stream();
    }

    @Override
    public Iterator<IExtractStorageItem> iterator() {
        return m_items.iterator();
    }

    /**
     * The pointers of the items, in the same order.
     */
    public ExtractLocator toLocator() {
        return ExtractLocator.builderWithExpectedSize(m_items.size())
                .addAll(m_items.stream().map(IExtractStorageItem::getPointer))
                .build();
    }

    /**
     * The encryption key id of the first item that has one; null when no item is encrypted.
     */
    public String getEncryptionKeyId() {
        return m_items.stream()
                .map(IExtractStorageItem::getEncryptionKeyId)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    /**
     * Whether any item is stored encrypted, i.e. carries an encryption key id.
     */
    public boolean containsEncryptedExtracts() {
        return m_items.stream().anyMatch(item -> item.getEncryptionKeyId() != null);
    }

    @Override
    public String toString() {
        return m_items.toString();
    }

    public static final class Builder {
        private final ImmutableSet.Builder<IExtractStorageItem> m_builder;

        private Builder(int expectedSize) {
            m_builder = ImmutableSet.builderWithExpectedSize(expectedSize);
        }

        public Builder add(IExtractStorageItem item) {
            m_builder.add(Objects.requireNonNull(item, "extract storage item may not be null"));
            return this;
        }

        public Builder addAll(Stream<? extends IExtractStorageItem> items) {
            items.forEach(this::add);
            return this;
        }

        public ExtractStorageItemSet build() {
            return new ExtractStorageItemSet(m_builder.build());
        }

        /**
         * Empty when nothing was added.
         */
        public Optional<ExtractStorageItemSet> buildIfNotEmpty() {
            final ImmutableSet<IExtractStorageItem> items = m_builder.build();
            return items.isEmpty() ? Optional.empty() : Optional.of(new ExtractStorageItemSet(items));
        }
    }
}
