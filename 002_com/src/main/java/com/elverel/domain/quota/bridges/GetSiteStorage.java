package com.elverel.domain.quota.bridges;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.quota.interfaces.IGetSiteStorage;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Exposes a site's remaining storage quota, looked up by the site's LUID.
 */
@Component
public class GetSiteStorage implements IGetSiteStorage
{
    /**
     * Used to log messages.
     */
    private Logger m_logger = LoggerFactory.getLogger(GetSiteStorage.class);

    /**
     * Authorization service that can be used to determine what the current user can access.
     */
    private final IAuthorizationService m_authorizationService;

    /**
     * The service that can be used to query for information about sites.
     */
    private final ISiteService m_siteService;

    /**
     * All dependencies will be injected through the constructor
     * @param authorizationService the service that checks if the user can act
     *                          on the resources passed to its methods
     * @param siteService the site service that provides access to site information
     */
    @Autowired
    public GetSiteStorage(IAuthorizationService authorizationService,
                          ISiteService siteService
                          )
    {
        m_authorizationService = authorizationService;
        m_siteService = siteService;
    }

    /**
     * @see IGetSiteStorage#getRemainingStorageInBytes
     */
    @Override
    public Long getRemainingStorageInBytes(final String siteLuid)
    {
        final ISite site = m_siteService.getSiteByLuid(siteLuid);
        // An unknown LUID fails here with SITE_INVALID_LUID, so the quota lookup only ever runs
        // for a site that exists.
        if(site == null) {
            throw new InvalidParameterException(SiteErrorCode.SITE_INVALID_LUID,
                                                "cannot find site with LUID " + siteLuid);
        }
        final int siteId = site.getId();
         // The quota is read as the site's service-process user, not as the calling user. The LUID
         // is first turned into the numeric site id that both calls need.
         return m_siteService.getRemainingSiteQuota(m_authorizationService.getAuthenticatedServiceProcessUser(siteId),
                 siteId,
                 0L, 0L);
    }
}
