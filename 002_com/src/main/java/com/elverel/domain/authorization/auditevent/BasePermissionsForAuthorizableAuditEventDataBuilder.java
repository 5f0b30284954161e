/*
 * Fluent builder that collects the four constructor arguments of the base permissions event. Each
 * with-method stores its argument and returns this, so calls chain in any order. build passes
 * whatever is set and null for anything left out. The fields are package-private so subclass
 * builders in this package can read them in their own build overrides.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ExplicitPermission;

import java.util.Collection;
import java.util.Set;

public class BasePermissionsForAuthorizableAuditEventDataBuilder {
  AuthorizableType m_authorizableType;
  Collection<Integer> m_contentIds;
  Set<ExplicitPermission> m_explicitPermissions;
  Set<ExplicitPermission> m_unspecifiedPermissions;

  public BasePermissionsForAuthorizableAuditEventDataBuilder withAuthorizableType(AuthorizableType authorizableType) {
    m_authorizableType = authorizableType;
    return this;
  }

  public BasePermissionsForAuthorizableAuditEventDataBuilder withContentIds(Collection<Integer> contentIds) {
    m_contentIds = contentIds;
    return this;
  }

  public BasePermissionsForAuthorizableAuditEventDataBuilder withExplicitPermissions(Set<ExplicitPermission> explicitPermissions) {
    m_explicitPermissions = explicitPermissions;
    return this;
  }

  public BasePermissionsForAuthorizableAuditEventDataBuilder withUnspecifiedPermissions(Set<ExplicitPermission> unspecifiedPermissions) {
    m_unspecifiedPermissions = unspecifiedPermissions;
    return this;
  }

  /**
   * Every call creates a new event, and all events built from one builder share the same
   * collection references.
   */
  public BasePermissionsForAuthorizableAuditEventData build() {
    return new BasePermissionsForAuthorizableAuditEventData(m_authorizableType, m_contentIds, m_explicitPermissions, m_unspecifiedPermissions);
  }
}
