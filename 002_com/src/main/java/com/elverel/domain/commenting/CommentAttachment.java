package com.elverel.domain.commenting;

/**
 * Represents a comment attachment.  This consists of the attachment type (ex: VIZ_SNAPSHOT) and
 * the ID of the attachment based on the type.
 *
 */
public class CommentAttachment
{
    private final CommentAttachmentType m_attachmentType;
    private final int m_attachmentId;

    /**
     * Both values are stored as given with no checks, so a null type is kept. The ID means
     * whatever the type says it means.
     */
    public CommentAttachment(CommentAttachmentType attachmentType, int attachmentId)
    {
        m_attachmentType = attachmentType;
        m_attachmentId = attachmentId;
    }

    public CommentAttachmentType getAttachmentType()
    {
        return m_attachmentType;
    }

    public int getAttachmentId()
    {
        return m_attachmentId;
    }
}
