/*
 * Extends the base DAO for ShareDeletedSharer with a lookup by id made for an authenticated user
 * and a delete over a list of ids.
 */
package com.elverel.domain.content.sharing.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.sharing.entity.ShareDeletedSharer;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Dao for ShareDeletedSharer.
 *
 */
public interface IShareDeletedSharerDao extends IBaseDao<ShareDeletedSharer> {
  ShareDeletedSharer findShareDeletedSharerById(final IAuthenticatedUser authenticatedUser, final int id);

  void deleteByIds(List<Integer> ids);
}
