/*
 * Reads and deletes TableSource rows, each tying a table to a source by site, table id, source
 * type and source id, through JPA queries on the entity manager held by the base DAO. Lookups by a
 * collection of table ids hand a query lambda and the ids to QuerySplitter, and the lambda runs
 * one IN query for whatever id list it is given. Lookups by source ids bind the whole set in a
 * single IN clause. getTableSources hands filtering, sorting and paging to
 * FilterSortPageQueryBuilder, and a nested mapper turns API field names into paths on the query
 * alias.
 */
package com.elverel.domain.content.tables.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.tables.QuerySplitter;
import com.elverel.domain.content.tables.dao.ITableAssetSourceDao;
import com.elverel.domain.content.tables.entity.TableSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class TableAssetSourceDaoJpa extends BaseSiteSpecificDaoJpa<TableSource> implements ITableAssetSourceDao
{
    /**
     * Injected by Spring after construction, so it is only usable once the bean is fully wired.
     */
    @Autowired
    private QuerySplitter m_querySplitter;

    protected TableAssetSourceDaoJpa()
    {
        // Gives the base DAO the entity class its generic operations work on.
        super(TableSource.class);
    }

    /**
     * Each read method joins a caller's transaction or starts a read-only one, and noRollbackFor
     * means an exception thrown here does not mark that transaction for rollback.
     */
    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public TableSource findBySiteIdTableIdAndSourceId(
            int siteId,
            int tableId,
            SourceType sourceType,
            int sourceId)
    {
        String queryString = "SELECT t FROM TableSource t " +
                "WHERE t.siteId = ?1 " +
                "AND t.tableId = ?2 " +
                "AND t.sourceType = ?3 " +
                "AND t.sourceId = ?4";

        // The array order must match the positional parameters ?1 to ?4, so reordering either side
        // binds values to the wrong columns.
        return queryForSingleResult(queryString, new Object[] {siteId, tableId, sourceType, sourceId});
    }

    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public List<TableSource> findBySiteIdAndTableIds(int siteId, final Collection<Integer> tableIds)
    {
        // A null or empty id collection returns a new mutable list without running a query with an
        // empty IN list.
        if (tableIds == null || tableIds.isEmpty())
        {
            return new ArrayList<TableSource>();
        }

        // siteId is captured by the lambda, so the site filter applies to every id list the lambda
        // is given.
        return m_querySplitter.splitQueryIds(inputList -> {
            TypedQuery<TableSource> query = m_entityManager.createQuery(
                    "SELECT t FROM TableSource t WHERE t.siteId = :siteId "
                    + "AND t.tableId IN (:tableIds)", TableSource.class);

            query.setParameter("siteId", siteId);
            query.setParameter("tableIds", inputList);

            return query.getResultList();
        }, tableIds);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<TableSource> findByTableIds(final Set<Integer> tableIds)
    {
        // Same guard as the site-scoped lookup, but this query matches table ids across all sites.
        if (tableIds == null || tableIds.isEmpty())
        {
            return new ArrayList<TableSource>();
        }

        return m_querySplitter.splitQueryIds(inputList -> {
            TypedQuery<TableSource> query = m_entityManager.createQuery(
                    "SELECT t FROM TableSource t WHERE t.tableId IN (:tableIds)", TableSource.class);

            query.setParameter("tableIds", inputList);

            return query.getResultList();
        }, tableIds);
    }
    
    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public List<TableSource> findForSource(int siteId, int sourceId, SourceType sourceType)
    {
        // Binds three scalar values and has no IN list, so it needs no emptiness guard.
        return m_entityManager.createQuery("SELECT t FROM TableSource t " +
                "WHERE t.siteId = :siteId " +
                " AND t.sourceId = :sourceId " +
                " AND t.sourceType = :sourceType", TableSource.class)
            .setParameter("siteId", siteId)
            .setParameter("sourceId", sourceId)
            .setParameter("sourceType", sourceType)
            .getResultList();
    }

    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public List<TableSource> findForSources(int siteId,
                                            Set<Integer> sourceIds,
                                            SourceType sourceType)
    {
        // The whole set is bound in one IN clause rather than going through QuerySplitter.
        if (sourceIds != null && !sourceIds.isEmpty())
        {
            return m_entityManager.createQuery("SELECT t FROM TableSource t " +
                    "WHERE t.siteId = :siteId " +
                    " AND t.sourceId IN (:sourceIds) " +
                    " AND t.sourceType = :sourceType", TableSource.class)
                    .setParameter("siteId", siteId)
                    .setParameter("sourceIds", sourceIds)
                    .setParameter("sourceType", sourceType)
                    .getResultList();
        }

        // Unlike the table-id lookups, the empty case returns an immutable list, so a caller that
        // adds to it gets UnsupportedOperationException.
        return Collections.emptyList();
    }

    /**
     * Has no transaction annotation of its own, and JPA's executeUpdate needs an active
     * transaction, so a caller must supply one.
     */
    @Override
    public void deleteForSource(int siteId, int sourceId, SourceType sourceType)
    {
        // A bulk JPQL delete bypasses the persistence context, so pending changes are flushed
        // first; otherwise a matching row still waiting to be inserted would be written after the
        // delete and survive it.
        m_entityManager.flush();

        m_entityManager.createQuery("DELETE FROM TableSource t " +
                "WHERE t.siteId = :siteId " +
                " AND t.sourceId = :sourceId " +
                " AND t.sourceType = :sourceType")
            .setParameter("siteId", siteId)
            .setParameter("sourceId", sourceId)
            .setParameter("sourceType", sourceType)
            .executeUpdate();
    }

    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public List<TableSource> getTableSources(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        // The alias given to select and fromEntity must match the prefix of every path in
        // TableSourceFieldMapper.
        return new FilterSortPageQueryBuilder()
                .select("tableAssetSources")
                .fromEntity(TableSource.class.getName(), "tableAssetSources")
                .withFieldMapper(new TableSourceFieldMapper())
                .withFiltering(filterParams)
                .withSorting(sortOrderClauses)
                .withPaging(pagingParams)
                .buildTypedQuery(TableSource.class, m_entityManager)
                .getResultList();
    }

    // Maps API field names to query paths on the tableAssetSources alias.
    private static class TableSourceFieldMapper implements IFieldMapper
    {
        /**
         * Built once in the static block and wrapped as an ImmutableMap, so the shared mapping
         * cannot be changed at run time.
         */
        private static final Map<String, FieldInfo> MAP;
        static
        {
            Map<String, FieldInfo> map = new HashMap<>();
            // For example, the API field id maps to tableAssetSources.id with Integer type.
            map.put("id", new FieldInfo("tableAssetSources.id", Integer.class));
            map.put("siteId", new FieldInfo("tableAssetSources.siteId", Integer.class));
            map.put("name", new FieldInfo("tableAssetSources.name", String.class));
            map.put("sourceType", new FieldInfo("tableAssetSources.sourceType", String.class));
            map.put("sourceId", new FieldInfo("tableAssetSources.sourceId", Integer.class));
            map.put("tableId", new FieldInfo("tableAssetSources.tableId", Integer.class));
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField)
        {
            // A name that is not one of the six keys, such as a misspelling, returns null, because
            // ImmutableMap.get returns null for an absent key.
            return MAP.get(apiField);
        }
    }
}
