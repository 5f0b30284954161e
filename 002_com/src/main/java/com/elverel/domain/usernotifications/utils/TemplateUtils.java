package com.elverel.domain.usernotifications.utils;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

public final class TemplateUtils {

  /**
   * Characters that need to be escaped for Slack, mapped to their escaped form
   */
  public static final Map<String, String> SLACK_ESCAPE_MAPPING = new HashMap<String, String>() {{
    put("<", "&lt;");
    put(">", "&gt;");
    put("&", "&amp;");
  }};

  /**
   * Returns a template for a bold, clickable url in slack
   *
   * @param hyperlink     The hyperlink that this should go to
   * @param hyperText       The text that is shown
   * @return  A string representation of the template
   */
  public static String getBoldEscapedSlackTemplateUrl(String hyperlink, String hyperText) {
    return String.format("<%s|*%s*>", hyperlink, getSlackEscapedString(hyperText));
  }

  /**
   * Returns a template for a clickable url in slack
   *
   * @param hyperlink     The hyperlink that this should go to
   * @param hyperText       The text that is shown
   * @return  A slack template string representation of the template
   */
  public static String getEscapedSlackTemplateUrl(String hyperlink, String hyperText) {
    return String.format("<%s|%s>", hyperlink, getSlackEscapedString(hyperText));
  }

  /**
   * Escapes the input string for slack
   *
   * @param input     User content to escape
   * @return  The escaped string
   */
  public static String getSlackEscapedString(String input) {
    // Null and empty input both yield an empty string, so callers never get null back.
    if (Strings.isNullOrEmpty(input)) {
      return "";
    }

    String escapedString = input;
    for (Map.Entry<String, String> mapping : SLACK_ESCAPE_MAPPING.entrySet()) {
      escapedString = escapedString.replace(mapping.getKey(), mapping.getValue());
    }

    return escapedString;
  }

}
