/*
 * Contract for finding item sets that occur in enough integer buckets.
 */
package com.elverel.recommendations.ml.associations;

import java.util.Collection;

public interface IAssociationMiner {
    FrequentItemSets findFrequentItemSets(Collection<Collection<Integer>> buckets, double minSupport, int maxSetSize);
}
