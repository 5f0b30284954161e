package com.elverel.domain.authorization;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What a caller wants permission sets for, and the permission set classes that answer it.
 * Viewing is granted by the view sets and by project leadership, direct or inherited.
 */
public enum PermissionSetUseCase {
    VIEW(PermissionSetClass.VIEW, PermissionSetClass.PROJECT_LEADER, PermissionSetClass.INHERITED_PROJECT_LEADER);

    private final List<PermissionSetClass> m_classes;

    PermissionSetUseCase(PermissionSetClass... classes) {
        m_classes = Collections.unmodifiableList(Arrays.asList(classes));
    }

    public List<PermissionSetClass> getValue() {
        return m_classes;
    }
}
