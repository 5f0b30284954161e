package com.elverel.domain.content.datasources;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

/**
 * Holder for parameters needed to create a new datasource event.
 * All required properties must be set.
 * Instances of this class are immutable.
 */
public class DatasourceEventParams implements IVizportalNotificationEventParams {

  /** The ID of the datasource being changed. */
  private final int m_datasourceId;

  /** The ID of the site of the datasource. */
  private final int m_siteId;

  /** The type of event being registered. */
  private final IDatasourceEvent.EventType m_eventType;

  /** True if this event affects permissions that are derived by workbooks connected to this datasource. */
  private final boolean m_affectsDerivedPermissions;

  /**
   * Constructs an instance of the datasource event parameters that doesn't affect derived permissions.
   *
   * @param datasourceId - The ID of the datasource being changed.
   * @param siteId - The ID of the site of the datasource.
   */
  public DatasourceEventParams(int datasourceId, int siteId) {
    // Passes a null event type, so getEventType() returns null for instances made this way.
    this(datasourceId, siteId, null, false);
  }

  /**
   * Constructs an instance of the datasource event parameters that doesn't affect derived permissions.
   *
   * @param datasourceId - The ID of the datasource being changed.
   * @param siteId - The ID of the site of the datasource.
   * @param datasourceEventType - The type of event being registered.
   */
  public DatasourceEventParams(int datasourceId, int siteId, IDatasourceEvent.EventType datasourceEventType) {
    // Fixes affectsDerivedPermissions to false. Only the builder can set it to true.
    this(datasourceId, siteId, datasourceEventType, false);
  }

  /**
   * Constructs an instance of the datasource event parameters.
   *
   * @param datasourceId - The ID of the datasource being changed.
   * @param siteId - The ID of the site of the datasource.
   * @param datasourceEventType - The type of event being registered.
   * @param affectsDerivedPermissions - True if this event affects permissions that
   *        are derived by workbooks connected to this datasource.
   */
  private DatasourceEventParams(int datasourceId, int siteId, IDatasourceEvent.EventType datasourceEventType, boolean affectsDerivedPermissions) {
    m_datasourceId = datasourceId;
    m_siteId = siteId;
    m_eventType = datasourceEventType;
    m_affectsDerivedPermissions = affectsDerivedPermissions;
  }

  public int getDatasourceId() {
    return m_datasourceId;
  }

  public int getSiteId() {
    return m_siteId;
  }

  public IDatasourceEvent.EventType getEventType() {
    return m_eventType;
  }

  /**
   * Both public constructors fix this to false. Only an instance built with
   * setAffectsDerivedPermissions(true) reports true.
   */
  public boolean affectsDerivedPermissions() {
    return m_affectsDerivedPermissions;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Ids are held as boxed Integer so that an unset id stays null until build().
   */
  public static final class Builder {

    private Integer m_datasourceId;
    private Integer m_siteId;
    private IDatasourceEvent.EventType m_eventType;
    /**
     * Defaults to false to match the public constructors when the setter is never called.
     */
    private boolean m_affectsDerivedPermissions = false;

    private Builder() { }

    public Builder setDatasourceId(int datasourceId) {
      m_datasourceId = datasourceId;
      return this;
    }

    public Builder setSiteId(int siteId) {
      m_siteId = siteId;
      return this;
    }

    /**
     * May be left unset, in which case the built params carry a null event type.
     */
    public Builder setEventType(IDatasourceEvent.EventType eventType) {
      m_eventType = eventType;
      return this;
    }

    public Builder setAffectsDerivedPermissions(boolean affectsDerivedPermissions) {
      m_affectsDerivedPermissions = affectsDerivedPermissions;
      return this;
    }

    public DatasourceEventParams build() {
      // The ids are unboxed into the int parameters of the private constructor. If build() runs
      // before setDatasourceId or setSiteId, it throws NullPointerException. The event type is
      // passed through, null or not.
      return new DatasourceEventParams(m_datasourceId, m_siteId, m_eventType, m_affectsDerivedPermissions);
    }
  }
}
