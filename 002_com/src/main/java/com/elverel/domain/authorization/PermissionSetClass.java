package com.elverel.domain.authorization;

/**
 * The kinds of permission set kept for an authorizable, each for the capability it grants. The
 * name is the one stored with each permission set class.
 */
public enum PermissionSetClass {
    VIEW(Cap.read),
    PROJECT_LEADER(Cap.project_leader),
    INHERITED_PROJECT_LEADER(Cap.inherited_project_leader);

    private final Cap m_cap;

    PermissionSetClass(Cap cap) {
        m_cap = cap;
    }

    public Cap getCap() {
        return m_cap;
    }
}
