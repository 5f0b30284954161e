package com.elverel.domain.site;

/**
 * How the number of users of a site is limited: only by the server's license, by a site user
 * quota, or by per-role tiered capacities.
 */
public enum UserQuotaMode {
    SERVER_LIMIT,
    SITE_USER_QUOTA,
    SITE_TIERED_CAPACITY;

    /** The mode named (case-insensitive), or null for null or an unknown name. */
    public static UserQuotaMode fromString(String name) {
        for (UserQuotaMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return null;
    }
}
