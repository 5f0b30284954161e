package com.elverel.domain.content.sharing.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.customizedviews.metadata.ICustomizedViewChangeMetadata;
import com.elverel.domain.content.customizedviews.observers.ICustomizedViewChangesObserver;
import com.elverel.domain.content.sharing.ISharingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A change observer implementation to process customized view delete events for the sharing service.
 */
@Component
@UseDelayedInstantiationProxy(justification = "For an unresolvable circular reference for smtpEmailService in sharingService")
public class SharingCustomizedViewEventObserver implements ICustomizedViewChangesObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(SharingCustomizedViewEventObserver.class);
    /**
     * Assigned only in the constructor and never reassigned in this class.
     */
    private ISharingService m_sharingService;

    /**
     * Initializes a new instance of {@link SharingCustomizedViewEventObserver}.
     *
     * @param sharingService the sharingService to be used with this observer to deleted shared actions assoicated with a deleted
     *        customized view.
     */
    @Autowired
    public SharingCustomizedViewEventObserver(ISharingService sharingService) {
        m_sharingService = sharingService;
    }

    /**
     * Handles only Delete events; every other change type is logged and then ignored. A null
     * metadata throws at the debug line before any sharing work starts.
     */
    @Override
    public void notify(ICustomizedViewChangeMetadata metadata) {
        m_logger.debug("Received customized view change event of type " + metadata.getChangeEventType());

        switch (metadata.getChangeEventType()) {
        case Delete:
            // The id and site id come from the deleted customized view, and the literal names its
            // content type for the sharing service.
            m_sharingService.deleteSharedActionForDeletedContent(
                metadata.getCustomizedView().getId(),
                "customizedview",
                metadata.getCustomizedView().getSiteId());
            break;
        // Non-delete changes leave shared actions untouched.
        default:
            break;
        }
    }
}
