/*
 * Supplies the HTML resource and plain-text body for the email sent when a datasource's refresh is
 * paused. The text holds the title, site and datasource name, then paused-at, last-refreshed and
 * detail-link pairs, all read from content keys that the caller sets.
 */
package com.elverel.domain.extracts.notifications;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;

public class RefreshPauseNotificationTemplateDatasource extends NotificationTemplate {

    private static final String REFRESH_PAUSED_EMAIL_TEMPLATE_NAME =
            "emailTemplates/extractRefreshPausedNotificationTemplateDatasource.html";

    public RefreshPauseNotificationTemplateDatasource(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    /**
     * The body ends with the object URL, with no trailing separator.
     */
    @Override
    public String getText() {
        String ls = System.getProperty("line.separator");
        // This version shows the datasource name where the workbook version shows the workbook
        // name.
        return
                getContent(ContentKey.TITLE) + ls +
                getContent(ContentKey.SITE_NAME) + ls +
                getContent(ContentKey.DATASOURCE_NAME) + ls +
                getContent(ContentKey.REFRESH_PAUSED_AT_PROMPT) + ": " + getContent(ContentKey.REFRESH_PAUSED_AT_TIME) + ls +
                getContent(ContentKey.LAST_REFRESHED_AT_PROMPT) + ": " + getContent(ContentKey.LAST_REFRESHED_AT_TIME) + ls +
                getContent(ContentKey.VIEW_DETAIL_PROMPT) + ": " + getContent(ContentKey.OBJECT_URL);
    }

    /**
     * Declared protected here, while the success and failure templates make this override public.
     */
    @Override
    protected String getTemplateResourceFile() {
        return REFRESH_PAUSED_EMAIL_TEMPLATE_NAME;
    }
}
