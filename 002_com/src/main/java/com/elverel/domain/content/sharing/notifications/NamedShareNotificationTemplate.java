/*
 * Defines the named-sharing email template: it points the base NotificationTemplate at an HTML
 * resource, adds share-specific placeholder keys, and builds a plain-text body from the stored
 * content. Each NamedShareContentKey pairs a placeholder name with a localized-string key and a
 * static flag. USER_SAYS, MOBILE and PRIVACY_POLICY are marked static and carry a string key,
 * while the message and slogan keys are marked non-static.
 */
package com.elverel.domain.content.sharing.notifications;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.IContentKey;

public class NamedShareNotificationTemplate extends NotificationTemplate {
    /**
     * Resource path of the HTML body, returned by getTemplateResourceFile.
     */
    static final String EMAIL_TEMPLATE_NAME = "emailTemplates/namedSharingNotificationTemplate.html";

    public enum NamedShareContentKey implements IContentKey {
        USER_SAYS("userSays", "namedSharing.notification.user.says", true),
        SHARE_CONTENT_MESSAGE("shareContentMessage", "", false),
        CONTENT_TYPE_SLOGAN("contentTypeSlogan", "", false),
        MOBILE("mobile", "namedSharing.notification.footer.mobile", true),
        PRIVACY_POLICY("privacyPolicy", "namedSharing.notification.footer.privacy", true);


        String m_placeholderName;
        String m_localizedStringKey;
        /**
         * True only for USER_SAYS, MOBILE and PRIVACY_POLICY, the keys built with a
         * localized-string key.
         */
        boolean m_isStatic;

        NamedShareContentKey(String placeholderName, String localizedStringKey, boolean isStatic) {
            m_placeholderName = placeholderName;
            m_localizedStringKey = localizedStringKey;
            m_isStatic = isStatic;
        }

        public boolean isStaticContent() {
            return m_isStatic;
        }

        public String getPlaceholderName() {
            return m_placeholderName;
        }

        public String getLocalizedStringKey() {
            return m_localizedStringKey;
        }
    }

    public NamedShareNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    public String getTemplateResourceFile() {
        return EMAIL_TEMPLATE_NAME;
    }

    public String getText() {
         // Lines are joined with the host system's separator, so the text body's line endings
         // depend on where it is built.
         String ls = System.getProperty("line.separator");
         StringBuilder textBuilder = new StringBuilder();
         textBuilder
                 .append(getContent(NotificationTemplate.ContentKey.TITLE)).append(ls)
                 .append(getContent( NamedShareContentKey.USER_SAYS)).append(ls)
                 .append(getContent( NamedShareContentKey.SHARE_CONTENT_MESSAGE)).append(ls)
                 .append(getContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT)).append(": ")
                 .append(getContent(NotificationTemplate.ContentKey.OBJECT_URL)).append(ls)
                 .append(getContent(NotificationTemplate.ContentKey.COPYRIGHT)).append(ls)
                 .append( getContent( NamedShareContentKey.PRIVACY_POLICY));

         return textBuilder.toString();

    }
}
