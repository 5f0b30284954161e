/*
 * Implements IMruListEntryDao with a mix of JPQL and PostgreSQL native SQL (ON CONFLICT,
 * clock_timestamp, ROW_NUMBER windows). Recency comes from used_at, with id as tiebreaker; the
 * position column plays no part in ordering. addOrUpdateRecord upserts a row per use, and the
 * readers rank newest first and cap results at maxListSize. clearOutdatedUsageHistoryEntries
 * physically deletes rows past that cap in each list. ObjectType values are turned into
 * UseableType through getUseableTypeFromObjectType, and most bulk statements flush the persistence
 * context first.
 */
package com.elverel.domain.content.recents.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.recents.ObjectType;
import com.elverel.domain.content.recents.dao.IMruListEntryDao;
import com.elverel.domain.content.recents.entity.MruList;
import com.elverel.domain.content.recents.entity.MruListEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class MruListEntryDaoJpa extends BaseDaoJpa<MruListEntry> implements IMruListEntryDao {

  /**
   * Constructor to pass the entity class type to the parent class.
   */
  protected MruListEntryDaoJpa() {
    super(MruListEntry.class);
  }

  @Override
  public void addOrUpdateRecord(MruList list, ObjectType objectType, int objectId, String objectName, int siteId) {
    m_entityManager.flush();
    // Throws IllegalArgumentException for an unmapped object type before any SQL runs.
    MruListEntry.UseableType useableType = getUseableTypeFromObjectType(objectType);
    // On a repeat use of the same object id in the same list, only used_at is refreshed; name,
    // type and site of the existing row stay as first written. clock_timestamp() gives the real
    // time of execution rather than the transaction start, so two uses inside one transaction
    // still get distinct, ordered times.
    String queryStr =
      "INSERT INTO mru_list_entries (mru_list_id, useable_type, useable_id, usedobj_name, used_at, site_id) " +
      "VALUES (?1, ?2, ?3, ?4, clock_timestamp(), ?5) " +
      "ON CONFLICT (mru_list_id, useable_id) DO UPDATE SET used_at = clock_timestamp()";
    Query query = m_entityManager.createNativeQuery(queryStr);
    query.setParameter(1, list.getId());
    query.setParameter(2, useableType.toString());
    query.setParameter(3, objectId);
    query.setParameter(4, objectName);
    query.setParameter(5, siteId);
    query.executeUpdate();
  }

  @Override
  public List<MruListEntry> findAllByTypesAndOwner(int userId, Set<ObjectType> types, int maxListSize) {
    // An empty set returns a new list without querying, which avoids binding an empty collection
    // to IN (:types).
    if (types.size() == 0) {
      return new ArrayList<>();
    }
    // mru_lists.list_type holds enum names (EnumType.STRING), so the types are bound as strings in
    // this native query.
    List<String> typesString = types.stream().map(t -> t.toString()).collect(Collectors.toList());
    // Ranks entries within each list newest first, keeps the top maxListSize of each list, then
    // merges all lists by used_at. Example: types {workbooks, views}, maxListSize 3, a workbook
    // list of 5 entries and a view list of 2 give 3 + 2 = 5 rows.
    String queryStr =
      "SELECT rle.id, rle.mru_list_id, rle.useable_id, rle.useable_type, rle.position," +
        "rle.used_at, rle.usedobj_name, rle.usedobj_url, rle.site_id " +
      "FROM ( " +
        "SELECT ROW_NUMBER() OVER (PARTITION BY mru_list_id ORDER BY used_at DESC, mle.id DESC) AS entry_rank," +
        "mle.* " +
        "FROM mru_list_entries AS mle " +
        "INNER JOIN mru_lists ON mru_lists.id = mle.mru_list_id " +
        "WHERE mru_lists.user_id = :userId AND mru_lists.list_type IN (:types) " +
      ") AS rle " +
      "WHERE rle.entry_rank <= :listSize " +
      "ORDER BY rle.used_at DESC";
    // The select names every mapped column explicitly so the result maps onto MruListEntry without
    // the extra entry_rank column.
    Query query = m_entityManager.createNativeQuery(queryStr, MruListEntry.class);
    query.setParameter("userId", userId);
    query.setParameter("types", typesString);
    query.setParameter("listSize", maxListSize);
    return query.getResultList();
  }

  @Override
  public List<MruListEntry> findByTypeAndUseableId(MruListEntry.UseableType type, Integer useableId) {
    // Matches entries of every user, ordered by id ascending.
    String queryStr =
      "SELECT entry FROM MruListEntry entry "+
      "WHERE entry.useableType = ?1 AND entry.useableId = ?2 "+
      "ORDER BY entry.id";
    return queryForMultipleResults(queryStr, new Object[]{type, useableId});
  }

  @Override
  public void updateNameByTypeAndUseableId(MruListEntry.UseableType type, Integer useableId, String newName) {
    m_entityManager.flush();
    Query query = m_entityManager
      .createQuery("UPDATE MruListEntry entry SET entry.usedObjName = :newName " +
                   "WHERE entry.useableType = :useableType AND entry.useableId = :useableId");
    query.setParameter("newName", newName);
    query.setParameter("useableType", type);
    query.setParameter("useableId", useableId);
    query.executeUpdate();
  }

  @Override
  public List<String> listObjectNameByTypeOrderedByPosition(int userId, ObjectType type, int maxListSize) {
    // The comma join with l.id = e.mruListId acts as an inner join. setMaxResults caps the whole
    // result, which is fine because only one list matches a user and type.
    String queryStr = "SELECT e.usedObjName FROM MruListEntry e, MruList l " +
                      "WHERE l.id = e.mruListId " +
                      "AND l.userId = :userId " +
                      "AND l.listType = :type " +
                      "ORDER BY e.usedAt DESC, e.id DESC";
    TypedQuery<String> query = m_entityManager.createQuery(queryStr, String.class);
    query.setParameter("userId", userId);
    query.setParameter("type", type);
    query.setMaxResults(maxListSize);
    return query.getResultList();
  }

  @Override
  public List<Integer> listObjectIdByTypeOrderedByPosition(int userId, ObjectType type, int maxListSize) {
    StringBuilder queryStr = new StringBuilder();
    queryStr.append("SELECT e.useableId FROM MruListEntry e, MruList l ");
    queryStr.append("WHERE l.id = e.mruListId ");
    queryStr.append("AND l.userId = :userId ");
    queryStr.append("AND l.listType = :type ");
    queryStr.append("ORDER BY e.usedAt DESC, e.id DESC");
    TypedQuery<Integer> query = m_entityManager.createQuery(queryStr.toString(), Integer.class);
    query.setParameter("userId", userId);
    query.setParameter("type", type);
    query.setMaxResults(maxListSize);
    return query.getResultList();
  }

  @Override
  public int removeFromListByUseableIds(MruList list, ObjectType type, Collection<Integer> useableIds) {
    // A null or empty collection returns 0 without running a query.
    if(useableIds == null || useableIds.size() == 0) {
      return 0;
    }
    MruListEntry.UseableType useableType = getUseableTypeFromObjectType(type);
    Query query = m_entityManager.createQuery("DELETE FROM MruListEntry e WHERE e.mruListId = :listId " +
                                   "AND e.useableType = :useableType " +
                                   "AND e.useableId IN (:useableIds)");
    query.setParameter("listId", list.getId());
    query.setParameter("useableType", useableType);
    query.setParameter("useableIds", useableIds);
    // The number of rows the bulk delete removed.
    int deleted = query.executeUpdate();
    return deleted;
  }

  @Override
  public void deleteForMruList(Integer mruListId) {
    m_entityManager.flush();
    Query query = m_entityManager.createQuery("DELETE FROM MruListEntry e WHERE e.mruListId = :listId");
    query.setParameter("listId", mruListId);
    query.executeUpdate();
  }

  @Override
  public void removeByUseable(MruListEntry.UseableType useableType, int useableId) {
    // Removes the object from every user's lists.
    m_entityManager.flush();
    Query query = m_entityManager
      .createQuery("DELETE FROM MruListEntry e WHERE e.useableType = :useableType AND e.useableId = :useableId");
    query.setParameter("useableType", useableType);
    query.setParameter("useableId", useableId);
    query.executeUpdate();
  }

  private MruListEntry.UseableType getUseableTypeFromObjectType(ObjectType objectType) {
    switch(objectType) {
      case workbooks:
        return MruListEntry.UseableType.Workbook;
      case views:
        return MruListEntry.UseableType.View;
      case metrics:
        return MruListEntry.UseableType.Metric;
      case tags:
        return MruListEntry.UseableType.Tag;
      case flows:
        return MruListEntry.UseableType.Flow;
      default:
        // Any ObjectType constant not listed above ends up here.
        throw new IllegalArgumentException("Invalid object type for MRU list entries.");
    }
  }

  @Override
  public int clearOutdatedUsageHistoryEntries(int maxListSize) {
    // Example: with maxListSize 10, a list of 13 entries loses its three oldest (ranks 11 to 13),
    // while lists of 10 or fewer are untouched. Every list in the table is trimmed in one
    // statement.
    String queryStr =
      "DELETE FROM mru_list_entries " +
      "WHERE id IN (" +
        "SELECT id FROM ( " +
          "SELECT ROW_NUMBER() OVER (PARTITION BY mru_list_id ORDER BY used_at DESC, id DESC) AS entry_rank, id " +
          "FROM mru_list_entries " +
        ") AS rle " +
        "WHERE rle.entry_rank > :listSize " +
      ")";
    Query query = m_entityManager.createNativeQuery(queryStr, MruListEntry.class);
    query.setParameter("listSize", maxListSize);
    return query.executeUpdate();
  }

  @Override
  public void cleanRecordsForSite(int siteId) {
    m_entityManager.flush();
    // Deletes only entries; the site's mru_lists rows are removed by
    // MruListDaoJpa.cleanRecordsForSite.
    Query query = m_entityManager.createNativeQuery("DELETE FROM mru_list_entries WHERE site_id = :siteId");
    query.setParameter("siteId", siteId);
    query.executeUpdate();
  }

}
