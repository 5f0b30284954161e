/*
 * Builds a localized privacy policy URL by putting a locale path fragment into a fixed base URL.
 */
package com.elverel.domain.siteinvitenotifications.emailAttributes;

import com.elverel.core.localization.LanguageCode;

public class PrivacyPolicyUrl {

  /**
   * The %s slot takes the fragment with its trailing slash, so an empty fragment gives the base
   * path with no locale segment.
   */
  private static final String BASE_URL = "https://www.vallalor.com/%sprivacy";

  public static String getUrlByLanguage(LanguageCode languageCode) {
    String localeUrlFragment = getLocaleUrlFragment(languageCode);
    return String.format(BASE_URL, localeUrlFragment);
  }

  /**
   * Distinguishes the country code variants first, then falls back to the language alone.
   */
  private static String getLocaleUrlFragment(LanguageCode languageCode) {
    switch (languageCode.getCode()) {
      case "en_GB":
        return "en-gb/";
      case "zh_TW":
        return "zh-tw/";
    }

    // Reached only when the full code is neither en_GB nor zh_TW, so pt maps to pt-br/ whatever
    // its country; an unknown language gets an empty fragment.
    switch (languageCode.getLanguage()) {
      case "it":
        return "it-it/";
      case "fr":
        return "fr-fr/";
      case "de":
        return "de-de/";
      case "pt":
        return "pt-br/";
      case "es":
        return "es-es/";
      case "ja":
        return "ja-jp/";
      case "ko":
        return "ko-kr/";
      case "zh":
        return "zh-cn/";
    }
    return "";
  }
}
