package com.elverel.domain.content.jpa;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;

/**
 * Abstract class providing some common implementations for all Recommendations Dao classes.
 */
public abstract class RecommendationsBaseDaoJpa<T extends Serializable> {

    /**
     * Container-injected EntityManager for the "workgroup" persistence unit. Every query here runs
     * in the caller's persistence context and transaction.
     */
    @PersistenceContext(unitName = "workgroup")
    protected EntityManager m_entityManager;

    /**
     * The entity class used by find() and the typed queries. findMatchByFields also puts its
     * getName() straight into the JPQL.
     */
    protected Class<T> m_type;

    protected RecommendationsBaseDaoJpa(Class<T> type) {
        this.m_type = type;
    }

    public T findById(final Integer id) {
        return m_entityManager.find(m_type, id);
    }

    /**
     * The lock is taken as the row loads. Pessimistic modes need an active transaction.
     */
    public T findById(final Integer id, final LockModeType lockMode) {
        return m_entityManager.find(m_type, id, lockMode);
    }

    /**
     * Parameters bind by position: parameters[0] fills ?1, parameters[1] fills ?2. Returns null
     * when no row matches. Unless the query has an ORDER BY, the database decides which row comes
     * first.
     */
    protected T queryForTop1Result(String query, Object... parameters) {
        TypedQuery<T> typedQuery = m_entityManager.createQuery(query, m_type);
        for (int i = 1; i <= parameters.length; i++) {
            typedQuery.setParameter(i, parameters[i-1]);
        }
        // Only one row is fetched, so a broad match does not load every row just to return the
        // first.
        typedQuery.setMaxResults(1);

        List<T> results = typedQuery.getResultList();
        if (results.size() == 0) {
            return null;
        }
        return results.get(0);
    }

    protected List<T> queryForMultipleResults(String query, Object... parameters) {
        // A null limit leaves the query unbounded.
        return queryForNResults(query, null, parameters);
    }

    protected List<T> queryForNResults(String query, Integer maxResults, Object... parameters) {
        TypedQuery<T> typedQuery = m_entityManager.createQuery(query, m_type);
        for (int i = 1; i <= parameters.length; i++) {
            typedQuery.setParameter(i, parameters[i-1]);
        }

        if (maxResults != null) {
            typedQuery.setMaxResults(maxResults);
        }
        return typedQuery.getResultList();
    }

    /**
     * Queries for a list of results.
     * @param firstResult the position of the first result to be returned
     * @param maxResults the maximum number of results to return
     * @param query the query to be executed
     * @param parameters query parameters
     * @return a List of the results or empty list if no rows match the query
     */
    protected List<T> queryForMultipleResultsPaged(Integer firstResult, Integer maxResults,
                                                   String query, Object... parameters) {
        TypedQuery<T> typedQuery = m_entityManager.createQuery(query, m_type);
        if (maxResults != null) {
            // if maxResults == 0, return an empty list directly
            if (maxResults == 0) {
                return new ArrayList<T>();
            }

            typedQuery.setMaxResults(maxResults);
        }
        // firstResult is a zero-based offset. With firstResult 20 and maxResults 10, rows 21 to 30
        // come back.
        if (firstResult != null) {
            typedQuery.setFirstResult(firstResult);
        }
        for (int i = 1; i <= parameters.length; i++) {
            typedQuery.setParameter(i, parameters[i-1]);
        }

        return typedQuery.getResultList();
    }

    protected List<T> queryForMultipleResultsNative(String query, Object... parameters) {
        return queryForNResultsNative(query, null, parameters);
    }

    @SuppressWarnings("unchecked") // native queries return a raw List
    private List<T> queryForNResultsNative(String query, Integer maxResults, Object... parameters) {
        // Passing m_type maps each native row onto the entity, so the selected columns must match
        // its mapping.
        Query queryObj = m_entityManager.createNativeQuery(query, m_type);
        for (int i = 1; i <= parameters.length; i++) {
            queryObj.setParameter(i, parameters[i-1]);
        }
        if (maxResults != null) {
            queryObj.setMaxResults(maxResults);
        }

        return queryObj.getResultList();
    }

    /**
     * The query must yield exactly one Long, such as a COUNT. getSingleResult throws on zero rows
     * or more than one.
     */
    protected Long queryForCount(String query, Object... parameters) {
        TypedQuery<Long> typedQuery = m_entityManager.createQuery(query, Long.class);
        for (int i = 1; i <= parameters.length; i++) {
            typedQuery.setParameter(i, parameters[i-1]);
        }

        return typedQuery.getSingleResult();
    }

    /**
     * Each element is {attributeName, value}, and a null or empty array returns null. A null value
     * becomes IS NULL and uses no parameter index. So {{"a",1},{"b",null},{"c",2}} gives "h.a = ?1
     * AND h.b IS NULL AND h.c = ?2".
     */
    protected T findMatchByFields(Object[][] fieldInfoArray) {

        if (fieldInfoArray == null || fieldInfoArray.length < 1) {
            return null;
        }

        int parmIndex = 1;
        String query = "SELECT h FROM " + m_type.getName() + " h ";
        if (fieldInfoArray[0][1] != null) {
            query += " WHERE h." + fieldInfoArray[0][0] + " = ?" + (parmIndex++);
        }
        else {
            query += " WHERE h." + fieldInfoArray[0][0] + " IS NULL";
        }

        for (int i = 1; i < fieldInfoArray.length; i++) {
            if (fieldInfoArray[i][1] != null) {
                query += " AND h." + fieldInfoArray[i][0] + " = ?" + (parmIndex++);
            }
            else {
                query += " AND h." + fieldInfoArray[i][0] + " IS NULL";
            }
        }
        // Ordering by id means the single row returned is always the matching row with the lowest
        // id.
        query += " ORDER BY h.id";

        TypedQuery<T> typedQuery = m_entityManager.createQuery(query, m_type);
        // The index restarts at 1 and walks the array in the same order as the builder, skipping
        // nulls, so each value lands on its clause's index.
        parmIndex = 1;
        for (Object[] oa : fieldInfoArray) {
            if (oa[1] != null) {
                typedQuery.setParameter(parmIndex++, oa[1]);
            }
        }
        typedQuery.setMaxResults(1);

        List<T> results = typedQuery.getResultList();
        if (results.size() == 0) {
            return null;
        }
        return results.get(0);
    }

    /**
     * Deletes items in batches.<br>
     * This method will execute a find query to gather all ids of items applicable to deletion; then, it batches the deletion of the items across one or many {@link Query} executions.<br>
     *
     * This method disregards object relations or references. Callers should ensure this is addressed before calling.
     *
     * @param logger The calling class {@link Logger}.
     * @param selectIdsQueryStr The native SQL query string to get all Id's of items to be deleted, part of the batch.
     * @param deleteQueryStr The native SQL query string to delete items from the database, part of the batch.
     * @param itemsToNotDelete List of items to not be deleted.
     * @param siteId The site id.
     * @param maxItemsLimit Maximum size of deleted items in a single batch {@link Query}.
     * @return Number of items affected by the deletion operation.
     */
    protected int deleteItemsInBatchMode(final Logger logger, final String selectIdsQueryStr, final String deleteQueryStr,
                                         final List<Integer> itemsToNotDelete, final int siteId,
                                         final int maxItemsLimit) {

        int affectedRows = 0;
        // this will load all the item ids to delete in memory
        Query selectQuery = m_entityManager.createNativeQuery(selectIdsQueryStr);
        // The select must declare :siteId. The delete must declare :siteId and a list-valued
        // :pendingRemovalItemIds.
        selectQuery.setParameter("siteId", siteId);
        // Ids must come back as Integer. A Long id never equals an Integer in the keep set, so it
        // would never be filtered out.
        List<Integer> itemIds = selectQuery.getResultList();

        //Keep only the ids that are not in the list of items to keep.
        Set<Integer> existingItemIdsSet = new HashSet<>(itemsToNotDelete);
        List<Integer> allPendingRemovalIds = itemIds.stream()
                .filter(id -> !existingItemIdsSet.contains(id))
                .collect(Collectors.toList());

        logger.debug("Preparing to delete {} items in batch mode.", allPendingRemovalIds.size());

        // Lists.partition needs a positive limit and gives consecutive chunks. 2,500 ids with a
        // limit of 1,000 make batches of 1,000, 1,000 and 500. No ids means no batches, and the
        // method returns 0.
        List<List<Integer>> batchedPendingRemovalIds = Lists.partition(allPendingRemovalIds, maxItemsLimit);
        for (int batchIdx = 0; batchIdx < batchedPendingRemovalIds.size(); batchIdx++) {
            Query deleteQuery = m_entityManager.createNativeQuery(deleteQueryStr);
            deleteQuery.setParameter("siteId", siteId);
            deleteQuery.setParameter("pendingRemovalItemIds", batchedPendingRemovalIds.get(batchIdx));
            // The total counts rows each delete reports, which can differ from the number of ids
            // gathered.
            int affectedRowsInBatch = deleteQuery.executeUpdate();
            logger.debug("Deleted {} items in batch {}.", affectedRowsInBatch, batchIdx + 1);
            affectedRows += affectedRowsInBatch;
        }

        logger.debug("Deleted {} items in total.", affectedRows);

        return affectedRows;
    }

    /**
     * This method persists the given object
     */
    public void persist(T object) {
        m_entityManager.persist(object);
    }

    /**
     * This method merges the given object with EntityManager
     */
    public T merge(T object) {
        // The returned instance is the managed one. The argument stays detached.
        return m_entityManager.merge(object);
    }

    /**
     * This method refresh the given object in the current EntityManager.
     */
    public void refresh(T object) {
        m_entityManager.refresh(object);
    }
}
