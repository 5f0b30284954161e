/*
 * Flattens a user into the six values a REST response reads, taken either from a full IUser or
 * from a lighter IUserSearchResult. The two static adaptUser overloads are the only way to build
 * one. Each calls a private constructor that fills every field once, and the getters just return
 * those fields. The site role string is the one value that is resolved differently for each
 * source, and it depends on the API version passed in.
 */
package com.elverel.api.rest.impl;

import com.elverel.api.rest.util.RestApiSiteRole;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.SiteRole;

import java.util.Date;

/**
 * Adaptation of a {@link IUser} object for service model
 */
public final class RestApiUserAdapter {
    private String m_luid;
    private String m_userName;
    private String m_fullName;
    private String m_siteRole;
    private Date m_lastLogin;
    private String m_email;

    private RestApiUserAdapter(RestApiVersion apiVersion, IUser user) {
        m_luid = user.getLuid();
        m_userName = user.getSystemUser().getName();
        m_fullName = user.getSystemUser().getFriendlyName();
        // A system administrator reports "ServerAdministrator" whatever site role they hold.
        // Everyone else gets their domain site role mapped through RestApiSiteRole for the
        // requested API version.
        m_siteRole = user.isSystemAdmin()
                ? "ServerAdministrator"
                : RestApiSiteRole.fromSiteRole(apiVersion, user.getSiteRole()).toString();
        m_lastLogin = user.getLoginAt();
        m_email = user.getEmail();
    }

    private RestApiUserAdapter(RestApiVersion apiVersion, IUserSearchResult user) {
        m_luid = user.getLuid();
        m_userName = user.getSystemUserName();
        m_fullName = user.getFriendlyName();
        // Search results carry the site role only as a name. "ServerAdministrator" and the guest
        // identifier are matched directly. Any other name is turned back into a SiteRole before
        // the version-aware mapping.
        String siteRoleDomainName = user.getSiteRole();
        if (siteRoleDomainName.equals("ServerAdministrator")) {
            m_siteRole = "ServerAdministrator";
        } else if (siteRoleDomainName.equals(SiteRole.GUEST.getStrIdentifier())) {
            // Guest goes straight to RestApiSiteRole.GUEST instead of through fromSiteRole, so its
            // text does not depend on apiVersion.
            m_siteRole = RestApiSiteRole.GUEST.toString();
        } else {
            m_siteRole = RestApiSiteRole
                    .fromSiteRole(apiVersion, ClientAppUtils.fromSiteRoleName(siteRoleDomainName))
                    .toString();
        }
        m_lastLogin = user.getLastLoginTime();
        m_email = user.getEmail();

    }

    public static RestApiUserAdapter adaptUser(RestApiVersion apiVersion,
                                               IUser user) {
        return new RestApiUserAdapter(apiVersion, user);
    }

    public static RestApiUserAdapter adaptUser(RestApiVersion apiVersion,
                                               IUserSearchResult user) {
        return new RestApiUserAdapter(apiVersion, user);
    }

    public String getLuid() {
        return m_luid;
    }

    public String getName() {
        return m_userName;
    }

    public String getFullName() {
        return m_fullName;
    }

    public String getSiteRole() {
        return m_siteRole;
    }

    public Date getLastLogin() {
        return m_lastLogin;
    }

    public String getEmail() {
        return m_email;
    }

}
