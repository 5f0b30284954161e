package com.elverel.util;

import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The base of value classes that hold an immutable list of items and add their own meaning to it.
 * Equal when they are of the same class and hold equal items.
 */
public abstract class ImmutableListWrapper<T> implements Iterable<T> {
    protected final ImmutableList<T> m_items;

    protected ImmutableListWrapper(ImmutableList<T> items) {
        m_items = Objects.requireNonNull(items);
    }

    public ImmutableList<T> getItems() {
        return m_items;
    }

    public int size() {
        return m_items.size();
    }

    public boolean isEmpty() {
        return m_items.isEmpty();
    }

    public Stream<T> stream() {
        return m_items.stream();
    }

    @Override
    public Iterator<T> iterator() {
        return m_items.iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && m_items.equals(((ImmutableListWrapper<?>) o).m_items);
    }

    @Override
    public int hashCode() {
        return m_items.hashCode();
    }

    /**
     * Collects items and makes the wrapper from them.
     *
     * @param <W> the wrapper made
     * @param <B> the concrete builder, returned by add so calls chain
     * @param <T> the item type
     */
    public abstract static class Builder<W extends ImmutableListWrapper<T>, B extends Builder<W, B, T>, T> {
        private final Function<ImmutableList<T>, W> m_factory;
        private final ImmutableList.Builder<T> m_builder;

        protected Builder(Function<ImmutableList<T>, W> factory, int expectedSize) {
            m_factory = factory;
            m_builder = ImmutableList.builderWithExpectedSize(expectedSize);
        }

        @SuppressWarnings("unchecked")
        public B add(T item) {
            m_builder.add(item);
            return (B) this;
        }

        public W build() {
            return m_factory.apply(m_builder.build());
        }

        /**
         * Empty when nothing was added.
         */
        public Optional<W> buildIfNotEmpty() {
            final ImmutableList<T> items = m_builder.build();
            return items.isEmpty() ? Optional.empty() : Optional.of(m_factory.apply(items));
        }
    }
}
