package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contract for named sharing of content with users and groups. Content types are passed as plain
 * strings, and ShareContentType holds the known values and validates them case-insensitively.
 * shareContent reports its outcome per recipient in a ShareContentResult. Recipients that were
 * reached go in one list, and those that failed go in another, each with an error code. Both
 * listing methods return records newest first. The cleanup, update and delete methods keep share
 * records in step when users, content, customized views or collections are removed.
 */
public interface ISharingService {
    /**
     * Verifies that named sharing is valid for the given user.
     * @param user User object that is attempting to share content.
     * @param contentId ID of the content that is to be shared
     */
    void verifyNamedSharingIsValidForUser(IAuthenticatedUser user, int contentId);

    /**
     * Shares a content with specified recipients
     * @param user user sharing a content
     * @param shareContentParams share content params
     * @return shared content result which includes successful and failed recipients
     */
    ShareContentResult shareContent(IAuthenticatedUser user, ShareContentParams shareContentParams);

    /**
     * Returns all the shared actions and content attached to them that the specified user was
     * sent, sorted in reverse chronological order (newest first)
     * 
     * @param user         User to retrieve content sent to this user
     * @param contentTypes Set of ShareContentTypes to filter on 
     * @return List of ShareActionWithContent records, sorted by DateTimeCreated descending
     */
    List<ShareActionWithContent> getSharedWithMeSortedDesc(IAuthenticatedUser user, Set<String> contentTypes);

    /**
     * Returns all the shared actions for a specified view and its customizations. These are all 
     * the shared actions for specified view directly and shared actions for customizations built
     * on that view.
     * 
     * @param currentUser   User attempting to view shared actions
     * @param viewId        ID of view to check for share actions
     * @return a list of ShareActionWithContent records, sorted by DateTimeCreated descending
     */
    List<ShareActionWithContent> getViewAndCustomizedViewsByViewIdSortedDesc(IAuthenticatedUser currentUser, int viewId);

    /**
     * Cleanup expired or deleted customized view
     * @param currentUser   User attempting to cleanup customized view
     */
    void cleanupExpiredCustomizedViews(IAuthenticatedUser currentUser);

    /**
     * Clean up deleted collections for the entire server.
     * @param currentUser User attempting to view cleanup collections
     */
    void cleanupDeletedCollectionsForEntireServer(IAuthenticatedUser currentUser);

    /**
     * Sends named sharing email to a recipient
     * @param user              current User sharing content
     * @param params            SharingContentActionParameters including shareContentId, shareContentType, shareContentRecipients, message, isFromVizportal
     */
    @Deprecated
    void sendNamedSharingEmail(IAuthenticatedUser user, SharingContentActionParameters params);

    /**
     * Clean up all ShareActionToUser instances for a user who has just been removed
     * @param removedUser The IUser instance that is being removed
     */
    void updateSharedActionForDeletedUser(IUser removedUser);

    /**
     * Delete all the ShareActionToUser instances for a content that is being deleted
     * @param contentId Id of the content that is being deleted
     * @param contentType Type of the content that is being deleted
     * @param siteId Site Id for the content that is being deleted
     */
    void deleteSharedActionForDeletedContent(int contentId, String contentType, int siteId);

    /**
     * Get Share Url for a content
     * @param user current user
     * @param targetContentType target content type
     * @param targetContentId target content id
     * @param contextParams context params
     * @param isFromVizportal is from vizportal
     * @return share url
     */
    String getShareUrl(IAuthenticatedUser user, String targetContentType, int targetContentId, Map<String, String> contextParams, boolean isFromVizportal);
}
