package com.elverel.domain.online.notifications;

import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Map;
import java.util.TimeZone;

/**
 * Fetches notification content for one NotificationArea at a time. It is localized from the
 * language, locale and time zone carried in UserInfo.
 */
public interface INotificationService {
    /**
     * Information about the user, used to get correctly localized notifications.
     */
    class UserInfo {
        /**
         * These are public mutable fields with no defaults. Any field the caller does not set
         * stays null.
         */
        public IUser user;
        public LanguageCode language;
        public LocaleCode locale;
        public TimeZone timeZone;
    }

    /**
     * Whether the given notification area is enabled/served for this instance.
     */
    boolean isAreaEnabled(NotificationArea area);

    /**
     * Get notification data for just the given notification area.
     *
     * @param actor - The user requesting the notification information.
     * @param area - The area within Tableau to fetch notifications for.
     * @param userInfo - Information about the user, needed to get a correctly localized
     * notification.
     */
    NotificationData getNotificationData(
        IAuthenticatedUser actor,
        NotificationArea area,
        UserInfo userInfo);

    /**
     * Get notification data for just the given notification area with parameterized notification
     * contents
     *
     * @param actor The server user currently using Tableau.
     * @param area - The area within Tableau to fetch notifications for.
     * @param userInfo - Information about the user, needed to get a correctly localized
     * notification.
     * @param notificationContentParams Parameters to be used when parsing the notification JSON for
     * a specified notificationId (id/key values in the params will be replaced in the notification
     * JSON)
     */
    public NotificationData getNotificationData(
            IAuthenticatedUser actor,
            NotificationArea area,
            UserInfo userInfo,
            Map<String, String> notificationContentParams);
    
    /**
     * Get the list of toasts to be displayed on the masthead.
     */
    public ToastNotificationData getToastNotificationData(
            IAuthenticatedUser actor,
            NotificationArea area,
            UserInfo userInfo,
            Map<String, String> notificationContentParams);
}
