/*
 * Removes all usage stats of a site when that site is deleted. notify runs its work as a
 * single-site query scoped to the id of the site's state before the change. Only a DELETE action
 * goes on to UsageStatsService.deleteRecordsForSite, which clears each legacy collector and then
 * the generic collector.
 */
package com.elverel.domain.content.usagestats;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.service.observers.ISiteChangeMetadata;
import com.elverel.domain.site.service.observers.ISiteChangesObserver;
import com.elverel.domain.site.service.observers.SiteChangeTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class UsageStatsSiteChangeObserver implements ISiteChangesObserver
{
    private static final Logger LOGGER = LoggerFactory.getLogger(UsageStatsSiteChangeObserver.class);
    private final UsageStatsService m_usageStatsService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public UsageStatsSiteChangeObserver(UsageStatsService usageStatsService, ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        m_usageStatsService = usageStatsService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public void notify(ISiteChangeMetadata metadata)
    {
        // The lambda runs through the query handler under the old site's id; any action type other
        // than DELETE does nothing beyond the debug log.
        m_singleSiteQueryHandler.makeSingleSiteQuery(((ISite) metadata.getOldSiteState().get()).getId(),() -> {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Notified for {}", ((ISite) metadata.getOldSiteState().get()).getId());
            }
            if (metadata.getActionType() == SiteChangeTypes.DELETE) {
                // The actor must be the service process user, or deleteRecordsForSite throws
                // PermissionDeniedException before any record is removed.
                m_usageStatsService.deleteRecordsForSite(metadata.getActor(), ((ISite) metadata.getOldSiteState().get()).getId());
            }
        });

    }
}
