/*
 * Provides JPA persistence for per-view refresh timestamp rows: a read-only lookup of one row by
 * site, view and user, and a bulk native delete that prunes rows no longer backed by an earlier
 * materialization. The lookup goes through the JPQL entity model, while the delete runs raw SQL
 * against the tables, so the delete flushes the shared entity manager before it runs.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IViewRefreshTimestampsDao;
import com.elverel.domain.materializedviews.entity.ViewRefreshedTimestampsEntity;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ViewRefreshTimestampsDaoJpa extends BaseDaoJpa<ViewRefreshedTimestampsEntity> implements
    IViewRefreshTimestampsDao {

    protected ViewRefreshTimestampsDaoJpa() {
        super(ViewRefreshedTimestampsEntity.class);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ViewRefreshedTimestampsEntity getByViewIdAndUserId(final int siteId, final int viewId, final int userId) {
        final String query =
            "SELECT viewRefreshedTimestamps " +
            "FROM ViewRefreshedTimestampsEntity viewRefreshedTimestamps " +
            "WHERE siteId = :siteId and viewId = :viewId and userId = :userId";
        // At most one row is fetched. If several rows match the three ids, whichever the database
        // returns first wins, and no match yields null rather than an exception.
        final List<ViewRefreshedTimestampsEntity> results = m_entityManager.createQuery(query, ViewRefreshedTimestampsEntity.class)
            .setMaxResults(1)
            .setParameter("siteId", siteId)
            .setParameter("viewId", viewId)
            .setParameter("userId", userId)
            .getResultList();
        return CollectionUtils.isEmpty(results) ? null : results.get(0);
    }

    @Override
    @Transactional
    public int deleteOlderThanMaterializationTimestamp() {
        // Need to flush to ensure that any updated entities are visible to the bulk delete
        m_entityManager.flush();

        // Delete rows for which no materialized status with the same view ID has a change timestamp older than the refresh timestamp.
        final String deleteQuery = "DELETE FROM " +
            "view_refreshed_timestamps ts WHERE NOT EXISTS (" +
            "   SELECT 1" +
            "   FROM materialized_views_sheet_status status" +
            "   WHERE status.view_id = ts.view_id AND " +
            "      status.state = :materialized AND " +
            "ts.refreshed_at > status.change_timestamp )";
        // A row survives only when some Materialized status row for its view changed strictly
        // before the row was refreshed. For example, refreshed_at 5 with a change_timestamp of 3
        // keeps the row, while change_timestamps of only 5 or 7 delete it. The state is bound as a
        // short holding the enum's value, and the returned count is the number of rows removed.
        return m_entityManager.createNativeQuery(deleteQuery)
            .setParameter("materialized",
                (short) IMaterializedViewService.MaterializedViewStateForResource.Materialized.getValue())
            .executeUpdate();
    }
}
