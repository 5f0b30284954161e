package com.elverel.domain.materializedviews;

/**
 * A site's data acceleration (materialized views) mode, stored as its value in the site row. The
 * APIs exchange the constant's name.
 */
public enum SiteMaterializedViewsMode {
    deprecated_disable(0),
    adaptive_data_acceleration_default(1),
    adaptive_data_acceleration_owner_allowed(2),
    adaptive_data_acceleration_admin_restricted(3);

    private final int m_value;

    SiteMaterializedViewsMode(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /**
     * @throws IllegalArgumentException for a value no mode has
     */
    public static SiteMaterializedViewsMode fromValue(int value) {
        for (SiteMaterializedViewsMode mode : values()) {
            if (mode.m_value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("unknown materialized views mode " + value);
    }

    /**
     * @throws IllegalArgumentException for a name no mode has
     */
    public static SiteMaterializedViewsMode fromName(String name) {
        return valueOf(name);
    }

    /**
     * Whether workbook owners who are not administrators may accelerate their workbooks under the
     * stored mode: only the disabled and admin-restricted modes forbid it.
     */
    public static Boolean canNonAdminsAccelerate(int value) {
        final SiteMaterializedViewsMode mode = fromValue(value);
        return mode != deprecated_disable && mode != adaptive_data_acceleration_admin_restricted;
    }

    /**
     * The mode matching the "can owners accelerate" setting; the default mode when it is not given.
     */
    public static SiteMaterializedViewsMode mapFromCanOwnerAccelerate(Boolean canOwnerAccelerate) {
        if (canOwnerAccelerate == null) {
            return adaptive_data_acceleration_default;
        }
        return canOwnerAccelerate ? adaptive_data_acceleration_owner_allowed : adaptive_data_acceleration_admin_restricted;
    }
}
