/*
 * Turns extract change notifications into content usage records. notify runs its dispatch inside a
 * single-site query scoped to the changed item's site, then switches on the item's content type.
 * Only workbook items reach recordEvent: the datasource and flow handlers are empty, and other
 * types fall to the default. recordEvent maps the extract change event to a usage event type and
 * passes the item's id, its site and that type to the content usage service.
 */
package com.elverel.domain.content.usage.observer;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata;
import com.elverel.domain.content.extracts.observers.IExtractChangeObserver;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.usage.IContentUsageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Observer to track content usage events for extracts - encrypt, decrypt, rekey, create and refresh
 * events.
 */
@Component
public class ExtractUsageObserver implements IExtractChangeObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(ExtractUsageObserver.class);
    private final IContentUsageService m_contentUsageService;
    /**
     * Runs each notification within the site of the item that changed.
     */
    private final ISingleSiteQueryHandler m_sinlgeSiteQueryHandler;

    @Autowired
    public ExtractUsageObserver(final IContentUsageService contentUsageService, final ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        m_contentUsageService = contentUsageService;
        m_sinlgeSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public void notify(final IExtractChangeMetadata metadata)
    {
        // dispatch by content type, scoped to the content item's site
        m_sinlgeSiteQueryHandler.makeSingleSiteQuery(metadata.getContentItem().getSiteId(), () ->
        {
            // The switch reads the item's own type, and each case passes on the matching usage
            // ContentType, so the recorded type always agrees with the item.
            switch (metadata.getContentItem().getType())
            {
                case WORKBOOK:
                    recordWorkbookEvent(metadata);
                    break;
                case DATASOURCE:
                    recordDatasourceEvent(metadata);
                    break;
                case FLOW:
                    recordFlowEvent(metadata);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * The content type is passed in explicitly, so recordEvent does not depend on which kind of
     * item is being handled.
     */
    private void recordWorkbookEvent(final IExtractChangeMetadata metadata)
    {
        recordEvent(metadata, ContentType.WORKBOOK);
    }

    private void recordDatasourceEvent(final IExtractChangeMetadata metadata)
    {
        // datasource extract events are not recorded
    }

    private void recordFlowEvent(final IExtractChangeMetadata metadata)
    {
        // flow extract events are not recorded
    }

    /**
     * Each recorded case sends the same id and site and differs only in the usage event type.
     */
    private void recordEvent(final IExtractChangeMetadata metaData, final ContentType contentType)
    {
        // record encrypt, decrypt, rekey, create, refresh event types
        switch (metaData.getChangeEventType())
        {
            case CREATE_JOB_SUCCEEDED:
                m_contentUsageService.recordActivity(metaData.getContentItem().getId(), contentType, metaData.getContentItem().getSiteId(),
                        ContentUsageEventType.CREATE_EXTRACTS);
                break;

            case REFRESH_JOB_SUCCEEDED:
                // A run-now job, where isRunNowJob returns true, is recorded as
                // MANUAL_EXTRACT_REFRESH; any other successful refresh is recorded as
                // SCHEDULED_EXTRACT_REFRESH.
                m_contentUsageService.recordActivity(metaData.getContentItem().getId(), contentType, metaData.getContentItem().getSiteId(),
                        metaData.isRunNowJob() ? ContentUsageEventType.MANUAL_EXTRACT_REFRESH :
                                ContentUsageEventType.SCHEDULED_EXTRACT_REFRESH);
                break;

            case ENCRYPT:
                m_contentUsageService.recordActivity(metaData.getContentItem().getId(), contentType, metaData.getContentItem().getSiteId(),
                        ContentUsageEventType.ENCRYPT_EXTRACTS);
                break;

            case DECRYPT:
                m_contentUsageService.recordActivity(metaData.getContentItem().getId(), contentType, metaData.getContentItem().getSiteId(),
                        ContentUsageEventType.DECRYPT_EXTRACTS);
                break;

            case REKEY:
                m_contentUsageService.recordActivity(metaData.getContentItem().getId(), contentType, metaData.getContentItem().getSiteId(),
                        ContentUsageEventType.REKEY_EXTRACTS);
                break;
            // Any other extract change event type records nothing.
            default:
                break;
        }
    }
}
