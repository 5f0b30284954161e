/*
 * Groups the enums used by notification settings: delivery channels that convert to and from
 * lowercase strings in JSON, the settings layers, and the context keys.
 */
package com.elverel.domain.usernotifications.services.settings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;

import java.util.HashMap;
import java.util.Map;

public class Constants
{

  public enum Channel
  {
    EMAIL("email"),
    IN_APP("in_app"),
    SLACK("slack"),
    UNSUPPORTED("unsupported");

    private String m_fixedName;

    Channel(String value)
    {
      m_fixedName = value;
    }

    @JsonValue
    public String getFixedName()
    {
      // Lowercasing keeps serialized names and map keys in one case, even if a constructor value
      // had capitals.
      return m_fixedName.toLowerCase();
    }

    /**
     * Filled by the static block below once all constants exist, and keyed by lowercase name, so
     * "in_app" maps to IN_APP.
     */
    private static Map<String, Channel> s_fixedNameToEnumMap = new HashMap<>(values().length);

    static {
      for (Channel ch : Channel.values()) {
        s_fixedNameToEnumMap.put(ch.getFixedName().toLowerCase(), ch);
      }
    }

    @JsonCreator
    public static Channel fromFixedName(String value)
    {
      // The input is lowercased first, so "SLACK" and "Slack" both give SLACK. A null value throws
      // NullPointerException here, and an unknown name throws UserNotificationException listing
      // the accepted keys.
      Channel ch = s_fixedNameToEnumMap.get(value.toLowerCase());
      if (ch == null) {
        throw new UserNotificationException(String
                .format("Could not find channel '%s'. Accepted values: (%s)", value, s_fixedNameToEnumMap.keySet()));
      }
      return ch;
    }

  }

  public enum Layer
  {
    SERVER,
    SITE,
    USER
  }

  public enum Context
  {
    CHANNEL,
    NOTIFICATION_TYPE,
    NOTIFICATION_BUCKET,
    SITE_ID,
    USER_ID
  }

}
