/*
 * Holds one recipient entry of a data alert: the constructor sets all seven final fields, and the
 * getters return them as stored, without copying the Date objects.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Date;

public class DataAlertsRecipient implements
  IDataAlertsRecipient {

  /**
   * m_id identifies this entry itself, separate from the alert id and recipient id held in the
   * next two fields.
   */
  private final int m_id;
  private final int m_dataAlertId;
  private final int m_recipientId;
  private final RecipientType m_recipientType;
  private final Date m_lastSent;
  private final Date m_createdAt;
  private final Date m_updatedAt;

  public DataAlertsRecipient(int id, int dataAlertId, int recipientId,
      RecipientType recipientType, Date lastSent, Date createdAt,
      Date updatedAt) {
    m_id = id;
    m_dataAlertId = dataAlertId;
    m_recipientId = recipientId;
    m_recipientType = recipientType;
    m_lastSent = lastSent;
    m_createdAt = createdAt;
    m_updatedAt = updatedAt;
  }

  public int getId() {
    return m_id;
  }

  public int getDataAlertId() {
    return m_dataAlertId;
  }

  public int getRecipientId() {
    return m_recipientId;
  }

  public RecipientType getRecipientType() {
    return m_recipientType;
  }

  /**
   * Returns the stored Date itself, so a caller that mutates it changes the value this object
   * reports.
   */
  public Date getLastSent() {
    return m_lastSent;
  }

  public Date getCreatedAt() {
    return m_createdAt;
  }

  public Date getUpdatedAt() {
    return m_updatedAt;
  }
}
