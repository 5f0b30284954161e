/*
 * Translates between application SiteRole values and the role names stored in Solr. Each constant
 * pairs one SiteRole with one Solr name; the static block indexes both directions in immutable
 * maps that fromSiteRole and fromSolrName read, returning null for anything not listed.
 * SERVER_ADMIN has no constant, so fromSolrName returns null for it.
 */
package com.elverel.domain.solr.site;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.user.SiteRole;

/**
 * An enumeration of site roles used in Solr.
 *
 */

public enum SolrSiteRole {
    SITE_ADMIN(SiteRole.SITE_ADMIN_EXPLORER, "SiteAdministrator"),
    SUPPORT_USER(SiteRole.SUPPORT_USER, "SupportUser"),
    PUBLISHER(SiteRole.EXPLORER_CAN_PUBLISH, "Publisher"),
    INTERACTOR(SiteRole.EXPLORER, "Interactor"),
    GUEST(SiteRole.GUEST, "Guest"),
    UNLICENSED(SiteRole.UNLICENSED, "Unlicensed"),
    BASIC_USER(SiteRole.VIEWER, "BasicUser"),
    AUTHOR(SiteRole.CREATOR, "Author"),
    SITE_ADMIN_AUTHOR(SiteRole.SITE_ADMIN_CREATOR, "SiteAdministratorAuthor");

    private final SiteRole m_siteRole;
    private final String m_solrName;

    private static final ImmutableMap<SiteRole, SolrSiteRole> SITE_ROLE_TO_SOLR_SITE_ROLE;
    private static final ImmutableMap<String, SolrSiteRole> SOLR_NAME_TO_SOLR_SITE_ROLE;

    static {
        // Enum constants exist before this static block runs, so values() is filled here;
        // ImmutableMap.Builder.build rejects duplicate keys and put rejects nulls, so every
        // constant needs a distinct non-null SiteRole and Solr name or class initialisation fails.
        ImmutableMap.Builder<SiteRole, SolrSiteRole> siteRoleToSolrBuilder = ImmutableMap.builder();
        ImmutableMap.Builder<String, SolrSiteRole> solrNameToSolrSiteRoleBuilder = ImmutableMap.builder();

        for (SolrSiteRole solrSiteRole : SolrSiteRole.values()) {
            siteRoleToSolrBuilder.put(solrSiteRole.getSiteRole(), solrSiteRole);
        }

        for (SolrSiteRole solrSiteRole : SolrSiteRole.values()) {
            solrNameToSolrSiteRoleBuilder.put(solrSiteRole.getSolrName(), solrSiteRole);
        }

        SITE_ROLE_TO_SOLR_SITE_ROLE = siteRoleToSolrBuilder.build();
        SOLR_NAME_TO_SOLR_SITE_ROLE = solrNameToSolrSiteRoleBuilder.build();
    }

    // Tag used in Solr for the server admin site role
    public static final String SERVER_ADMIN = "ServerAdministrator";

    SolrSiteRole(SiteRole siteRole, String solrName) {
        m_siteRole = siteRole;
        m_solrName = solrName;
    }

    public SiteRole getSiteRole() {
        return m_siteRole;
    }

    public String getSolrName() {
        return m_solrName;
    }

    public static SolrSiteRole fromSiteRole(SiteRole siteRole) {
        return SITE_ROLE_TO_SOLR_SITE_ROLE.get(siteRole);
    }

    /**
     * The match is exact and case sensitive, so "siteadministrator" yields null.
     */
    public static SolrSiteRole fromSolrName(String solrName) {
        return SOLR_NAME_TO_SOLR_SITE_ROLE.get(solrName);
    }
}
