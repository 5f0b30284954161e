/*
 * Builds item sets from a single item or a collection; getType names the representation.
 */
package com.elverel.recommendations.ml.associations;

import java.util.Collection;

interface IItemSetFactory {
    IItemSet singleton(Integer item);
    IItemSet fromCollection(Collection<Integer> set);

    String getType();
}
