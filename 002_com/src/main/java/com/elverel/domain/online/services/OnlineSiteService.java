/*
 * Provides site operations for the online deployment. It is active only when saas.enabled is
 * configured, and it is marked primary over other IOnlineSiteService beans. Changing a site LUID
 * validates the new value, then rewrites it in the site record and in the site's SAML
 * configuration within one transaction. Sample requests check that the caller is an administrator,
 * then forward the caller's site and user LUIDs to the fulfillment client.
 */
package com.elverel.domain.online.services;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.IOnlineSiteService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.site.exceptions.InvalidSiteLuidException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.LUIDValidator;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Primary
@ConditionalOnAppConfiguration(key = "saas.enabled")
public class OnlineSiteService implements IOnlineSiteService {

    private final Logger m_logger = LoggerFactory.getLogger(OnlineSiteService.class);

    private final ISiteService m_siteService;

    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;

    private final SaaSFulfillmentClient m_saasFulfillmentClient;

    @Autowired
    public OnlineSiteService(ISiteService siteService, ISiteSAMLConfigurationService siteSAMLConfigurationService,
            IClientFactory clientFactory) {
        m_siteService = siteService;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        // The client is fetched once here, so creating this service makes the factory build the
        // fulfillment client if nothing else has requested it yet.
        m_saasFulfillmentClient = clientFactory.saaSFulfillmentClientInstance();
    }

    /**
     * REQUIRED joins the caller's transaction or starts a new one. rollbackFor Exception rolls
     * back on checked exceptions too, so a failure in the SAML update also undoes the site update.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateSiteLuid(IAuthenticatedUser user, int siteId, String newSiteLuid) {

        if (newSiteLuid == null) {
            return;
        }

        ISite site = m_siteService.getSite(user, siteId);
        if (site == null) {
            throw new NotFoundException(CommonErrorCode.SITE_NOT_FOUND, Integer.toString(siteId));
        }
        String oldSiteLuid = site.getLuid();

        // The comparison ignores case, so a LUID that differs only in letter case counts as
        // unchanged and is neither validated nor written.
        if (newSiteLuid.equalsIgnoreCase(oldSiteLuid)) {
            // if luid is same, do nothing
            return;
        }

        if (LUIDValidator.parseLuid(newSiteLuid) == null) {
            throw new InvalidSiteLuidException(SiteErrorCode.SITE_INVALID_LUID, newSiteLuid);
        }

        m_logger.info("Updating site luid {} => {}", oldSiteLuid, newSiteLuid);

        // update site and SAML configuration
        m_siteService.updateSiteLuid(user, siteId, newSiteLuid);
        // This runs after the site record has changed, so it is given oldSiteLuid, which was read
        // from the site before the update.
        m_siteSAMLConfigurationService.updateSiteLuid(user, oldSiteLuid, newSiteLuid);
    }

    @Override
    public Map<String, Integer> requestOnDemandSamples(IAuthenticatedUser user, String sampleType) {
        // Site administrator or system administrator rights are enough. Any other caller gets a
        // permission error before any lookup or remote call happens.
        if (!user.isSiteAdmin() && !user.isSystemAdmin())
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");

        String siteLuid = m_siteService.getSite(user).getLuid();
        String siteUserLuid = user.getUser().getLuid();
        return m_saasFulfillmentClient.requestOnDemandSamples(siteLuid, siteUserLuid, sampleType);
    }

}
