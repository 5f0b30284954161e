package com.elverel.domain.content.sharing.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.projects.metadata.IProjectChangeMetadata;
import com.elverel.domain.content.projects.observers.IProjectChangesObserver;
import com.elverel.domain.content.sharing.ISharingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A change observer implementation to process project delete events for the sharing service.
 */
@Component
@UseDelayedInstantiationProxy(justification = "For an unresolvable circular reference for smtpEmailService in sharingService")
public class SharingProjectEventObserver implements IProjectChangesObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(SharingProjectEventObserver.class);

    /**
     * Set once by the constructor and not changed afterwards.
     */
    private ISharingService m_sharingService;

    /**
     * Initializes a new instance of {@link SharingProjectEventObserver}.
     *
     * @param sharingService the sharingService to be used with this observer to deleted shared actions assoicated with a deleted
     *        project.
     */
    @Autowired
    public SharingProjectEventObserver(ISharingService sharingService) {
        m_sharingService = sharingService;
    }

    /**
     * Only project Delete events are acted on; other events are logged and dropped.
     */
    @Override
    public void notify(IProjectChangeMetadata metadata)
    {
        m_logger.debug("Received project change event of type " + metadata.getChangeEventType());

        // A null event type throws NullPointerException, so callers must always supply one.
        switch (metadata.getChangeEventType())
        {
            case Delete:
                // Shared actions tied to the deleted project are removed, keyed by its id, its
                // site id and the "project" type string.
                m_sharingService.deleteSharedActionForDeletedContent(metadata.getProject().getId(), "project", metadata.getProject()
                    .getSiteId());
                break;
            default:
                break;
        }
    }
}
