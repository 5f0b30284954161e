/*
 * Holds one site's trial flag, UUID, site type name and service stop time, with value equality
 * over exactly those four fields. The Zeus-backed service fills it, and Jackson writes it to and
 * reads it from the cache, so its getters and setters also define its JSON shape. isBeta is
 * derived from the type name rather than stored.
 */
package com.elverel.domain.online.sitemetadata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * POJO model to hold information about a site provisioned in Online
 *
 */
public class OnlineSiteMetadata implements IOnlineSiteMetadata {
  private boolean               m_isTrial;
  private UUID                  m_uuid;

  /**
   * Starts empty rather than null, so isBeta and getSiteTypeName work when no type was ever set.
   */
  private String                m_siteTypeName            = "";

  private String                  m_serviceDatetimeStop;

  // Recognized siteTypes
  private static final String   BETA                      = "Beta";

  /**
   * Package-private, so instances come from this package or from Jackson, which can reach
   * non-public constructors.
   */
  OnlineSiteMetadata() {}

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .append(m_isTrial)
        .append(m_uuid)
        .append(m_siteTypeName)
        .append(m_serviceDatetimeStop)
        .toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // Comparing getClass rather than using instanceof means a subclass instance never equals an
    // OnlineSiteMetadata.
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }

    final OnlineSiteMetadata other = (OnlineSiteMetadata) obj;

    return new EqualsBuilder()
        .append(m_isTrial, other.m_isTrial)
        .append(m_uuid, other.m_uuid)
        .append(m_siteTypeName, other.m_siteTypeName)
        .append(m_serviceDatetimeStop, other.m_serviceDatetimeStop)
        .isEquals();
  }

  @Override
  public boolean isTrial() {
    return m_isTrial;
  }

  @Override
  public void setTrial(boolean isTrial) {
    m_isTrial = isTrial;
  }

  @Override
  @JsonProperty(access = JsonProperty.Access.READ_ONLY)
  public boolean isBeta() {
    // The match is exact and case-sensitive, so "beta" gives false.
    return m_siteTypeName.equals(BETA);
  }

  @Override
  public UUID getUuid() {
    return m_uuid;
  }

  @Override
  public void setUuid(UUID uuid) {
    m_uuid = uuid;
  }

  @Override
  public String getSiteTypeName() {
    return m_siteTypeName.toString();
  }

  @Override
  public void setSiteTypeName(String siteTypeName) {
    m_siteTypeName = siteTypeName;
  }

  // m_serviceDatetimeStop is written to from data pulled from Zeus somehow, this is a trace string rep of that
  @Override
  public String getServiceDatetimeStop() {
    return m_serviceDatetimeStop;
  }

  @Override
  public void setServiceDatetimeStop(String serviceDatetimeStop) {
    m_serviceDatetimeStop = serviceDatetimeStop;
  }
}
