/*
 * Defines the request-access notification email: an HTML template path plus a plain-text body,
 * both filled from localized strings. Each enum constant pairs a placeholder name with a localized
 * string key. The inherited getContent resolves those keys using the localized strings and
 * language code passed to the constructor. getText builds the text body from those resolved values
 * and the base class's OBJECT_URL key.
 */
package com.elverel.domain.authorization.notifications;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.IContentKey;

public class RequestAccessNotificationTemplate extends NotificationTemplate
{
    /**
     * Returned by getTemplateResourceFile as the HTML body for this notification; the path is
     * resolved relative to the resource root by whatever loads it.
     */
    static final String EMAIL_TEMPLATE_NAME = "emailTemplates/RequestAccessNotificationTemplate.html";

    /**
     * Permission email specific content keys.
     */
    public static enum RequestAccessContentKey implements IContentKey
    {
        /**
         * Each constant's first argument is the placeholder name, the second the localized string
         * key, and the third its static-content flag; every constant here is marked static.
         */
        SUBJECT("subject", "requestAccess.notification.subject", true),
        TITLE("title", "requestAccess.notification.title", true),
        REASON("reasonForEmail", "requestAccess.notification.reason", true),
        EDIT_PERMISSIONS("editPermissions", "requestAccess.notification.edit_permissions", true),
        PROMPT("prompt", "requestAccess.notification.prompt", true),
        EMAIL("email", "requestAccess.notification.email", true),
        NEED_HELP("needHelp", "requestAccess.notification.footer.need_help", true),
        COPYRIGHT("copyright", "requestAccess.notification.footer.copyright", true),
        PRIVACY_POLICY("privacy", "requestAccess.notification.footer.privacy", true);

        String m_placeholderName;
        String m_localizedStringKey;
        /**
         * Reported through isStaticContent, so every key of this enum reports true.
         */
        boolean m_isStatic;

        private RequestAccessContentKey(String placeholderName, String localizedStringKey, boolean isStatic)
        {
            m_placeholderName = placeholderName;
            m_localizedStringKey = localizedStringKey;
            m_isStatic = isStatic;
        }

        @Override
        public boolean isStaticContent()
        {
            return m_isStatic;
        }

        @Override
        public String getPlaceholderName()
        {
            return m_placeholderName;
        }

        @Override
        public String getLocalizedStringKey()
        {
            return m_localizedStringKey;
        }
    }

    public RequestAccessNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode)
    {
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
        // The platform separator is used, so the same email text ends lines with "\n" or "\r\n"
        // depending on the host running it.
        String ls = System.getProperty("line.separator");
        
        StringBuilder textBuilder = new StringBuilder();
        // The title is followed by an empty line, which is why a second separator is appended
        // right after it.
        textBuilder.append(getContent(RequestAccessContentKey.TITLE)).append(ls);
        textBuilder.append(ls);
        textBuilder.append(getContent(RequestAccessContentKey.REASON)).append(ls);
        textBuilder.append(getContent(RequestAccessContentKey.EDIT_PERMISSIONS)).append(ls);
        // The prompt and the link share one line, for example "prompt text: <object url>", with
        // the URL taken from the base class's shared key rather than this enum.
        textBuilder.append(getContent(RequestAccessContentKey.PROMPT)).append(": ")
            .append(getContent(NotificationTemplate.ContentKey.OBJECT_URL));
        textBuilder.append(ls);
        textBuilder.append(getContent(RequestAccessContentKey.NEED_HELP)).append(ls);
        textBuilder.append(getContent(RequestAccessContentKey.COPYRIGHT)).append(ls);
        // The privacy line is last and gets no trailing separator, so the text does not end with a
        // newline.
        textBuilder.append(getContent(RequestAccessContentKey.PRIVACY_POLICY));

        return textBuilder.toString();
    }
}
