package com.elverel.domain.authorization;

import com.elverel.domain.authorization.protobuf.PermissionsOuterClass;

import java.util.List;

/**
 * The answers, one per resource and capability, of a permissions matrix request to the
 * authorization service, as the messages its response carries.
 */
public class PermissionsMatrix {
    private final List<PermissionsOuterClass.Permissions> m_permissions;

    public PermissionsMatrix(List<PermissionsOuterClass.Permissions> permissions) {
        m_permissions = permissions;
    }

    public List<PermissionsOuterClass.Permissions> getAllPermissions() {
        return m_permissions;
    }
}
