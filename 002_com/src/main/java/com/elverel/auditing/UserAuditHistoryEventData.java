package com.elverel.auditing;

import java.util.HashMap;
import java.util.Map;

/**
 * A Shared Base-class/Interface for storing UserAuditHistory Event Data.
 */
public abstract class UserAuditHistoryEventData implements IUserAuditHistoryEventData {
  // Namespaces that keep the authenticated user data apart from the event payload.
  public static String AUTH_USER_NAMESPACE = "au";
  public static String PAYLOAD_NAMESPACE = "p";
  private Map<String, Object> m_authUserMap;

  public IUserAuditHistoryEventData withAuthUserData(Map<String, Object> authUserMap) {
    m_authUserMap = authUserMap;
    return this;
  }

  public abstract String eventType();

  public abstract Object getEventPayload();

  /**
   * Builds a new map on each call, so callers that change it leave this object unchanged. "au"
   * holds null until withAuthUserData is called.
   */
  public Object eventData() {
    final Map<String, Object> structured = new HashMap<>();

    structured.put(AUTH_USER_NAMESPACE, m_authUserMap);
    structured.put(PAYLOAD_NAMESPACE, getEventPayload());

    return structured;
  }
}
