/*
 * Reads and deletes per-view status rows for materialized views, where each row is keyed by site,
 * workbook and view and carries a short state code. Each read method builds a JPQL or native SQL
 * string, binds parameters on the entity manager inherited from the base class, and returns the
 * results as sets, maps, counts or raw row arrays. Throughout the queries, "enabled" means a state
 * greater than zero. The bulk deletes flush the entity manager first, so that pending changes
 * reach the database before the delete statement runs.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSheetStatusDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSheetStatusEntity;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource;
import com.elverel.domain.materializedviews.util.DataAccelerationSortAndFilterHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * This type is used as the storage for keeping track of info
 * needed to help operate materialized views
 */
@Repository
public class MaterializedViewsSheetStatusDaoJpa extends BaseDaoJpa<MaterializedViewsSheetStatusEntity> implements IMaterializedViewsSheetStatusDao {

    /**
     * Hands the entity class to the base DAO, which uses it for its generic entity operations.
     */
    protected MaterializedViewsSheetStatusDaoJpa() {
        super(MaterializedViewsSheetStatusEntity.class);
    }

    @Transactional(readOnly = true, noRollbackFor = {
            Exception.class
    })
    @Override
    public Collection<MaterializedViewsSheetStatusEntity> findBySiteIdWorkbookIdAndViewIds(int siteId, int workbookId, Set<Integer> viewIds) {

        // A row comes back only when all three keys match, so a requested view id that has no row
        // is simply absent from the result, with no placeholder in its place.
        final String query = "SELECT sheetStatus FROM MaterializedViewsSheetStatusEntity sheetStatus WHERE sheetStatus.siteId = :siteId " +
                             "AND sheetStatus.workbookId = :workbookId AND sheetStatus.viewId IN (:viewIds)";

        TypedQuery<MaterializedViewsSheetStatusEntity> typedQuery = m_entityManager.createQuery(query, MaterializedViewsSheetStatusEntity.class)
                                                                                   .setParameter("siteId", siteId)
                                                                                   .setParameter("workbookId", workbookId)
                                                                                   .setParameter("viewIds", viewIds);
        return typedQuery.getResultList();
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = {
            Exception.class
    })
    public boolean isSheetEnabled(int siteId, int viewId) {
        // Any row for the view with a state above zero marks it as enabled, and the caller only
        // needs to know whether such a row exists.
        final String query = "SELECT viewId FROM MaterializedViewsSheetStatusEntity WHERE state > 0 AND viewId = :viewId AND siteId = :siteId";

        TypedQuery<Integer> typedQuery = m_entityManager.createQuery(query, Integer.class).setParameter("siteId", siteId).setParameter("viewId", viewId);
        Collection<Integer> result = typedQuery.getResultList();

        boolean isEnabled = false;
        // Several matching rows still give true, because only a non-empty result matters.
        if (!result.isEmpty()) {
            isEnabled = true;
        }

        return isEnabled;
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = {
            Exception.class
    })
    public Set<Integer> findEnabledSheets(Set<Integer> viewIds, Integer workbookId, Integer siteId) {
        // The viewIds filter is only added when viewIds is not null
        final String query;
        {
            StringBuilder tmp = new StringBuilder("SELECT viewId FROM MaterializedViewsSheetStatusEntity WHERE state > 0 AND workbookId = :workbookId AND siteId = :siteId");
            // An empty set is not null, so it still adds the IN clause, while null means every
            // view of the workbook.
            if (viewIds != null) {
                tmp.append(" AND viewId IN (:viewIds)");
            }
            query = tmp.toString();
        }

        TypedQuery<Integer> typedQuery = m_entityManager.createQuery(query, Integer.class)
                                                        .setParameter("workbookId", workbookId)
                                                        .setParameter("siteId", siteId);
        // The binding must follow the same condition as the clause above, because JPA rejects
        // setting a parameter name that the query does not contain.
        if (viewIds != null) {
            typedQuery.setParameter("viewIds", viewIds);
        }

        // The HashSet keeps each view id once, even if several rows share it.
        return new HashSet<Integer>(typedQuery.getResultList());
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = {
            Exception.class
    })
    public Map<Integer, MaterializedViewStateForResource> findStatesForViews(Set<Integer> viewIds) {

        final String query = "SELECT viewId, state FROM MaterializedViewsSheetStatusEntity WHERE viewId IN (:viewIds)";

        Collection<Object[]> queryResults = m_entityManager.createQuery(query, Object[].class).setParameter("viewIds", viewIds).getResultList();

        // Every requested id is first set to Disabled, so ids with no row still appear in the map.
        // Query rows then overwrite those defaults; for example, viewIds {1, 2} with a single row
        // (1, s) gives {1: valueOf(s), 2: Disabled}.
        Map<Integer, MaterializedViewStateForResource> states =
                viewIds.stream().collect(Collectors.toMap(id -> id, id -> MaterializedViewStateForResource.Disabled));

        queryResults.forEach(queryResult -> {
            // Column 1 is the state, read as a Short and converted to the enum through its int
            // value. Column 0 is the view id.
            Short state = (Short) queryResult[1];
            states.put((Integer) queryResult[0], MaterializedViewStateForResource.valueOf(state.intValue()));
        });

        return states;
    }

    /**
     * Finds the sheets in the given state, grouped by workbook and site
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = {
            Exception.class
    })
    public List<Object[]> findSheetsGroupByWorkbookInState(short stateValue, int maxCount) {
        // This native SQL uses PostgreSQL array functions to collapse each workbook and site pair
        // into one row of [workbook_id, site_id, comma-separated view ids]. Groups are ordered by
        // their oldest change_timestamp, so the groups that have waited longest come first.
        final String query =
                "SELECT workbook_id, site_id, ARRAY_TO_STRING(ARRAY_AGG(view_id), ',') " +
                            "FROM materialized_views_sheet_status WHERE state = :state " +
                            "GROUP BY workbook_id, site_id ORDER BY MIN(change_timestamp)";

        // The maxCount limit applies to grouped rows, not to individual views, so a single result
        // can carry many view ids.
        List<Object[]> raw = m_entityManager.createNativeQuery(query).setMaxResults(maxCount).setParameter("state", stateValue).getResultList();
        return raw;
    }

    @Transactional(readOnly = true, noRollbackFor = {
            Exception.class
    })
    @Override
    public int findCountOfEnabledSheetsBySite(int siteId) {
        final String query = "SELECT COUNT(*) FROM MaterializedViewsSheetStatusEntity WHERE state > 0 AND siteId = :siteId";
        // The JPQL COUNT yields a Long, which is narrowed to int here.
        return (m_entityManager.createQuery(query, Long.class).setParameter("siteId", siteId).getSingleResult()).intValue();
    }

    /**
     * Deletes all disabled views from the status table.
     * Returns the number of rows deleted.
     */
    @Transactional
    @Override
    public int deleteDisabledSheets() {
        // A bulk JPQL delete bypasses the persistence context, so unflushed inserts or state
        // changes are written first and then seen by the delete.
        m_entityManager.flush();
        return m_entityManager.createQuery("DELETE FROM MaterializedViewsSheetStatusEntity status WHERE status.state = :disabled")
                              .setParameter("disabled", (short) MaterializedViewStateForResource.Disabled.getValue())
                              .executeUpdate();
    }

    /**
     * Delete entries for sites that are set to deprecated_disable.
     */
    @Transactional
    @Override
    public int deleteEntriesForDisabledSites() {
        m_entityManager.flush();
        // The native subquery selects every site whose materialized_views_mode column holds the
        // deprecated_disable value, passed as a short. All status rows of those sites are then
        // removed, whatever their state.
        final String query = "DELETE from materialized_views_sheet_status status " +
                             "WHERE status.site_id IN (SELECT id FROM sites WHERE materialized_views_mode = :disabled)";
        return m_entityManager.createNativeQuery(query)
                              .setParameter("disabled", (short) SiteMaterializedViewsMode.deprecated_disable.getValue())
                              .executeUpdate();
    }

    @Override
    public List<Object[]> getEnabledViewsBySite(int siteId) {
        // Each returned row is [viewId, workbookId] for a view of the site whose state is above
        // zero.
        StringBuffer queryString = new StringBuffer();
        queryString.append(" SELECT viewId, workbookId ");
        queryString.append(" FROM MaterializedViewsSheetStatusEntity status ");
        queryString.append(" WHERE state > 0 ");
        queryString.append(" AND siteId = :siteId ");

        Query query = m_entityManager.createQuery(queryString.toString()).setParameter("siteId", siteId);

        return query.getResultList();
    }

    @Transactional(readOnly = true, noRollbackFor = {
            Exception.class
    })
    @Override
    public List<Object[]> getTimestampsForAccelerationAndRefresh(int userId, int siteId, int viewId) {
        // The LEFT JOIN keeps the status row even when this user has no refresh record, and in
        // that case refreshed_at comes back null. Only status rows with the literal state 6
        // qualify.
        final String queryString =
                "SELECT mv.change_timestamp, refreshed.refreshed_at FROM " +
                                   "materialized_views_sheet_status mv LEFT JOIN view_refreshed_timestamps refreshed " +
                                   "ON mv.view_id = refreshed.view_id AND mv.site_id = refreshed.site_id AND refreshed.user_id = :userId " +
                                   "WHERE state = 6 " +
                                   "AND mv.view_id = :viewId AND mv.site_id = :siteId";

        // At most one row is returned, shaped [change_timestamp, refreshed_at]. The list is empty
        // when the view has no row in that state.
        return m_entityManager.createNativeQuery(queryString).setMaxResults(1)
                              .setParameter("viewId", viewId).setParameter("siteId", siteId)
                              .setParameter("userId", userId).getResultList();
    }

    @Override
    public int deleteEntriesOfSite(int siteId) {
        // Pending changes are flushed before the bulk delete, which removes every status row of
        // the site regardless of state.
        m_entityManager.flush();
        final String query = "DELETE FROM MaterializedViewsSheetStatusEntity materializedStatus WHERE materializedStatus.siteId = :siteId";
        return m_entityManager.createQuery(query).setParameter("siteId", siteId).executeUpdate();
    }

    @Override
    public int getNotDisabledViewsCount(Integer siteId, FilterParams filterParams) {
        // Counts the rows in any state except Disabled. When siteId is null, the site condition
        // and its binding are both skipped, so the count spans all sites.
        StringBuilder queryString = new StringBuilder();
        queryString.append(" SELECT COUNT(*) ");
        queryString.append(" FROM MaterializedViewsSheetStatusEntity status");
        queryString.append(" WHERE status.state <> :disabled");

        if (siteId != null) {
            queryString.append(" AND status.siteId = :siteId ");
        }

        // The helper appends clauses built from filterParams to the same builder, after the fixed
        // conditions.
        DataAccelerationSortAndFilterHelper.addFilterClausesToQuery(queryString, filterParams);

        TypedQuery<Long> query = m_entityManager.createQuery(queryString.toString(), Long.class)
                                                .setParameter("disabled", (short) MaterializedViewStateForResource.Disabled.getValue());
        if (siteId != null) {
            query.setParameter("siteId", siteId);
        }

        Long result = query.getSingleResult();
        // A null result is mapped to zero, so callers always receive a number.
        return result == null ? 0 : result.intValue();
    }

    @Override
    public int findNumOfDisallowedViews(int siteId, int workbookId, Set<Integer> viewIds) {
        // A null or empty set returns 0 without running a query.
        if (CollectionUtils.isEmpty(viewIds)) {
            return 0;
        }

        StringBuffer queryString = new StringBuffer();
        queryString.append(" SELECT count(id) ");
        queryString.append(" FROM MaterializedViewsSheetStatusEntity status ");
        // Only rows in the AdminDisallowed state are counted, restricted to the given site,
        // workbook and view ids.
        queryString.append(" WHERE state = :disallowed ");
        queryString.append(" AND siteId = :siteId AND workbookId = :workbookId AND viewId in (:viewIds)");

        Query query = m_entityManager.createQuery(queryString.toString(), Long.class)
                                     .setParameter("siteId", siteId)
                                     .setParameter("workbookId", workbookId)
                                     .setParameter("viewIds", viewIds)
                                     .setParameter("disallowed", (short) MaterializedViewStateForResource.AdminDisallowed.getValue())
                                     .setMaxResults(1);

        // The count query always yields a single Long, which is narrowed to int.
        return ((Long) query.getSingleResult()).intValue();
    }

    @Override
    public Collection<Integer> findEnabledWorkbooksByIds(List<Integer> workbookIds, int siteId) {
        // A null or empty list returns a new empty list, again without touching the database.
        if (CollectionUtils.isEmpty(workbookIds)) {
            return new ArrayList<>();
        }

        StringBuffer queryString = new StringBuffer();
        // DISTINCT lists a workbook once even when several of its views are enabled. Workbooks
        // with no view above state zero are left out.
        queryString.append(" SELECT DISTINCT workbookId ");
        queryString.append(" FROM MaterializedViewsSheetStatusEntity ");
        queryString.append(" WHERE workbookId in (:workbookIds)");
        queryString.append(" AND state > 0");
        queryString.append(" AND siteId = :siteId ");

        Query query = m_entityManager.createQuery(queryString.toString(), Integer.class).setParameter("workbookIds", workbookIds)
                                     .setParameter("siteId", siteId);

        return query.getResultList();
    }
}
