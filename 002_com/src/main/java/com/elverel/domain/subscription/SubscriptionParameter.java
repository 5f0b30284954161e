/*
 * Bundles everything needed to create subscriptions for several recipients: schedule, subject,
 * target, optional customized view, user and group ids, data condition, message, attachment flags,
 * page format and flow details. All fields are final and set only in the long constructor. The
 * short constructor forwards nulls for the optional part. Null attachment flags are replaced with
 * defaults at construction, so the Boolean getters never return null.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowDetailsParams;

import java.util.List;

public class SubscriptionParameter {
  private final int m_scheduleId;
  private final String m_subject;
  private final ContentType m_targetType;
  private final int m_targetId;
  /**
   * Boxed, so a null value is representable.
   */
  private final Integer m_customViewId;
  /**
   * Together with m_groupIds, the recipients. Both lists are stored as passed, so later changes by
   * the caller show through the getters.
   */
  private final List<Integer> m_userIds;
  private final List<Integer> m_groupIds;
  private final ISubscription.DataConditionType m_dataConditionType;
  private final SubscriptionMessage m_subscriptionMessage;
  /**
   * Always holds a concrete value here, because the constructor resolves null to a default.
   */
  private final boolean m_attachImage;
  private final boolean m_attachPdf;
  private final boolean m_refreshExtractTriggered;
  /**
   * Unlike the flags, these keep null when not supplied; no default is applied here.
   */
  private final PageOrientation m_pageOrientation;
  private final PageSizeOption m_pageSizeOption;
  /**
   * Set only through the long constructor. The short one leaves it null.
   */
  private final SubscriptionFlowDetailsParams m_subscriptionFlowDetailsParams;

  public SubscriptionParameter(final int scheduleId,
      final String subject,
      final ContentType targetType,
      final int targetId,
      final Integer customViewId,
      final List<Integer> userIds,
      final List<Integer> groupIds,
      final ISubscription.DataConditionType dataConditionType,
      final SubscriptionMessage subscriptionMessage) {
    // Passes null for all six optional arguments. The result attaches an image, no PDF and no
    // extract-refresh trigger, with null orientation, page size and flow details.
    this(scheduleId, subject, targetType, targetId, customViewId, userIds, groupIds, dataConditionType, subscriptionMessage, null, null, null, null, null, null);
  }

  public SubscriptionParameter(final int scheduleId,
      final String subject,
      final ContentType targetType,
      final int targetId,
      final Integer customViewId,
      final List<Integer> userIds,
      final List<Integer> groupIds,
      final ISubscription.DataConditionType dataConditionType,
      final SubscriptionMessage subscriptionMessage,
      final Boolean attachImage,
      final Boolean attachPdf,
      final Boolean refreshExtractTriggered,
      final PageOrientation pageOrientation,
      final PageSizeOption pageSizeOption,
      final SubscriptionFlowDetailsParams subscriptionFlowDetailsParams) {
    m_scheduleId = scheduleId;
    m_subject = subject;
    m_targetType = targetType;
    m_targetId = targetId;
    m_customViewId = customViewId;
    m_userIds = userIds;
    m_groupIds = groupIds;
    m_dataConditionType = dataConditionType;
    m_subscriptionMessage = subscriptionMessage;
    // Null flags fall back to defaults: image attached, no pdf, no extract-refresh trigger
    m_attachImage = attachImage != null ? attachImage : true;
    m_attachPdf = attachPdf != null ? attachPdf : false;
    m_refreshExtractTriggered = refreshExtractTriggered != null ? refreshExtractTriggered : false;
    m_pageOrientation = pageOrientation;
    m_pageSizeOption = pageSizeOption;
    m_subscriptionFlowDetailsParams = subscriptionFlowDetailsParams;
  }


  public int getScheduleId() {
    return m_scheduleId;
  }

  public String getSubject() {
    return m_subject;
  }

  public ContentType getTargetType() {
    return m_targetType;
  }

  public int getTargetId() {
    return m_targetId;
  }

  public Integer getCustomViewId() {
    return m_customViewId;
  }

  public List<Integer> getUserIds() {
    return m_userIds;
  }

  public List<Integer> getGroupIds() {
    return m_groupIds;
  }

  public ISubscription.DataConditionType getDataConditionType() {
    return m_dataConditionType;
  }

  public SubscriptionMessage getSubscriptionMessage() {
    return m_subscriptionMessage;
  }

  /**
   * Boxes the primitive field, so it is never null despite the Boolean return type; the same holds
   * for the next two getters.
   */
  public Boolean getAttachImage() {
    return m_attachImage;
  }

  public Boolean getAttachPdf() {
    return m_attachPdf;
  }

  public Boolean getRefreshExtractTriggered() {
    return m_refreshExtractTriggered;
  }

  public PageOrientation getPageOrientation() {
    return m_pageOrientation;
  }

  public PageSizeOption getPageSizeOption() {
    return m_pageSizeOption;
  }

  public SubscriptionFlowDetailsParams getSubscriptionFlowDetailsParams() {
    return m_subscriptionFlowDetailsParams;
  }
}
