/*
 * A fluent builder for UpdatePermissionsAuditEventData that collects its four constructor inputs
 * by name. Each with* method stores one value and returns this same builder, so calls can be
 * chained in any order. build passes every field as it stands, including nulls for fields that
 * were never set.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ExplicitPermission;

import java.util.Collection;
import java.util.Set;

public class UpdatePermissionsAuditEventDataBuilder {
    private AuthorizableType m_authorizableType;
    private Collection<Integer> m_contentIds;
    private Set<ExplicitPermission> m_explicitPermissions;
    private Set<ExplicitPermission> m_unspecifiedPermissions;

    public UpdatePermissionsAuditEventDataBuilder withAuthorizableType(AuthorizableType authorizableType) {
        this.m_authorizableType = authorizableType;
        return this;
    }

    public UpdatePermissionsAuditEventDataBuilder withContentIds(Collection<Integer> contentIds) {
        this.m_contentIds = contentIds;
        return this;
    }

    public UpdatePermissionsAuditEventDataBuilder withExplicitPermissions(Set<ExplicitPermission> explicitPermissions) {
        this.m_explicitPermissions = explicitPermissions;
        return this;
    }

    public UpdatePermissionsAuditEventDataBuilder withUnspecifiedPermissions(Set<ExplicitPermission> unspecifiedPermissions) {
        this.m_unspecifiedPermissions = unspecifiedPermissions;
        return this;
    }

    /**
     * Creates a new event data object on each call, so one builder can produce several events,
     * each reflecting the fields set so far.
     */
    public UpdatePermissionsAuditEventData build() {
        return new UpdatePermissionsAuditEventData(m_authorizableType, m_contentIds, m_explicitPermissions, m_unspecifiedPermissions);
    }
}
