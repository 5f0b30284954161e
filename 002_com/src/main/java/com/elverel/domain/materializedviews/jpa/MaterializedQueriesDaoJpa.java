/*
 * Spring repository that writes, looks up, expires and deletes materialized query records through
 * the base class's entity manager. It mixes native SQL over the materialized_queries,
 * materialized_sheets_to_queries, materialized_views_sheet_status and view_refreshed_timestamps
 * tables with JPQL on MaterializedQueriesEntity. Records follow one path: inserted by
 * persistMaterializedQueriesEntity, stamped with an expiration time once no sheet links to them,
 * then fetched by expiration threshold and removed by id. Read methods run in read-only
 * transactions marked not to roll back on any Exception.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IMaterializedQueriesDao;
import com.elverel.domain.materializedviews.entity.MaterializedQueriesEntity;
import com.elverel.domain.materializedviews.util.MaterializedViewAdapterUtil;
import com.elverel.domain.materializedviews.util.MaterializedViewEntryParams;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Dao implementation class for MaterializedQueriesEntity entity
 */
@Repository
public class MaterializedQueriesDaoJpa extends BaseDaoJpa<MaterializedQueriesEntity>
    implements IMaterializedQueriesDao {

  /**
   * Hands the entity class to the base DAO, which needs it to type its generic operations.
   */
  protected MaterializedQueriesDaoJpa() {
    super(MaterializedQueriesEntity.class);
  }

  /**
   * Copies every field of the params onto a new entity, turning the two connection attribute
   * collections into JSON text, and returns the id of the stored row.
   */
  @Override
  @Transactional
  public int persistMaterializedQueriesEntity(
      final MaterializedViewEntryParams viewParams,
      final int siteId,
      final int workbookId) {

    // Asserts run only with -ea; without it a null argument fails with a NullPointerException on
    // the next line instead.
    assert viewParams != null;

    final MaterializedQueriesEntity materializedQueriesEntity = new MaterializedQueriesEntity();
    materializedQueriesEntity.setMaterializedViewIndexingKey(viewParams.getMaterializedViewIndexingKey());
    materializedQueriesEntity.setLogicalQueryXML(viewParams.getLogicalQueryXML());
    materializedQueriesEntity.setMetadataXML(viewParams.getMetadataXML());
    materializedQueriesEntity.setSerializedMVConnectionAttributes(
        MaterializedViewAdapterUtil.serializeConnectionAttrsToJson(viewParams.getMaterializedViewConnectionAttributes()));
    materializedQueriesEntity.setSerializedSourceConnectionAttributes(
        MaterializedViewAdapterUtil.serializeConnectionAttrsToJson(viewParams.getSourceDataConnectionAttributes()));
    materializedQueriesEntity.setMaterializedViewTableName(viewParams.getMaterializedViewTableName());
    materializedQueriesEntity.setSourceRelationXML(viewParams.getSourceRelationXML());
    materializedQueriesEntity.setQueryExecutionTimestamp(viewParams.getQueryExecutionTimestamp());
    materializedQueriesEntity.setMaterializationJobCreatedAt(viewParams.getJobCreationTimestamp());
    materializedQueriesEntity.setEncryptionKeyId(viewParams.getEncryptionKeyId());
    materializedQueriesEntity.setSiteId(siteId);
    materializedQueriesEntity.setHyperDatabaseId(viewParams.getHyperDatabaseId());
    materializedQueriesEntity.setWorkbookId(workbookId);
    m_entityManager.persist(materializedQueriesEntity);
    // Flushing sends the insert now, so database errors surface inside this call and the row
    // exists before its id is returned.
    m_entityManager.flush();
    return materializedQueriesEntity.getId();
  }

  /**
   * Counts how many of the given view ids have at least one unexpired query whose job was created
   * strictly after floorTimestamp, and returns true only when that count equals the set size.
   * Example: ids {1, 2, 3}, with newer views for 1 and 3 only, gives count 2, not 3, so false. A
   * null set throws on isEmpty.
   */
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public boolean allSheetsContainsNewerMaterializedViews(
      final Set<Integer> viewIds,
      final Date floorTimestamp) {

    // Returns early so that no IN clause is built over an empty set; no ids means none lack a newer view.
    if (viewIds.isEmpty()) {
      return true;
    }

    final String selectNewerViews =
        "SELECT COUNT (DISTINCT mstq.view_id) " +
            "FROM materialized_queries mq " +
            "INNER JOIN materialized_sheets_to_queries mstq ON mq.id = mstq.materialized_query_id " +
            "WHERE mstq.view_id IN (:viewIds) " +
            "  AND mq.materialization_job_created_at > :floorTS " +
            "  AND mq.materialized_view_expiration_time IS NULL";

    // The cast expects the driver to return COUNT as BigInteger; any other numeric type would
    // throw ClassCastException.
    final BigInteger count = (BigInteger) m_entityManager.createNativeQuery(selectNewerViews)
        .setParameter("viewIds", viewIds)
        .setParameter("floorTS", floorTimestamp)
        .getSingleResult();
    return count.intValue() == viewIds.size();
  }

  /**
   * Returns distinct unexpired query ids linked to any of the given views; null or empty ids give
   * a new empty list. The view and expiration filters sit in the JOIN's ON clause, which for an
   * inner join keeps the same rows as a WHERE clause.
   */
  @SuppressWarnings("unchecked")
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<Integer> getMaterializedQueryIdsCreatedBefore(
      final Set<Integer> viewIds,
      final Date ceilingTimestamp) {

    if (viewIds == null || viewIds.isEmpty()) {
      return new ArrayList<>();
    }

    String selectCreatedBefore =
        "Select DISTINCT mq1.id From " +
            "materialized_queries mq1 JOIN materialized_sheets_to_queries msq ON mq1.id = msq.materialized_query_id " +
            "AND msq.view_id IN :viewIds " +
            "AND mq1.materialized_view_expiration_time IS NULL";
    // The ceiling is inclusive (<=); when it is null no time filter is added, and the parameter is
    // bound under the same test so SQL and bindings always match.
    if (ceilingTimestamp != null) {
      selectCreatedBefore += " AND mq1.materialization_job_created_at <= :ceilingTS";
    }
    final Query query = m_entityManager.createNativeQuery(selectCreatedBefore)
        .setParameter("viewIds", viewIds);
    if (ceilingTimestamp != null) {
      query.setParameter("ceilingTS", ceilingTimestamp);
    }
    return (List<Integer>) query.getResultList();
  }

  /**
   * Same result as the id-set variant, but the views come from every sheet status row of the
   * workbook, joined on view_id.
   */
  @SuppressWarnings("unchecked")
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  @Override
  public List<Integer> getMaterializedQueryIdsCreatedBefore(
      final int workbookId,
      final Date ceilingTimestamp) {

    String selectCreatedBefore =
        "Select DISTINCT mq1.id " +
            "From materialized_queries mq1, " +
            " materialized_sheets_to_queries msq, " +
            "materialized_views_sheet_status status " +
            "WHERE mq1.id = msq.materialized_query_id " +
            "AND status.workbook_id = :workbookId " +
            " AND msq.view_id = status.view_id " +
            "AND mq1.materialized_view_expiration_time IS NULL";
    if (ceilingTimestamp != null) {
      selectCreatedBefore += " AND mq1.materialization_job_created_at <= :ceilingTS";
    }
    final Query query = m_entityManager.createNativeQuery(selectCreatedBefore)
        .setParameter("workbookId", workbookId);
    if (ceilingTimestamp != null) {
      query.setParameter("ceilingTS", ceilingTimestamp);
    }
    return (List<Integer>) query.getResultList();
  }

  /**
   * Stamps the current time as expiration on those given ids that no sheet row references,
   * returning the number updated. Ids already expired are not excluded, so their expiration time
   * is overwritten.
   */
  @Override
  @Transactional
  public int expireOrphanedMaterializedViews(final List<Integer> ids) {
    if (ids == null || ids.isEmpty()) {
      return 0;
    }

    // Pending entity changes, such as removed sheet links, must reach the database before the
    // native UPDATE, or NOT EXISTS would still see them.
    m_entityManager.flush();
    // One timestamp from the application clock is shared by all rows updated in this statement.
    final Date expiredAt = new Date();
    // Expire only the given queries that no longer belong to any sheet
    final String deleteNoSheets =
        "UPDATE materialized_queries " +
            "SET materialized_view_expiration_time = :expiredAt " +
            "WHERE materialized_queries.id IN :ids " +
            "AND NOT EXISTS (SELECT 1 FROM materialized_sheets_to_queries msq WHERE msq.materialized_query_id = " +
            "materialized_queries.id)";
    m_entityManager.flush();
    final int result = m_entityManager.createNativeQuery(deleteNoSheets)
        .setParameter("expiredAt", expiredAt)
        .setParameter("ids", ids)
        .executeUpdate();
    return result;
  }

  /**
   * Stamps every unexpired query without any sheet link. The UPDATE ... FROM form with a self-join
   * is dialect-specific SQL; the LEFT JOIN yields a null view_id exactly when a query has no link
   * row.
   */
  @Override
  @Transactional
  public int expireOrphanedMaterializedViews() {
    m_entityManager.flush();
    final Date expiredAt = new Date();
    // Expire every not yet expired query that no longer belongs to any sheet
    final String deleteNoSheets =
        "UPDATE materialized_queries mq1 " +
            "SET materialized_view_expiration_time = :expiredAt " +
            "FROM materialized_queries mq2 " +
            "LEFT JOIN materialized_sheets_to_queries msq ON mq2.id = msq.materialized_query_id " +
            "WHERE mq1.id = mq2.id " +
            "AND msq.view_id is NULL " +
            "AND mq1.materialized_view_expiration_time IS NULL";
    final Query query = m_entityManager.createNativeQuery(deleteNoSheets)
        .setParameter("expiredAt", expiredAt);
    return query.executeUpdate();
  }

  /**
   * JPQL over the entity returning each non-null materializedViewSosId once.
   */
  @SuppressWarnings("unchecked")
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<String> getAllMaterializedViewSosIds() {
    final String selectIds =
        "SELECT DISTINCT materializedQueries.materializedViewSosId " +
            "FROM MaterializedQueriesEntity materializedQueries " +
            "WHERE materializedQueries.materializedViewSosId IS NOT NULL";
    final TypedQuery<String> sosIdsQuery = m_entityManager.createQuery(selectIds, String.class);
    return sosIdsQuery.getResultList();
  }

  /**
   * Returns up to maxResultCount entities expired at or before threshold, but only from hyper
   * databases whose every query meets that test. Example: a database with three queries, two
   * expired before the threshold and one unexpired (null compares as unknown, so the CASE gives 0)
   * has COUNT 3 and SUM 2, so none of its queries are returned.
   */
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<MaterializedQueriesEntity> getUnusedViewsExpiredBeforeTimestamp(
      final Date threshold,
      final int maxResultCount) {

    // Writes pending expirations first so the query sees them.
    m_entityManager.flush();

    // Only views whose hyper database holds no view expired after the threshold
    final String getAllUnusedViewsQuery =
        "SELECT materializedQuery " +
            "FROM MaterializedQueriesEntity materializedQuery " +
            "WHERE materializedQuery.materializedViewExpirationTime <= :thresholdTimestamp " +
            "AND materializedQuery.hyperDatabaseId in ( " +
            "  SELECT hyperDatabaseId FROM MaterializedQueriesEntity materializedQuery " +
            "  GROUP BY materializedQuery.hyperDatabaseId " +
            "  HAVING COUNT(*) = SUM(CASE WHEN materializedQuery.materializedViewExpirationTime " +
            "             <= :thresholdTimestamp THEN 1 ELSE 0 END) " +
            ")";

    final TypedQuery<MaterializedQueriesEntity> allUnusedViewsQuery = m_entityManager
        .createQuery(getAllUnusedViewsQuery, MaterializedQueriesEntity.class);

    return allUnusedViewsQuery
        .setMaxResults(maxResultCount)
        .setParameter("thresholdTimestamp", threshold)
        .getResultList();
  }

  /**
   * Bulk JPQL delete returning the row count; it runs straight against the database, so entities
   * already loaded in the persistence context are not removed from it.
   */
  @Override
  @Transactional
  public int deleteByIds(final List<Integer> ids) {
    if (ids == null || ids.isEmpty()) {
      return 0;
    }

    // Flushes first so pending changes are written before the bulk delete runs.
    m_entityManager.flush();
    final String deleteQuery =
        "DELETE FROM MaterializedQueriesEntity materializedQuery " +
            "WHERE materializedQuery.id IN :idsToDelete";
    return m_entityManager.createQuery(deleteQuery)
        .setParameter("idsToDelete", ids)
        .executeUpdate();
  }

  /**
   * Each row is an Object[] of the eight selected columns in select order, for unexpired queries
   * of the workbook linked to the view. A user's refresh record, joined with LEFT JOIN, hides
   * queries executed at or before that refresh; without a record all are kept.
   */
  @SuppressWarnings("unchecked")
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<Object[]> findMaterializedQueries(
      final int workbookId,
      final int viewId,
      final int userId) {
    final String sqlQuery =
        "SELECT materialized_view_indexing_key, " +
            "     logical_query_xml, " +
            "     metadata_xml, " +
            "     serialized_mv_connection_attributes, " +
            "     serialized_source_connection_attributes, " +
            "     materialized_view_table_name, " +
            "     source_relation_xml, " +
            "     query_execution_timestamp " +
            "FROM materialized_sheets_to_queries msq " +
            "INNER JOIN materialized_queries mq " +
            " ON msq.materialized_query_id = mq.id " +
            "  LEFT JOIN view_refreshed_timestamps vrt " +
            "  ON msq.view_id = vrt.view_id AND vrt.user_id = :userId " +
            "WHERE msq.view_id = :viewId AND " +
            "  mq.workbook_id = :workbookId AND " +
            "  mq.materialized_view_expiration_time IS NULL AND " +
            "  (vrt.refreshed_at is NULL OR " +
            "    mq.query_execution_timestamp > vrt.refreshed_at) ";
    final Query query = m_entityManager.createNativeQuery(sqlQuery)
        .setParameter("viewId", viewId)
        .setParameter("workbookId", workbookId)
        .setParameter("userId", userId);
    return query.getResultList();
  }
}
