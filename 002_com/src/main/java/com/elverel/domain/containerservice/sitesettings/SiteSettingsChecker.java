package com.elverel.domain.containerservice.sitesettings;

import com.vallalor.sitesettings.v1.SiteSettings;
import com.elverel.domain.containerservice.exception.ForbiddenOperationException;
import com.elverel.domain.containerservice.grpc.clients.GrpcSiteSettingsServiceClient;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * SiteSettingsChecker class holds the logics that determine whether a required Site Setting is enabled for a site.
 */
@Component
public class SiteSettingsChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(SiteSettingsChecker.class);

    /**
     * The constructor and field injection both set this client.
     */
    @Autowired
    GrpcSiteSettingsServiceClient m_siteSettingsService;

    public SiteSettingsChecker(GrpcSiteSettingsServiceClient siteSettingsService) {
        this.m_siteSettingsService = siteSettingsService;
    }

    /**
     * Checks that a required Site Setting is enabled for a site.
     * @param siteLuid: site id.
     * @param requiredSetting: site setting name.
     * @throws ForbiddenOperationException if the required setting is not enabled.
     */
    public void checkSiteSettings(UUID siteLuid, RequiredSiteSetting requiredSetting) {

        // Returning first skips the gRPC lookup, so NONE costs no remote call and siteLuid is not
        // read.
        if (requiredSetting == RequiredSiteSetting.NONE) {
            return;
        }

        // Load site settings from Site Service via gRPC.
        SiteSettings settings = m_siteSettingsService.getSiteSettings(siteLuid);

        // Settings without a case here reach default and pass unchecked; each new required setting
        // needs its own case.
        switch (requiredSetting) {
            case PERSONAL_SPACE:
                // The error is logged before the exception leaves this method.
                if (!settings.getIsPersonalSpaceEnabled()) {
                    LOGGER.error("Personal space site setting for site {} is not enabled", siteLuid.toString());
                    throw new ForbiddenOperationException("Personal Space site setting is not enabled for site " + siteLuid.toString());
                }
                break;
            default:
                break;
        }
    }
}
