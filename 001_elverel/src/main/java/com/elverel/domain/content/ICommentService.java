/*
 * Declares comment operations done for an authenticated user: create a comment on a resource,
 * update or delete one by comment id, delete all comments by a user, and page through the comments
 * of a custom view. Changes take an IPendingItemsTracker, and createComment returns the new
 * IComment.
 */
package com.elverel.domain.content;

import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

public interface ICommentService {

    /**
     * userId is a boxed Integer, unlike the int ids in the other methods.
     */
    void deleteCommentsByUser(IAuthenticatedUser user, Integer userId);

    IComment createComment(IPendingItemsTracker pendingItemsTracker,
                           IAuthenticatedUser user,
                           int resourceId,
                           String text);

    void updateComment(IPendingItemsTracker pendingItemsTracker,
                       IAuthenticatedUser user,
                       int commentId,
                       String text);

    void deleteComment(IPendingItemsTracker pendingItemsTracker,
                       IAuthenticatedUser user, int commentId);

    PageOfItems<IComment> getComments(IAuthenticatedUser user,
                                      PagingParams pagingParams,
                                      int customViewId);
}
