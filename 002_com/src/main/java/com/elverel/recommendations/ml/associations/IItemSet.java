/*
 * Set of integer items with membership tests, a largest-item lookup, and add, remove and
 * difference operations that each return an IItemSet.
 */
package com.elverel.recommendations.ml.associations;

import java.util.stream.Stream;

interface IItemSet {
    boolean isEmpty();

    boolean contains(Integer item);

    boolean containsAll(IItemSet itemSet);

    Integer max();

    Stream<Integer> itemsStream();

    IItemSet withItem(Integer item);

    IItemSet withoutItem(Integer item);

    IItemSet without(IItemSet itemSet);

    IItemSet getSelfJoinKey();

    IItemSet selfJoin(IItemSet itemSet);
}
