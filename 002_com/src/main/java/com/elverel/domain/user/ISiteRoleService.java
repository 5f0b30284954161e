package com.elverel.domain.user;

/**
 * Answers questions about site roles that depend on the server's configuration.
 */
public interface ISiteRoleService {

    /** The site role a system administrator holds on the sites of this server. */
    SiteRole getSystemAdminSiteRole(IAuthenticatedUser user);
}
