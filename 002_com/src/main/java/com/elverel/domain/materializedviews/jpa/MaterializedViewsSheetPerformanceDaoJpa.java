/*
 * Maintains per-view, per-day sheet performance records stored as
 * MaterializedViewsSheetPerformanceEntity rows. It purges old days, looks up a single record by
 * its identifying fields, and sums the query batch statistics of one view. The first two tasks use
 * JPQL over the entity. The statistics method runs native SQL against the
 * materialized_views_sheet_performance table and maps the raw result row into a
 * MaterializedViewsSheetPerformanceStats.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.MaterializedViewsSheetPerformanceStats;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSheetPerformanceDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSheetPerformanceEntity;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import javax.persistence.TypedQuery;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The JPA implementation of the DAO for accessing materialized performance statistics
 */
@Repository
public class MaterializedViewsSheetPerformanceDaoJpa extends BaseDaoJpa<MaterializedViewsSheetPerformanceEntity> implements IMaterializedViewsSheetPerformanceDao {

  protected MaterializedViewsSheetPerformanceDaoJpa() {
    super(MaterializedViewsSheetPerformanceEntity.class);
  }

  @Override
  @Transactional
  public int deleteOldPerformanceData(Date ceilingDate) {
    // NOTE: This bulk operation will not trigger Hibernate's Cascades.
    m_entityManager.flush();   // Make sure the JPA context has executed all updates to sync it with database
    // Deletes every record whose day is on or before ceilingDate, inclusive, and returns the
    // deleted row count. It relies on the preceding flush so that pending inserts and updates
    // reach the table before the bulk statement runs.
    return m_entityManager.createQuery(
            "DELETE FROM MaterializedViewsSheetPerformanceEntity perf WHERE perf.dayTimestamp <= :ceilingDate").
            setParameter("ceilingDate", ceilingDate).executeUpdate();
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public MaterializedViewsSheetPerformanceEntity findByFields(int siteId, int workbookId, int viewId, short materializedStatus, Date dayTimestamp) {
    String query = "SELECT performanceEntity FROM MaterializedViewsSheetPerformanceEntity performanceEntity"
                   + " WHERE performanceEntity.siteId = :siteId"
                   + " AND performanceEntity.workbookId = :workbookId"
                   + " AND performanceEntity.viewId = :viewId"
                   + " AND performanceEntity.materializedStatus = :materializedStatus"
                   + " AND performanceEntity.dayTimestamp = :dayTimestamp";

    // All five fields must match exactly, and dayTimestamp is compared for equality, so callers
    // must pass the same day value that was stored.
    final TypedQuery<MaterializedViewsSheetPerformanceEntity> q = m_entityManager.createQuery(query, MaterializedViewsSheetPerformanceEntity.class)
    .setParameter("siteId", siteId)
    .setParameter("workbookId", workbookId)
    .setParameter("viewId", viewId)
    .setParameter("materializedStatus", materializedStatus)
    .setParameter("dayTimestamp", dayTimestamp);
    // Returns null when nothing matches. With several matches the first row is taken, and because
    // there is no ORDER BY the database decides which row that is.
    return q.getResultList().stream().findFirst().orElse(null);
  }

  /**
   * Count the view's stats from table materialized_views_sheet_performance
   * @param viewId: target view
   * @return total compute query batch time, and count of total query batch
   */
  @Override
  @Transactional
  public MaterializedViewsSheetPerformanceStats findQueryBatchStatsByViewId(int viewId) {
    // Aggregating without GROUP BY yields one row over all matching records. The HAVING clause
    // drops that row when no records match or the sums are null, and that case shows up below as
    // an empty list.
    final String sql = "SELECT sum(total_query_batch_time_in_seconds) as total_seconds, sum(query_batch_count) as total_count "
            + "FROM materialized_views_sheet_performance "
            + "WHERE view_id  = :viewId "
            + "and materialized_status = :status "
            + "having sum(total_query_batch_time_in_seconds) is not null "
            + " and sum(query_batch_count) is not null";
    javax.persistence.Query query = m_entityManager.createNativeQuery(sql);
    query.setParameter("viewId", viewId);
    // Only rows with materialized_status 0 are summed.
    query.setParameter("status", (short) 0);

    List<Object[]> queryList = (List<Object[]>)query.getResultList();
    // Null tells the caller that the view has no summable rows with that status.
    if (CollectionUtils.isEmpty(queryList)) {
      return null;
    }

    Object[] stats = queryList.get(0);
    // The first two stats fields are set to zero and only the last two carry the sums. For
    // example, rows of 12.5 seconds with 3 batches and 7.5 seconds with 2 batches give 20.0 and 5.
    // The casts expect the driver to return the seconds sum as Double and the count sum as
    // BigInteger.
    MaterializedViewsSheetPerformanceStats result = new MaterializedViewsSheetPerformanceStats(
            (double)0,
            (long)0,
            (Double)stats[0],
            ((BigInteger)stats[1]).longValue());
    return result;
  }
}
