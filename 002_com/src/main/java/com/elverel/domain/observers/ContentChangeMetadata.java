/*
 * Carries one content life-cycle event (its event type, content id and type, acting user and
 * change time) as the payload handed to observers. Values are stored as given, with no null checks
 * or copies, and the getters return those same references.
 */
package com.elverel.domain.observers;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

public class ContentChangeMetadata implements IContentChangeMetadata
{
    protected final ContentLifeCycleEventType m_contentEventType;
    protected final int m_contentId;
    protected final ContentType m_contentType;
    protected final IAuthenticatedUser m_authenticatedUser;
    /**
     * This Date is shared with whoever passed it in and is returned as is, so any change to it is
     * seen by every reader.
     */
    protected final Date m_changeDateTime;

    public ContentChangeMetadata(
        ContentLifeCycleEventType eventType,
        int contentId,
        ContentType contentType,
        IAuthenticatedUser authenticatedUser,
        Date changeDateTime )
    {
        m_contentEventType = eventType;
        m_contentId = contentId;
        m_contentType = contentType;
        m_authenticatedUser = authenticatedUser;
        m_changeDateTime = changeDateTime;
    }

    /**
     * ContentChangeObservationSuport reads this value to skip Special events for type-agnostic
     * observers.
     */
    @Override
    public ContentLifeCycleEventType getEventType()
    {
        return m_contentEventType;
    }

    public int getContentId()
    {
        return m_contentId;
    }

    public ContentType getContentType()
    {
        return m_contentType;
    }

    public IAuthenticatedUser getAuthenticatedUser()
    {
        return m_authenticatedUser;
    }

    public Date getChangeTimestamp()
    {
        return m_changeDateTime;
    }
}
