package com.elverel.domain.content.permissions;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * This interface is for determining the action permissions for each ContentType, using the implementations of
 * IContentActionsPermissions. It's designed to be a central and global common way to properly apply the action
 * permissions when relevant for the given content type.
 */
public interface IContentActionsPermissionsService {
    /**
     *
     * This determines if the action is enabled in general for the given the contentType.
     *
     * @param contentAction contentAction
     * @param contentType content type
     * @return Boolean indicating whether or not this action is enabled
     */
    boolean isActionEnabled(ContentAction contentAction, ContentType contentType);

    /**
     *
     * This determines if the user can perform the action on this content for the given contentType.
     *
     * @param contentAction contentAction
     * @param user authenticated user
     * @param siteId Site id
     * @param contentType content type
     * @return Boolean indicating whether or not the user can perform this action
     */
    boolean canPerformAction(ContentAction contentAction, IAuthenticatedUser user, int siteId, ContentType contentType);
}
