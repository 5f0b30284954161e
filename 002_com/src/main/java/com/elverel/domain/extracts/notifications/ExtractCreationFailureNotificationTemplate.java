/*
 * Supplies the HTML resource path and a plain-text body for an email about a failed extract
 * creation. A caller first sets content values through the inherited template, then getText joins
 * them in a fixed order, pairing each prompt with its value after a colon and a space.
 */
package com.elverel.domain.extracts.notifications;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;

/**
 * Utility class for composing extract creation failure notification mails.
 *
 */
public class ExtractCreationFailureNotificationTemplate extends NotificationTemplate {

    private static final String EXTRACTS_CREATION_FAILURE_EMAIL_TEMPLATE_NAME = "emailTemplates/extractCreationFailureNotificationTemplate.html";

    public ExtractCreationFailureNotificationTemplate(ILocalizedStrings localizedStrings,
            LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    public String getTemplateResourceFile() {
        return EXTRACTS_CREATION_FAILURE_EMAIL_TEMPLATE_NAME;
    }

    @Override
    public String getText() {
        // Uses the platform line separator, so text bodies end lines with CRLF on Windows and LF
        // elsewhere.
        String ls = System.getProperty("line.separator");
        // Eight lines in fixed order: title, site and workbook, then five prompt and value pairs
        // for data source, failure status, failure time, resolution and link; no separator follows
        // the last line.
        return
          getContent(ContentKey.EXTRACT_CREATION_TITLE) + ls +
          getContent(ContentKey.SITE_NAME) + ls +
          getContent(ContentKey.WORKBOOK_NAME) + ls +
          getContent(ContentKey.DATASOURCE_NAME_PROMPT) + ": " + getContent(ContentKey.DATASOURCE_NAME) + ls +
          getContent(ContentKey.FAILURE_STATUS_PROMPT) + ": " + getContent(ContentKey.FAILURE_STATUS) + ls +
          getContent(ContentKey.FAILED_AT_PROMPT) + ": " + getContent(ContentKey.FAILED_AT_TIME) + ls +
          getContent(ContentKey.RESOLUTION_DETAIL_PROMPT) + ": " + getContent(ContentKey.RESOLUTION_DETAIL) + ls +
          getContent(ContentKey.VIEW_DETAIL_PROMPT) + ": " + getContent(ContentKey.OBJECT_URL);
    }

}
