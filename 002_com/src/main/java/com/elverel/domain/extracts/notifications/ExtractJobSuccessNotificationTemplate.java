/*
 * Binds the extract job success email to its HTML resource and builds its plain-text body from the
 * content keys set by the success helper. The text version includes only the title, site, success
 * time and content name; the requester, URLs and footer that the helper also sets are left out of
 * it.
 */
package com.elverel.domain.extracts.notifications;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;

public class ExtractJobSuccessNotificationTemplate extends NotificationTemplate {

    private static final String EXTRACT_CREATION_SUCCESS_EMAIL_TEMPLATE_NAME =
            "emailTemplates/extractJobSuccessNotificationTemplate.html";

    /**
     * Package-private, so only code in this package can create it.
     */
    ExtractJobSuccessNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    @Override
    public String getTemplateResourceFile() {
        return EXTRACT_CREATION_SUCCESS_EMAIL_TEMPLATE_NAME;
    }

    @Override
    public String getText() {
        String ls = System.getProperty("line.separator");
        // Lines are joined with the platform's line separator, and the body ends with a trailing
        // separator.
        return getContent(ContentKey.EXTRACT_CREATION_TITLE) + ls +
                getContent(ContentKey.SITE_NAME) + ls +
                getContent(ContentKey.SUCCESS_TIME_PROMPT) + ": " + getContent(ContentKey.SUCCESS_TIME) + ls +
                getContent(ContentKey.CONTENT_NAME_PROMPT) + ": " + getContent(ContentKey.CONTENT_NAME) + ls;
    }
}
