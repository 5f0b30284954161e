/*
 * Builds SortedArrayItemSet instances from one item or from a collection, always producing the
 * sorted, duplicate-free int array that SortedArrayItemSet's binary searches and merge scans rely
 * on.
 */
package com.elverel.recommendations.ml.associations;

import java.util.Collection;
import java.util.Objects;

class SortedArrayItemSetFactory implements IItemSetFactory {
    @Override
    public IItemSet singleton(Integer item) {
        return new SortedArrayItemSet(new int[] {
                item
        });
    }
    
    @Override
    public IItemSet fromCollection(Collection<Integer> set) {
        // Nulls are filtered out before mapToInt unboxes, since unboxing a null would throw; e.g.
        // [3, null, 1, 3] yields [1, 3].
        return new SortedArrayItemSet(set.stream()
                .filter(Objects::nonNull)
                .mapToInt(i -> i)
                .sorted()
                .distinct()
                .toArray());
    }
    
    @Override
    public String getType() {
        return "Sorted Array";
    }
}
