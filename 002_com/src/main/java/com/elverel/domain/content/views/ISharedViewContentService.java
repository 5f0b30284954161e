/*
 * Declares deletion of shared views, either by base view id or by user id, for an authenticated
 * caller.
 */
package com.elverel.domain.content.views;

import com.elverel.domain.user.IAuthenticatedUser;

public interface ISharedViewContentService {

    void deleteByBaseViewId(IAuthenticatedUser user, int viewId);

    void deleteSharedViewsByUser(IAuthenticatedUser user, int userId);
}
