package com.elverel.domain.commenting.service;

import com.elverel.domain.commenting.CommentAttachment;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.mentions.Mention;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Class that wraps the parameters for creating a comment.  This includes the
 * needed parameters for adding a commentable ID and type.
 *
 */
public class CreateCommentParams
{
    @Nonnull
    private final IAuthenticatedUser m_authenticatedUser;
    /**
     * A primitive int, so it is never null. Its meaning follows the commentable type, for example
     * a view ID for VIEW.
     */
    private final int m_commentableId;
    @Nonnull
    private final CommentableType m_commentableType;
    @Nonnull
    private final String m_commentText;
    /**
     * Pass an empty list rather than null when there are no attachments or mentions.
     */
    @Nonnull
    private final List<CommentAttachment> m_commentAttachments;
    @Nonnull
    private final List<Mention> m_mentions;

    /**
     * Constructor a CreateCommentParams instance.
     * @param authenticatedUser     The authenticated user creating this comment.
     * @param commentableId         The ID entity (ex: view ID) that this comment is directly associated with.
     * @param commentableType       The type (ex: VIEW) of entity the commentable ID references.
     * @param commentText           The text string for the comment.
     * @param commentAttachments    A list of attachments belonging to this comment.
     * @param mentions              A list of mentions belonging to this comment.
     */
    public CreateCommentParams(@Nonnull final IAuthenticatedUser authenticatedUser,
                               final int commentableId,
                               @Nonnull final CommentableType commentableType,
                               @Nonnull final String commentText,
                               @Nonnull final List<CommentAttachment> commentAttachments,
                               @Nonnull final List<Mention> mentions)
    {
        // Arguments are stored as given. Nothing here rejects null, so the @Nonnull annotations
        // only state the contract. Both lists are kept by reference, not copied, so later changes
        // the caller makes to them show through the getters.
        m_authenticatedUser = authenticatedUser;
        m_commentableId = commentableId;
        m_commentableType = commentableType;
        m_commentText = commentText;
        m_commentAttachments = commentAttachments;
        m_mentions = mentions;
    }

    @Nonnull
    public IAuthenticatedUser getAuthenticatedUser()
    {
        return m_authenticatedUser;
    }

    public int getCommentableId()
    {
        return m_commentableId;
    }

    @Nonnull
    public CommentableType getCommentableType()
    {
        return m_commentableType;
    }

    @Nonnull
    public String getCommentText()
    {
        return m_commentText;
    }

    @Nonnull
    public List<CommentAttachment> getCommentAttachments()
    {
        return m_commentAttachments;
    }

    @Nonnull
    public List<Mention> getMentions()
    {
        return m_mentions;
    }
}
