/*
 * Supplies the resource file and plain-text body for the email sent before a datasource refresh is
 * paused. Unlike its sibling templates, it keeps its own localized strings and language code,
 * because getText builds the third explanation line itself instead of reading it from a content
 * key. That line takes a localized link text as its argument. The other lines come from content
 * keys that the caller sets beforehand.
 */
package com.elverel.domain.extracts.notifications;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;

/**
 * Pre-pause item notification.
 *
 * <p>Implements notification template used when a datasource
 * refresh is about to be paused</p>
 */
public class PrePauseNotificationTemplateDatasource extends NotificationTemplate {

    /**
     * Kept because getText performs its own localized lookups, which need both values.
     */
    private final ILocalizedStrings m_localizedStrings;
    private final LanguageCode m_languageCode;

    public PrePauseNotificationTemplateDatasource(ILocalizedStrings localizedStrings,
                                                  LanguageCode languageCode) {
        super(localizedStrings, languageCode);
        m_localizedStrings = localizedStrings;
        m_languageCode = languageCode;
    }

    /**
     * Declared after the constructor, but as a static constant its value does not depend on that
     * order.
     */
    private static final String TEMPLATE_NAME =
            "emailTemplates/extractRefreshPrePauseNotificationTemplateDatasource.html";

    @Override
    public String getTemplateResourceFile() {
        return TEMPLATE_NAME;
    }

    @Override
    public String getText() {
        String ls = System.getProperty("line.separator");
        String link = m_localizedStrings.get("backgrounder.notification.prepause.explanation_link", m_languageCode);
        String line3 = m_localizedStrings.get("backgrounder.notification.prepause.explanation_line3", m_languageCode, link);
        // The text has no site name, and it ends with the object URL and no trailing separator.
        return
                getContent(ContentKey.TITLE) + ls +
                          getContent(ContentKey.AUTO_SUSPEND_REFRESH_EXPLANATION_LINE1) + ls +
                          getContent(ContentKey.AUTO_SUSPEND_REFRESH_EXPLANATION_LINE2) + ls +
                          line3 + ls +
                          getContent(ContentKey.VIEW_DETAIL_PROMPT) + ": " + getContent(ContentKey.OBJECT_URL);
    }
}
