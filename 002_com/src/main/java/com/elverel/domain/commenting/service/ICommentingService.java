package com.elverel.domain.commenting.service;

import com.elverel.domain.PageOfItems;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.Map;

/**
 * Interface for the Commenting Service.
 * Provides methods for CRUD operations on comments.
 *
 */
public interface ICommentingService
{
    /**
     * Create a comment.
     *
     * @param createCommentParams The parameters for creating a comment.
     * @return The comment just created.
     */
    IComment createComment(CreateCommentParams createCommentParams);

    /**
     * Gets a list of comments based off a commentable ID along with the associated filtering,
     * sorting, and paging parameters governed by the getCommentParams.
     *
     * @param getCommentParams  The parameters for getting a list of comments.
     * @return  A page of comment items.
     */
    PageOfItems<IComment> getCommentsForCommentableTypeAndId(GetCommentsParams getCommentParams);

    /**
     * Gets a specified comment.
     *
     * @param authenticatedUser     The authenticated user making the request.
     * @param commentId             The ID of the comment.
     * @return  The comment.
     */
    IComment getComment(final IAuthenticatedUser authenticatedUser, final int commentId);

    /**
     * Deletes all comments belonging to a commentable type and ID.
     *
     * @param authenticatedUser The authenticated user making the request.
     * @param commentableType   The commentable type of the comments (ex: VIEW).
     * @param commentableId     The commentable ID of the comments (ex: view ID).
     */
    void deleteCommentsByCommentableTypeAndId(final IAuthenticatedUser authenticatedUser,
                                              final CommentableType commentableType,
                                              final int commentableId);

    /**
     * Deletes the specified comment.
     *
     * @param authenticatedUser The authenticated user making the request.
     * @param commentId         The ID of the comment to delete.
     */
    void deleteComment(final IAuthenticatedUser authenticatedUser, final int commentId);

    /**
     * Checks if the the requesting authenticated user is allowed to delete all the comments
     * belonging to the requested commentable type and ID.
     *
     * @param authenticatedUser The authenticated user making the request.
     * @param commentableId     The commentable ID of the comments (ex: view ID).
     * @param commentableType   The commentable type of the comments (ex: VIEW).
     * @return Boolean indicating whether the requesting authenticated user is allowed to delete all the comments.
     */
    boolean canUserDeleteAllComments(final IAuthenticatedUser authenticatedUser,
                                     final int commentableId,
                                     final CommentableType commentableType);

    /**
     * Check that the mentioned user can be mentioned on the specified commentable type and ID.
     *
     * @param authenticatedUser The authenticated user making the request.
     * @param commentableId     The commentable ID of the comments (ex: view ID).
     * @param commentableType   The commentable type of the comments (ex: VIEW).
     * @param mentionedUserId   The mentioned user ID.
     */
    void verifyMentionAllowedOnUser(final IAuthenticatedUser authenticatedUser,
                                    final CommentableType commentableType,
                                    final int commentableId,
                                    final int mentionedUserId);

    /**
     * Gets a map of notifications helpers for a new comment email.
     *
     * @param authenticatedUser     The authenticated user.
     * @param comment               The comment.
     * @param siteName              The site name.
     * @param authenticatedUserName The name of the current authenticated user.
     * @param notificationText      The notification text.
     * @param contentUrl            The content URL.
     * @param logoFile              The site logo file.
     * @param globalSettingsFile    The global settings file.
     * @return  The map of notifications helpers.
     */
    Map<Integer, INotificationHelper> getCommentingMentionNotificationHelpers(final IAuthenticatedUser authenticatedUser,
                                                                              final IComment comment,
                                                                              final String siteName,
                                                                              final String authenticatedUserName,
                                                                              final String notificationText,
                                                                              final String contentUrl,
                                                                              final File logoFile,
                                                                              final File globalSettingsFile);

    /**
     * Sends an email to each user mentioned in the comment.
     *
     * @param authenticatedUser     The authenticated user.
     * @param comment             The comment.
     */

    void sendMentionEmail(final IAuthenticatedUser authenticatedUser, final IComment comment);

    /**
     * The maximum page size allowed
     */
    public static final int MAX_PAGE_SIZE = 1000;
}
