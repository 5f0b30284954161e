/*
 * Mines item sets that appear in enough buckets, round by round in the Apriori style. Round k
 * counts size-k candidates grown from round k-1's frequent sets across all buckets in parallel. It
 * keeps those seen in at least minBucketsNeeded buckets and stops early when a round keeps none.
 * Kept sets from every round build up in one FrequentItemSets, each with its bucket count.
 */
package com.elverel.recommendations.ml.associations;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CombinatorialAssociationMiner implements IAssociationMiner {
    private static final Logger LOGGER = LoggerFactory.getLogger(CombinatorialAssociationMiner.class);

    @Override
    public FrequentItemSets findFrequentItemSets(Collection<Collection<Integer>> buckets, double minSupport, int maxSetSize) {
        LOGGER.debug("Starting " + maxSetSize + " rounds");

        // Apriori, reasonably implemented.
        // TODO: Replace with DFS.

        final FrequentItemSets frequentSets = new FrequentItemSets();
        Set<IItemSet> setsFromPreviousRound = null;
        // Support must strictly exceed the fraction: with 10 buckets and minSupport 0.2, (long)2.0
        // + 1 = 3, so a set in exactly 2 buckets is not kept.
        long minBucketsNeeded = (long) (buckets.size() * minSupport) + 1;

        for (int k = 1; k <= maxSetSize; ++k) {
            Map<IItemSet, Long> frequentSubsets = findFrequentSubsets(buckets, setsFromPreviousRound, k, minBucketsNeeded);
            if (frequentSubsets.isEmpty()) {
                LOGGER.debug("Completed round " + k + " and skipping remainder rounds");
                break;
            }
            frequentSets.addAll(frequentSubsets);
            setsFromPreviousRound = frequentSubsets.keySet();
            LOGGER.debug("Completed round " + k + " of " + maxSetSize + " with " + setsFromPreviousRound.size() + " associations");
        }
        LOGGER.debug("Done");
        return frequentSets;
    }

    private Map<IItemSet, Long> findFrequentSubsets(
            Collection<Collection<Integer>> buckets,
            Set<IItemSet> setsFromPreviousRound,
            int k,
            long minBucketsNeeded) {
        // Union of the items in last round's frequent sets; null in round 1, where it is never
        // read.
        Set<Integer> itemsFromLastRound = setsFromPreviousRound != null ? setsFromPreviousRound.stream().flatMap(IItemSet::itemsStream).collect(Collectors.toSet()) : null;
        // Each bucket yields each candidate at most once, so the count per set is the number of
        // buckets containing it.
        Map<IItemSet, Long> count = buckets.parallelStream()
                .flatMap(items -> getViableSubsets(items, setsFromPreviousRound, itemsFromLastRound, k))
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        return count.entrySet().stream()
                .filter(entry -> entry.getValue() >= minBucketsNeeded)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Round 1 emits each distinct item as a singleton. Later rounds trim the bucket to items from
     * last round's frequent sets, then extend each previous set the bucket contains. For example,
     * bucket {1,2,5,7} with previous sets {1,2} and {2,5} trims to {1,2,5}; {1,2} yields {1,2,5}
     * and {2,5} yields nothing. Items must be non-negative because ItemSet is bit-backed.
     */
    private Stream<IItemSet> getViableSubsets(
            Collection<Integer> items,
            Set<IItemSet> setsFromPreviousRound,
            Set<Integer> itemsFromLastRound,
            int k) {
        IItemSetFactory factory = new ItemSetFactory();
        if (k == 1) {
            return items.stream()
                    .distinct()
                    .map(factory::singleton);
        }

        Set<Integer> frequentItems = items.stream().filter(itemsFromLastRound::contains).collect(Collectors.toSet());

        // Only include possible sets of length k
        IItemSet itemSet = factory.fromCollection(frequentItems);
        return setsFromPreviousRound.parallelStream()
                .filter(itemSet::containsAll)
                .flatMap(kMinusOneSet -> createSubsets(itemSet, kMinusOneSet));
    }

    /**
     * Only items above the set's max are added, so a k-set {a<b<c} is produced once, from {a,b},
     * which keeps the per-bucket count at one.
     */
    private Stream<IItemSet> createSubsets(IItemSet itemSet, IItemSet kMinusOneSet) {
        IItemSet distinct = itemSet.without(kMinusOneSet);
        return distinct.itemsStream()
                .filter(item -> item > kMinusOneSet.max())
                .map(kMinusOneSet::withItem);
    }
}
