/*
 * Builds the localized text for an item with no recent successful refresh. It uses a "not in the
 * last N days" message when an observation window is configured, and a "never" message otherwise.
 */
package com.elverel.domain.extracts.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;

public class NotificationUtils {
    public static String getMostRecentSuccessNullMessageLocalized(IAppConfig app, ILocalizedStrings strings, LanguageCode localeString) {
        int observedDays = app.getInt("wgserver.alerts.observed_days");
        // Zero or a negative value means no observation window, so the day count is left out.
        if (observedDays > 0) {
            return strings.get("backgrounder.notification.not.in.the.last.days", localeString, observedDays);
        } else {
            return strings.get("backgrounder.notification.never", localeString);
        }
    }
}
