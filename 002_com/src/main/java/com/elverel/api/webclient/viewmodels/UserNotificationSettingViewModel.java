/*
 * Immutable request body for changing one setting: a bucket id, a channel and the new enabled
 * flag. Jackson builds it from JSON properties of those three names.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.domain.usernotifications.services.settings.Constants;

public class UserNotificationSettingViewModel {

  private String m_notificationBucket;
  private Constants.Channel m_channel;
  private boolean m_enabled;

  @JsonCreator
  public UserNotificationSettingViewModel(
      @JsonProperty("notificationBucket") String notificationBucket,
      @JsonProperty("channel") Constants.Channel channel,
      @JsonProperty("enabled") boolean enabled) {
    m_notificationBucket = notificationBucket;
    m_channel = channel;
    m_enabled = enabled;
  }

  public String getNotificationBucket() {
    return m_notificationBucket;
  }

  public Constants.Channel getChannel() {
    return m_channel;
  }

  public boolean isEnabled() {
    return m_enabled;
  }
}
