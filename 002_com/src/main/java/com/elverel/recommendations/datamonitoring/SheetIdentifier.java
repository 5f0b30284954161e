package com.elverel.recommendations.datamonitoring;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifiable for a sheet/workbook in Tableau server.
 * Equality is based on the view and site ids and LUIDs.
 */
public class SheetIdentifier {
  /**
   * All fields are final, so equals and hashCode stay stable while an instance is a set member or
   * map key.
   */
  private final UUID m_viewLuid;
  private final int m_viewId;
  private final UUID m_siteLuid;
  private final int m_siteId;

  /**
   * Constructs an identifier for a server sheet
   * @param viewLuid The LUID of the view as returned by tabadminserver.
   * @param viewId The Id of the view as returned by tabadminserver.
   * @param siteLuid The LUID of the site as returned by tabadminserver.
   * @param siteId The Id of the site as returned by tabadminserver.
   */
  public SheetIdentifier(final UUID viewLuid, final int viewId,
                         final UUID siteLuid, final int siteId) {
    m_viewLuid = viewLuid;
    m_viewId = viewId;
    m_siteLuid = siteLuid;
    m_siteId = siteId;
  }

  /**
   * @return the UUID (LUID) of the view as returned by tabadminserver
   */
  public UUID getServerViewLuid() {
    return m_viewLuid;
  }

  /**
   * @return the Id of the view as returned by tabadminserver
   */
  public int getServerViewId() {
    return m_viewId;
  }

  /**
   * @return the LUID of the site as returned by tabadminserver
   */
  public UUID getSiteLuid() {
    return m_siteLuid;
  }

  /**
   * @return the Id (unsigned) of the site as returned by tabadminserver
   */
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
    if (obj == null) {
      return false;
    }
    // instanceof also accepts subclasses and rejects null, so the null check above is only an
    // early exit.
    if (!(obj instanceof SheetIdentifier)) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    final SheetIdentifier other = (SheetIdentifier) obj;

    // Compare all fields, but first check those ints, then check the UUID's
    // with the assumption that it is a little faster to check an int against
    // another int and in most use cases it will be false, then up in the
    // short circuit rules we will not bother actually checking the UUID's.
    return (getServerViewId() == other.getServerViewId()) &&
        (getSiteId() == other.getSiteId()) &&
        getServerViewLuid().equals(other.getServerViewLuid()) &&
        getSiteLuid().equals(other.getSiteLuid());
  }

  @Override
  public int hashCode() {
    // This hashes the same four fields that equals compares. Change both together.
    return Objects.hash(getServerViewLuid(), getServerViewId(),
        getSiteLuid(), getSiteId());
  }
}
