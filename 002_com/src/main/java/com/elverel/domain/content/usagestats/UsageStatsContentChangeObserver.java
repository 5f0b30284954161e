/*
 * Listens for content changes and removes usage-stat records for deleted content. notify runs its
 * work through the single-site query handler for the authenticated user's site and logs the event
 * at debug level. Only for Delete events does it ask UsageStatsService to delete the records for
 * that content type and id.
 */
package com.elverel.domain.content.usagestats;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.observers.IContentChangeObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class UsageStatsContentChangeObserver implements IContentChangeObserver {
    private static final Logger LOGGER = LoggerFactory.getLogger(UsageStatsContentChangeObserver.class);

    private final UsageStatsService m_usageStatsService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    // constructor for DI
    @Autowired
    public UsageStatsContentChangeObserver(
        UsageStatsService usageStatsService, ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_usageStatsService = usageStatsService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public void notify(final IContentChangeMetadata changeMetadata) {
        // The site id is read from the acting user before the lambda is handed over, and
        // everything below runs inside makeSingleSiteQuery for that site.
        m_singleSiteQueryHandler.makeSingleSiteQuery(changeMetadata.getAuthenticatedUser().getSiteId(), () -> {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Notified for {} {} - {}",
                    changeMetadata.getContentType(),
                    changeMetadata.getContentId(),
                    changeMetadata.getEventType());
            }
            // Any other event type is only logged. A Delete passes the user, the content type and
            // the content id on to the service.
            if (changeMetadata.getEventType() == IContentChangeMetadata.ContentLifeCycleEventType.Delete) {
                m_usageStatsService.deleteRecordsForContent(
                    changeMetadata.getAuthenticatedUser(),
                    changeMetadata.getContentType(),
                    changeMetadata.getContentId());
            }
        });
    }
}
