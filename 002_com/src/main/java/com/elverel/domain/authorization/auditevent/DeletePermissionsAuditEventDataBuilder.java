/*
 * Builds delete events. Setting unspecified permissions is rejected because the delete event has
 * no place for them, and build ignores that inherited field.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.domain.authorization.ExplicitPermission;

import java.util.Set;

public class DeletePermissionsAuditEventDataBuilder extends BasePermissionsForAuthorizableAuditEventDataBuilder {

  @Override
  public BasePermissionsForAuthorizableAuditEventDataBuilder withUnspecifiedPermissions(Set<ExplicitPermission> unspecifiedPermissions) {
    // Fails fast so that a caller cannot set a value that build would silently drop.
    throw new UnsupportedOperationException();
  }

  @Override
  public DeletePermissionsAuditEventData build() {
    return new DeletePermissionsAuditEventData(m_authorizableType, m_contentIds, m_explicitPermissions);
  }
}
