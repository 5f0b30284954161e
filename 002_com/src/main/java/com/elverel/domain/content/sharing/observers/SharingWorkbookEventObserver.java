package com.elverel.domain.content.sharing.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.sharing.ISharingService;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.observers.IWorkbookChangesObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A change observer implementation to process workbook delete events for the sharing service.
 */
@Component
@UseDelayedInstantiationProxy(justification = "For an unresolvable circular reference for smtpEmailService in sharingService")
public class SharingWorkbookEventObserver implements IWorkbookChangesObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(SharingWorkbookEventObserver.class);

    /**
     * Set once by the constructor and not changed afterwards.
     */
    private ISharingService m_sharingService;

    /**
     * Initializes a new instance of {@link SharingWorkbookEventObserver}.
     *
     * @param sharingService the sharingService to be used with this observer to deleted shared actions assoicated with a deleted
     *        workbook.
     */
    @Autowired
    public SharingWorkbookEventObserver(ISharingService sharingService)
    {
        m_sharingService = sharingService;
    }

    /**
     * Reacts to workbook deletion only; every other change type reaches the default branch and
     * does nothing further.
     */
    @Override
    public void notify(IWorkbookChangeMetadata metadata)
    {
        m_logger.debug("Received workbook change event of type " + metadata.getChangeEventType());

        // The metadata and its event type must be non-null, or this switch throws.
        switch (metadata.getChangeEventType())
        {
            case Delete:

                // Shared actions on the deleted workbook are removed, keyed by its id, its site id
                // and the "workbook" type string.
                m_sharingService.deleteSharedActionForDeletedContent(metadata.getWorkbook().getId(), "workbook", metadata.getWorkbook()
                    .getSiteId());
                break;
            default:
                break;
        }
    }
}
