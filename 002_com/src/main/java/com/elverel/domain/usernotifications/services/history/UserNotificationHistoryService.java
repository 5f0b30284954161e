/*
 * Wraps each notification DAO call in a Spring transaction: read-only for the lookups, and rolling
 * back on any Exception for the writes. Calls that take a notification UUID first resolve it
 * through getNotification, which throws UserNotificationNotFoundException unless the user is a
 * recipient of it, so an unknown id reaches no write. Unseen state comes from comparing creation
 * times, not from per-notification read flags.
 */
package com.elverel.domain.usernotifications.services.history;

import com.elverel.domain.usernotifications.exceptions.UserNotificationNotFoundException;
import com.elverel.domain.usernotifications.interfaces.service.IUserNotificationHistoryService;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.services.history.dao.IUserNotificationDao;
import com.elverel.domain.usernotifications.services.history.entity.LastSeenUserNotificationEntity;
import com.elverel.domain.usernotifications.services.history.entity.UserNotificationEntity;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Saves, reads and updates the in-app notification history of users through the notification DAO.
 */
@Service
public class UserNotificationHistoryService implements IUserNotificationHistoryService, IUserNotificationPersister {
    private final IUserNotificationDao m_userNotificationDao;

    @Autowired
    public UserNotificationHistoryService(IUserNotificationDao userNotificationDao) {
        m_userNotificationDao = userNotificationDao;
    }

    /**
     * rollbackFor = Exception.class makes checked exceptions roll back as well, where Spring's
     * default rolls back only on unchecked exceptions and errors; every write below uses the same
     * setting.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void save(UserNotification userNotification) {
        m_userNotificationDao.save(userNotification);
    }

    /**
     * start reaches the DAO as its offset, the id of the last notification of the previous page
     * rather than a row position, and entries come back newest id first.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<UserNotificationHistoryEntry> getHistory(int siteId, int userId,
            Map<RecipientType, Set<String>> userGroups, int start, int count) {
        return m_userNotificationDao.getHistory(siteId, userId, userGroups, start, count);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public int getNotificationCount(int siteId, int userId, Map<RecipientType, Set<String>> userGroups) {
        return m_userNotificationDao.getNotificationCount(siteId, userId, userGroups);
    }

    /**
     * True when the user's newest visible notification was created after the last one the user saw,
     * or when the user has notifications and has seen none.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public boolean hasUnseenNotifications(int siteId, int userId, Map<RecipientType, Set<String>> userGroups) {
        // The newest visible notification is the one with the highest id; when none is visible
        // nothing can be unseen, and the last-seen row is not read.
        UserNotificationEntity mostRecent = m_userNotificationDao.getMostRecentNotification(siteId, userId, userGroups);
        if (mostRecent == null) {
            return false;
        }
        LastSeenUserNotificationEntity lastSeen = m_userNotificationDao.getLastSeenNotification(siteId, userId);
        // The comparison is strict: if the stored time equals the newest creation time, e.g. both
        // 10:00:00, the result is false.
        return lastSeen == null || lastSeen.getLastSeenNotificationTime() == null
                || mostRecent.getCreatedAt().after(lastSeen.getLastSeenNotificationTime());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void updateLastSeenNotification(int siteId, int userId, UUID lastSeenNotificationId) {
        // The stored value is the creation time of the given notification, not the current time,
        // so notifications created after it stay unseen; the lookup throws before any write if the
        // user is not its recipient.
        m_userNotificationDao.persistLastSeenNotification(getNotification(userId, lastSeenNotificationId), siteId, userId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int deleteOldNotifications(Instant createDateGoesBackTo) {
        return m_userNotificationDao.deleteOldNotifications(createDateGoesBackTo);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteNotificationForUser(int siteId, int userId, UUID notificationId) {
        // The UUID is turned into the internal numeric id that the recipient rows use.
        m_userNotificationDao.deleteNotificationForUser(siteId, userId, getNotification(userId, notificationId).getId());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void updateNotificationsReadStateForUser(int siteId, int userId, List<UUID> notificationIds, boolean read) {
        if (!notificationIds.isEmpty()) {
            m_userNotificationDao.updateNotificationReadStateForUser(siteId, userId, notificationIds, read);
        }
    }

    /**
     * Searches only notifications the user has a recipient row for, on any site; a null from the
     * DAO becomes UserNotificationNotFoundException carrying the UUID.
     */
    private UserNotificationEntity getNotification(int userId, UUID notificationLuid) {
        UserNotificationEntity notification = m_userNotificationDao.getNotification(userId, notificationLuid);
        if (notification == null) {
            throw new UserNotificationNotFoundException("No notification for the user", notificationLuid);
        }
        return notification;
    }
}
