/*
 * Maps between domain AskDataMode values and their REST API names in both directions, using two
 * lookup maps filled once when the enum class loads.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.site.AskDataMode;

import java.util.Map;

/**
 * REST API names for the site ask data modes
 */
public enum RestApiAskDataMode {
  DisabledByDefault(AskDataMode.disabled_by_default, "DisabledByDefault"),
  DisabledAlways(AskDataMode.disabled_always, "DisabledAlways");

  private final AskDataMode m_askDataMode;
  private final String m_name;

  private static final Map<AskDataMode, RestApiAskDataMode> ASKDATAMODE_TO_REST_API_ASKDATAMODE =
      Maps.newHashMap();
  private static final Map<String, RestApiAskDataMode> STRING_TO_REST_API_ASKDATAMODE =
      Maps.newHashMap();

  static {
    // The maps are filled in a static block because enum constants are constructed before other
    // static fields are initialised, so the constructor could not add to them.
    for (RestApiAskDataMode restApiAskDataModeTargetType : values()) {
      ASKDATAMODE_TO_REST_API_ASKDATAMODE.put(restApiAskDataModeTargetType.getAskDataMode(),
          restApiAskDataModeTargetType);
      // Names are stored lowercased and fromString lowercases its input, so DisabledAlways,
      // disabledalways and DISABLEDALWAYS all resolve to the same constant.
      STRING_TO_REST_API_ASKDATAMODE.put(restApiAskDataModeTargetType.getName().toLowerCase(),
          restApiAskDataModeTargetType);
    }
  }

  RestApiAskDataMode(AskDataMode mode, String name) {
    m_askDataMode = mode;
    m_name = name;
  }

  /**
   * Returns null for an AskDataMode that no constant maps.
   */
  public static RestApiAskDataMode fromAskDataMode(AskDataMode mode) {
    return ASKDATAMODE_TO_REST_API_ASKDATAMODE.get(mode);
  }

  public AskDataMode getAskDataMode() {
    return m_askDataMode;
  }

  public String getName() {
    return m_name;
  }

  public static RestApiAskDataMode fromString(String restApiAskDataModeTargetTypeStr) {
    return STRING_TO_REST_API_ASKDATAMODE.get(restApiAskDataModeTargetTypeStr.toLowerCase());
  }
}
