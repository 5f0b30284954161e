/*
 * Audit event for creating permissions on content. It carries exactly the base payload and differs
 * from the base only in the event type it reports.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ExplicitPermission;

import java.util.Collection;
import java.util.Set;

public class CreatePermissionsForAuthorizableAuditEventData extends BasePermissionsForAuthorizableAuditEventData {

  public static final String EVENT_TYPE = "CreatePermissionsAuditEvent";

  public CreatePermissionsForAuthorizableAuditEventData(AuthorizableType authorizableType, Collection<Integer> contentIds, Set<ExplicitPermission> explicitPermissions, Set<ExplicitPermission> unspecifiedPermissions) {
    super(authorizableType, contentIds, explicitPermissions, unspecifiedPermissions);
  }

  /**
   * This override is what makes the event report the create type; the static EVENT_TYPE above only
   * hides the base constant.
   */
  @Override
  public String eventType() {
    return EVENT_TYPE;
  }
}
