package com.elverel.recommendations.ml.associations;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A basic, Apriori-based itemset miner.
 * 
 * This miner attempts to stay within a configurable memory budget by tracking
 * the number of itemsets found and exiting early once the budget is exceeded.
 */
class MemoryRestrictedAssociationMiner implements IAssociationMiner {
    private static final Logger LOGGER = LoggerFactory.getLogger(MemoryRestrictedAssociationMiner.class);

    private final int m_maxAssociationsInMemory;
    private final IItemSetFactory m_itemSetFactory;

    MemoryRestrictedAssociationMiner(int maxAssociationsInMemory, IItemSetFactory itemSetFactory) {
        this.m_maxAssociationsInMemory = maxAssociationsInMemory;
        this.m_itemSetFactory = itemSetFactory;
    }

    /**
     * Creates a new {@link MemoryRestrictedAssociationMiner} using a
     * {@link SortedArrayItemSetFactory}.
     * 
     * @param maxAssociationsInMemory The memory budget, expressed in terms of
     *            the number of frequent item sets returned, expressed as an
     *            integer.
     */
    MemoryRestrictedAssociationMiner(int maxAssociationsInMemory) {
        this(maxAssociationsInMemory, new SortedArrayItemSetFactory());
    }

    @Override
    public FrequentItemSets findFrequentItemSets(Collection<Collection<Integer>> buckets, double minSupport,
            int maxSetSize) {
        return new Runner(buckets, minSupport, m_maxAssociationsInMemory).run(maxSetSize);
    }

    /**
     * All per-call state lives here, so each findFrequentItemSets call starts from an empty
     * result.
     */
    private class Runner {
        private final FrequentItemSets m_frequentItemSets;
        private final Collection<IItemSet> m_buckets;
        private final long m_bucketsNeeded;
        private final int m_maxAssociationsInMemory;

        Runner(Collection<Collection<Integer>> buckets, double minSupport, int maxAssociationsInMemory) {
            // Buckets are converted to item sets once, so every candidate check below reuses them.
            // The default factory also drops nulls and duplicate items.
            this.m_buckets = buckets.stream().map(bucket -> m_itemSetFactory.fromCollection(bucket))
                    .collect(Collectors.toList());
            // At least floor(bucket count × minSupport) + 1 buckets are needed, so support must
            // strictly exceed the fraction. For example, 10 buckets at 0.25 gives 2 + 1 = 3, and
            // minSupport 0 admits any item seen once.
            this.m_bucketsNeeded = (long) (buckets.size() * minSupport) + 1;
            this.m_maxAssociationsInMemory = maxAssociationsInMemory;
            this.m_frequentItemSets = new FrequentItemSets();
        }

        /**
         * A maxSetSize of 1 or less runs only the first round.
         */
        private FrequentItemSets run(int maxSetSize) {
            LOGGER.debug("Starting " + maxSetSize + " rounds");

            // special-case the first round which uses support as the metric
            Set<IItemSet> frequentItemSetsFromPreviousRound = runFirstRound();
            LOGGER.debug("Completed round 1 of " + maxSetSize + " with " + m_frequentItemSets.size()
                    + " new associations");

            // for k in [2,n] generate supersets of size k from the previous round
            for (int k = 2; k <= maxSetSize; k++) {
                final int originalSetsCount = m_frequentItemSets.size();
                frequentItemSetsFromPreviousRound = runRound(k, frequentItemSetsFromPreviousRound);
                final int newSetsCount = m_frequentItemSets.size() - originalSetsCount;
                // An empty result means either that no set of size k was frequent or that the
                // budget was hit. Either way, no larger candidates can be built from it.
                if (frequentItemSetsFromPreviousRound.size() == 0) {
                    LOGGER.debug("Completed round " + k + " and skipping remainder rounds");
                    break;
                }
                LOGGER.debug("Completed round " + k + " of " + maxSetSize + " with " + newSetsCount
                        + " new associations");
            }
            LOGGER.debug("Done");
            return m_frequentItemSets;
        }

        /**
         * An item's support is the number of buckets holding it, because each bucket has distinct
         * items.
         */
        private Set<IItemSet> runFirstRound() {
            // initialize k = 1: group the item sets by the item, and count how
            // many times each item shows up
            Map<Integer, Long> support = m_buckets.stream().flatMap(i -> i.itemsStream())
                    .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

            // all sets with enough instances are frequent item sets F < 1 >
            Set<IItemSet> frequentItems = support.entrySet().stream()
                    .filter(e -> e.getValue() >= m_bucketsNeeded)
                    .map(Map.Entry::getKey).map(i -> m_itemSetFactory.singleton(i)).collect(Collectors.toSet());

            // if we have too many associations based on the 1st round, exit
            if (frequentItems.size() > m_maxAssociationsInMemory) {
                LOGGER.debug("Number of assocations exceed memory limit at round 1, stop training");
                // If the budget is exceeded here, nothing is stored at all, and the next round
                // gets no input, so mining ends.
                return Collections.emptySet();
            }
            // A singleton's max() is its only item, which is the key in the support map.
            frequentItems.forEach(item -> m_frequentItemSets.add(item, support.get(item.max())));
            return frequentItems;
        }

        private Set<IItemSet> runRound(int k, Set<IItemSet> itemSetsFromLastRound) {
            final int curAssociationsSize = m_frequentItemSets.size();
            Map<IItemSet, Long> roundFrequentItemSets = new HashMap<>();
            // candidate supersets of the previous round's frequent sets are
            // generated by the apriori superset iterator, which joins sets
            // sharing the same prefix
            final Iterable<IItemSet> candidates = () -> new AprioriSupersetIterator(itemSetsFromLastRound);
            // calculate the support for candidates in this round
            for (IItemSet candidate : candidates) {
                // Support is counted by scanning every bucket for each candidate, so the cost
                // grows with candidates × buckets.
                final long count = m_buckets.stream().filter(bucket -> bucket.containsAll(candidate)).count();
                if (count >= m_bucketsNeeded) {
                    roundFrequentItemSets.put(candidate, count);
                    // The budget counts the sets already stored plus this round's. Crossing it
                    // discards the whole round, while earlier rounds stay stored.
                    if (curAssociationsSize + roundFrequentItemSets.size() > m_maxAssociationsInMemory) {
                        LOGGER.debug("Number of associations exceed memory limit at round " + k + ", stop training");
                        return Collections.emptySet();
                    }
                }
            }
            // Sets are stored only after the whole round is under budget, so a partial round never
            // reaches the result.
            m_frequentItemSets.addAll(roundFrequentItemSets);
            return roundFrequentItemSets.keySet();

        }
    }
}
