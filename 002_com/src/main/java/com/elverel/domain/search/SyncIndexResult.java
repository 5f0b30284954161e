package com.elverel.domain.search;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A wrapper class for the status of updating and synchronizing the search index
 * with the database entities.
 *
 * Contains counts for new (added), updated (updated) and removed (deleted)
 * entities from the database in addition to the actual number of entities in
 * the database and the actual number of entities in the index.
 *
 */
public class SyncIndexResult
{

    /**
     * This is a non-static inner class, so every instance holds a reference to an enclosing
     * SyncIndexResult and can only be built through one. Its setters overwrite a count.
     * Accumulation goes through the outer increment methods.
     */
    public class CoreResult
    {
        // the name of the core that these results relate to
        private String m_coreName;

        // number of entities that were queried from the database
        private long m_retrievedEntites;

        // number of documents that were deleted from the index
        private long m_deletedFromIndex;

        // number of documents that were added to the index
        private long m_addedToIndex;

        // number of documents that were updated in the index
        private long m_updatedInIndex;

        // number of documents that were queried from the index
        private long m_retrievedSolrDocs;

        public CoreResult(String coreName)
        {
            m_coreName = coreName;
        }

        public String getCoreName()
        {
            return m_coreName;
        }

        public long getRetrievedEntitiesCount()
        {
            return m_retrievedEntites;
        }

        public long getDeletedFromIndex()
        {
            return m_deletedFromIndex;
        }

        public long getAddedToIndex()
        {
            return m_addedToIndex;
        }

        public long getUpdatedInIndex()
        {
            return m_updatedInIndex;
        }

        public long getRetrievedSolrDocsCount()
        {
            return m_retrievedSolrDocs;
        }

        public void setAddedToIndex(long value)
        {
            m_addedToIndex = value;
        }

        public void setRetrievedEntites(long value)
        {
            m_retrievedEntites = value;
        }

        public void setDeletedFromIndex(long value)
        {
            m_deletedFromIndex = value;
        }

        public void setUpdatedInIndex(long value)
        {
            m_updatedInIndex = value;
        }

        public void setRetrievedSolrDocs(long value)
        {
            m_retrievedSolrDocs = value;
        }
    }

    // map of the results by core
    private Map<String, CoreResult> m_coreResults = new HashMap<>();

    /**
     * default constructor - starts with no core results
     */
    public SyncIndexResult()
    {
    }

    /**
     * Builds a result holding a single core. The argument order (db queried, index queried, added,
     * updated, deleted) differs from the order of the setter calls below, so check positions when
     * calling it. The counts are stored as given, with no range check.
     */
    public SyncIndexResult(String coreName,
                           long entitiesQueried,
                           long indexQueried,
                           long indexAdded,
                           long indexUpdated,
                           long indexDeleted)
    {
        CoreResult coreResult = new CoreResult(coreName);
        coreResult.setAddedToIndex(indexAdded);
        coreResult.setUpdatedInIndex(indexUpdated);
        coreResult.setDeletedFromIndex(indexDeleted);
        coreResult.setRetrievedSolrDocs(indexQueried);
        coreResult.setRetrievedEntites(entitiesQueried);

        m_coreResults.put(coreName, coreResult);
    }

    /**
     * These totals are summed across all cores and are 0 when there are no cores. For example,
     * core A added 3 and core B added 5 gives 8. A long sum wraps silently on overflow.
     */
    public long getIndexAdded()
    {
        return m_coreResults.values().stream().mapToLong(x -> x.getAddedToIndex()).sum();
    }

    public long getIndexUpdated()
    {
        return m_coreResults.values().stream().mapToLong(x -> x.getUpdatedInIndex()).sum();
    }

    public long getIndexDeleted()
    {
        return m_coreResults.values().stream().mapToLong(x -> x.getDeletedFromIndex()).sum();
    }

    public long getDbEntitiesQueried()
    {
        return m_coreResults.values().stream().mapToLong(x -> x.getRetrievedEntitiesCount()).sum();
    }

    public long getIndexQueried()
    {
        return m_coreResults.values().stream().mapToLong(x -> x.getRetrievedSolrDocsCount()).sum();
    }

    /**
     * computeIfAbsent creates a zeroed CoreResult the first time a core name is seen, so no core
     * has to be registered before it is incremented. A negative count lowers the stored value.
     */
    public void incrementIndexAdded(String coreName, long count)
    {
        CoreResult coreResult = m_coreResults.computeIfAbsent(coreName, (x) -> new CoreResult(x));
        coreResult.setAddedToIndex(coreResult.getAddedToIndex() + count);
    }

    public void incrementIndexUpdated(String coreName, long count)
    {
        CoreResult coreResult = m_coreResults.computeIfAbsent(coreName, (x) -> new CoreResult(x));
        coreResult.setUpdatedInIndex(coreResult.getUpdatedInIndex() + count);
    }

    public void incrementIndexDeleted(String coreName, long count)
    {
        CoreResult coreResult = m_coreResults.computeIfAbsent(coreName, (x) -> new CoreResult(x));
        coreResult.setDeletedFromIndex(coreResult.getDeletedFromIndex() + count);
    }

    public void incrementDbEntitiesRetrieved(String coreName, long count)
    {
        CoreResult coreResult = m_coreResults.computeIfAbsent(coreName, (x) -> new CoreResult(x));
        coreResult.setRetrievedEntites(coreResult.getRetrievedEntitiesCount() + count);
    }

    public void incrementIndexRetrieved(String coreName, long count)
    {
        CoreResult coreResult = m_coreResults.computeIfAbsent(coreName, (x) -> new CoreResult(x));
        coreResult.setRetrievedSolrDocs(coreResult.getRetrievedSolrDocsCount() + count);
    }

    /**
     * Merges another result core by core. Matching core names add up, and unseen names are
     * created. For example, this holds A with 2 added, and the other holds A with 3 added and B
     * with 1 deleted. The result is A with 5 added and B with 1 deleted, with B's other counts at
     * 0. A null argument throws IllegalArgumentException.
     */
    public void combine(SyncIndexResult anotherResult)
    {
        Preconditions.checkArgument(anotherResult != null);

        for (CoreResult result : anotherResult.getResultsByCore())
        {
            incrementDbEntitiesRetrieved(result.getCoreName(), result.getRetrievedEntitiesCount());
            incrementIndexRetrieved(result.getCoreName(), result.getRetrievedSolrDocsCount());
            incrementIndexAdded(result.getCoreName(), result.getAddedToIndex());
            incrementIndexUpdated(result.getCoreName(), result.getUpdatedInIndex());
            incrementIndexDeleted(result.getCoreName(), result.getDeletedFromIndex());
        }
    }

    @Override
    public String toString()
    {
        // Reports only totals across cores, not per-core counts. %n inserts the platform line
        // separator, so the text spans two lines.
        return String.format("Database: Queried = %d%nIndex: Queried = %d, Added = %d, Updated = %d, Deleted = %d",
                             getDbEntitiesQueried(),
                             getIndexQueried(),
                             getIndexAdded(),
                             getIndexUpdated(),
                             getIndexDeleted());
    }

    /**
     * Returns the map's live values view, not a copy. Setter calls on these CoreResults change the
     * totals. Cores added later by an increment appear in a collection already returned.
     */
    public Collection<CoreResult> getResultsByCore()
    {
        return m_coreResults.values();
    }
}
