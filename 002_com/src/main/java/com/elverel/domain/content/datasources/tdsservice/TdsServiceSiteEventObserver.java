/*
 * Listens for site changes and, when a site is deleted, asks the TDS service client to delete all
 * content for that site, using the site state captured before deletion.
 */
package com.elverel.domain.content.datasources.tdsservice;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.service.observers.ISiteChangeMetadata;
import com.elverel.domain.site.service.observers.ISiteChangesObserver;
import com.elverel.domain.site.service.observers.SiteChangeTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "features.TDSSaveToTDSService")
public class TdsServiceSiteEventObserver implements ISiteChangesObserver {
    private final Logger m_logger = LoggerFactory.getLogger(TdsServiceSiteEventObserver.class);
    private final TdsServiceClientService m_tdsServiceClientService;

    @Autowired
    public TdsServiceSiteEventObserver(TdsServiceClientService tdsServiceClientService) {
        m_tdsServiceClientService = tdsServiceClientService;
    }

    @Override
    public void notify(ISiteChangeMetadata siteChangeMetadata) {
        // Only DELETE actions reach the client; every other change type falls through with no
        // effect.
        if(siteChangeMetadata.getActionType() == SiteChangeTypes.DELETE) {
            // The old state is the only source for the deleted site here, so without it nothing
            // can be sent and the method only warns.
            if(!siteChangeMetadata.getOldSiteState().isPresent()) {
                m_logger.warn("Site has been deleted but old site information is unavailable. No notification will be sent to tdsservice.");
                return;
            }
            ISite siteToDelete = siteChangeMetadata.getOldSiteState().get();
            // Passes the whole ISite as it stood before deletion, not just an ID.
            m_tdsServiceClientService.deleteAllOnSite(siteToDelete);
        }
    }
}
