package com.elverel.domain.usernotifications.attachments;

import com.elverel.domain.usernotifications.models.Attachment;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class is SOS based service to manage UserNotification message attachments.
 */
@Component
public class UserNotificationsAttachmentService
{
    private IRegistry m_registry;

    @Autowired
    public UserNotificationsAttachmentService(IRegistry registry)
    {
        m_registry = registry;
    }

    /**
     * Persists the given attachment to a backing store, returning an identifier for it.
     */
    public String createAttachment(File attachment)
    {
        // Both overloads store through the same access object that getAttachment reads from.
        return getAccess().putFile(attachment);
    }

    /**
     * Creates an attachment from an array of bytes.
     */
    public String createAttachment(byte[] attachment)
    {
        return getAccess().putBytes(attachment);
    }

    /**
     * Retrieves the given attachment.
     */
    public File getAttachment(Attachment attachment)
    {
        // A null attachment throws NullPointerException before the store is touched.
        return getAccess().getFile(attachment.getAssetId());
    }

    private IAccess getAccess()
    {
        // Resolved on every call rather than cached, using the attachment type name.
        return m_registry.getAccess(Constants.ATTACHMENT_SOS_TYPE);
    }

}
