/*
 * Audit event for removing every permission on a set of content. Its payload holds only the
 * authorizable type and the content ids, with no permission sets.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.auditing.IAuditHistoryEventData;
import com.elverel.domain.authorization.AuthorizableType;

import java.util.Collection;
import java.util.Map;

public class DeleteAllPermissionsAuditEventData implements IAuditHistoryEventData {
  final private AuthorizableType m_authorizableType;
  final private Collection<Integer> m_contentIds;

  public static final String EVENT_TYPE = "DeleteAllPermissionsAuditEvent";

  public DeleteAllPermissionsAuditEventData(AuthorizableType authorizableType, Collection<Integer> contentIds) {
    m_authorizableType = authorizableType;
    m_contentIds = contentIds;
  }

  @Override
  public String eventType() {
    return EVENT_TYPE;
  }

  @Override
  public Object eventData() {
    // A new immutable map is built on each call. Map.of throws NullPointerException if either
    // field is null.
    return Map.of( PermissionsAuditEventDataKeys.AUTHORIZABLE_TYPE, m_authorizableType,
        PermissionsAuditEventDataKeys.CONTENT_IDS, m_contentIds);
  }
}
