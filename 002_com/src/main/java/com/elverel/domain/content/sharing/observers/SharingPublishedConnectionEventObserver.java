package com.elverel.domain.content.sharing.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.publishedconnections.metadata.IPublishedConnectionChangeMetadata;
import com.elverel.domain.content.publishedconnections.observers.IPublishedConnectionChangesObserver;
import com.elverel.domain.content.sharing.ISharingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * An event observer for SharingService for published connection change events. Used to delete share
 * actions on a published connection when the published connection itself is deleted.
 */
@Component
@UseDelayedInstantiationProxy(justification = "For an unresolvable circular reference for smtpEmailService in sharingService")
public class SharingPublishedConnectionEventObserver implements IPublishedConnectionChangesObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(SharingPublishedConnectionEventObserver.class);
    /**
     * Set once by the constructor and not changed afterwards.
     */
    private ISharingService m_sharingService;

    /**
     * Initializes a new instance of the {@link SharingPublishedConnectionEventObserver} class.
     *
     * @param sharingService a {@link ISharingService}
     */
    @Autowired
    public SharingPublishedConnectionEventObserver(ISharingService sharingService) {
        this.m_sharingService = sharingService;
    }

    /**
     * Only Delete events are handled; anything else is logged and dropped.
     */
    @Override
    public void notify(IPublishedConnectionChangeMetadata metadata)
    {
        m_logger.debug("Received view change event of type " + metadata.getChangeEventType());

        switch (metadata.getChangeEventType())
        {
            case Delete:
                // Unlike the other content observers, the id and site id are read straight from
                // the metadata rather than from a content object. The type string is
                // "virtualconnection", which does not follow the class name, so keep the two apart
                // when renaming.
                m_sharingService.deleteSharedActionForDeletedContent(metadata.getPublishedConnectionId(), "virtualconnection", metadata.getSiteId());
                break;
            default:
                break;
        }
    }
}
