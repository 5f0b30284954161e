/*
 * Declares persistence operations for per-user "Recents" lists: finding one user's list of a given
 * object type, finding all of a user's lists, and bulk deletion by user or by site.
 */
package com.elverel.domain.content.recents.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.recents.ObjectType;
import com.elverel.domain.content.recents.entity.MruList;

import java.util.List;

public interface IMruListDao extends IBaseDao<MruList> {
  MruList findByUserIdAndType(int userId, ObjectType listType);
  List<MruList> findByUser(int userId);
  void deleteByUserId(int userId);
  void cleanRecordsForSite(int siteId);
}
