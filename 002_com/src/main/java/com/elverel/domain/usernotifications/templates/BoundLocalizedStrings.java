/*
 * Wraps a localized-string source with one fixed language, so templates can look strings up by key
 * alone. Each method forwards the key, the format parameters and, for plurals, the quantity
 * together with the stored language.
 */
package com.elverel.domain.usernotifications.templates;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;

/**
 * Responsible for "binding" a {@link ILocalizedStrings} implementor to a specific locale.
 *
 * <p><b>Thread safety</b>: This class is thread-safe!
 */
public class BoundLocalizedStrings {
  private final ILocalizedStrings m_localizedStrings;
  private final LanguageCode m_language;

  BoundLocalizedStrings(ILocalizedStrings localizedStrings, LanguageCode language) {
    m_localizedStrings = localizedStrings;
    m_language = language;
  }

  /**
   * Forwards exactly as get does.
   */
  public String getSingular(String stringKey, Object... params) {
    return m_localizedStrings.get(stringKey, m_language, params);
  }

  public String get(String stringKey, Object... params) {
    return m_localizedStrings.get(stringKey, m_language, params);
  }

  public String getPluralized(String stringKey, int quantity, Object... params) {
    return m_localizedStrings.getPluralized(stringKey, m_language, quantity, params);
  }
}
