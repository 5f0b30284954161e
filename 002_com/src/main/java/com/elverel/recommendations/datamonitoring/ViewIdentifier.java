package com.elverel.recommendations.datamonitoring;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifiable for a view in Tableau server.
 * Equality is based on the sheet identifier and the worksheet id.
 */
public class ViewIdentifier {
  /**
   * Identifies a view as a sheet plus a worksheet id. The server view and site ids are read
   * through the sheet identifier.
   */
  private final SheetIdentifier m_sheetIdentifier;
  private final UUID m_worksheetId;

  /**
   * Constructs an identifier for a server view
   * @param serverViewLuid The LUID of the view as returned by tabadminserver.
   * @param serverViewId The Id of the view as returned by tabadminserver.
   * @param siteLuid The LUID of the site as returned by tabadminserver.
   * @param siteId The Id of the site as returned by tabadminserver.
   * @param worksheetId The Id of the worksheet as returned by zion.
   */
  public ViewIdentifier(final UUID serverViewLuid, final int serverViewId,
      final UUID siteLuid, final int siteId,
      final UUID worksheetId) {
    // The sheet identifier is built from the four server ids. A view built with either constructor
    // from equal values is equal, because SheetIdentifier compares by value.
    m_sheetIdentifier =
        new SheetIdentifier(serverViewLuid, serverViewId, siteLuid, siteId);
    m_worksheetId = worksheetId;
  }

  /**
   * Constructs an identifier for a server view
   * @param sheetIdentifier The identifier of the sheet the view belongs to.
   * @param worksheetId The Id of the worksheet as returned by zion.
   */
  public ViewIdentifier(final SheetIdentifier sheetIdentifier,
                        final UUID worksheetId) {
    // The given sheet identifier is stored as is, so views made from one sheet share that
    // instance.
    m_sheetIdentifier = sheetIdentifier;
    m_worksheetId = worksheetId;
  }

  /**
   * @return the server sheetIdentifier to which the view belongs.
   */
  public SheetIdentifier getSheetIdentifier() {
    return m_sheetIdentifier;
  }

  /**
   * @return the worksheet ID as returned by zion.
   */
  public UUID getWorksheetId() {
    return m_worksheetId;
  }

  /**
   * @return the UUID (LUID) of the view as returned by tabadminserver
   */
  public UUID getServerViewLuid() {
    return m_sheetIdentifier.getServerViewLuid();
  }

  /**
   * @return the LUID of the site as returned by tabadminserver
   */
  public UUID getSiteLuid() {
    return m_sheetIdentifier.getSiteLuid();
  }

  /**
   * @return the Id of the view as returned by tabadminserver
   */
  public int getServerViewId() {
    return m_sheetIdentifier.getServerViewId();
  }

  /**
   * @return the Id (unsigned) of the site as returned by tabadminserver
   */
  public int getSiteId() {
    return m_sheetIdentifier.getSiteId();
  }

  @Override
  public String toString() {
    return String.format("worksheet %s on server view %s (viewId=%d) on site %s (siteId=%d)",
        m_worksheetId, m_sheetIdentifier.getServerViewLuid(),
        m_sheetIdentifier.getServerViewId(), m_sheetIdentifier.getSiteLuid(),
        m_sheetIdentifier.getSiteId());
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ViewIdentifier)) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    final ViewIdentifier other = (ViewIdentifier) obj;

    // Views are equal only if the sheet's four ids and the worksheet id all match. The worksheet
    // id must be non-null.
    return getSheetIdentifier().equals(other.getSheetIdentifier()) &&
        getWorksheetId().equals(other.getWorksheetId());
  }

  @Override
  public int hashCode() {
    // This hashes the same two fields that equals compares. It relies on SheetIdentifier.hashCode
    // matching its equals.
    return Objects.hash(getSheetIdentifier(), getWorksheetId());
  }
}
