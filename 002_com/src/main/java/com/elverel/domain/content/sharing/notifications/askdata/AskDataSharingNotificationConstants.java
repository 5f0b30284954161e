/*
 * Holds the shared names for ask data sharing notifications: the notification type key, email
 * template paths and subject template, localization keys, content field keys and log text. The
 * resolver and the email formatter read these values rather than repeating the literals. The
 * NotificationType enum gives the origin string that is appended to share URLs per delivery
 * channel.
 */
package com.elverel.domain.content.sharing.notifications.askdata;

/**
 * Constants for strings and template paths used by ask data sharing notifications.
 */
public class AskDataSharingNotificationConstants
{
    public static final String HTML_TEMPLATE_PATH = "emailTemplates/namedSharingNotificationTemplate.html.ftl";

    public static final String TEXT_TEMPLATE_PATH = "emailTemplates/namedSharingNotificationTemplate.text.ftl";

    public static final String ASK_DATA_LOCALIZATION_KEY = "askdata.title";

    public static final String ASK_DATA_VISUALIZATION_LOCALIZATION_KEY = "content_type.askdata_visualization";

    /**
     * A FreeMarker expression rendered at send time; contentType comes from the recipient-specific
     * context, so the subject is localized for each recipient.
     */
    public static final String SUBJECT_TEMPLATE = "${_localizedStrings.get('namedSharing.notification.subject', _senderFriendlyName, contentType, _content['contentName'])}";

    public static final String VISUALIZATION_LOCALIZATION_KEY = "content_type.visualization";

    public static final String EVENTS_TOPIC = "ask-data-sharing-events";

    /**
     * Key of the string field that must hold the NLG text; the content resolver refuses
     * notifications without it.
     */
    public static final String NLG_KEY = "NLG";

    public static final String NOTIFICATION_TYPE = "ask-data-sharing";

    public static final String SCALING_GROUP = "AskDataSharingEvents";

    /**
     * Key of the string field holding the target URL, to which the origin is appended per channel.
     */
    public static final String URL_KEY = "URL";

    public static final int CONTENT_NAME_CHAR_LIMIT = 100;

    /**
     * The single Unicode horizontal ellipsis character, not three dots.
     */
    public static final String ELLIPSIS = "\u2026";

    public static final String SITE_ID = "siteId";

    public static final String SENDER_USER_ID = "senderUserId";

    public static final String SENDER_FRIENDLY_NAME = "senderFriendlyName";

    public static final String NLG_WITH_URL = "nlgWithUrl";

    public static final String SHARE_MESSAGE = "shareMessage";
    
    public static final String GET_NLG_ERROR_MESSAGE = "Ask Data Visualization NLG not found.";

    /**
     * Represents the type of ask data sharing notification
     */
    public enum NotificationType
    {
        EMAIL("email"),
        SERVER_NOTIFICATION("serverNotification"),
        SLACK("slack");

        /**
         * The value passed to appendOriginToUrl, for example "email" for EMAIL or
         * "serverNotification" for SERVER_NOTIFICATION.
         */
        private String m_origin;

        NotificationType(final String origin)
        {
            m_origin = origin;
        }

        public String getOrigin()
        {
            return m_origin;
        }
    }
}
