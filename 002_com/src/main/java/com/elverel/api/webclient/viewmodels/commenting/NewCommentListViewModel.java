/*
 * Holds one set of comment view models together with a total comment count, a flag for whether
 * further items exist, the related user view models, and whether the current user may delete all
 * comments. Every field is final and is set once by the constructor.
 */
package com.elverel.api.webclient.viewmodels.commenting;

import com.elverel.api.webclient.viewmodels.UserViewModel;

import java.util.List;

public class NewCommentListViewModel
{
    public final int totalCount;
    public final boolean moreItems;
    public final List<NewCommentViewModel> comments;
    public final List<UserViewModel> users;

    // whether the user can delete all comments
    public final boolean canUserDeleteAllComments;

    public NewCommentListViewModel(int totalCount, boolean moreItems, List<NewCommentViewModel> comments,
                                   List<UserViewModel> users, boolean canUserDeleteAllComments)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.comments = comments;
        this.users = users;
        this.canUserDeleteAllComments = canUserDeleteAllComments;
    }
}
