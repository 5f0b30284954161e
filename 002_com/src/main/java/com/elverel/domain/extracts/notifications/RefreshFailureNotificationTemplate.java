/*
 * Supplies the HTML resource and the plain-text body for an extract refresh failure email. The
 * text lists the title, site, workbook name and then prompt-and-value pairs for the datasource,
 * status, failure time, last refresh, resolution and detail link, all read from content keys that
 * the caller sets.
 */
package com.elverel.domain.extracts.notifications;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;

public class RefreshFailureNotificationTemplate extends NotificationTemplate {

    private static final String REFRESH_FAILURE_EMAIL_TEMPLATE_NAME =
            "emailTemplates/refreshFailureNotificationTemplate.html";

    public RefreshFailureNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    @Override
    public String getTemplateResourceFile() {
        return REFRESH_FAILURE_EMAIL_TEMPLATE_NAME;
    }

    /**
     * Each prompt is joined to its value with a colon and a space, so each key pair must be set
     * together for a line to read correctly.
     */
    @Override
    public String getText() {
        // Uses the platform's line separator, so the line endings differ between operating
        // systems.
        String ls = System.getProperty("line.separator");
        // The last line is the object URL, with no trailing separator.
        return
            getContent(ContentKey.TITLE) + ls +
            getContent(ContentKey.SITE_NAME) + ls +
            getContent(ContentKey.WORKBOOK_NAME) + ls +
            getContent(ContentKey.DATASOURCE_NAME_PROMPT) + ": " + getContent(ContentKey.DATASOURCE_NAME) + ls +
            getContent(ContentKey.FAILURE_STATUS_PROMPT) + ": " + getContent(ContentKey.FAILURE_STATUS) + ls +
            getContent(ContentKey.FAILED_AT_PROMPT) + ": " + getContent(ContentKey.FAILED_AT_TIME) + ls +
            getContent(ContentKey.LAST_REFRESH_PROMPT) + ": " + getContent(ContentKey.LAST_REFRESH_TIME) + ls +
            getContent(ContentKey.RESOLUTION_DETAIL_PROMPT) + ": " + getContent(ContentKey.RESOLUTION_DETAIL) + ls +
            getContent(ContentKey.VIEW_DETAIL_PROMPT) + ": " + getContent(ContentKey.OBJECT_URL);
    }
}
