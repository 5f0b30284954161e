/*
 * Each REST name carries a pair of lock flags: whether permissions are locked, and whether nested
 * projects are locked too. fromString is case-insensitive via a map of lowercase names.
 * fromLockPermissionFlags returns the first constant in declaration order whose flag pair matches.
 * For example, (true, false) gives LOCKED_TO_PROJECT_WITHOUT_NESTED, and (false, true) matches no
 * constant and gives null.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Maps content permission lock flags to their RestApi names.
 */
public enum RestApiContentPermissionMode {
    LOCKED_TO_PROJECT("LockedToProject", true, true),
    MANAGED_BY_OWNER("ManagedByOwner", false, false),
    LOCKED_TO_PROJECT_WITHOUT_NESTED("LockedToProjectWithoutNested", true, false),
    /**
     * This constant has the same flags as LOCKED_TO_PROJECT, which is declared earlier. So
     * fromLockPermissionFlags(true, true) always yields LOCKED_TO_PROJECT and never returns this
     * constant.
     */
    LOCKED_TO_DATABASE("LockedToDatabase", true, true),;

    private String m_name;
    private boolean m_permissionsLocked;
    private boolean m_nestedProjectsPermissionsLocked;

    private static final Map<String, RestApiContentPermissionMode> STRING_TO_ENUM = Maps.newHashMap();

    static {
        for (RestApiContentPermissionMode permissionMode : RestApiContentPermissionMode.values()) {
            STRING_TO_ENUM.put(permissionMode.getName().toLowerCase(), permissionMode);
        }
    }

    RestApiContentPermissionMode(String name, boolean permissionsLocked, boolean nestedProjectsPermissionsLocked) {
        m_name = name;
        m_permissionsLocked = permissionsLocked;
        m_nestedProjectsPermissionsLocked = nestedProjectsPermissionsLocked;
    }

    public String getName() {
        return m_name;
    }

    public boolean isPermissionsLocked() {
        return m_permissionsLocked;
    }

    public boolean isNestedProjectsPermissionsLocked() {
        return m_nestedProjectsPermissionsLocked;
    }

    public static RestApiContentPermissionMode fromString(String permissionMode) {
        // A null argument throws a NullPointerException; an unrecognized name returns null.
        return STRING_TO_ENUM.get(permissionMode.toLowerCase());
    }

    public static RestApiContentPermissionMode fromLockPermissionFlags(boolean permissionsLocked, boolean nestedProjectsPermissionsLocked) {
        for (RestApiContentPermissionMode mode : RestApiContentPermissionMode.values()) {
            if (permissionsLocked == mode.isPermissionsLocked() && nestedProjectsPermissionsLocked == mode.isNestedProjectsPermissionsLocked()) {
                return mode;
            }
        }
        return null;
    }
}
