package com.elverel.domain.commenting;

import com.elverel.domain.mentions.Mention;

import java.util.List;

/**
 * Represents a user generated comment.  A comment must be a text string and is made against
 * a commentable entity.  User can also choose to attach a viz.
 *
 */
public interface IComment
{
    /**
     * Returns the comment ID.
     *
     * @return  The comment ID.
     */
    int getId();

    /**
     * Returns the author ID.
     *
     * @return  The author ID (or null if no associated author).
     */
    Integer getAuthorId();

    /**
     * Returns the commentable ID.  This is the ID of the parent entity (ex: view ID)
     * which the comment is associated with.
     *
     * @return  The commentable ID.
     */
    int getCommentableId();

    /**
     * Returns the type of entity the commentable ID is referencing.  This is the type
     * for the parent entity (ex: VIEW).
     *
     * @return  The commentable type.
     */
    CommentableType getCommentableType();

    /**
     * Returns a string representing the main text of the comment.
     *
     * @return  The comment string.
     */
    String getText();

    /**
     * Returns a list of attachments associated with this comment, if any.  This can return
     * an empty list.
     *
     * @return  A list of comment attachments.
     */
    List<CommentAttachment> getAttachments();

    /**
     * Returns a list of mentions associated with this comment, if any. This can return
     * an empty list.
     *
     * @return A list of comment mentions.
     */
    List<Mention> getMentions();

    /**
     * Returns the epoch time when the comment was made.
     *
     * @return  The creation time of the comment.
     */
    long getCreatedAt();
}
