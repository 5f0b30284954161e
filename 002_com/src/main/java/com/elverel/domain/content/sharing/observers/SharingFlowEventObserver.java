package com.elverel.domain.content.sharing.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.flows.metadata.IFlowChangeMetadata;
import com.elverel.domain.content.flows.observers.IFlowChangeObserver;
import com.elverel.domain.content.sharing.ISharingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A change observer implementation to process flow delete events for the sharing service.
 */
@Component
@UseDelayedInstantiationProxy(justification = "For an unresolvable circular reference for smtpEmailService in sharingService")
public class SharingFlowEventObserver implements IFlowChangeObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(SharingFlowEventObserver.class);

    /**
     * Set once by the constructor and not changed afterwards.
     */
    private ISharingService m_sharingService;

    /**
     * Initializes a new instance of {@link SharingFlowEventObserver}.
     *
     * @param sharingService the sharingService to be used with this observer to deleted shared actions assoicated with a deleted
     *        flow.
     */
    @Autowired
    public SharingFlowEventObserver(ISharingService sharingService)
    {
        m_sharingService = sharingService;
    }

    /**
     * Only a flow Delete triggers sharing cleanup; all other events are logged and ignored.
     */
    @Override
    public void notify(IFlowChangeMetadata metadata)
    {
        m_logger.debug("Received flow change event of type " + metadata.getChangeEventType());

        // A null event type throws NullPointerException here, since Java cannot switch on null.
        switch (metadata.getChangeEventType())
        {
            case Delete:
                // The flow's own id and site id identify the shared actions to remove, under the
                // "flow" content type string.
                m_sharingService.deleteSharedActionForDeletedContent(metadata.getFlow().getId(), "flow", metadata.getFlow()
                    .getSiteId());
                break;
            default:
                break;
        }
    }
}
