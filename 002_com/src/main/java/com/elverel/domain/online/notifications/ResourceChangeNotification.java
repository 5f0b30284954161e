package com.elverel.domain.online.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/** A notification that some object on the server has changed. */
public final class ResourceChangeNotification {

  /** The way in which a resource was changed. */
  // JSON serialization normalizes enum names to lowercase via `JsonValue`,
  // e.g. "create" instead of CREATE
  public enum Operation {
    CREATE, UPDATE, DELETE;

    @Override
    @JsonValue
    public String toString() {
      return super.toString().toLowerCase();
    }
  }

  /** Constructs a notification in a given application context with the diff of changed data. */
  public ResourceChangeNotification(
      Resource operatee,
      Resource operator,
      Operation operation,
      Map<String, Object> newAttributes,
      Map<String, Object> oldAttributes) {
    m_resource = operatee;

    // At least one map is required, because the event timestamp is read from one of them.
    if (null == newAttributes && null == oldAttributes) {
      throw new IllegalArgumentException("old and new attributes cannot both be null");
    }

    // New attributes win when both maps are present. If the new map lacks updated_at, the old map
    // is not consulted.
    Object updatedAt = (null == newAttributes) ?
        oldAttributes.get("updated_at") : newAttributes.get("updated_at");

    // A present updated_at must be a Date, or the cast throws ClassCastException. When it is
    // missing, the time of construction is used.
    Date timestamp = (null != updatedAt) ? (Date) updatedAt : new Date();
    m_event = new Event(timestamp, operation, operator);
    m_data = new Data(operation, newAttributes, oldAttributes);
  }

  /** An instance of the application. */
  public static class Instance {

    public Instance(String serverInstanceId) {
      this.m_serverInstanceId = serverInstanceId;
    }

    @JsonProperty("serverInstanceId")
    private String m_serverInstanceId;
  }

  /** A resource being operated on or by. */
  public static final class Resource {

    /**
     * Only the factories below construct this. objectType must be non-blank, and the three ids may
     * be null.
     */
    private Resource(String objectType, String serverSiteId, String serverSiteUserId, String uid) {
      Preconditions.checkArgument(!StringUtils.isBlank(objectType), "objectType is required");

      this.m_objectType = objectType;
      this.m_serverSiteId = serverSiteId;
      this.m_serverSiteUserId = serverSiteUserId;
      this.m_uid = uid;
    }

    public static Resource createFromSite(ISite site) {
      return createFromSite(site.getLuid());
    }

    @Deprecated
    public static Resource createFromSite(String siteLuid) {
      return new Resource("serverSite", siteLuid, null, null);
    }

    public static Resource createFromSystemUser(ISystemUser systemUser) {
      // System users are identified by their auth user id in uid, with no site ids.
      return new Resource("serverUser", null, null, systemUser.getAuthUserId());
    }

    public static Resource createFromUser(IUser user, ISite site) {
      // A null site gives a serverSiteUser whose site id is null.
      return createFromUser(null != site ? site.getLuid() : null, user.getLuid());
    }

    @Deprecated
    public static Resource createFromUser(String siteLuid, String userLuid) {
      return new Resource("serverSiteUser", siteLuid, userLuid, null);
    }

    /**
     * Creates a Resource based on the user and site (if present).  A missing site or a service
     * process user will result in an operator that identifies this instance of the service.
     */
    public static Resource createOperator(IUser user, ISite site) {
      // When site is null, user is never dereferenced, so it may be null too.
      if (site == null || user.isServiceProcessUser()) {
        return new Resource("serverInstance", null, null, null);
      } else {
        return Resource.createFromUser(user, site);
      }
    }

    @JsonProperty("objectType")
    private String m_objectType;
    @JsonProperty("serverSiteId")
    private String m_serverSiteId;
    @JsonProperty("serverSiteUserId")
    private String m_serverSiteUserId;
    @JsonProperty("uid")
    private String m_uid;
  }

  /** Metadata about the resource changed action. */
  public static class Event {

    public Event(Date timestamp, Operation operation, Resource operator) {
      this.m_timestamp = timestamp;
      this.m_operation = operation;
      this.m_operator = operator;
    }

    @JsonProperty("timestamp")
    private Date m_timestamp;
    @JsonProperty("operation")
    private Operation m_operation;
    @JsonProperty("operator")
    private Resource m_operator;
  }

  /** Details about the data that changed, including old and new attributes */
  public static class Data {

    public Data(Operation operation, Map<String, Object> newAttributes,
        Map<String, Object> oldAttributes) {
      this.m_resourceBefore = oldAttributes;
      this.m_resourceAfter = newAttributes;
    }

    @JsonProperty("resourceBefore")
    private Map<String, Object> m_resourceBefore;
    @JsonProperty("resourceAfter")
    private Map<String, Object> m_resourceAfter;

  }

  /**
   * This should be set by the implementer.
   */
  public void setLogicalServerInstanceId(String logicalServerInstanceId) {
    // Until this is called, m_instance stays null.
    this.m_instance = new Instance(logicalServerInstanceId);
  }

  // the application instance
  @JsonProperty("instance")
  private Instance m_instance;

  // the resource that was changed
  @JsonProperty("resource")
  private Resource m_resource;

  // details about the event
  @JsonProperty("event")
  private Event m_event;

  @JsonProperty("data")
  private Data m_data;

}
