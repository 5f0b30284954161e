package com.elverel.domain.broadcast.entity;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/**
 * Hibernate specific implementation that uniquely identifies a row in the broadcast_views table.
 */
public class BroadcastEntityKey implements Serializable {
  private UUID m_siteLuid;
  private UUID m_viewLuid;

  /**
   * @param siteLuid the site luid
   * @param viewLuid the view luid
   */
  public BroadcastEntityKey(UUID siteLuid, UUID viewLuid) {
    m_siteLuid = siteLuid;
    m_viewLuid = viewLuid;
  }

  /**
   * Needed by Hibernate reflection API
   */
  private BroadcastEntityKey() {
    // this bean has to have a default constructor to be used by Hibernate reflection API
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass means a subclass instance is never equal to this one. Objects.equals
    // handles the null fields left by the no-arg constructor.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BroadcastEntityKey that = (BroadcastEntityKey) o;
    return Objects.equals(m_siteLuid, that.m_siteLuid) &&
        Objects.equals(m_viewLuid, that.m_viewLuid);
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal keys always hash alike.
    return Objects.hash(m_siteLuid, m_viewLuid);
  }
}
