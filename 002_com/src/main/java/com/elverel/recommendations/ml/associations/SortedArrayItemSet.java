package com.elverel.recommendations.ml.associations;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An implementation of {@link IItemSet} that encodes the items as a sorted
 * array of integers for memory efficiency.
 */
final class SortedArrayItemSet implements IItemSet {
    private final int[] m_items;

    /**
     * Creates a new {@link SortedArrayItemSet} using a sorted array for
     * storage. The given array should never be changed, which may produce
     * undefined behavior, since the internal array should be created by calling
     * {@link SortedArrayItemSetFactory}.
     * 
     * @param sortedItems A sorted array of items. The array should be sorted
     *            and should never be changed.
     */
    SortedArrayItemSet(int[] sortedItems) {
        this.m_items = sortedItems;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SortedArrayItemSet
                && Arrays.equals(m_items, ((SortedArrayItemSet)o).m_items);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(m_items);
    }

    @Override
    public String toString() {
        return itemsStream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    @Override
    public boolean isEmpty() {
        return m_items.length == 0;
    }

    @Override
    public boolean contains(Integer i) {
        return Arrays.binarySearch(m_items, i) >= 0;
    }

    @Override
    public boolean containsAll(IItemSet otherSet) {
        // The other set must also be a SortedArrayItemSet; any other type fails this cast.
        final int[] otherItems = ((SortedArrayItemSet)otherSet).m_items;
        // small sets are scanned linearly, larger ones use binary search
        if (m_items.length <= 32) {
            // Both arrays are ascending, so one forward pass suffices. For each wanted item, skip
            // smaller items and fail on a gap or a mismatch.
            int i = 0;
            for (int x : otherItems) {
                while (i < m_items.length && m_items[i] < x) {
                    i++;
                }
                if (i >= m_items.length || m_items[i] != x) {
                    return false;
                }
            }
            return true;
        } else {
            return containsAllBinarySearch(otherItems);
        }
    }

    private boolean containsAllBinarySearch(final int otherItems[]) {
        int i = -1;
        for (int x : otherItems) {
            // Each search starts after the previous match. This is valid because items in both
            // arrays are ascending and distinct.
            i = Arrays.binarySearch(m_items, i + 1, m_items.length, x);
            if (i < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Integer max() {
        // Throws on an empty set.
        return m_items[m_items.length - 1];
    }

    @Override
    public Stream<Integer> itemsStream() {
        return Arrays.stream(m_items).boxed();
    }

    @Override
    @Deprecated
    public SortedArrayItemSet withItem(Integer item) {
        if (item == null) {
            // intuitively, a null item would have no effect
            return this;
        }
        // A negative result encodes the insertion point as -idx - 1.
        final int idx = Arrays.binarySearch(m_items, item);
        if (idx >= 0) {
            // no change
            return new SortedArrayItemSet(m_items.clone());
        }

        // -idx-1 is the insertion point in the sorted item set
        final int[] newItems = new int[m_items.length + 1];
        // For example, with [2, 5, 9] and item 6, idx is -3 and the insertion point is 2. Copy [2,
        // 5], shift 9 to index 3, then put 6 at index 2, giving [2, 5, 6, 9].
        System.arraycopy(m_items, 0, newItems, 0, -idx - 1);
        System.arraycopy(m_items, -idx - 1, newItems, -idx, m_items.length + idx + 1);
        newItems[-idx - 1] = item;
        return new SortedArrayItemSet(newItems);
    }

    @Override
    public SortedArrayItemSet withoutItem(Integer item) {
        if (item == null) {
            // intuitively, a null item would have no effect
            return this;
        }
        return new SortedArrayItemSet(Arrays.stream(m_items)
                .filter(i -> i != item)
                .toArray());
    }

    @Override
    @Deprecated
    public SortedArrayItemSet without(IItemSet otherSet) {
        return new SortedArrayItemSet(Arrays.stream(m_items)
                .filter(i -> !otherSet.contains(i))
                .toArray());
    }

    @Override
    public SortedArrayItemSet getSelfJoinKey() {
        // The key is every item but the largest, so two sets with equal keys differ only in their
        // last item. An empty set throws here.
        return new SortedArrayItemSet(Arrays.copyOfRange(m_items, 0, m_items.length - 1));
    }

    /**
     * Joins with another set sharing the same prefix, returning the result.
     * 
     * This method is currently not symmetric so should be called in the right
     * order for any other non-identity {@link IItemSet} (e.g., those not built
     * off of {@link SortedArrayItemSet}
     */
    @Override
    public IItemSet selfJoin(IItemSet otherSet) {
        // Callers must pass a set with the same join key. Otherwise the appended item can break
        // the sort order or repeat an item.
        if (max() > otherSet.max()) {
            // let the set with the smaller maximum perform the join so the
            // result stays sorted
            return otherSet.selfJoin(this);
        }
        // The extra slot is zero-filled by the copy and overwritten on the next line.
        final int[] newItems = Arrays.copyOfRange(m_items, 0, m_items.length + 1);
        newItems[m_items.length] = otherSet.max();
        return new SortedArrayItemSet(newItems);
    }
}
