package com.elverel.domain.user;

import org.springframework.stereotype.Service;

/**
 * Site roles that depend on the server's configuration. A system administrator holds the site
 * administrator role with the creator's capabilities on the sites of this server, the role the
 * server's first administrator is given.
 */
@Service
public class SiteRoleService implements ISiteRoleService {

    @Override
    public SiteRole getSystemAdminSiteRole(IAuthenticatedUser user) {
        return SiteRole.SITE_ADMIN_CREATOR;
    }
}
