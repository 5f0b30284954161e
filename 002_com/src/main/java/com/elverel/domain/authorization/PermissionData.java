package com.elverel.domain.authorization;

import java.util.Collections;
import java.util.Set;

/**
 * The permission sets and roles that apply to one piece of content: those set on it directly and
 * those it gets from elsewhere (its container, upstream or downstream content). A set that was not
 * filled in reads as empty.
 */
public class PermissionData {
    private Set<Integer> m_directPermissionIds;
    private Set<Integer> m_derivedPermissionIds;
    private Set<Integer> m_directRoleIds;
    private Set<Integer> m_derivedRoleIds;

    public Set<Integer> getDirectPermissionIds() {
        return orEmpty(m_directPermissionIds);
    }

    public void setDirectPermissionIds(Set<Integer> directPermissionIds) {
        m_directPermissionIds = directPermissionIds;
    }

    public Set<Integer> getDerivedPermissionIds() {
        return orEmpty(m_derivedPermissionIds);
    }

    public void setDerivedPermissionIds(Set<Integer> derivedPermissionIds) {
        m_derivedPermissionIds = derivedPermissionIds;
    }

    /** The ids of the users that hold a role (e.g. owner) on the content itself. */
    public Set<Integer> getDirectRoleIds() {
        return orEmpty(m_directRoleIds);
    }

    public void setDirectRoleIds(Set<Integer> directRoleIds) {
        m_directRoleIds = directRoleIds;
    }

    /** The ids of the users that hold a role on content this content derives its permissions from. */
    public Set<Integer> getDerivedRoleIds() {
        return orEmpty(m_derivedRoleIds);
    }

    public void setDerivedRoleIds(Set<Integer> derivedRoleIds) {
        m_derivedRoleIds = derivedRoleIds;
    }

    private static Set<Integer> orEmpty(Set<Integer> ids) {
        return ids == null ? Collections.emptySet() : ids;
    }

    @Override
    public String toString() {
        return "PermissionData{directPermissionIds=" + m_directPermissionIds
            + ", derivedPermissionIds=" + m_derivedPermissionIds
            + ", directRoleIds=" + m_directRoleIds
            + ", derivedRoleIds=" + m_derivedRoleIds + "}";
    }
}
