// Replacement for com.vallalor.datamonitoring.SheetIdentifier of the data monitoring library, which no
// served package provides: the library's own sheet identifier, written from its callers.
package com.vallalor.datamonitoring;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifies a monitored sheet (a view) by the view and site ids and LUIDs of the server.
 * Equality is based on all four values.
 */
public class SheetIdentifier {
  private final UUID m_viewLuid;
  private final int m_viewId;
  private final UUID m_siteLuid;
  private final int m_siteId;

  /**
   * @param viewLuid The LUID of the view on the server.
   * @param viewId The id of the view on the server.
   * @param siteLuid The LUID of the site on the server.
   * @param siteId The id of the site on the server.
   */
  public SheetIdentifier(final UUID viewLuid, final int viewId,
                         final UUID siteLuid, final int siteId) {
    m_viewLuid = viewLuid;
    m_viewId = viewId;
    m_siteLuid = siteLuid;
    m_siteId = siteId;
  }

  public UUID getServerViewLuid() {
    return m_viewLuid;
  }

  public int getServerViewId() {
    return m_viewId;
  }

  public UUID getSiteLuid() {
    return m_siteLuid;
  }

  public int getSiteId() {
    return m_siteId;
  }

  @Override
  public String toString() {
    return String.format("server view %s (viewId=%d) on site %s (siteId=%d)",
        m_viewLuid, m_viewId, m_siteLuid, m_siteId);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof SheetIdentifier)) {
      return false;
    }
    final SheetIdentifier other = (SheetIdentifier) obj;
    return m_viewId == other.m_viewId
        && m_siteId == other.m_siteId
        && Objects.equals(m_viewLuid, other.m_viewLuid)
        && Objects.equals(m_siteLuid, other.m_siteLuid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_viewLuid, m_viewId, m_siteLuid, m_siteId);
  }
}
