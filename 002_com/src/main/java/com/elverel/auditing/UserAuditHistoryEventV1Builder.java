/*
 * Extends the basic event builder with site, user and effective-user ids, and folds them into the
 * event data as an auth-user map when build runs. The using method reads those ids back out of an
 * existing event's data. The overrides return this concrete type, so chained calls keep the
 * user-specific methods.
 */
package com.elverel.auditing;

import com.elverel.auditing.events.GenericUserAuditEventData;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple builder for building user {@link AuditHistoryEventV1} objects
 */
public class UserAuditHistoryEventV1Builder extends AuditHistoryEventV1Builder
  implements IUserAuditHistoryEventBuilder {
  public static String NO_USER_EXCEPTION_MSG = "no user data provided to builder";

  /**
   * The ids are Integer so that null means unset; build checks them for null.
   */
  private Integer m_siteId;
  private Integer m_userId;
  private Integer m_effectiveUserId;

  @Override
  public UserAuditHistoryEventV1Builder withSiteId(int siteId) {
    m_siteId = siteId;
    return this;
  }
  public UserAuditHistoryEventV1Builder withUserId(int userId) {
    m_userId = userId;
    return this;
  }

  @Override
  public UserAuditHistoryEventV1Builder withEffectiveUserId(int effectiveUserId) {
    m_effectiveUserId = effectiveUserId;
    return this;
  }

  @Override
  public UserAuditHistoryEventV1Builder withStatus(AuditHistoryEventStatus status) {
    m_status = status;
    return this;
  }

  @Override
  public UserAuditHistoryEventV1Builder withResult(String result) {
    m_result = result;
    return this;
  }

  @Override
  public UserAuditHistoryEventV1Builder withException(Exception ex){
    return withStatus(AuditHistoryEventStatus.FAIL)
                .withResult(ex.getClass().getSimpleName());
  }

  @Override
  public UserAuditHistoryEventV1Builder withEventData(IAuditHistoryEventData eventData) {
    m_eventData = eventData;
    return this;
  }

  public UserAuditHistoryEventData sanitizeEventData(IAuditHistoryEventData eventData){
    UserAuditHistoryEventData userAuditHistoryEventData;

    // Event data that is not a UserAuditHistoryEventData is wrapped in a
    // GenericUserAuditEventData, so build can always attach the auth-user map.
    if(!(eventData instanceof UserAuditHistoryEventData)){
      // Please implement specific user audit history event data class
      userAuditHistoryEventData = new GenericUserAuditEventData(eventData);
    }
    else{
      userAuditHistoryEventData = (UserAuditHistoryEventData) eventData;
    }

    return userAuditHistoryEventData;
  }

  @Override
  public IUserAuditHistoryEventBuilder using(IAuditHistoryEvent event) {
    IAuditHistoryEventData eventData = event.getEventData();

    // The cast requires eventData() to return a HashMap, as UserAuditHistoryEventData does; any
    // other type throws ClassCastException.
    Map<String, Object> eventDataMap = (HashMap<String, Object>)
      eventData.eventData();

    if (eventDataMap != null && eventDataMap.get(UserAuditHistoryEventData.AUTH_USER_NAMESPACE) != null) {

      Map<String, Object> authUser = (HashMap<String, Object>)
        eventDataMap.get(UserAuditHistoryEventData.AUTH_USER_NAMESPACE);

      // A key that is missing sets its field back to null, overwriting any id set earlier.
      m_siteId = (Integer) authUser.get("siteId");
      m_userId = (Integer) authUser.get("userId");

      m_effectiveUserId = (Integer) authUser.get("effectiveUserId");

      // remove user data from event payload
      eventDataMap.remove(UserAuditHistoryEventData.AUTH_USER_NAMESPACE);
    }

    // Copies status, result and the original data object; the ids come from the block above.
    return withStatus(event.getStatus())
      .withResult(event.getResult())
      .withEventData(eventData);
  }

  private Map<String, Object> getUserEventData() {
    Map<String, Object> authUserMap = new HashMap<>();
    authUserMap.put("siteId", m_siteId);
    authUserMap.put("userId", m_userId);
    // siteId and userId are always put, even when null, while effectiveUserId is added only when
    // set; for example, withUserId(5) alone gives {siteId=null, userId=5}.
    if (m_effectiveUserId != null)
      authUserMap.put("effectiveUserId", m_effectiveUserId);
    return authUserMap;
  }

  @Override
  public AuditHistoryEventV1 build() throws IllegalStateException{
    // At least one of userId or effectiveUserId must be set; siteId is not checked.
    if (m_userId == null && m_effectiveUserId == null) throw new IllegalStateException(NO_USER_EXCEPTION_MSG);

    UserAuditHistoryEventData eventData = sanitizeEventData(m_eventData);

    // Attaches the ids to the data object itself, so its eventData() then returns {"au": ids, "p":
    // payload}.
    eventData.withAuthUserData(getUserEventData());

    return new AuditHistoryEventV1(m_status, m_result, eventData);
  }
}
