package com.elverel.recommendations.ml.associations;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Combinations;

/**
 * Iterates over the Apriori supersets of a set of itemsets: the self joins
 * of pairs of itemsets sharing a self join key, for which every subset
 * obtained by removing one key item is also in the set.
 */
public class AprioriSupersetIterator implements Iterator<IItemSet> {

    /** the non-null and populated itemsets to superset */
    private final Set<IItemSet> m_itemSets;

    /** the non-empty itemsets grouped by their self join key */
    private final Map<IItemSet, List<IItemSet>> m_selfJoinGroups;

    /** iterates over the groups */
    private final Iterator<List<IItemSet>> m_groupIterator;

    /** next Apriori superset to return, or null when exhausted */
    private IItemSet m_nextAprioriSuperset;

    /** the group of itemsets sharing a self join key that supersets are currently built from */
    private List<IItemSet> m_currentGroup;

    /** enumerate all the combinations of size 2 of m_currentGroup */
    private Combinations m_combinationsWithinCurrentGroup;

    /** used to enumerate m_combinationsWithinCurrentGroup */
    private Iterator<int[]> m_combinationIterator;

    /**
     * Get an Apriori superset iterator that will link together all
     * itemsets that match a self join key and return their supersets.
     * @param itemSets the non-null and populated itemsets to superset
     */
    public AprioriSupersetIterator(final Set<IItemSet> itemSets) {
        // The whole set, including empty itemsets, is kept for subset lookups. It is not copied,
        // so later changes to the caller's set change those lookups.
        m_itemSets = itemSets;
        // Empty itemsets are left out of the join groups.
        m_selfJoinGroups =
                itemSets
                .stream()
                .filter(i -> !i.isEmpty())
                .collect(Collectors.groupingBy(IItemSet::getSelfJoinKey));
        m_groupIterator = m_selfJoinGroups.values().iterator();
        // The first superset is found up front so hasNext is only a null check.
        populateNextAprioriSuperset();
    }

    @Override
    public boolean hasNext() {
        return m_nextAprioriSuperset != null;
    }

    @Override
    public IItemSet next() {
        if (!hasNext()) {
            throw new NoSuchElementException("Enumerated all Apriori supersets.");
        }
        IItemSet currentSuperset = m_nextAprioriSuperset;

        // Advances before returning, so hasNext already reflects the element after this one.
        populateNextAprioriSuperset();

        return currentSuperset;
    }

    private void populateNextAprioriSuperset() {
        m_nextAprioriSuperset = null;

        // Pairs failing the Apriori check are skipped. Null is left only when every group is used
        // up.
        while (m_nextAprioriSuperset == null) {
            int[] nextCombination = iterateToNextCombination();
            if (nextCombination == null) {
                // all groups we're making sets from have been exhausted
                return;
            }

            // given the combination { 1, 2 } we'd be making { m_currentGroup[1], m_currentGroup[2] }
            // self-joined, and then checking if it's an apriori superset
            IItemSet set1 = m_currentGroup.get(nextCombination[0]);
            IItemSet set2 = m_currentGroup.get(nextCombination[1]);
            IItemSet superSet = set1.selfJoin(set2);

            if (isAprioriSuperSet(superSet, set1)) {
                m_nextAprioriSuperset = superSet;
            }
        }
    }

    /** @return null if out of sets */
    private int[] iterateToNextCombination() {
        // A group smaller than 2 sets no new iterator, so the loop moves past it. For example,
        // group sizes 3, 1 and 2 give 3, 0 and 1 pairs.
        while (m_combinationIterator == null || !m_combinationIterator.hasNext()) {
            if (!m_groupIterator.hasNext()) {
                // out of groups
                return null;
            }
            m_currentGroup = m_groupIterator.next();
            if (m_currentGroup.size() >= 2) {
                // Yields ascending index pairs, e.g. size 3 gives {0,1}, {0,2}, {1,2}.
                m_combinationsWithinCurrentGroup = new Combinations(m_currentGroup.size(), 2);
                m_combinationIterator = m_combinationsWithinCurrentGroup.iterator();
            }
        }
        return m_combinationIterator.next();
    }

    private boolean isAprioriSuperSet(IItemSet superSet, IItemSet selfJoinParent) {
        // Only the first parent's self join key items are removed and checked.
        List<Integer> keyItems = selfJoinParent.getSelfJoinKey().itemsStream().collect(Collectors.toList());
        for (Integer item : keyItems) {
            // Relies on withoutItem results comparing equal to the stored itemsets for contains to
            // find them.
            if (!m_itemSets.contains(superSet.withoutItem(item))) {
                // removing an item didn't result in another existing set
                // this is therefore not an apriori superset
                return false;
            }
        }

        // every subset with one key item removed exists
        return true;
    }
}
