/*
 * Declares persistence operations on "Recents" list entries. A use of an object is recorded in a
 * list. Callers can read a user's newest names, ids or whole entries, capped at a maximum size.
 * Entries that point to one object can be removed or renamed, every list can be trimmed to a size
 * limit, and rows can be deleted by list or by site.
 */
package com.elverel.domain.content.recents.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.recents.ObjectType;
import com.elverel.domain.content.recents.entity.MruList;
import com.elverel.domain.content.recents.entity.MruListEntry;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IMruListEntryDao extends IBaseDao<MruListEntry> {
  void addOrUpdateRecord(MruList list, ObjectType objectType, int objectId, String objectName, int siteId);
  /**
   * In MruListEntryDaoJpa the names come back ordered by usedAt then id, newest first, and at most
   * maxListSize of them are returned.
   */
  List<String> listObjectNameByTypeOrderedByPosition(int userId, ObjectType type, int maxListSize);
  List<Integer> listObjectIdByTypeOrderedByPosition(int userId, ObjectType type, int maxListSize);
  int removeFromListByUseableIds(MruList list, ObjectType type, Collection<Integer> useableIds);
  void deleteForMruList(Integer mruListId);
  void removeByUseable(MruListEntry.UseableType useableType, int useableId);
  List<MruListEntry> findAllByTypesAndOwner(int userId, Set<ObjectType> types, int maxListSize);
  List<MruListEntry> findByTypeAndUseableId(MruListEntry.UseableType type, Integer useableId);
  void updateNameByTypeAndUseableId(MruListEntry.UseableType type, Integer useableId, String newName);
  /**
   * In MruListEntryDaoJpa this deletes, in every list at once, the entries ranked beyond the
   * newest maxListSize and returns how many rows were removed.
   */
  int clearOutdatedUsageHistoryEntries(int maxListSize);
  void cleanRecordsForSite(int siteId);
}
