/*
 * Keeps workbook usage records in step with workbook changes. A delete removes the workbook's
 * usage entries. Publish, republish, updates that carry an event type, and qualifying downloads
 * record activity, using the usage event type supplied by the metadata. Only the delete path
 * catches and logs exceptions; an exception from recording activity reaches the caller of notify.
 */
package com.elverel.domain.content.usage.observer;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.observers.IWorkbookChangesObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkbookUsageObserver implements IWorkbookChangesObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(WorkbookUsageObserver.class);
    private final IContentUsageService m_contentUsageService;

    @Autowired
    public WorkbookUsageObserver(final IContentUsageService contentUsageService)
    {
        m_contentUsageService = contentUsageService;
    }

    @Override
    public void notify(final IWorkbookChangeMetadata metaData)
    {
        switch (metaData.getChangeEventType())
        {
            case Delete:
                try
                {
                    // Removal is keyed by workbook id and type alone, with no operation type,
                    // unlike single-entry removal in the DAO.
                    m_contentUsageService.removeEntries(metaData.getWorkbookId(), ContentType.WORKBOOK);
                }
                catch(final Exception e)
                {
                    m_logger.error("Failed to remove content usage entries for workbook id={}", metaData.getWorkbookId(), e);
                }
                break;

            case Publish:
            case Republish:
                // Unlike Update, these cases pass the metadata's usage event type to the service
                // without checking it for null.
                m_contentUsageService.recordActivity(metaData.getWorkbookId(), ContentType.WORKBOOK, metaData.getSiteId(),
                	                    metaData.getWorkbookUsageEventType());
                break;

            // Update events are recorded only when they carry a usage event type
            case Update:
                if(metaData.getWorkbookUsageEventType() != null)
                {
                    m_contentUsageService.recordActivity(metaData.getWorkbookId(), ContentType.WORKBOOK, metaData.getSiteId(), metaData.getWorkbookUsageEventType());
                }                
                break;
            case Download:
                // Downloads are recorded only when the authenticated user is not the service
                // process user.
                if(!metaData.getAuthenticatedUser().isServiceProcessUser())
                {
                    m_contentUsageService.recordActivity(metaData.getWorkbookId(), ContentType.WORKBOOK, metaData.getSiteId(), metaData.getWorkbookUsageEventType());
                }
                break;
            default:
                // Any other change type is only logged at debug level and records nothing.
                m_logger.debug("Unchecked workbook event change type " + metaData.getChangeEventType());
                break;
        }
    }
}
