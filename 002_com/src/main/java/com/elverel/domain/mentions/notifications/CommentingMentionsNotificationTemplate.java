/*
 * A notification template for mention emails. It names the HTML resource used for the HTML body
 * and builds a plain-text version from the base class's localized content. The text is three
 * lines: the title, the site name, and the view-detail prompt followed by the object URL.
 */
package com.elverel.domain.mentions.notifications;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;

public class CommentingMentionsNotificationTemplate extends NotificationTemplate {

    /**
     * The base class's template handling loads this resource path through getTemplateResourceFile.
     */
    static final String EMAIL_TEMPLATE_NAME = "emailTemplates/commentingMentionsNotificationTemplate.html";

    public CommentingMentionsNotificationTemplate(final ILocalizedStrings localizedStrings,
            final LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    @Override
    public String getTemplateResourceFile() {
        return EMAIL_TEMPLATE_NAME;
    }

    @Override
    public String getText() {
        // The platform line separator is used, so the line endings of the plain text depend on the
        // JVM's system property.
        final String ls = System.getProperty("line.separator");
        final StringBuilder textBuilder = new StringBuilder();
        textBuilder.append(getContent(ContentKey.TITLE));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.SITE_NAME));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.VIEW_DETAIL_PROMPT)).
                append(": ").
                append(getContent(ContentKey.OBJECT_URL));
        return textBuilder.toString();
    }
}
