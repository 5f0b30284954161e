/*
 * Reads and updates materialized view records and their related bloom filter and object status
 * rows through the entity manager inherited from the base class. A view counts as active while its
 * expiration time is null, and most methods lean on this: the readers select active views by
 * workbook id and revision or size, while the expire methods stamp the current time into that
 * column instead of deleting rows. Expired views are later fetched in capped batches and removed
 * by id. Every bulk update or delete is preceded by a flush, because those statements go straight
 * to the database and bypass the persistence context.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IMaterializedViewDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewEntity;

import java.util.Date;
import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class MaterializedViewDaoJpa
      extends BaseDaoJpa<MaterializedViewEntity>
      implements IMaterializedViewDao {

   /**
    * The max query result count to get entities to clean
    */
   final int m_maxQueryResultCount = 10000;

   /**
    * Passes the entity class to the base DAO so its generic operations know which entity they
    * handle.
    */
   protected MaterializedViewDaoJpa() {
      super(MaterializedViewEntity.class);
   }

   @Override
   @Transactional(readOnly = true, noRollbackFor = { Exception.class })
   public List<String> getAllMaterializedQuerySosIds() {

      // DISTINCT with the IS NOT NULL filter yields each directory id once and leaves out views
      // that have none.
      final String query = "SELECT DISTINCT materializedView.materializedQueryDirectorySosId"
            + " FROM MaterializedViewEntity materializedView "
            + "WHERE materializedView.materializedQueryDirectorySosId "
            + "IS NOT NULL";

      TypedQuery<String> typedQuery = m_entityManager.createQuery(
            query, String.class);

      return typedQuery.getResultList();
   }

   @Override
   @Transactional(readOnly = true, noRollbackFor = { Exception.class })
   public List<MaterializedViewEntity> getMaterializedViews(
         int objectId, String revision) {

      // The fetch join loads each view's connection in the same query, so callers can read it
      // without a further lazy load; only active views with the exact workbook id and revision
      // match.
      final String query = "SELECT materializedView"
            + " FROM MaterializedViewEntity materializedView "
            + "INNER JOIN FETCH materializedView.connection "
            + "WHERE materializedView.workbookId = :workbookId  "
            + "AND materializedView.workbookRevision = :revision "
            + "AND materializedView.materializedViewExpirationTime IS NULL";

      // Strip surrounding whitespace from the revision before matching
      revision = revision.trim();

      TypedQuery<MaterializedViewEntity> typedQuery =
            m_entityManager
                  .createQuery(query, MaterializedViewEntity.class)
                  .setParameter("workbookId", objectId)
                  .setParameter("revision", revision);

      return typedQuery.getResultList();
   }

   @Override
   @Transactional
   public int deleteMaterializedViewsWithIds(List<Integer> ids) {
      // A null or empty id list returns 0 without touching the database.
      if (ids == null || ids.isEmpty()) {
         return 0;
      }

      // Pending changes are written first because the bulk delete runs directly against the
      // database and does not detach or update entities already managed in the context.
      m_entityManager.flush();

      String query = "DELETE FROM MaterializedViewEntity materializedView " +
            "WHERE materializedView.id IN :idsToDelete";

      // Returns the number of rows the database reports as deleted.
      return
            m_entityManager
                  .createQuery(query)
                  .setParameter("idsToDelete", ids)
                  .executeUpdate();
   }

   @Override
   @Transactional(readOnly = true, noRollbackFor = { Exception.class })
   public List<MaterializedViewEntity> getViewsExpiredBeforeTimestamp(
         Date threshold) {

      // Flush persistence context changes before reading from db
      m_entityManager.flush();

      // The threshold is inclusive, so a view expiring exactly at it is returned; results are
      // capped at 10000 rows, and any beyond that are only found by a later call after the
      // returned ones are removed.
      final String query = "SELECT materializedView"
            + " FROM MaterializedViewEntity materializedView "
            + "INNER JOIN FETCH materializedView.connection "
            + "WHERE materializedView.materializedViewExpirationTime <= :thresholdTimestamp";

      return m_entityManager
            .createQuery(query, MaterializedViewEntity.class)
            .setMaxResults(m_maxQueryResultCount)
            .setParameter("thresholdTimestamp", threshold)
            .getResultList();
   }

   @Override
   @Transactional
   public void expireViewsCreatedBefore(int objectId, Date upperBoundForJobCreation) {
      // Flush persistence context changes before updating the db
      m_entityManager.flush();

      // One timestamp is taken up front so every row expired by this call gets the same expiration
      // time.
      final Date expiry = new Date();

      // Expire the still-active views of the object whose job was created at or before the upper bound
      final String query = "UPDATE MaterializedViewEntity materializedView "
            + "SET materializedView.materializedViewExpirationTime = :expiredAt "
            + "WHERE materializedView.workbookId = :objectId "
            + "AND materializedView.materializedViewExpirationTime IS NULL "
            + "AND materializedView.materializedViewJobCreationTime <= :upperBound";

      // The job creation bound is inclusive: with a bound of 10:00 a view created at 10:00 is
      // expired and one created at 10:01 stays active; views of other objects and views already
      // expired are untouched.
      m_entityManager.createQuery(query)
            .setParameter("expiredAt", expiry)
            .setParameter("upperBound", upperBoundForJobCreation)
            .setParameter("objectId", objectId)
            .executeUpdate();
   }

   @Override
   @Transactional
   public void expireViewsOfObject(int objectId) {
      // Flush persistence context changes before updating the db
      m_entityManager.flush();

      final Date expiry = new Date();

      // Same as the bounded expiry above but with no creation time limit, so every active view of
      // the object is expired.
      final String query = "UPDATE MaterializedViewEntity materializedView "
            + "SET materializedView.materializedViewExpirationTime = :expiredAt "
            + "WHERE materializedView.workbookId = :objectId "
            + "AND materializedView.materializedViewExpirationTime IS NULL ";

      m_entityManager.createQuery(query)
            .setParameter("expiredAt", expiry)
            .setParameter("objectId", objectId)
            .executeUpdate();
   }

  @Override
  @Transactional
  public void expireViewsOfSite(int siteId) {
    // Flush persistence context changes before updating the db
    m_entityManager.flush();

    final Date expiry = new Date();

    // Native SQL: expire the active views of every object that belongs to the site
    final String query = "UPDATE materialized_views SET materialized_view_expiration_time = :expiredAt "
        + "WHERE materialized_view_expiration_time IS NULL "
        + "AND workbook_id IN (SELECT object_id FROM materialized_views_object_status status "
        + " WHERE status.site_id = :siteId)";

    // This native statement uses table and column names rather than entity names; objects are
    // chosen through the object status table, so a view whose workbook has no status row for the
    // site is not expired.
    m_entityManager.createNativeQuery(query)
          .setParameter("expiredAt", expiry)
          .setParameter("siteId", siteId)
          .executeUpdate();
  }

   @Override
   @Transactional(readOnly = true, noRollbackFor = { Exception.class })
   public List<MaterializedViewEntity> getFullyMaterializedViewsThatFitInCache(
         int objectId,
         String objectRevision,
         long cacheSizeLowerBoundEstimate,
         long cacheSizeUpperBoundEstimate) {

      // Only views with a table name and with both stored size bounds at or below the estimates
      // qualify; for example stored bounds 100 and 500 against estimates 200 and 400 are rejected
      // because 500 exceeds 400.
      final String query = "SELECT materializedView"
            + " FROM MaterializedViewEntity materializedView inner join fetch materializedView.connection "
            + "WHERE materializedView.workbookId = :workbookId "
            + "AND materializedView.tableName IS NOT NULL "
            + "AND materializedView.materializedViewExpirationTime IS NULL"
            + " AND materializedView.queryResultSizeLowerBoundInBytes <= :lowerBoundEstimate"
            + " AND materializedView.queryResultSizeUpperBoundInBytes <= :upperBoundEstimate";

      final String queryWithRevision = query + " AND materializedView.workbookRevision = :revision";
      // The revision clause is appended only for a non-null, non-empty revision, otherwise views
      // of any revision match; unlike getMaterializedViews the revision is not trimmed here.
      final String determinedQuery = (objectRevision != null && !objectRevision.isEmpty() ? queryWithRevision : query);


      TypedQuery<MaterializedViewEntity> typedQuery =
            m_entityManager
                  .createQuery(determinedQuery, MaterializedViewEntity.class)
                  .setParameter("workbookId", objectId)
                  .setParameter("lowerBoundEstimate", cacheSizeLowerBoundEstimate)
                  .setParameter("upperBoundEstimate", cacheSizeUpperBoundEstimate);

      // The parameter is bound under the same condition as the clause, since JPA rejects binding a
      // name that the query does not contain.
      if (objectRevision != null && !objectRevision.isEmpty()) {
         typedQuery.setParameter("revision", objectRevision);
      }

      return typedQuery.getResultList();
   }

  @Override
  @Transactional
  public int handleOrphanedEntries() {
    // Flush persistence context changes before updating the db
    m_entityManager.flush();

    // An active view is treated as orphaned when no object status row has its workbook id; all
    // such views get the current time as expiration, and the count of updated rows is returned.
    final String sql = "UPDATE MaterializedViewEntity materializedView"
        + " SET materializedView.materializedViewExpirationTime = :expiredAt"
        + " WHERE NOT EXISTS (SELECT 1 FROM MaterializedViewsObjectStatusEntity objectStatus"
        + " WHERE objectStatus.objectId = materializedView.workbookId)"
        + " AND materializedView.materializedViewExpirationTime IS NULL";

    return m_entityManager.createQuery(sql)
                          .setParameter("expiredAt", new Date())
                          .executeUpdate();
  }

  @Override
  @Transactional(readOnly = true, noRollbackFor = { Exception.class })
  public boolean containsNewerMaterializedViews(
      int objectId, Date floorTimestamp) {

    final String query = "SELECT 1"
          + " FROM MaterializedViewEntity materializedView "
          + "WHERE materializedView.workbookId = :id "
          + "AND materializedView.materializedViewJobCreationTime > :floorTS "
          + "AND materializedView.materializedViewExpirationTime IS NULL";

    // One row is enough to answer, so the result is limited to 1; the comparison is strict, so a
    // view created exactly at the floor timestamp does not count as newer.
    List<Integer> res = m_entityManager
          .createQuery(query, Integer.class)
          .setParameter("id", objectId)
          .setParameter("floorTS", floorTimestamp)
          .setMaxResults(1)
          .getResultList();

    // an active view was created after `floorTimestamp`
    return res.size() > 0;
  }

  @Override
  @Transactional
  public void markBloomFilterStale(short bloomFilterType) {
    // Every bloom filter row of the given type is flagged stale; no row is created if none exists.
    m_entityManager.flush();
    m_entityManager.createQuery("UPDATE MaterializedViewsBloomFiltersEntity bloomFilter "
          + "SET bloomFilter.stale = true WHERE bloomFilter.bloomFilterType = :bloomFilterType")
        .setParameter("bloomFilterType", bloomFilterType)
        .executeUpdate();
  }

  @Override
  @Transactional
  public int updateBloomFilter(byte[] serializedBloomFilter, short bloomFilterType) {
    m_entityManager.flush();
    // Replaces the stored bytes, stamps the update time and clears the stale flag in one
    // statement; returns the number of rows changed, which is 0 when no row of that type exists.
    return m_entityManager.createQuery("UPDATE MaterializedViewsBloomFiltersEntity bloomFilter "
          + "SET bloomFilter.serializedBloomFilter = :serializedBloomFilter, "
          + "bloomFilter.updateTimestamp = :updatedAt, bloomFilter.stale = false "
          + "WHERE bloomFilter.bloomFilterType = :bloomFilterType")
        .setParameter("serializedBloomFilter", serializedBloomFilter)
        .setParameter("updatedAt", new Date())
        .setParameter("bloomFilterType", bloomFilterType)
        .executeUpdate();
  }

  @Override
  @Transactional
  public void addSheetStats(int siteId, int objectId, String sheetStats) {
    m_entityManager.flush();
    // Overwrites the sheet stats of the status row matching both site and object; with no match
    // nothing is written and no row is inserted.
    m_entityManager.createQuery("UPDATE MaterializedViewsObjectStatusEntity objectStatus "
          + "SET objectStatus.sheetStats = :sheetStats "
          + "WHERE objectStatus.siteId = :siteId AND objectStatus.objectId = :objectId")
        .setParameter("sheetStats", sheetStats)
        .setParameter("siteId", siteId)
        .setParameter("objectId", objectId)
        .executeUpdate();
  }

  @Override
  @Transactional
  public void setObjectForRematerialization(int siteId, int objectId, Date triggerTime) {
    m_entityManager.flush();
    // Works like expireViewsCreatedBefore but also requires the site id to match; the trigger time
    // is inclusive, so views whose job was created at that exact time are expired too.
    m_entityManager.createQuery("UPDATE MaterializedViewEntity materializedView "
          + "SET materializedView.materializedViewExpirationTime = :expiredAt "
          + "WHERE materializedView.siteId = :siteId "
          + "AND materializedView.workbookId = :objectId "
          + "AND materializedView.materializedViewExpirationTime IS NULL "
          + "AND materializedView.materializedViewJobCreationTime <= :triggerTime")
        .setParameter("expiredAt", new Date())
        .setParameter("siteId", siteId)
        .setParameter("objectId", objectId)
        .setParameter("triggerTime", triggerTime)
        .executeUpdate();
  }
}
