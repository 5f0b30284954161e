package com.elverel.domain.user;

/**
 * The role of a user on a site. The id is the users.site_role_id value; the string identifier is
 * the role's name as stored and exchanged. The level orders the roles from the least to the most
 * privileged; the support role ranks above the others because it is allowed every capability.
 */
public enum SiteRole {
    SITE_ADMIN_EXPLORER(1, "SiteAdministratorExplorer", 6),
    EXPLORER_CAN_PUBLISH(2, "ExplorerCanPublish", 4),
    EXPLORER(3, "Explorer", 3),
    VIEWER(5, "Viewer", 2),
    GUEST(7, "Guest", 1),
    UNLICENSED(8, "Unlicensed", 0),
    SUPPORT_USER(9, "SupportUser", 8),
    CREATOR(10, "Creator", 5),
    SITE_ADMIN_CREATOR(11, "SiteAdministratorCreator", 7);

    private final int m_id;
    private final String m_strIdentifier;
    private final int m_level;

    SiteRole(int id, String strIdentifier, int level) {
        m_id = id;
        m_strIdentifier = strIdentifier;
        m_level = level;
    }

    public int getId() {
        return m_id;
    }

    public String getStrIdentifier() {
        return m_strIdentifier;
    }

    /**
     * True if this role is at least as privileged as the other one.
     */
    public boolean gte(SiteRole other) {
        return m_level >= other.m_level;
    }

    public boolean isSiteAdmin() {
        return this == SITE_ADMIN_EXPLORER || this == SITE_ADMIN_CREATOR;
    }

    public boolean isAdmin() {
        return isSiteAdmin();
    }

    public boolean isCreator() {
        return this == CREATOR || this == SITE_ADMIN_CREATOR;
    }

    public boolean isExplorerOrAbove() {
        return m_level >= EXPLORER.m_level;
    }

    public boolean isViewerOrAbove() {
        return m_level >= VIEWER.m_level;
    }

    /**
     * Roles that may publish may also own projects.
     */
    public boolean allowsProjectOwnership() {
        return m_level >= EXPLORER_CAN_PUBLISH.m_level;
    }

    /**
     * Whether the role consumes a license: every role from viewer up, except the support role.
     */
    public boolean isLicensed() {
        return isViewerOrAbove() && this != SUPPORT_USER;
    }

    @Override
    public String toString() {
        return m_strIdentifier;
    }

    /**
     * The role with the given string identifier, ignoring case, or null if there is none.
     */
    public static SiteRole fromString(String strIdentifier) {
        for (SiteRole role : values()) {
            if (role.m_strIdentifier.equalsIgnoreCase(strIdentifier)) {
                return role;
            }
        }
        return null;
    }
}
