/*
 * Gives the cancel email for an extract creation job its own HTML resource and a five-line
 * plain-text body, built from content values a caller sets beforehand. Unlike the failure
 * template, its text ends with a trailing line separator.
 */
package com.elverel.domain.extracts.notifications;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.model.workgroup.util.JobCancelNotificationTemplate;

public class ExtractCreationJobCancelNotificationTemplate extends JobCancelNotificationTemplate {

    private static final String EXTRACT_CREATION_CANCEL_EMAIL_TEMPLATE_NAME = "emailTemplates/extractJobCancelNotificationTemplate.html";

    /**
     * Package-private, so it is created only from this package, as the cancel helper does for
     * creation jobs.
     */
    ExtractCreationJobCancelNotificationTemplate(ILocalizedStrings localizedStrings,
            LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    public String getTemplateResourceFile() {
        return EXTRACT_CREATION_CANCEL_EMAIL_TEMPLATE_NAME;
    }

    @Override
    public String getText() {
        String ls = System.getProperty("line.separator");
        // Lines are title, site, explanation, then the cancelled-at and content-name pairs; other
        // values the helper sets, such as requested-by or the object URL, are not part of this
        // text.
        return
          getContent(NotificationTemplate.ContentKey.EXTRACT_CREATION_TITLE) + ls +
          getContent(NotificationTemplate.ContentKey.SITE_NAME) + ls +
          getContent(NotificationTemplate.ContentKey.EXPLANATION) + ls +
          getContent(NotificationTemplate.ContentKey.CANCELLED_AT_PROMPT) + ": " + getContent(NotificationTemplate.ContentKey.CANCELLED_AT_TIME) + ls +
          getContent(NotificationTemplate.ContentKey.CONTENT_NAME_PROMPT) + ": " + getContent(NotificationTemplate.ContentKey.CONTENT_NAME) + ls;
    }
}
