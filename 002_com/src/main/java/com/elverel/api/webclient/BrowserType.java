package com.elverel.api.webclient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Useful for detecting the type of web browser making a request.
 */
public enum BrowserType {
  IE7(Pattern.compile("MSIE 7.0")),                   // Must be before IE because it contains "MSIE [number]"
  IE8(Pattern.compile("MSIE 8.0")),                   // Must be before IE because it contains "MSIE [number]"
  IE(Pattern.compile("(MSIE [^7|8]\\d*.\\d*|Trident)")), // Must be before Chrome and Safari because it contains both of those tags as well
  EDGE(Pattern.compile("Edge")),                      // Must be before Chrome and Safari because it contains both of those tags as well
  CHROME(Pattern.compile("Chrome")),                  // Must be before Safari because it contains "Safari" tag as well
  SAFARI(Pattern.compile("Safari")),
  FIREFOX(Pattern.compile("Firefox")),
  TABCMD(Pattern.compile("Tabcmd")),
  UNKNOWN(null);

  private final Pattern m_pattern;

  BrowserType(Pattern p) {
    m_pattern = p;
  }

  public Pattern getPattern() {
    return m_pattern;
  }

  /**
   * Patterns are tried in declaration order and the first match wins, so a type whose tag appears
   * inside another's user agent must come after it. UNKNOWN has no pattern and is only the
   * fallback.
   */
  public static BrowserType getBrowserTypeFromUserAgent(String userAgent) {
    for (BrowserType bType : BrowserType.values()) {
      if (bType.getPattern() != null) {
        Matcher matcher = bType.getPattern().matcher(userAgent);

        if (matcher.find())
          return bType;
      }
    }
    
    return UNKNOWN;
  }
}
