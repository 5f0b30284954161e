package com.elverel.domain.content.sharing.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.sharing.entity.ShareAction;
import com.elverel.domain.content.sharing.entity.ShareContent;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Dao for ShareAction.
 *
 */
public interface IShareActionDao extends IBaseDao<ShareAction> {

  /**
   * For the given user, retrieve a list of share actions for the given content types ordered by when the content was shared, descending
   *
   * @param shareRecipient The user with whom contents were shared to
   * @param contentTypes The allowed content types
   * @return List of ShareAction in descending order of when they are shared
   */
  List<ShareAction> findShareActionsSortedDesc(IAuthenticatedUser shareRecipient, Collection<String> contentTypes);

  /**
   * For the specified ShareActionIds retrieve a list of shared contents For the given content types ordered by when the content was shared, descending
   *
   * @param shareRecipient The user with whom contents were shared to
   * @param shareActionIds The shared actions to search for content
   * @param contentTypes The allowed content types
   * @return List of ShareContent in descending order of when they are shared
   */
  List<ShareContent> getShareContentByShareActionIDsSortedDesc(IAuthenticatedUser shareRecipient, Collection<Integer> shareActionIds,
                                                               Collection<String> contentTypes);

  /**
   * For contents specified by their IDs that could be shared to the given user, retrieve a list of such shared contents sorted by their shareActionID in
   * descending order
   *
   * @param shareRecipient The user with whom contents were shared to
   * @param contentIds  The IDs to limit the search to, null if no limit is to be set
   * @return List of Shared Views in descending order of shareActionId
   */
  List<ShareContent> findCVsByIDsCandidatesSortedByShareActionIdDesc(IAuthenticatedUser shareRecipient, Collection<Integer> contentIds);

  /**
   * Get the latest shared content for the given view
   *
   * @param shareRecipient The share recipient to filter for
   * @param viewId The sharedContent id to filter for
   *
   * @return the latest shared content
   */
  ShareContent getViewLatestSharedById(IAuthenticatedUser shareRecipient, final int viewId);

  /**
   * Find all shared actions for the given {@code shareActionIds}
   *
   * @param shareActionIds The shared action ids to search for
   * @return List of ShareActions in descending order of shared action id
   */
  List<ShareAction> findShareActionByIDsSortedDESC(Collection<Integer> shareActionIds);

  /**
   * Find number of shared actions that shared by the given user
   *
   * @param existingshareerUser The sharer to count share actions for
   * @return The number of share actions
   */
  int findShareActionCountByExistingUserId(IUser existingshareerUser);

  /**
   * Set the shard action to deleted sharer.
   *
   * @param shareActionId the share action id
   * @param oldSharedId the id of the old sharer
   * @param newSharedId the id of the new sharer
   */
  void setSharerIdOfDeletedSharer(int shareActionId, int oldSharedId, int newSharedId);

  /**
   * For the deleted shared, find the deleted sharers specific for the shared contents.
   *
   * @param shareContentIds the ids of the shared content.
   *
   * @return The list of the deleted sharers ids.
   */
  List<Integer> findDeletedSharersSpecificForShareActions(final List<Integer> shareContentIds);

  /**
   * This takes a List, unlike the Collection taken by the finders above. IShareDeletedSharerDao
   * has a delete with the same name and signature, so check which DAO the ids belong to.
   */
  void deleteByIds(List<Integer> ids);

  /**
   * Returns the createdAt value for this sharedAction
   *
   * @param shareActionId the shared action id
   * @param recipientId the recipient id for this shared actions
   * @return the creation date of the share action
   */
  Date getShareActionCreatedAt(int shareActionId, int recipientId);
}
