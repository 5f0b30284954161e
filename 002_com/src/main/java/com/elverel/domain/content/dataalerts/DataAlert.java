/*
 * Holds one data alert as an immutable value: every field is final and set once by the
 * constructor, and the getters only read them back. The constructor's parameter order differs from
 * the field order, so callers must follow the parameter list. Date fields keep the references
 * passed in, and the getters return those same objects.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Date;

public class DataAlert implements IDataAlert {

  private final int m_id;
  private final String m_title;
  private final int m_siteId;
  private final int m_creatorId;
  private final int m_targetId;
  private final String m_targetName;
  private final String m_targetPath;
  /**
   * Nullable Integer, unlike the int ids above, so it can be absent.
   */
  private final Integer m_customizedViewOwnerId;
  private final String m_customizedViewLuid;
  private final String m_targetUrlId;
  private final String m_luid;
  private final String m_dataSpecification;
  /**
   * The interval is in minutes; nothing here converts or bounds it.
   */
  private final int m_notificationIntervalInMinutes;
  private final Date m_lastChecked;
  private final Date m_createdAt;
  private final Date m_updatedAt;
  private final Date m_lastEdited;
  /**
   * Suspension status and failure count are stored exactly as given, and nothing here derives one
   * from the other.
   */
  private final SuspendState m_suspendState;
  private final int m_failureCount;
  private final DeviceType m_deviceType;
  private final boolean m_modifiedView;
  private final boolean m_public;

  /**
   * The order is targetName, title, siteId, luid, then targetId, which differs from the field
   * order. urlId fills m_targetUrlId, and isPublic fills m_public. Two adjacent String or int
   * arguments in the wrong order still compile but land in the wrong fields.
   */
  public DataAlert(int id, String targetName, String title, int siteId, String luid, int targetId,
      String targetPath, String urlId, Integer customizedViewOwnerId, String dataSpecification,
      int creatorId, int notificationIntervalInMinutes, Date lastChecked, Date createdAt,
      Date updatedAt, Date lastEdited, SuspendState suspendState, int failureCount,
      DeviceType deviceType, boolean modifiedView, boolean isPublic, String customizedViewLuid) {
    m_id = id;
    m_targetName = targetName;
    m_title = title;
    m_siteId = siteId;
    m_luid = luid;
    m_targetId = targetId;
    m_targetPath = targetPath;
    m_targetUrlId = urlId;
    m_customizedViewOwnerId = customizedViewOwnerId;
    m_dataSpecification = dataSpecification;
    m_creatorId = creatorId;
    m_notificationIntervalInMinutes = notificationIntervalInMinutes;
    m_lastChecked = lastChecked;
    m_createdAt = createdAt;
    m_updatedAt = updatedAt;
    m_lastEdited = lastEdited;
    m_suspendState = suspendState;
    m_failureCount = failureCount;
    m_deviceType = deviceType;
    m_modifiedView = modifiedView;
    m_public = isPublic;
    m_customizedViewLuid = customizedViewLuid;
  }

  @Override
  public int getId() {
    return m_id;
  }

  public int getSiteId() {
    return m_siteId;
  }

  public String getTitle() {
    return m_title;
  }

  @Override
  public int getTargetId() {
    return m_targetId;
  }

  @Override
  public String getTargetName() {
    return m_targetName;
  }

  public String getTargetPath() {
    return m_targetPath;
  }

  @Override
  public Integer getCustomizedViewOwnerId() {
    return m_customizedViewOwnerId;
  }

  public String getCustomizedViewLuid() {
    return m_customizedViewLuid;
  }

  public String getTargetUrlId() {
    return m_targetUrlId;
  }

  public String getLuid() {
    return m_luid;
  }

  public String getDataSpecification() {
    return m_dataSpecification;
  }

  @Override
  public int getCreatorId() {
    return m_creatorId;
  }

  public int getNotificationIntervalInMinutes() {
    return m_notificationIntervalInMinutes;
  }

  /**
   * The returned Date is the stored instance, so mutating it alters this alert.
   */
  public Date getLastChecked() {
    return m_lastChecked;
  }

  public Date getCreatedAt() {
    return m_createdAt;
  }

  public Date getUpdatedAt() {
    return m_updatedAt;
  }

  public Date getLastEdited() {
    return m_lastEdited;
  }

  public SuspendState getSuspendState() {
    return m_suspendState;
  }

  public int getFailureCount() {
    return m_failureCount;
  }

  @Override
  public DeviceType getDeviceType() {
    return m_deviceType;
  }

  /**
   * The getIs prefix means bean-style tools see a property named isModifiedView, not modifiedView.
   */
  public boolean getIsModifiedView() {
    return m_modifiedView;
  }

  @Override
  public boolean isPublic() {
    return m_public;
  }
}
