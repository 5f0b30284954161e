/*
 * Resolves content and user records for the data quality REST endpoints: it converts between
 * content luids and numeric ids and loads owners. It delegates to the content and user services
 * injected through the constructor and keeps no other state. Content lookups throw when items are
 * missing. User lookups fall back to null or an empty map when a user is not found or not visible.
 */
package com.elverel.api.rest.dataquality;

import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataQualityRestApiHelper {
  private final IServerContentService m_serverContentService;

  private final IUserService m_userService;

  @Autowired
  public DataQualityRestApiHelper(IServerContentService serverContentService, IUserService userService) {
    m_serverContentService = serverContentService;
    m_userService = userService;
  }

  /**
   * UUID.fromString throws IllegalArgumentException for a malformed luid before the service is
   * called. A null item becomes a NotFoundException.
   */
  int getContentIdFromLuid(IAuthenticatedUser authUser, ContentType contentTypeEnum, String contentLuid) {
    IContentItem contentItem = m_serverContentService.getItemByLuidAndType(authUser, contentTypeEnum, UUID.fromString(contentLuid));

    if (contentItem == null) {
      throw new NotFoundException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED, "Unable to retrieve the specified content item");
    }

    return contentItem.getId();
  }

  /**
   * The item returned by getItemById is dereferenced directly, so it must exist.
   */
  String getContentLuidFromId(IAuthenticatedUser authUser, ContentType contentType, int contentId) {
    return m_serverContentService.getItemById(authUser, contentType, contentId).getLuid();
  }

  public Collection<IContentItem> getContentItems(IAuthenticatedUser authUser, Map<ContentType, Collection<UUID>> luidsByType) {
    // Any failure inside the block, including the size-mismatch NotFoundException thrown below, is
    // rethrown as ResourceNotFoundRestException with CONTENT_NOT_FOUND.
    try {
      // Counts the requested luids across all types. For example, two of one type and one of
      // another gives 3, and a result of any other size means some items were not returned.
      int contentIdsCount = luidsByType.values().stream().mapToInt(Collection::size).sum();
      Collection<IContentItem> contentItems = m_serverContentService.getContentItems(authUser, luidsByType);
      if (contentItems == null || contentIdsCount != contentItems.size()) {
        throw new NotFoundException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED, "Unable to retrieve all the specified content items");
      }
      return contentItems;
    } catch (Exception e) {
      // errors out if 1 content item is not found
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.CONTENT_NOT_FOUND, "errors.resource_not_found.summary", e);
    }
  }

  /**
   * A null id, an unknown user, or a user hidden by limited user visibility all give null, which
   * callers treat as no owner.
   */
  public IUser getUserOrNullForUserId(IAuthenticatedUser authUser, Integer userId) {
    if (userId == null) {
      return null;
    }
    try {
      return m_userService.getUserForId(authUser, userId);
    } catch (NotFoundException | QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
      return null;
    }
  }

  /**
   * Maps each returned user's id to that user, so owners can be found by indicator user id. If the
   * visibility rules deny the query, the map is empty and every owner later resolves to null. A
   * NotFoundException is not caught here.
   */
  public Map<Integer, IUser> getUserIdsToUser(IAuthenticatedUser authUser, Collection<Integer> userIds) {
    Collection<IUser> users;
    try {
      users = m_userService.getUsersForIds(authUser, userIds);
    } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
      // if can't get users, just insert empty list
      users = List.of();
    }
    return users.stream().collect(Collectors.toMap(ISearchServiceItem::getId, owner -> owner));
  }
}
