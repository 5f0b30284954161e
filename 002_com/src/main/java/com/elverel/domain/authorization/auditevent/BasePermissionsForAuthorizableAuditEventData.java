/*
 * Packages an authorization audit event's authorizable type, content ids and two sets of explicit
 * permissions as a map payload. eventData delegates to eventDataAsMap. That method always writes
 * the type and ids, and adds each permission set, converted by toRawData, only through
 * putIfNotEmpty. Subclasses reuse this payload and change only the event type.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.auditing.IAuditHistoryEventData;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ExplicitPermission;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BasePermissionsForAuthorizableAuditEventData implements IAuditHistoryEventData {
  final AuthorizableType m_authorizableType;
  final Collection<Integer> m_contentIds;
  final Set<ExplicitPermission> m_explicitPermissions;
  final Set<ExplicitPermission> m_unspecifiedPermissions;

  public static final String EVENT_TYPE = "PermissionsAuditEvent";

  public BasePermissionsForAuthorizableAuditEventData(AuthorizableType authorizableType, Collection<Integer> contentIds, Set<ExplicitPermission> explicitPermissions, Set<ExplicitPermission> unspecifiedPermissions) {
    m_authorizableType = authorizableType;
    m_contentIds = contentIds;
    m_explicitPermissions = explicitPermissions;
    m_unspecifiedPermissions = unspecifiedPermissions;
  }

  /**
   * Subclasses declare their own static EVENT_TYPE, but static fields are not polymorphic, so each
   * subclass must also override this method to report its own type.
   */
  @Override
  public String eventType() {
    return EVENT_TYPE;
  }

  @Override
  public Object eventData() {
    return eventDataAsMap();
  }

  public Map<String, Object> eventDataAsMap() {
    Map<String, Object> eventData = new HashMap<>();
    // Map.of rejects null values, so a null type or id collection throws NullPointerException
    // here. Its result is immutable, which is why it is copied into a HashMap that the following
    // calls can still add to.
    eventData.putAll(Map.of(
        PermissionsAuditEventDataKeys.AUTHORIZABLE_TYPE, m_authorizableType,
        PermissionsAuditEventDataKeys.CONTENT_IDS, m_contentIds));
    PermissionsAuditEventHelpers.putIfNotEmpty(eventData, PermissionsAuditEventDataKeys.EXPLICIT_PERMISSIONS, PermissionsAuditEventHelpers.toRawData(m_explicitPermissions));
    PermissionsAuditEventHelpers.putIfNotEmpty(eventData, PermissionsAuditEventDataKeys.UNSPECIFIED_PERMISSIONS, PermissionsAuditEventHelpers.toRawData(m_unspecifiedPermissions));
    return eventData;
  }
}
