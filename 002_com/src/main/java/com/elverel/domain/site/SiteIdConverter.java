package com.elverel.domain.site;

import com.vallalor.siteisolation.ISiteIdConverter;

import java.lang.invoke.MethodHandles;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Convert between site Id and site Luid
 */
@Component
public class SiteIdConverter implements ISiteIdConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private ISiteService m_siteService;

    @Autowired
    public SiteIdConverter(ISiteService siteService) {
        this.m_siteService = siteService;
    }

    /**
     * convert siteId to siteLuid
     * @param siteId to convert
     * @return optional of siteLuid, Optional.empty() if Site can not be found for siteId
     */
    @Override
    public Optional<String> convertSiteIdToSiteLuid(int siteId) {
        // If getSite returns null, map turns it into an empty Optional, so an unknown id gives
        // empty rather than an exception.
        return Optional.of(siteId)
                .map(m_siteService::getSite)
                .map(site -> {
                    LOGGER.trace("convert siteid:{} to siteluid:{}", site.getId(), site.getLuid());
                    return site.getLuid();
                });
    }

    /**
     * convert siteLuid to siteId
     * @param siteLuid to convert
     * @return optional of siteId, Optional.empty() if Site can not be found for siteLuid
     */
    @Override
    public Optional<Integer> convertSiteLuidToSiteId(String siteLuid) {
        // Optional.of throws NullPointerException on a null luid instead of returning empty. An
        // unknown but non-null luid gives empty.
        return Optional.of(siteLuid)
                .map(m_siteService::getSiteByLuid)
                .map(site -> {
                    LOGGER.trace("convert siteLuid:{} to siteId:{}", site.getLuid(), site.getId());
                    return site.getId();
                });
    }
}
