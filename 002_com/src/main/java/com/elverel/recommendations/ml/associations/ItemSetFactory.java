/*
 * Creates BitSet-backed ItemSet instances, skipping null items, so singleton(null) yields an empty
 * set. Duplicates in a collection collapse because setting a bit twice leaves it set.
 */
package com.elverel.recommendations.ml.associations;

import java.util.BitSet;
import java.util.Collection;

class ItemSetFactory implements IItemSetFactory {
    @Override
    public IItemSet singleton(Integer item) {
        BitSet items = new BitSet();

        if (item == null) {
            return new ItemSet(items);
        }
        items.set(item, true);
        return new ItemSet(items);
    }

    @Override
    public IItemSet fromCollection(Collection<Integer> set) {
        BitSet items = new BitSet();
        for (Integer item : set) {
            if (item == null) {
                continue;
            }
            items.set(item, true);
        }
        return new ItemSet(items);
    }

    @Override
    public String getType() {
        return "BitSet";
    }
}
