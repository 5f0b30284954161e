/*
 * Stores and queries one materialization status row per site and object, and reports on workbooks
 * and their materialization tasks. Any status with state greater than zero counts as enabled, zero
 * as disabled. Every bulk update or delete flushes the entity manager first, so pending changes
 * reach the database before the statement runs; the statement then bypasses the persistence
 * context, so already loaded entities keep their old values. ORDER_CLAUSES and
 * findJoinsForSortClauses both key on sort field short names, and
 * findAccelerationTasksForEnabledObjects combines the ORDER BY expressions from one with the table
 * joins from the other.
 */
package com.elverel.domain.materializedviews.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.util.OrderClauseHelper;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsObjectStatusDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsObjectStatusEntity;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Repository
public class MaterializedViewsObjectStatusDaoJpa extends BaseDaoJpa<MaterializedViewsObjectStatusEntity>
  implements IMaterializedViewsObjectStatusDao {

  /**
   * Maps sort field short names to the SQL ORDER BY expressions of the acceleration task query; it
   * is filled in the static block at the end of the class. Entries using projects, system_users,
   * schedules or sites only work because findJoinsForSortClauses adds those tables for the same
   * key, so a new key that needs a table must be added in both places.
   */
  private static final ImmutableMap<String, String> ORDER_CLAUSES;

  protected MaterializedViewsObjectStatusDaoJpa() {
    super(MaterializedViewsObjectStatusEntity.class);
  }

  // Get all materialized views object status records for a site. Note this doesn't filter on state.
  @Override
  @Transactional
  public Collection<MaterializedViewsObjectStatusEntity> findBySiteId(final int siteId) {
    // The query is created typed but held as a raw Query, which is why the result needs an
    // unchecked cast.
    Query query = m_entityManager.createQuery(
      "SELECT objectStatus FROM MaterializedViewsObjectStatusEntity objectStatus "
    + "WHERE objectStatus.siteId = :siteId",
      MaterializedViewsObjectStatusEntity.class).setParameter("siteId", siteId);

    @SuppressWarnings("unchecked")
    Collection<MaterializedViewsObjectStatusEntity> resultList = query.getResultList();
    return resultList;
  }

  @Override
  @Transactional
  public MaterializedViewsObjectStatusEntity findBySiteIdAndObjectId(final int siteId, final int objectId) {
    Query query = m_entityManager.createQuery(
      "SELECT objectStatus FROM MaterializedViewsObjectStatusEntity objectStatus "
    + "WHERE objectStatus.objectId = :objectId AND objectStatus.siteId = :siteId",
      MaterializedViewsObjectStatusEntity.class).setParameter("siteId", siteId).setParameter("objectId", objectId);

    // If several rows match, the first one in database order is returned; an empty result yields
    // null rather than an exception.
    Collection<MaterializedViewsObjectStatusEntity> results = query.getResultList();
    if (results.isEmpty()) {
      return null;
    }
    return results.iterator().next();
  }

  // Get all enabled objectIds for a site.
  @Override
  @Transactional
  public Collection<Integer> materializationEnabledObjectIdsForSite(final int siteId) {
    // Every positive state counts as enabled, so rows in state 1 and state 5 are both returned.
    Query query = m_entityManager.createQuery(
      "SELECT materializedStatus.objectId FROM MaterializedViewsObjectStatusEntity materializedStatus "
    + "WHERE materializedStatus.siteId = :siteId AND materializedStatus.state > 0",
      Integer.class)
      .setParameter("siteId", siteId);
    @SuppressWarnings("unchecked")
    Collection<Integer> resultList = query.getResultList();
    return resultList;
  }

  // Get all enabled objectIds for all sites.
  @Override
  @Transactional
  public Collection<Integer> materializationEnabledObjectIds() {
    Query query = m_entityManager.createQuery("SELECT materializedStatus.objectId "
                                             + "FROM MaterializedViewsObjectStatusEntity materializedStatus "
                                             + "WHERE materializedStatus.state > 0", Integer.class);
    return (Collection<Integer>) query.getResultList();
  }

  // Get all enabled entities for all sites.
  @Override
  @Transactional
  public Collection<MaterializedViewsObjectStatusEntity> materializationEnabledEntities() {
    Query query = m_entityManager.createQuery("SELECT materializedStatus FROM MaterializedViewsObjectStatusEntity materializedStatus "
                                             + "WHERE materializedStatus.state > 0",
                                             MaterializedViewsObjectStatusEntity.class);
    return (Collection<MaterializedViewsObjectStatusEntity>) query.getResultList();
  }


  @Override
  @Transactional
  public Collection<MaterializedViewsObjectStatusEntity> entitiesInState(final short stateValue,
                                                                         final Integer maxCount) {
    String queryString = "SELECT materializedStatus FROM MaterializedViewsObjectStatusEntity materializedStatus "
                        + "WHERE materializedStatus.state = :state";

    TypedQuery<MaterializedViewsObjectStatusEntity> query =
      m_entityManager.createQuery(queryString, MaterializedViewsObjectStatusEntity.class)
                     .setParameter("state", stateValue);

    // Null, zero or a negative maxCount leaves the result unlimited; for example 10 returns at
    // most 10 rows, while 0 returns all matching rows.
    if (maxCount != null && maxCount >= 1) {
      query = query.setMaxResults(maxCount);
    }

    return (Collection<MaterializedViewsObjectStatusEntity>) query.getResultList();
  }

  @Override
  @Transactional
  public void deleteStatusRecordsForSite(final int siteId) {
    // Flushing first writes pending inserts or merges for this site, so the bulk delete removes
    // them too instead of leaving them to be written afterwards.
    m_entityManager.flush();
    Query query = m_entityManager.createQuery(
      "DELETE FROM MaterializedViewsObjectStatusEntity materializedStatus WHERE materializedStatus.siteId = :siteId")
      .setParameter("siteId", siteId);
    query.executeUpdate();
  }

  @Override
  @Transactional
  public int disableMaterializedViewsForSite(final int siteId) {
    m_entityManager.flush();
    Query query = m_entityManager.createQuery(
      "UPDATE MaterializedViewsObjectStatusEntity materializedStatus SET state = 0 "
    + "WHERE materializedStatus.siteId = :siteId")
      .setParameter("siteId", siteId);

    // Returns the number of rows changed; state 0 drops every row of the site from all the state >
    // 0 queries.
    return query.executeUpdate();
  }

  @Override
  @Transactional
  public int enableMaterializedViewsForSite(final int siteId) {
    m_entityManager.flush();
    Query query = m_entityManager.createQuery(
      "UPDATE MaterializedViewsObjectStatusEntity materializedStatus SET state = 1 "
    + "WHERE materializedStatus.siteId = :siteId")
      .setParameter("siteId", siteId);
    return query.executeUpdate();
  }

  @Override @Transactional
  public void storeSiteObjectMaterializationState(final int objectId, final int siteId, final short stateValue) {
    // A new instance is built from the two ids and merged, and merge copies the whole state of
    // this instance, so fields not set here take the new instance's values, not the stored ones.
    MaterializedViewsObjectStatusEntity entity = new MaterializedViewsObjectStatusEntity(objectId, siteId);
    entity.setState(stateValue);
    entity.setChangeTime(new Date());
    this.merge(entity);
  }

  @Override @Transactional
  public int deleteEntriesForDisabledSites() {
    m_entityManager.flush();
    // Native SQL is used because the filter reads the sites table by column; sites whose mode
    // equals deprecated_disable, bound as a short, lose all their status rows.
    String query = "DELETE from materialized_views_object_status status "
              + "WHERE status.site_id IN (SELECT id FROM sites WHERE materialized_views_mode = :disabled)";
    return m_entityManager.createNativeQuery(query)
                          .setParameter("disabled", (short)SiteMaterializedViewsMode.deprecated_disable.getValue())
                          .executeUpdate();
  }

  @Override @Transactional
  public int deleteEntriesForDisabledObjects() {
    m_entityManager.flush();
    // Removes rows left at state 0, for example those disabled by disableMaterializedViewsForSite.
    String query = "DELETE FROM MaterializedViewsObjectStatusEntity status "
                   + "WHERE status.state = 0";
    return m_entityManager.createQuery(query).executeUpdate();
  }

  @Override
  @Transactional
  public List<Integer> findMaterializedObjectIdsByObjectIds(List<Integer> objectIds, int siteId) {
    // An empty list returns early without building an IN () clause; a null list throws
    // NullPointerException at size().
    if (objectIds.size() == 0) {
      return new ArrayList<>();
    }

    String query = "SELECT status.objectId "
            + "FROM MaterializedViewsObjectStatusEntity status "
            + "WHERE status.objectId IN (:objectIds) "
            + "AND status.siteId = :siteId "
            + "AND status.state > 0";
    return m_entityManager.createQuery(query, Integer.class)
            .setParameter("objectIds", objectIds)
            .setParameter("siteId", siteId).getResultList();
  }

  /**
   * Turns native result rows of [object_id, site_id] into pairs; a null or empty input gives an
   * empty list, and each cast expects the driver to return Integer for both columns.
   */
  private Collection<ImmutablePair<Integer, Integer>> toImmutablePairCollection(Collection<Object[]> objectIdSiteIdPairs) {
    Collection<ImmutablePair<Integer, Integer>> temp = new ArrayList<>();
    if (objectIdSiteIdPairs == null || objectIdSiteIdPairs.isEmpty()) {
      return temp;
    }
    for (Object[] idPair : objectIdSiteIdPairs) { //List of [int, int]
      Integer objectId = (Integer) idPair[0];
      Integer siteId = (Integer) idPair[1];
      temp.add(new ImmutablePair<Integer, Integer>(objectId, siteId));
    }
    return temp;
  }



  @Override
  @Transactional
  public Collection<ImmutablePair<Integer, Integer>> findEnabledAndEncryptedObjectIds() {
    // The inner join with workbooks limits results to objects that are workbooks whose extract is
    // encrypted.
    String query = "SELECT status.object_id, status.site_id  "
                   + "FROM materialized_views_object_status status "
                   + " INNER JOIN workbooks on status.object_id = workbooks.id "
                   + " WHERE workbooks.extract_encryption_state = :encryptionState "
                   + "AND status.state > 0";
    List<Object[]> objectIdSiteIdPairs = m_entityManager.createNativeQuery(query)
                                                        .setParameter("encryptionState", (short) ExtractEncryptionState.Encrypted.value())
                                                        .getResultList();
    return toImmutablePairCollection(objectIdSiteIdPairs);
  }

  @Override
  @Transactional(noRollbackFor = Exception.class, readOnly = true)
  public Collection<ImmutablePair<Integer, Integer>> findObjectIdsInactiveSinceDate(final Date date) {
    // A workbook is returned only when it was last published before date and none of its views has
    // a stat time after date; for example, a workbook published before date with a view stat after
    // date is excluded, while one with no view stats at all is included.
    String query = "SELECT status.object_id, status.site_id "
                   + "FROM materialized_views_object_status status "
                   + "INNER JOIN workbooks on status.object_id = workbooks.id "
                   + "WHERE status.state > 0 AND workbooks.last_published_at < :date "
                   + "AND NOT EXISTS (SELECT v.workbook_id, max(vs.time) "
                   + "FROM views v "
                   + "INNER JOIN views_stats vs on v.id = vs.view_id "
                   + "WHERE status.object_id = v.workbook_id "
                   + "GROUP BY v.workbook_id HAVING max(vs.time) > :date)";
    List<Object[]> objectIdSiteIdPairs = m_entityManager.createNativeQuery(query)
                                                        .setParameter("date", date)
                                                        .getResultList();
    return toImmutablePairCollection(objectIdSiteIdPairs);
  }

  @Override
  @Transactional
  public List<MaterializedViewsObjectStatusEntity> entitiesInState(List<Short> stateValueList) {
    // Native SQL mapped straight onto the entity, selecting every row whose state is in the given
    // list.
    final String nativeQueryString = "SELECT * from materialized_views_object_status s WHERE s.state IN " +
        "(:statelist)";
    return m_entityManager.createNativeQuery(nativeQueryString, MaterializedViewsObjectStatusEntity.class)
        .setParameter("statelist", stateValueList)
        .getResultList();
  }

  @Override
  @Transactional
  // Returns the status records of materialization enabled objects in the provided site, among the object IDs passed in.
  public Collection<MaterializedViewsObjectStatusEntity> findStatusOfEnabledObjects(int siteId, List<Integer> objectIds) {
    // Unlike findMaterializedObjectIdsByObjectIds, a null list is also handled and returns an
    // empty list.
    if (CollectionUtils.isEmpty(objectIds)) {
      return new ArrayList<>();
    }

    String query = "SELECT status "
            + "FROM MaterializedViewsObjectStatusEntity status "
            + "WHERE status.objectId IN (:objectIds) "
            + "AND status.siteId = :siteId "
            + "AND status.state > 0";
    return m_entityManager.createQuery(query, MaterializedViewsObjectStatusEntity.class)
            .setParameter("objectIds", objectIds)
            .setParameter("siteId", siteId).getResultList();
  }

  @Override
  @Transactional
  public List<Object[]> findAccelerationTasksForEnabledObjects(
      Integer siteId, List<SortOrderClause> sortOrderClauses, int startIndex, int maxItems) {
    // A request for zero items returns at once without running the query.
    if (maxItems == 0) {
      return new ArrayList<>();
    }

    StringBuilder queryString = new StringBuilder();
    // The LEFT JOIN keeps enabled workbooks that have no task of the given type, with null task
    // columns, and a workbook with several such tasks yields one row per task. last_updated_at
    // takes the status change time when the state is one of the bound states, otherwise the task's
    // last success time.
    queryString.append(" SELECT tasks.id as task_id, "
                     + "        workbooks.site_id as site_id, "
                     + "        workbooks.id as workbook_id, "
                     + "        tasks.schedule_id as schedule_id, "
                     + "        CASE "
                     + "           WHEN status.state in (:states) THEN status.change_timestamp "
                     + "           ELSE tasks.last_success_completed_at "
                     + "        END as last_updated_at "
                     + " FROM materialized_views_object_status status "
                     + " INNER JOIN workbooks ON status.object_id = workbooks.id "
                     + " LEFT JOIN ( "
                     + "   SELECT id, obj_id, last_success_completed_at, schedule_id FROM tasks "
                     + "   WHERE type = :type "
                     + " ) tasks ON status.object_id = tasks.obj_id ");
    // The sort joins must go before WHERE, since SQL accepts no joins after it.
    queryString.append(findJoinsForSortClauses(sortOrderClauses));
    queryString.append(" WHERE status.state > 0 ");
    if (siteId != null) {
      queryString.append(" AND status.site_id = :siteId ");
    }
    // The ORDER BY comes last, after the optional site filter.
    queryString.append(OrderClauseHelper.buildOrderClause(ORDER_CLAUSES, sortOrderClauses));

    // startIndex is the row offset and maxItems the page size, so startIndex 20 with maxItems 10
    // returns rows 21 to 30 of the sorted result.
    Query query = m_entityManager.createNativeQuery(queryString.toString()).setFirstResult(startIndex).setMaxResults(maxItems);
    query.setParameter("type", "MaterializeViewsTask")
         .setParameter("states", Arrays.asList(5, 6, 7, 9));
    if (siteId != null) {
      query.setParameter("siteId", siteId);
    }
    return (List<Object[]>)query.getResultList();
  }

  /**
   * Retrieves all joins necessary for the final query out of sort order clauses
   * @param sortOrderClauses List of sort clauses
   * @return String of joins prepopulated with spaces between them
   */
  private String findJoinsForSortClauses(List<SortOrderClause> sortOrderClauses) {
    StringBuilder joinStrings = new StringBuilder();
    // Only fields whose sort expression names a table missing from the base query have an entry;
    // scheduleName uses a LEFT JOIN so that rows without a task or schedule stay in the result.
    ImmutableMap<String, String> sortFiledToJoinString = new ImmutableMap.Builder<String, String>()
        .put("ownerName", " INNER JOIN users ON workbooks.owner_id = users.id  INNER JOIN system_users ON users.system_user_id = system_users.id ")
        .put("projectName", " INNER JOIN projects ON workbooks.project_id = projects.id ")
        .put("siteName", " INNER JOIN sites ON workbooks.site_id = sites.id ")
        .put("scheduleName", " LEFT JOIN schedules ON tasks.schedule_id = schedules.id ")
        .build();
    // Fields with no entry, such as id or lastRunAt, add no join because their expressions use
    // tables or aliases already in the query.
    for (SortOrderClause sortOrderClause : sortOrderClauses) {
      String joinString = sortFiledToJoinString.get(sortOrderClause.fieldShortName);
      if (joinString != null) {
        joinStrings.append(joinString);
      }
    }

    return joinStrings.toString();
  }

  @Override
  @Transactional
  public int findAccelerationTaskCount(Integer siteId) {
    StringBuilder queryString = new StringBuilder();
    // The FROM and WHERE match the base of findAccelerationTasksForEnabledObjects, so the count
    // follows the same one row per task rule, but none of the sort joins are added.
    queryString.append(" SELECT COUNT(*) "
                     + " FROM materialized_views_object_status status "
                     + " INNER JOIN workbooks ON status.object_id = workbooks.id "
                     + " LEFT JOIN ( "
                     + "   SELECT obj_id FROM tasks "
                     + "   WHERE type = :type "
                     + " ) tasks ON status.object_id = tasks.obj_id "
                     + " WHERE status.state > 0 ");
    if (siteId != null) {
      queryString.append(" AND status.site_id = :siteId ");
    }

    Query query = m_entityManager.createNativeQuery(queryString.toString());
    query.setParameter("type", "MaterializeViewsTask");
    if (siteId != null) {
      query.setParameter("siteId", siteId);
    }
    // The cast expects the driver to return COUNT(*) as BigInteger, and intValue keeps only its
    // low 32 bits.
    BigInteger result = (BigInteger) query.getSingleResult();
    return result == null ? 0 : result.intValue();
  }

  @Override
  @Transactional
  public int updateSheetStats(int siteId, int objectId, String sheetStats) {
    // Returns the number of rows updated, 0 when no row exists for the site and object pair.
    m_entityManager.flush();
    Query query = m_entityManager.createQuery(
        "UPDATE MaterializedViewsObjectStatusEntity materializedStatus SET materializedStatus.sheetStats = :sheetStats "
      + "WHERE materializedStatus.siteId = :siteId AND materializedStatus.objectId = :objectId")
        .setParameter("siteId", siteId)
        .setParameter("objectId", objectId)
        .setParameter("sheetStats", sheetStats);
    return query.executeUpdate();
  }

  @Override
  @Transactional
  public String getSheetStats(int objectId) {
    // Matches on objectId only, across every site; if several sites have a row, the first one
    // returned by the database wins, and no row yields null.
    Query query = m_entityManager.createQuery(
            "SELECT objectStatus.sheetStats FROM MaterializedViewsObjectStatusEntity objectStatus "
          + "WHERE objectStatus.objectId = :objectId",
        String.class).setParameter("objectId", objectId);

    @SuppressWarnings("unchecked")
    Collection<String> resultList = query.getResultList();
    if (resultList.isEmpty()) {
      return null;
    }
    return resultList.iterator().next();
  }

  static {
    // Runs once when the class loads, before any query can use the map; keys are sort field short
    // names and values are SQL expressions over aliases in the acceleration task query.
    ORDER_CLAUSES = new ImmutableMap.Builder<String, String>()
        .put("id", "workbooks.id, tasks.id")
        .put("lastRunAt", "last_updated_at")
        .put("targetName", "workbooks.name")
        .put("projectName", "projects.name")
        .put("ownerName", "system_users.friendly_name")
        .put("scheduleName", "schedules.name")
        .put("siteName", "sites.name")
        .build();
  }
}
