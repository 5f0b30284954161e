package com.elverel.domain.content.sharing.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.sharing.entity.ShareContent;

import java.util.List;

/**
 * Both queries are scoped by siteId. They return Integer ids rather than ShareContent entities,
 * even though this DAO is typed on ShareContent.
 */
public interface IShareContentDao extends IBaseDao<ShareContent> {

  /**
   * Retrieves all Shared Action Ids by a content type
   *
   * @return the list of shareActionIds that are associated with sharedContents whose shared content type matches the supplied contentType.
   */
  List<Integer> findShareActionIdsBySharedContentType(int siteId, String contentType, int contentTypeFilter);

  /**
   * Method used to list up share content object by content type in user's (specified) site
   *
   * @param siteId The user's site Id
   * @param ownerId The user's Id
   * @param contentType The user's supplied content type
   * @param limit The number of items per page to fetch
   * @return share content list up sorted by desc
   */
  List<Integer> getShareContentIdsByContentType(int siteId, int ownerId, String contentType, int limit);
}
