/*
 * Supplies the HTML resource path and a plain-text body for the extract-encryption-failure
 * notification, with each piece of text fetched through the NotificationTemplate base for the
 * given strings and language. getText joins four entries in a fixed order: title, site name,
 * workbook name, then explanation.
 */
package com.elverel.domain.content.extracts;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;

public class ExtractEncryptionFailureNotificationTemplate extends NotificationTemplate {

    static final String EXTRACT_ENCRYPTION_FAILURE_EMAIL_TEMPLATE_NAME = "emailTemplates/extractEncryptionFailureNotificationTemplate.html";

    public ExtractEncryptionFailureNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    @Override
    public String getTemplateResourceFile() {
        return EXTRACT_ENCRYPTION_FAILURE_EMAIL_TEMPLATE_NAME;
    }

    @Override
    public String getText() {
        // The platform line separator is used, so line endings differ between Windows and Unix
        // hosts, and the text also ends with a separator after the explanation.
        final String ls = System.getProperty("line.separator");
        final StringBuilder textBuilder = new StringBuilder();
        textBuilder.append(getContent(ContentKey.EXTRACT_ENCRYPTION_FAILURE_TITLE));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.SITE_NAME));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.WORKBOOK_NAME));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.EXPLANATION));
        textBuilder.append(ls);

        return textBuilder.toString();
    }
}
