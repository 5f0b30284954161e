/*
 * Audit event for deleting specific permissions. It reuses the base payload and always passes null
 * for the unspecified set, so only explicit permissions are supplied.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ExplicitPermission;

import java.util.Collection;
import java.util.Set;

public class DeletePermissionsAuditEventData extends BasePermissionsForAuthorizableAuditEventData {
  public static final String EVENT_TYPE = "DeletePermissionsAuditEvent";

  public DeletePermissionsAuditEventData(AuthorizableType authorizableType, Collection<Integer> contentIds, Set<ExplicitPermission> explicitPermission ) {
    super(authorizableType, contentIds, explicitPermission, null);
  }

  @Override
  public String eventType() {
    return EVENT_TYPE;
  }
}
