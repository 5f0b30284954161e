/*
 * Reuses the inherited with-methods and narrows build's return type to the create event, so
 * callers need no cast.
 */
package com.elverel.domain.authorization.auditevent;

public class CreatePermissionsForAuthorizableAuditEventDataBuilder extends BasePermissionsForAuthorizableAuditEventDataBuilder {
  @Override
  public CreatePermissionsForAuthorizableAuditEventData build() {
    return new CreatePermissionsForAuthorizableAuditEventData(m_authorizableType, m_contentIds, m_explicitPermissions, m_unspecifiedPermissions);
  }
}
