package com.elverel.domain.usernotifications.service;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Interface to service which vends data for the Notification REST API
 */
public interface IUserNotificationAPIService {
    /**
     * Constant names are lowercase, so valueOf matches only lowercase text such as "read".
     */
    enum SelectionCriteria {
        read,   // The notification has been read
        all; // all notifications, read and unread
    }

    public static final String SELECT_ITEMS = "selectItems";

    public enum ErrorSource {
        /**
         * Each code must equal the matching *_THROW_CODE_POINT constant below; nothing links them,
         * so change both together.
         */
        CONTENT(905_685_113),
        SENDER_USER(568_221_126),
        SENDER_PROFILE_IMAGE_ID(-985_782_061);

        private final int m_throwCodePoint;

        private ErrorSource(int throwCodePoint) {
            m_throwCodePoint = throwCodePoint;
        }

        public int getThrowCodePoint() {
            return m_throwCodePoint;
        }
    }
    
    // Same values as the throw code points of the matching ErrorSource constants
    public static final int COLLECT_CONTENT_THROW_CODE_POINT = 905_685_113;
    public static final int COLLECT_PROFILE_IMAGE_THROW_CODE_POINT = -985_782_061;
    public static final int OBTAIN_NOTIFICATION_SENDER_THROW_CODE_POINT = 568_221_126;

    /**
     * A wrapper class which provides the notification data that we'll be returning back
     * to Tableau Cloud customers as the result of REST API calls.
     */
    public static class ResolvedUserNotification {
        /**
         * Set only by the constructor; there is no setter.
         */
        private UserNotificationHistoryEntry m_historyEntry;

        private UserNotificationResolvedContent m_resolvedContent;

        private String m_senderDisplayName;

        private Integer m_senderProfileImageId;

        /**
         * EnumMap holds at most one exception per source: a second addException for the same
         * source replaces the first, and a null source throws NullPointerException.
         */
        private Map<ErrorSource, Exception> m_exceptions = new EnumMap<>(ErrorSource.class);

        /**
         * This can be null.
         *
         * @return The resolved content, or null if it has not been set
         */
        public UserNotificationResolvedContent getResolvedContent() {
            return m_resolvedContent;
        }
        
        public void setResolvedContent(UserNotificationResolvedContent resolvedContent) {
            m_resolvedContent = resolvedContent;
        }

        /**
         * @return The raw notification history table entry, as read from the DB.
         */
        public UserNotificationHistoryEntry getHistoryEntry() {
            return m_historyEntry;
        }

        /**
         * Content and sender fields start null and the exception map starts empty until the
         * setters and addException fill them.
         */
        public ResolvedUserNotification(UserNotificationHistoryEntry historyEntry) {
            m_historyEntry = historyEntry;
        }

        public String getSenderDisplayName() {
            return m_senderDisplayName;
        }

        public void setSenderDisplayName(String senderDisplayName) {
            m_senderDisplayName = senderDisplayName;
        }

        public Integer getSenderProfileImageId() {
            return m_senderProfileImageId;
        }

        public void setSenderProfileImageId(Integer senderProfileImageId) {
            m_senderProfileImageId = senderProfileImageId;
        }

        /**
         * Returns a copy, so callers cannot change the stored map; the exceptions themselves are
         * shared, and iteration follows ErrorSource declaration order.
         */
        public Map<ErrorSource, Exception> getExceptions() {
            return new EnumMap<>(m_exceptions);
        }

        public void addException(ErrorSource errorSource, Exception exception) {
            m_exceptions.put(errorSource, exception);
        }
    }

    PagedResponse<UserNotificationHistoryEntry, String> getNotifications(IAuthenticatedUser user,
        FilterParams filters,
        PagingParamsWithToken pagingParams);

    PagedResponse<ResolvedUserNotification, String> getResolvedNotifications(IAuthenticatedUser user,
        FilterParams filters,
        PagingParamsWithToken pagingParams);

    void deleteNotificationForUser(IAuthenticatedUser user, UUID notificationId);

    void updateNotificationsReadStateForUser(IAuthenticatedUser user,
        List<UUID> notificationIds,
        boolean read);

    UserNotificationResolvedContent getNotificationContent(IAuthenticatedUser authenticatedUser,
            UserNotificationHistoryEntry entry);

    boolean hasUnseenNotifications(IAuthenticatedUser user);
    
    void updateLastSeenUserNotification(IAuthenticatedUser user, UUID notificationId);
}
