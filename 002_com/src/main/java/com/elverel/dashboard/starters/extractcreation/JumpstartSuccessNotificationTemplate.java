/*
 * Supplies the HTML resource path and a plain-text body for the email sent after a successful
 * jumpstart extract refresh, with every localized piece taken from the NotificationTemplate base
 * through getContent.
 */
package com.elverel.dashboard.starters.extractcreation;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;

public class JumpstartSuccessNotificationTemplate extends NotificationTemplate
{
    static final String EMAIL_TEMPLATE_NAME = "emailTemplates/jumpstartSuccessNotificationTemplate.html";

    public JumpstartSuccessNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    @Override
    public String getTemplateResourceFile()
    {
        return EMAIL_TEMPLATE_NAME;
    }

    @Override
    public String getText()
    {
        // Builds three lines joined by the platform line separator: the title, the site name, then
        // the prompt, a colon and a space, and the object URL, so the last line reads "<prompt>:
        // <url>".
        String ls = System.getProperty( "line.separator" );
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append(getContent(ContentKey.TITLE));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.SITE_NAME));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.VIEW_DETAIL_PROMPT)).append(": ").append(getContent(ContentKey.OBJECT_URL));
        return textBuilder.toString();
    }
}
