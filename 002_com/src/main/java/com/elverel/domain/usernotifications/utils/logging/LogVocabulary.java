/*
 * Maps each constant to a fixed lowercase key with the "unp-" prefix, and toString returns that
 * key, so a constant can be used wherever a log entry's key string is expected. The constants hold
 * no other state, and their order carries no meaning in the shown code.
 */
package com.elverel.domain.usernotifications.utils.logging;

/**
 * Standard set of vocabularies that is stored and added to log entries for logging
 */
public enum LogVocabulary {
  CallerSiteId("unp-caller-site-id"),
  CallerUserId("unp-caller-user-id"),
  Channel("unp-channel"),
  CreatedAt("unp-created-at"),
  Disabled("unp-disabled"),
  Details("unp-details"),
  Enabled("unp-enabled"),
  EnvelopeId("unp-envelope-id"),
  Exception("unp-exception"),
  ExecutionCount("unp-execution-count"),
  FeatureFlag("unp-feature-flag"),
  GeneratorId("unp-generator-id"),
  GeneratorName("unp-generator-name"),
  LastSeen("unp-last-seen"),
  Layer("unp-layer"),
  LoadMetaData("unp-load-metadata"),
  Message("unp-message"),
  NotificationBucket("unp-notification-bucket"),
  NotificationContent("unp-notification-content"),
  NotificationId("unp-notification-id"),
  NotificationPayload("unp-notification-payload"),
  NotificationType("unp-notification-type"),
  NumberOfItems("unp-number-of-items"),
  PayloadSize("unp-payload-size"),
  ReceiverClassName("unp-receiver-class-name"),
  ReceiverId("unp-receiver-id"),
  ReadState("unp-read-state"),
  ScalingGroup("unp-scaling-group"),
  SettingValue("unp-setting-value"),
  SettingOverridden("unp-setting-overriden"),
  SettingOverridingLayer("unp-setting-overriding-layer"),
  SettingResolvedResult("unp-setting-resolved-result"),
  SiteId("unp-site-id"),
  State("unp-state"),
  SubjectId("unp-subject-id"),
  SubjectType("unp-subject-type"),
  SubscriberId("unp-subscriber-id"),
  Topic("unp-topic"),
  UserId("unp-user-id");

  /**
   * The log key given to the constructor, which can differ from the constant's name.
   */
  private final String m_key;

  private LogVocabulary(String value) {
    m_key = value;
  }

  /**
   * Returns the key, not the constant name, so string concatenation gives "unp-site-id" for
   * SiteId, while name() still gives "SiteId".
   */
  @Override
  public String toString() {
    return m_key;
  }
}
