/*
 * Extends the base DAO for ShareRecipient with a delete keyed on a recipient IUser and a query
 * returning share action ids for an IUser.
 */
package com.elverel.domain.content.sharing.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.sharing.entity.ShareRecipient;
import com.elverel.domain.user.IUser;

import java.util.List;

/**
 * Dao for ShareRecipient.
 *
 */
public interface IShareRecipientDao extends IBaseDao<ShareRecipient> {
  void deleteByRecipientId(IUser existingUser);

  List<Integer> findShareActionsSpecificToUser(IUser existingUser);
}
