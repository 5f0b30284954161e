package com.elverel.domain.content.permissions;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * This interface is for implimenting that content's action permissions.
 * Each implimenting content type (ContentType) will have one of these.
 * These are influenced by the registered IContentActionsPermissionsBlocking implimentions which are tied to the ContentAction
 * which in turns are shared across the content types.
 */
public interface IContentActionsPermissions {
    /**
     * This determines if the action is enabled in general
     *
     * @param contentAction contentAction
     * @return Boolean indicating whether or not this action is enabled
     */
    boolean isActionEnabled(ContentAction contentAction);

    /**
     *
     * This determines if the user can perform the action on this content
     *
     * @param contentAction contentAction
     * @param user          authenticated user
     * @param siteId        site id
     * @return Boolean indicating whether or not the user can perform this action
     */
    boolean canPerformAction(ContentAction contentAction, IAuthenticatedUser user, int siteId);

    /**
     * Names the ContentType this implementation covers. The class comment expects one
     * implementation per ContentType, so two implementations returning the same type would
     * overlap.
     */
    ContentType getContentType();
}
