/*
 * Each constant pairs a SiteRole with a fixed external name. The two getters expose that pair, and
 * fromSiteRole maps a SiteRole back to its constant.
 */
package com.elverel.domain.online.user;

import com.elverel.domain.user.SiteRole;

/**
 * This is a map struct Enum to establish direct relationships between Zeus and Venus Site Roles.
 */
public enum ZeusSiteRole {
    SITE_ADMIN(SiteRole.SITE_ADMIN_EXPLORER, "SiteAdministrator"),
    SUPPORT_USER(SiteRole.SUPPORT_USER, "SupportUser"),
    PUBLISHER(SiteRole.EXPLORER_CAN_PUBLISH, "Publisher"),
    INTERACTOR(SiteRole.EXPLORER, "Interactor"),
    GUEST(SiteRole.GUEST, "Guest"),
    UNLICENSED(SiteRole.UNLICENSED, "Unlicensed"),
    BASIC_USER(SiteRole.VIEWER, "BasicUser"),
    AUTHOR(SiteRole.CREATOR, "Author"),
    SITE_ADMIN_AUTHOR(SiteRole.SITE_ADMIN_CREATOR, "SiteAdministratorAuthor"),
    ;

    private final SiteRole m_siteRole;
    /**
     * Exposed through getZeusName.
     */
    private final String m_solrName;

    ZeusSiteRole(SiteRole siteRole, String solrName) {
        m_siteRole = siteRole;
        m_solrName = solrName;
    }

    public SiteRole getSiteRole() {
        return m_siteRole;
    }

    public String getZeusName() {
        return m_solrName;
    }

    /**
     * Scans the constants in declaration order and returns the first whose role is the same
     * instance, so SiteRole.VIEWER yields BASIC_USER. A role with no entry, including null,
     * returns null, so callers must check the result. Each SiteRole listed here appears only once.
     */
    public static ZeusSiteRole fromSiteRole(SiteRole siteRole) {
        for (ZeusSiteRole zeusSiteRole : values()) {
            if (zeusSiteRole.getSiteRole() == siteRole) {
                return zeusSiteRole;
            }
        }
        return null;
    }
}
