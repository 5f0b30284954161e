/*
 * Exposes an authenticated user to a REST response by combining the authenticated user, its site
 * user, that user's system user and a site luid passed in by the caller. The linked users are
 * fetched once in the constructor, and each getter then reads from whichever object holds the
 * value.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;

/**
 * Provides information about the authenticated user for REST response
 */
public class AuthenticatedUserViewModel {
    private final IAuthenticatedUser m_authUser;
    private final IUser m_siteUser;
    private final ISystemUser m_systemUser;
    private final String m_siteLuid;

    /**
     * Resolves the site user and system user eagerly. A null authUser, or a user missing either
     * link, fails here with a NullPointerException rather than later in a getter.
     */
    public AuthenticatedUserViewModel(IAuthenticatedUser authUser, String siteLuid) {
        m_authUser = authUser;
        m_siteUser = m_authUser.getUser();
        m_systemUser = m_siteUser.getSystemUser();
        m_siteLuid = siteLuid;
    }

    public String getUserName() {
        return m_authUser.getName();
    }

    public String getFriendlyName() {
        return m_systemUser.getFriendlyName();
    }

    public String getEmail() {
        return m_authUser.getEmail();
    }

    public String getDomain() {
        return m_systemUser.getDomain().getName();
    }

    public SiteRoleViewModel getSiteRole() { return new SiteRoleViewModel(m_siteUser); }

    /**
     * Returns null, not an empty string, when the user has never signed in; otherwise it returns
     * the login time in ISO 8601.
     */
    public String getLastSignIn() {
        if (m_siteUser.getLoginAt() == null)
            return null;
        return TimeFormats.ISO8601.formatDate(m_siteUser.getLoginAt());
    }

    /**
     * True when the user holds either admin role, so a system admin who is not a site admin still
     * counts.
     */
    public Boolean getIsAdministrator() { return m_authUser.isSiteAdmin() || m_authUser.isSystemAdmin(); };

    public Boolean getIsSiteAdministrator() { return m_authUser.isSiteAdmin(); }

    public Boolean getIsSystemAdministrator() { return m_authUser.isSystemAdmin(); }

    public Integer getUserId() { return m_authUser.getUserId(); }

    public Integer getSiteId() { return m_authUser.getSiteId(); }

	public String getUserLuid() { return m_siteUser.getLuid(); }

    public String getSiteLuid() { return m_siteLuid; }

    public ISystemUser.State getUserState() { return m_systemUser.getState(); }
}
