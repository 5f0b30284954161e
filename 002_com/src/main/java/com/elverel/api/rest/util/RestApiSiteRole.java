/*
 * Translates site role labels between REST API versions and domain site roles. Each constant
 * carries its wire label, its domain role and the API version that introduced it. The static block
 * builds a v2 lookup of only V2_0 labels and a v3 lookup of all labels, and fromString picks one
 * by request version. fromSiteRole goes the other way, choosing by version among constants that
 * share a domain role, while the nested Deleted enum reports labels that a given version no longer
 * accepts.
 */
package com.elverel.api.rest.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.elverel.domain.user.SiteRole;

/**
 * This enum maps the site role labels that appear in the rest API to the domain site roles.
 */
// This enum works with rest API v2.0 and v3.0. The user must pass in the version
// when doing lookups.
public enum RestApiSiteRole {
    SITE_ADMIN_CREATOR("SiteAdministratorCreator", SiteRole.SITE_ADMIN_CREATOR, RestApiVersion.V3_0),
    SITE_ADMIN_EXPLORER("SiteAdministratorExplorer", SiteRole.SITE_ADMIN_EXPLORER, RestApiVersion.V3_0),
    SITE_ADMIN("SiteAdministrator", SiteRole.SITE_ADMIN_EXPLORER, RestApiVersion.V2_0),
    SUPPORT_USER("SupportUser", SiteRole.SUPPORT_USER, RestApiVersion.V2_0),
    CREATOR("Creator", SiteRole.CREATOR, RestApiVersion.V3_0),
    EXPLORER_CAN_PUBLISH("ExplorerCanPublish", SiteRole.EXPLORER_CAN_PUBLISH, RestApiVersion.V3_0),
    PUBLISHER("Publisher", SiteRole.EXPLORER_CAN_PUBLISH, RestApiVersion.V2_0),
    EXPLORER("Explorer", SiteRole.EXPLORER, RestApiVersion.V3_0),
    INTERACTOR("Interactor", SiteRole.EXPLORER, RestApiVersion.V2_0),
    VIEWER("Viewer", SiteRole.VIEWER, RestApiVersion.V3_0),
    GUEST("Guest", SiteRole.GUEST, RestApiVersion.V2_0),
    UNLICENSED("Unlicensed", SiteRole.UNLICENSED, RestApiVersion.V2_0),
    ;
    /**
     * Not a constant, so neither lookup map contains it and fromString returns null for this
     * label.
     */
    public static final String SERVER_ADMIN = "ServerAdministrator";

    private final String m_label;
    private final SiteRole m_siteRole;

    private final RestApiVersion m_versionReleased;

    /**
     * Keys are the toString() labels lowercased; ImmutableMap.Builder.build throws on duplicate
     * keys, so two constants with the same label would fail class initialisation.
     */
    private static final ImmutableMap<String, RestApiSiteRole> STRING_TO_ENUM_V2;
    private static final ImmutableMap<String, RestApiSiteRole> STRING_TO_ENUM_V3;

    static {
        final ImmutableMap.Builder<String, RestApiSiteRole> stringToEnumV2Builder = ImmutableMap.builder();

        for (RestApiSiteRole restApiSiteRole : values()) {
            // Only roles first released in V2_0 go here, so a v2 lookup of Creator returns null
            // while Publisher finds PUBLISHER.
            if (restApiSiteRole.getVersionReleased().isEqualTo(RestApiVersion.V2_0)) {
                stringToEnumV2Builder.put(restApiSiteRole.toString().toLowerCase(), restApiSiteRole);
            }
        }
        STRING_TO_ENUM_V2 = stringToEnumV2Builder.build();

        final ImmutableMap.Builder<String, RestApiSiteRole> stringToEnumV3Builder = ImmutableMap.builder();
        for (RestApiSiteRole restApiSiteRole : values()) {
            stringToEnumV3Builder.put(restApiSiteRole.toString().toLowerCase(), restApiSiteRole);
        }
        STRING_TO_ENUM_V3 = stringToEnumV3Builder.build();
    }

    public enum Deleted {
        @Deprecated 
        LEGACY_VIEWER("Viewer", RestApiVersion.V2_0),
        @Deprecated 
        READ_ONLY("ReadOnly", RestApiVersion.V3_0 );

        private final String m_label;
        private final RestApiVersion m_versionReleased;
        private Deleted(String label, RestApiVersion versionReleased ) {
            this.m_label = label;
            this.m_versionReleased = versionReleased;
        }

        /**
         * Whether the given string is removed from the given API version
         */
        public static boolean isDeleted( final RestApiVersion apiVersion, final String siteRole ) {
            Preconditions.checkNotNull( siteRole );
            // Viewer counts as deleted from V2_0 up to but not including V3_0, the version VIEWER
            // was released in, where the label maps to VIEWER again.
            if ( LEGACY_VIEWER.m_label.equalsIgnoreCase( siteRole )) {
                return apiVersion.isEqualToOrAfter( LEGACY_VIEWER.m_versionReleased ) &&
                        apiVersion.isBefore( VIEWER.getVersionReleased() );
            } else if ( READ_ONLY.m_label.equalsIgnoreCase( siteRole )) {
                // ReadOnly is deleted in V3_0 and every later version.
                return apiVersion.isEqualToOrAfter( READ_ONLY.m_versionReleased );
            } else {
                return false;
            }
        }
    }

    private RestApiSiteRole( final String label, final SiteRole siteRole, final RestApiVersion versionReleased ) {
        this.m_label = label;
        this.m_siteRole = siteRole;
        this.m_versionReleased = versionReleased;
    }

    @Override
    public String toString() {
        return m_label;
    }

    public SiteRole getSiteRole() {
        return m_siteRole;
    }

    public RestApiVersion getVersionReleased() {
        return this.m_versionReleased;
    }

    public static RestApiSiteRole fromString(final RestApiVersion apiVersion, final String siteRole) {
        if (siteRole == null){
            return null;
        }
        // Any version before V3_0 uses the v2 map; V3_0 and later still accept the older v2 labels
        // because the v3 map holds every constant.
        if (apiVersion.isBefore(RestApiVersion.V3_0)) {
            return STRING_TO_ENUM_V2.get(siteRole.toLowerCase());
        } else {
            return STRING_TO_ENUM_V3.get(siteRole.toLowerCase());
        }
    }

    public static RestApiSiteRole fromSiteRole(final RestApiVersion apiVersion, final SiteRole siteRole) {
        if (siteRole == null){
            return null;
        }

        RestApiSiteRole siteRoleToReturn = null;
        for (RestApiSiteRole restApiSiteRole : values()) {
            // Several constants share a domain role; SITE_ADMIN_EXPLORER, for example, backs both
            // SITE_ADMIN and SITE_ADMIN_EXPLORER, so the helper decides which candidate wins as
            // the scan goes.
            if ((restApiSiteRole.getSiteRole() == siteRole) && newSiteRoleShouldReplaceCurrent(apiVersion, restApiSiteRole, siteRoleToReturn)) {
                siteRoleToReturn = restApiSiteRole;
            }
        }
        return siteRoleToReturn;
    }

    /**
     * Below V3_0 the earlier-released candidate wins, giving SITE_ADMIN; from V3_0 the later one
     * wins, giving SITE_ADMIN_EXPLORER. Comparisons are strict, so among equal versions the first
     * in declaration order stays, and a role with one constant, such as CREATOR, is returned
     * whatever the version.
     */
    private static boolean newSiteRoleShouldReplaceCurrent(RestApiVersion apiVersion, RestApiSiteRole newSiteRole, RestApiSiteRole siteRoleToReturn) {
        if (siteRoleToReturn == null) {
            return true;
        }
        if (apiVersion.isBefore(RestApiVersion.V3_0)) {
            return newSiteRole.getVersionReleased().isBefore(siteRoleToReturn.getVersionReleased());
        }
        return newSiteRole.getVersionReleased().isAfter(siteRoleToReturn.getVersionReleased());
    }
}
