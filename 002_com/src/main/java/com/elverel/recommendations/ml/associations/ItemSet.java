/*
 * Item set backed by a BitSet in which bit i means item i is present. Each operation that changes
 * items clones the bits and returns a new ItemSet, leaving this instance's bits as they were.
 * Equality and hash follow the bits, so sets work as keys in the miner's counting maps. Items must
 * be non-negative, since BitSet rejects negative indices.
 */
package com.elverel.recommendations.ml.associations;

import java.util.BitSet;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ItemSet implements IItemSet {
    private final BitSet m_items;

    ItemSet(BitSet items) {
        m_items = items;
    }

    /** The set of the given items, built as {@link ItemSetFactory#fromCollection} builds it (nulls skipped). */
    static ItemSet fromCollection(Collection<Integer> items) {
        return (ItemSet) new ItemSetFactory().fromCollection(items);
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemSet && m_items.equals(((ItemSet)o).m_items);
    }

    @Override public int hashCode() {
        return m_items.hashCode();
    }

    @Override public String toString() {
        return itemsStream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    @Override
    public boolean isEmpty() {
        return m_items.isEmpty();
    }

    @Override
    public boolean contains(Integer index) {
        return index != null && m_items.get(index);
    }

    @Override
    public boolean containsAll(IItemSet set) {
        // Casts the argument, so any other IItemSet type throws ClassCastException; subset holds
        // when the intersection equals the argument's bits.
        ItemSet itemSet = (ItemSet)set;
        BitSet clone = (BitSet) m_items.clone();
        clone.and(itemSet.m_items);
        return clone.equals(itemSet.m_items);
    }

    @Override
    public Integer max() {
        // Index of the highest set bit: {2,5} has length 6, so max is 5; an empty set returns -1.
        return m_items.length() - 1;
    }

    @Override
    public Stream<Integer> itemsStream() {
        return m_items.stream().boxed();
    }

    @Override
    public ItemSet withItem(Integer item) {
        if (item == null) {
            return this;
        }
        return cloneWithBitAs(item, true);
    }

    @Override
    public ItemSet withoutItem(Integer item) {
        if (item == null) {
            return this;
        }
        return cloneWithBitAs(item, false);
    }

    private ItemSet cloneWithBitAs(int item, boolean value) {
        BitSet clone = (BitSet) m_items.clone();
        clone.set(item, value);
        return new ItemSet(clone);
    }

    @Override
    public ItemSet without(IItemSet set) {
        ItemSet itemSet = (ItemSet) set;
        BitSet clone = (BitSet) m_items.clone();
        clone.andNot(itemSet.m_items);
        return new ItemSet(clone);
    }

    @Override
    public ItemSet getSelfJoinKey() {
        // Drops the largest item, so {1,3,4} gives {1,3}; on an empty set, clearing bit -1 throws
        // IndexOutOfBoundsException.
        return cloneWithBitAs(m_items.length() - 1, false);
    }

    @Override
    public ItemSet selfJoin(IItemSet set) {
        ItemSet itemSet = (ItemSet)set;
        // Adds the argument's largest item to this set: {1,3}.selfJoin({1,4}) gives {1,3,4}.
        return cloneWithBitAs(itemSet.m_items.length()-1, true);
    }
}
