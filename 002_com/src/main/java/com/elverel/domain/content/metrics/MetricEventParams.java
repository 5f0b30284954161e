/*
 * Carries the metric id, site id, event type and a derived-permissions flag for a metric
 * notification event. Instances come from the public constructor, which sets the flag to false, or
 * from the Builder, which can set it. Every field except the event type is fixed after
 * construction.
 */
package com.elverel.domain.content.metrics;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

public class MetricEventParams implements IVizportalNotificationEventParams {
  private final int m_metricId;
  private final int m_siteId;
  private final boolean m_affectsDerivedPermissions;

  /**
   * Not final, unlike the other fields, because setEventType can replace it after construction.
   */
  private IMetricEvent.EventType m_eventType;

  public MetricEventParams(int metricId, int siteId, IMetricEvent.EventType eventType) {
    this(metricId, siteId, eventType, false);
  }

  private MetricEventParams(int metricId, int siteId, IMetricEvent.EventType eventType,
      boolean affectsDerivedPermissions) {
    m_metricId = metricId;
    m_siteId = siteId;
    m_eventType = eventType;
    m_affectsDerivedPermissions = affectsDerivedPermissions;
  }

  public int getMetricId() { return m_metricId; }

  public int getSiteId(){ return m_siteId; }

  public IMetricEvent.EventType getEventType() {
    return m_eventType;
  }
  public void setEventType(IMetricEvent.EventType type) {
    m_eventType = type;
  }

  public boolean affectsDerivedPermissions() {
    return m_affectsDerivedPermissions;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Boxed so an unset id stays null; build unboxes both ids, so setMetricId and setSiteId must
     * be called first or build throws NullPointerException.
     */
    private Integer m_metricId;
    private Integer m_siteId;
    private IMetricEvent.EventType m_eventType;
    /**
     * Defaults to false, matching what the public constructor passes.
     */
    private boolean m_affectsDerivedPermissions = false;

    private Builder() {
    }

    public Builder setMetricId(int metricId) {
      this.m_metricId = metricId;
      return this;
    }

    public Builder setSiteId(int siteId) {
      this.m_siteId = siteId;
      return this;
    }

    public Builder setEventType(IMetricEvent.EventType eventType) {
      this.m_eventType = eventType;
      return this;
    }

    public Builder setAffectsDerivedPermissions(boolean affectsDerivedPermissions) {
      this.m_affectsDerivedPermissions = affectsDerivedPermissions;
      return this;
    }

    public MetricEventParams build() {
      return new MetricEventParams(m_metricId, m_siteId, m_eventType, m_affectsDerivedPermissions);
    }
  }
}
