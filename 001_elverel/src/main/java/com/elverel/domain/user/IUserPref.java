package com.elverel.domain.user;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * This class carries user preferences.
 * User preferences must be persisted across sessions and should reside on the server.
 */
public interface IUserPref {


  /**
   * Possible static values for mode.
   */
  public enum DisplayMode {
    THUMBNAIL  ("thumbnail"),
    LIST       ("list")
    ;

    /**
     * This field must stay above the static block, because the loop reads it and a reference
     * before its declaration will not compile.
     */
    private static final Map<String, DisplayMode> STRING_TO_DISPLAY_MODE =
      Maps.newHashMap();

    static {
        for (DisplayMode displayMode : DisplayMode.values()) {
            // Keys are the toString() identifiers ("thumbnail", "list"), not name(). So
            // fromString("LIST") finds nothing.
            STRING_TO_DISPLAY_MODE.put(displayMode.toString(), displayMode);
        }
    }

    private final String m_strIdentifier;
    private DisplayMode(String strIdentifier) { m_strIdentifier = strIdentifier; }

    /**
     * fromString matches on this value, so changing an identifier also changes which strings parse
     * to which constant.
     */
    @Override
    public String toString() { return m_strIdentifier; }

    public String getStrIdentifier() { return m_strIdentifier; }

    public static DisplayMode fromString(String name) {
      // Returns null for an unknown name or a null name; it does not throw.
      return STRING_TO_DISPLAY_MODE.get(name);
    }
  }

  public Integer getId();

  public ISystemUser getSystemUser();

  /**
   * locale for number formating, currency, data formatting, calendar
   * (for example: "en_US")
   */
  public String getLocaleId();

  /**
   * language of the text resources to display (for example: "en_US")
   */
  public String getLanguageId();

  /** Serialized form of the saved preferences. */
  public byte[] getSerializedPrefs();

  /** Start page of the user. */
  public String getStartPage();

  /** Version of the persisted preferences. */
  public Integer getVersion();

  /**
   * Provides access to the structural version of this object.
   */
  public Object getStructuralObject();

  /**
   * true if the user has dismissed the getting started notifications
   *
   */
  public Boolean getSuppressGettingStartedNotifications();

  public DisplayMode getDisplayMode();

  /**
   * The user's local time zone offset from UTC in minutes, or null when not known.
   */
  public Integer getLocalTimeZoneOffset();

  /**
   * The id of the user's local time zone, or null when not known.
   */
  public String getLocalTimeZoneName();

  /**
   * True when the user chose the time zone rather than it being taken from the browser.
   */
  public Boolean getIsUserSetTimeZone();

  public Boolean getSuspendedDataAlertNotificationEnabled();

  public Boolean getSuspendedSubscriptionNotificationEnabled();
}
