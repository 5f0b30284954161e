/*
 * Looks up localized strings in the locale of the LocalizationInfo given at construction. It holds
 * both the string source and the locale info.
 */
package com.elverel.api.webclient.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.LocalizationInfo;

public class LocalizationHelper {
    private final ILocalizedStrings m_localizedStrings;
    private final LocalizationInfo m_localizationInfo;

    public LocalizationHelper(ILocalizedStrings localizedStrings, LocalizationInfo localizationInfo) {
        m_localizedStrings = localizedStrings;
        m_localizationInfo = localizationInfo;
    }

    public String getLocalizedString(String stringId) {
        // The locale code is read again on each call. An empty argument array is passed, so the
        // string gets no placeholder values.
        return m_localizedStrings.get(stringId, new LanguageCode(m_localizationInfo.getLocaleCode()), new Object[0]);
    }
}
