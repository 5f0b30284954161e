/*
 * Accumulates the counters from an index sync: database entities queried, and index entries
 * queried, added, updated and deleted. Counters start at zero or at given values and grow through
 * the increment methods or through combine. toString renders them on two lines.
 */
package com.elverel.domain.search;

import com.google.common.base.Preconditions;

public class SyncIndexResult {
    /**
     * This field is read by getDbEntitiesQueried and raised by incrementDbEntitiesRetrieved. In
     * the same way, m_indexQueried pairs with incrementIndexRetrieved.
     */
    private int m_entitiesQueried;
    private int m_indexQueried;
    private int m_indexAdded;
    private int m_indexUpdated;
    private int m_indexDeleted;

    public SyncIndexResult() {
        this(0, 0, 0, 0, 0);
    }

    public SyncIndexResult(int entitiesQueried, int indexQueried, int indexAdded, int indexUpdated, int indexDeleted) {
        m_entitiesQueried = entitiesQueried;
        m_indexQueried = indexQueried;
        m_indexAdded = indexAdded;
        m_indexUpdated = indexUpdated;
        m_indexDeleted = indexDeleted;
    }

    public int getIndexAdded() {
        return m_indexAdded;
    }

    public int getIndexUpdated() {
        return m_indexUpdated;
    }

    public int getIndexDeleted() {
        return m_indexDeleted;
    }

    public int getDbEntitiesQueried() {
        return m_entitiesQueried;
    }

    public int getIndexQueried() {
        return m_indexQueried;
    }

    /**
     * Adds without any range check, so a negative num lowers the count and int overflow wraps
     * silently.
     */
    public void incrementIndexAdded(int num) {
        m_indexAdded += num;
    }

    public void incrementIndexUpdated(int num) {
        m_indexUpdated += num;
    }

    public void incrementIndexDeleted(int num) {
        m_indexDeleted += num;
    }

    public void incrementDbEntitiesRetrieved(int num) {
        m_entitiesQueried += num;
    }

    public void incrementIndexRetrieved(int num) {
        m_indexQueried += num;
    }

    // Add the contents of anotherResult to this result.
    public void combine(final SyncIndexResult anotherResult) {
        // A null argument throws IllegalArgumentException before any counter changes.
        Preconditions.checkArgument(anotherResult != null);

        // Sums field by field: {1,2,3,4,5} combined with {10,0,1,0,2} gives {11,2,4,4,7}.
        m_entitiesQueried += anotherResult.getDbEntitiesQueried();
        m_indexQueried += anotherResult.getIndexQueried();
        m_indexAdded += anotherResult.getIndexAdded();
        m_indexUpdated += anotherResult.getIndexUpdated();
        m_indexDeleted += anotherResult.getIndexDeleted();
    }

    @Override
    public String toString() {
        // %n inserts the platform line separator, which splits the database count and the index
        // counts onto separate lines.
        return String.format("Database: Queried = %d%nIndex: Queried = %d, Added = %d, Updated = %d, Deleted = %d", m_entitiesQueried,
                m_indexQueried, m_indexAdded, m_indexUpdated, m_indexDeleted);
    }
}
