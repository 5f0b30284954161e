package com.elverel.domain.content.usage;

import com.elverel.domain.content.ContentType;

//* Content Usage Service
public interface IContentUsageService {

  // The warning period before the auto-suspension of the refresh task.
  public static final String AUTO_SUSPEND_REFRESH_WARNING_PERIOD =
      "backgrounder.refresh_extracts.auto_suspend_warning_email_days";

  /**
   * Key of the flag for refresh auto-suspension; like the key above, it is a lookup name, not a
   * value.
   */
  public static final String LD_FEATURE_FLAG_NAME = "hyper.refresh_auto_suspend.enabled";

  /**
   * Per site; callers pass the same siteId that the record and check methods take.
   */
  boolean isUsageTrackingEnabled(int siteId);

  int getAutoSuspendRefreshInactivityWindow(int siteId);

  boolean checkInactiveForRefreshAndUpdateEntry(int siteId, ContentType contentType, int contentId);

  boolean isCloseToInactivityThresholdForRefresh(
          int siteId, ContentType contentType, int contentId);

  /**
   * Updates or inserts a usage entry at the current time if no entry within the past day.
   */
  void recordActivity(
      int siteId,
      ContentType contentType,
      int contentId,
      ContentUsageEventType eventType);

  /**
   * Cleanup call to remove entries of a particular type (tableau site or server wide).
   */
  void removeEntries(int siteId, ContentType contentType);

  /**
   * Cleanup call to update inactive entries if needed when a site is deleted/removed.
   */
  void addInactivityFlagForRecordedContent(int siteId);

  /**
   * Reap invalid (usage entries of content that doesn't actually exist - non FK entries).
   */
  void reapOrphanedEntries();
}
