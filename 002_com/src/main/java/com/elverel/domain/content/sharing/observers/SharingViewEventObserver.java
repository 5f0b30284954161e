package com.elverel.domain.content.sharing.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.sharing.ISharingService;
import com.elverel.domain.content.views.metadata.IViewChangeMetadata;
import com.elverel.domain.content.views.observers.IViewChangesObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A change observer implementation to process view delete events for the sharing service.
 */
@Component
@UseDelayedInstantiationProxy(justification = "For an unresolvable circular reference for smtpEmailService in sharingService")
public class SharingViewEventObserver implements IViewChangesObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(SharingViewEventObserver.class);
    /**
     * Set once by the constructor and not changed afterwards.
     */
    private ISharingService m_sharingService;

    /**
     * Initializes a new instance of {@link SharingViewEventObserver}.
     *
     * @param sharingService the sharingService to be used with this observer to deleted shared actions assoicated with a deleted
     *        view.
     */
    @Autowired
    public SharingViewEventObserver(ISharingService sharingService) {
        m_sharingService = sharingService;
    }

    /**
     * Only view Delete events are acted on; all other events are logged and ignored.
     */
    @Override
    public void notify(IViewChangeMetadata metadata){
        m_logger.debug("Received view change event of type " + metadata.getChangeEventType());

        // A null event type throws NullPointerException, since Java cannot switch on null.
        switch (metadata.getChangeEventType()) {
            case Delete:
                // The view's id and site id, with the "view" type string, select the shared
                // actions to remove.
                m_sharingService.deleteSharedActionForDeletedContent(metadata.getView().getId(), "view",
                    metadata.getView().getSiteId());
                break;
            default:
                break;
        }
    }
}
