/*
 * Persists notifications and answers history, count and unseen queries over them in JPQL. save
 * writes the notification row with its content reference rows, flushes it, then writes one unread
 * recipient row per user and recipient type. The read queries share FROM_VISIBLE, which fixes site
 * and user as ?1 and ?2, and visibilityClause, which appends further positional values to a params
 * list that bind then sets in order. Since a user can hold several recipient rows for one
 * notification, history keeps one row per notification and counting uses DISTINCT; toModel
 * rebuilds the domain object from the stored rows.
 */
package com.elverel.domain.usernotifications.services.history.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.models.UserNotificationContent;
import com.elverel.domain.usernotifications.services.history.entity.LastSeenUserNotificationEntity;
import com.elverel.domain.usernotifications.services.history.entity.UserNotificationContentReferenceEntity;
import com.elverel.domain.usernotifications.services.history.entity.UserNotificationContentReferenceListItemEntity;
import com.elverel.domain.usernotifications.services.history.entity.UserNotificationEntity;
import com.elverel.domain.usernotifications.services.history.entity.UserNotificationRecipientEntity;
import com.elverel.domain.usernotifications.services.shared.UserNotificationContentSerializer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * JPA implementation of {@link IUserNotificationDao}. A notification is a row of user_notifications
 * (its content as JSON, its entity fields and lists as content reference rows) with one row of
 * user_notification_recipients per recipient, which holds that user's read state. A user sees the
 * notifications for which he has a recipient row on the site whose recipient type and notification
 * type the visibility map allows. History pages run from the newest notification id down.
 */
@Repository
public class UserNotificationDaoJpa extends BaseDaoJpa<UserNotificationEntity> implements IUserNotificationDao {

    /**
     * Callers must put site id and user id first in their parameter list, since this fragment
     * binds them as ?1 and ?2, and extend it with AND conditions.
     */
    private static final String FROM_VISIBLE = " FROM UserNotificationEntity n, UserNotificationRecipientEntity r"
            + " WHERE r.notificationId = n.id AND r.siteId = ?1 AND r.recipientUserId = ?2";

    private final UserNotificationContentSerializer m_serializer;

    @Autowired
    public UserNotificationDaoJpa(UserNotificationContentSerializer serializer) {
        super(UserNotificationEntity.class);
        m_serializer = serializer;
    }

    @Override
    public void save(UserNotification userNotification) {
        UserNotificationEntity entity = new UserNotificationEntity();
        int siteId = userNotification.getTargetSiteId();
        entity.setLuid(userNotification.getLuid());
        entity.setNotificationType(userNotification.getNotificationType());
        entity.setEventTime(Date.from(userNotification.getEventTime()));
        entity.setSubjectType(userNotification.getSubject().getType());
        entity.setSubjectId(userNotification.getSubject().getId());
        entity.setTargetSiteId(siteId);
        entity.setSenderUserId(userNotification.getSenderUserId().orElse(null));
        UserNotificationContent content = userNotification.getContent();
        // The content is stored as serialized text, and its entity fields and lists are also
        // stored as rows below; toModel puts those rows back over the deserialized content.
        entity.setContent(m_serializer.serialize(content));
        List<UserNotificationContentReferenceEntity> references = new ArrayList<>();
        for (Map.Entry<String, TableauEntity> field : content.getTableauEntityFields().entrySet()) {
            UserNotificationContentReferenceEntity reference = new UserNotificationContentReferenceEntity();
            reference.setNotification(entity);
            reference.setFieldName(field.getKey());
            reference.setReferencedEntity(field.getValue());
            reference.setSiteId(siteId);
            references.add(reference);
        }
        List<UserNotificationContentReferenceListItemEntity> items = new ArrayList<>();
        for (Map.Entry<String, List<TableauEntity>> list : content.getTableauEntityLists().entrySet()) {
            // Each list item keeps its position, e.g. a list of three entities gives rows with
            // listIndex 0, 1 and 2, so toModel can restore the order.
            for (int i = 0; i < list.getValue().size(); i++) {
                UserNotificationContentReferenceListItemEntity item = new UserNotificationContentReferenceListItemEntity();
                item.setNotification(entity);
                item.setFieldName(list.getKey());
                item.setListIndex(i);
                item.setReferencedEntity(list.getValue().get(i));
                item.setSiteId(siteId);
                items.add(item);
            }
        }
        entity.setContentReferences(references);
        entity.setContentReferenceListItems(items);
        m_entityManager.persist(entity);
        // The flush writes the notification before the recipient rows, which refer to it by the
        // plain id read from entity.getId() rather than by an association.
        m_entityManager.flush();
        // A user listed under two recipient types gets two recipient rows, one per type, which the
        // read queries below allow for.
        for (Map.Entry<RecipientType, Set<Integer>> recipients : userNotification.getRecipientUserIds().entrySet()) {
            for (Integer userId : recipients.getValue()) {
                m_entityManager.persist(UserNotificationRecipientEntity.builder()
                        .withSiteId(siteId)
                        .withRecipientUserId(userId)
                        .withNotificationId(entity.getId())
                        .withRead(false)
                        .withRecipientType(recipients.getKey())
                        .build());
            }
        }
    }

    @Override
    public void persistLastSeenNotification(UserNotificationEntity userNotification, int lastSeenSiteId, int userId) {
        // An existing row is changed in place as a managed entity, so the new time is written when
        // the transaction flushes; otherwise a new row is created.
        LastSeenUserNotificationEntity lastSeen = getLastSeenNotification(lastSeenSiteId, userId);
        if (lastSeen == null) {
            m_entityManager.persist(LastSeenUserNotificationEntity.builder()
                    .withSiteId(lastSeenSiteId)
                    .withUserId(userId)
                    .withLastSeenNotificationTime(userNotification.getCreatedAt())
                    .build());
        } else {
            lastSeen.setLastSeenNotificationTime(userNotification.getCreatedAt());
        }
    }

    /** {@code offset} is the id of the last notification of the previous page: this page holds the lower ids. */
    @Override
    public List<UserNotificationHistoryEntry> getHistory(int siteId, int userId, Map<RecipientType, Set<String>> visibilityMap, int offset, int limit) {
        List<Object> params = new ArrayList<>(List.of(siteId, userId, offset));
        // params already holds ?1 to ?3, so the visibility values start at ?4.
        String visible = visibilityClause(visibilityMap, params);
        // Returns without querying when the map allows nothing or no rows are wanted.
        if (visible == null || limit <= 0) {
            return new ArrayList<>();
        }
        // The MIN(r2.id) subquery keeps one row per notification: among the user's recipient rows
        // that the map allows, the lowest id supplies recipient type and read state, e.g. rows 41
        // and 42 under two allowed types yield only 41. The subquery reuses the same parameter
        // numbers under its own alias. With ids 10 down to 1, limit 3 and an offset above 10, the
        // page is 10, 9, 8; offset 8 then gives 7, 6, 5.
        Query query = bind(m_entityManager.createQuery("SELECT n, r" + FROM_VISIBLE + " AND n.id < ?3 AND " + visible
                + " AND r.id = (SELECT MIN(r2.id) FROM UserNotificationRecipientEntity r2 WHERE r2.notificationId = n.id"
                + " AND r2.siteId = ?1 AND r2.recipientUserId = ?2 AND " + visible.replace("r.recipientType", "r2.recipientType") + ")"
                + " ORDER BY n.id DESC"), params).setMaxResults(limit);
        @SuppressWarnings("unchecked")
        List<Object[]> rows = query.getResultList();
        // Also keeps the following IN query from receiving an empty list.
        if (rows.isEmpty()) {
            return new ArrayList<>();
        }
        Map<Integer, Map<RecipientType, Set<Integer>>> recipientsByNotification = new HashMap<>();
        List<Integer> ids = rows.stream().map(row -> ((UserNotificationEntity) row[0]).getId()).distinct().collect(Collectors.toList());
        // Loads every recipient of the page's notifications, for all users and sites, so each
        // model carries its full recipient map rather than only the current user's row.
        for (UserNotificationRecipientEntity recipient : m_entityManager.createQuery(
                "SELECT r FROM UserNotificationRecipientEntity r WHERE r.notificationId IN ?1", UserNotificationRecipientEntity.class)
                .setParameter(1, ids).getResultList()) {
            recipientsByNotification.computeIfAbsent(recipient.getNotificationId(), k -> new HashMap<>())
                    .computeIfAbsent(recipient.getRecipientType(), k -> new HashSet<>()).add(recipient.getRecipientUserId());
        }
        List<UserNotificationHistoryEntry> entries = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            UserNotificationEntity notification = (UserNotificationEntity) row[0];
            UserNotificationRecipientEntity recipient = (UserNotificationRecipientEntity) row[1];
            // The creation time is reported, falling back to the event time when it is null.
            Date recorded = notification.getCreatedAt() != null ? notification.getCreatedAt() : notification.getEventTime();
            // The entry also carries the internal notification id, the value a caller passes as
            // offset for the next page.
            entries.add(UserNotificationHistoryEntry.of(
                    toModel(notification, recipientsByNotification.getOrDefault(notification.getId(), Map.of())),
                    recipient.getRecipientUserId(), recipient.getRecipientType(), recipient.isRead(),
                    recorded.toInstant(), notification.getId()));
        }
        return entries;
    }

    @Override
    public int getNotificationCount(int siteId, int userId, Map<RecipientType, Set<String>> visibilityMap) {
        List<Object> params = new ArrayList<>(List.of(siteId, userId));
        String visible = visibilityClause(visibilityMap, params);
        if (visible == null) {
            return 0;
        }
        // DISTINCT counts a notification once even when several of the user's recipient rows
        // match.
        return queryForCount("SELECT count(DISTINCT n.id)" + FROM_VISIBLE + " AND " + visible, params.toArray()).intValue();
    }

    @Override
    public UserNotificationEntity getNotification(int userId, UUID notificationId) {
        // No site id is bound, so a recipient row on any site qualifies; the service treats a null
        // result as not found.
        return queryForTop1Result("SELECT n FROM UserNotificationEntity n WHERE n.luid = ?1 AND EXISTS"
                + " (SELECT r.id FROM UserNotificationRecipientEntity r WHERE r.notificationId = n.id AND r.recipientUserId = ?2)",
                notificationId, userId);
    }

    /** Removes the notifications created before {@code cutOff} with their recipients and content references. */
    @Override
    public int deleteOldNotifications(Instant cutOff) {
        Date date = Date.from(cutOff);
        // Every delete selects by the same creation-time subquery, so the child rows of the
        // notifications about to go are removed first; bulk JPQL deletes apply no cascades.
        String old = " IN (SELECT n.id FROM UserNotificationEntity n WHERE n.createdAt < ?1)";
        for (String jpql : List.of(
                "DELETE FROM UserNotificationRecipientEntity r WHERE r.notificationId" + old,
                "DELETE FROM UserNotificationContentReferenceEntity c WHERE c.notification.id" + old,
                "DELETE FROM UserNotificationContentReferenceListItemEntity c WHERE c.notification.id" + old)) {
            m_entityManager.createQuery(jpql).setParameter(1, date).executeUpdate();
        }
        // Runs last, once no child rows point at these notifications, and the returned count
        // covers notification rows only.
        return m_entityManager.createQuery("DELETE FROM UserNotificationEntity n WHERE n.createdAt < ?1")
                .setParameter(1, date).executeUpdate();
    }

    @Override
    public LastSeenUserNotificationEntity getLastSeenNotification(int siteId, int userId) {
        // If several rows exist for the site and user, the one with the highest id is returned.
        List<LastSeenUserNotificationEntity> rows = m_entityManager.createQuery(
                "SELECT l FROM LastSeenUserNotificationEntity l WHERE l.siteId = ?1 AND l.userId = ?2 ORDER BY l.id DESC",
                LastSeenUserNotificationEntity.class).setParameter(1, siteId).setParameter(2, userId).setMaxResults(1).getResultList();
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public UserNotificationEntity getMostRecentNotification(int siteId, int userId, Map<RecipientType, Set<String>> recipientsMap) {
        List<Object> params = new ArrayList<>(List.of(siteId, userId));
        String visible = visibilityClause(recipientsMap, params);
        if (visible == null) {
            return null;
        }
        // Most recent means the highest id among visible notifications, not the latest createdAt.
        return queryForTop1Result("SELECT n" + FROM_VISIBLE + " AND " + visible + " ORDER BY n.id DESC", params.toArray());
    }

    /** Removes the user's recipient rows of the notification; the notification stays for its other recipients. */
    @Override
    public void deleteNotificationForUser(int siteId, int userId, int notificationId) {
        // Only rows on the given site match, so the user's rows for the same notification on other
        // sites remain.
        bind(m_entityManager.createQuery("DELETE FROM UserNotificationRecipientEntity r"
                + " WHERE r.siteId = ?1 AND r.recipientUserId = ?2 AND r.notificationId = ?3"),
                List.of(siteId, userId, notificationId)).executeUpdate();
    }

    @Override
    public void updateNotificationReadStateForUser(int siteId, int userId, List<UUID> notificationLuids, boolean readState) {
        // Returns before building a query with an empty IN list.
        if (notificationLuids.isEmpty()) {
            return;
        }
        // Parameters bind in list order, so readState is ?4; the update sets read on all of the
        // user's recipient rows on the site for the given UUIDs, and unknown UUIDs match nothing.
        bind(m_entityManager.createQuery("UPDATE UserNotificationRecipientEntity r SET r.read = ?4"
                + " WHERE r.siteId = ?1 AND r.recipientUserId = ?2 AND r.notificationId IN"
                + " (SELECT n.id FROM UserNotificationEntity n WHERE n.luid IN ?3)"),
                List.of(siteId, userId, notificationLuids, readState)).executeUpdate();
    }

    /**
     * The JPQL condition "recipient type and notification type allowed by the map", its values
     * added to {@code params}; null when the map allows nothing.
     */
    private static String visibilityClause(Map<RecipientType, Set<String>> visibilityMap, List<Object> params) {
        List<String> terms = new ArrayList<>();
        if (visibilityMap != null) {
            for (Map.Entry<RecipientType, Set<String>> entry : visibilityMap.entrySet()) {
                // A null or empty set adds no term, so that recipient type grants no visibility.
                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    continue;
                }
                params.add(entry.getKey());
                params.add(new ArrayList<>(entry.getValue()));
                // Each term takes the two newest positions in params. E.g. with params [site,
                // user] and an entry mapping one type to {"A","B"}, params grows to four and the
                // term reads (r.recipientType = ?3 AND n.notificationType IN ?4); a second entry
                // gets ?5 and ?6.
                terms.add("(r.recipientType = ?" + (params.size() - 1) + " AND n.notificationType IN ?" + params.size() + ")");
            }
        }
        // Terms are joined with OR, so a notification is visible when any one allowed pairing of
        // recipient type and notification type matches.
        return terms.isEmpty() ? null : "(" + String.join(" OR ", terms) + ")";
    }

    private UserNotification toModel(UserNotificationEntity entity, Map<RecipientType, Set<Integer>> recipients) {
        Map<String, TableauEntity> fields = new HashMap<>();
        for (UserNotificationContentReferenceEntity reference : entity.getContentReferences()) {
            fields.put(reference.getFieldName(), reference.getReferencedEntity());
        }
        Map<String, List<TableauEntity>> lists = new HashMap<>();
        // Items are sorted by listIndex before grouping, so each list comes back in the order save
        // wrote it.
        entity.getContentReferenceListItems().stream()
                .sorted((a, b) -> Integer.compare(a.getListIndex(), b.getListIndex()))
                .forEach(item -> lists.computeIfAbsent(item.getFieldName(), k -> new ArrayList<>()).add(item.getReferencedEntity()));
        // The entity fields and lists of the deserialized content are replaced by those rebuilt
        // from the reference rows.
        UserNotificationContent content = m_serializer.deserialize(entity.getContent())
                .withTableauEntityFields(fields)
                .withTableauEntityLists(lists)
                .build();
        return UserNotification.builder()
                .withLuid(entity.getLuid())
                .withNotificationType(entity.getNotificationType())
                .withEventTime(entity.getEventTime().toInstant())
                .withTargetSiteId(entity.getTargetSiteId())
                .withRecipientUserIds(recipients)
                .withSubject(entity.getSubject())
                .withContent(content)
                .withSenderUserId(entity.getSenderUserId())
                .build();
    }

    private static Query bind(Query query, List<Object> params) {
        // Element i becomes parameter ?(i+1), matching the numbers that visibilityClause derives
        // from params.size().
        for (int i = 0; i < params.size(); i++) {
            query.setParameter(i + 1, params.get(i));
        }
        return query;
    }
}
