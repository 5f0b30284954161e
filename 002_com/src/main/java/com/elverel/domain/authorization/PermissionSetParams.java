/*
 * Names one permission set by authorizable type, authorizable id and permission set class. Equals
 * and hashCode both use all three fields, so two instances built from the same values find the
 * same map or set entry.
 */
package com.elverel.domain.authorization;

import java.util.Objects;

/**
 * Names one permission set: the authorizable it belongs to and its class. Usable as a map key.
 */
public final class PermissionSetParams {
    public final AuthorizableType authorizableType;
    public final int authorizableId;
    public final PermissionSetClass permissionSetClass;

    public PermissionSetParams(AuthorizableType authorizableType, int authorizableId,
                               PermissionSetClass permissionSetClass) {
        this.authorizableType = authorizableType;
        this.authorizableId = authorizableId;
        this.permissionSetClass = permissionSetClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PermissionSetParams)) {
            return false;
        }
        PermissionSetParams other = (PermissionSetParams) o;
        // Enum constants are single instances, so == compares the authorizable type and the class
        // by value.
        return authorizableId == other.authorizableId && authorizableType == other.authorizableType
            && permissionSetClass == other.permissionSetClass;
    }

    @Override
    public int hashCode() {
        return Objects.hash(authorizableType, authorizableId, permissionSetClass);
    }

    @Override
    public String toString() {
        // Gives, for example, "PROJECT:12:VIEW" for the view set of project 12.
        return authorizableType + ":" + authorizableId + ":" + permissionSetClass;
    }
}
