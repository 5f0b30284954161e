package com.elverel.domain.publishedconnection.controllers.command.system;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the system process identity used by the system commands, either server-wide or for a
 * single site addressed by site luid or by numeric site id.
 */
@Component
public class SystemProcessUserFactory {

    @Autowired
    public SystemProcessUserFactory(final IAuthorizationService authorizationService,
            final ISiteService siteService) {
        m_authorizationService = authorizationService;
        m_siteService = siteService;
    }

    /**
     * Get or create the system process identity for the indicated site.
     *
     * @param siteLuid the LUID for the site we want the system process identity for
     * @return the system process identity for the site
     */
    public IAuthenticatedUser createForSite(final String siteLuid) {
        // The luid must be a UUID string, and a malformed value throws IllegalArgumentException
        // before any site lookup. Because UUID.toString is lower case, an upper-case luid is
        // looked up in lower case.
        return createForSiteLuid(UUID.fromString(siteLuid));
    }

    public IAuthenticatedUser createForServer() {
        return m_authorizationService.getAuthenticatedServiceProcessUser();
    }

    public IAuthenticatedUser createForSite(final int siteId) {
        // The site id is used directly, with no site lookup.
        return m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    }

    private IAuthenticatedUser createForSiteLuid(final UUID siteLuid) {
        ISite site = m_siteService.getSiteByLuid(siteLuid.toString());
        return m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
    }

    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
}
