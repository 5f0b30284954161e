/*
 * Stores, per content item, site and operation, when that operation was last recorded, and reads
 * and deletes those records through JPQL and native SQL. addOrUpdateEntry inserts a row when none
 * matches and otherwise moves its timestamp at most once per calendar day. getLatestUsage and
 * addInactivityFlagForRecordedContent skip operation types whose delaysAutoPauseRefresh() is
 * false, using the shared S_NON_USAGE_LIST. addInactivityFlagForRecordedContent refreshes or
 * inserts INACTIVITY_FLAG rows for a site's items in batches of 100. getMappedContentType converts
 * the caller's content type to the entity enum for every query.
 */
package com.elverel.domain.content.usage.jpa;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.usage.dao.IContentUsageEventDao;
import com.elverel.domain.content.usage.entity.ContentUsageEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ContentUsageEventDaoJpa extends BaseDaoJpa<ContentUsageEvent> implements IContentUsageEventDao {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ContentUsageEventDaoJpa.class);

    /**
     * Names of event types whose delaysAutoPauseRefresh() is false, built once at class load;
     * queries use it with NOT IN, so they only see types that do delay the refresh.
     */
    private static final List<String> S_NON_USAGE_LIST;
    static {
        S_NON_USAGE_LIST = Arrays.stream(ContentUsageEventType.values()).filter(t -> !t.delaysAutoPauseRefresh()).map(ContentUsageEventType::name).collect(Collectors.toList());
    }

    /**
     * Hands the base DAO the entity class it works with.
     */
    protected ContentUsageEventDaoJpa() {
        super(ContentUsageEvent.class);
    }

    @Override
    public boolean addOrUpdateEntry(int objectId, ContentType objectType, int siteId, String operation, Date time) {
        ContentUsageEvent.ContentType mappedType = getMappedContentType(objectType);

        // The four field/value pairs together pick the row that findMatchByFields looks for.
        Object[][] fieldInfoArray = {
                { "contentId", objectId },
                { "contentType", mappedType },
                { "operationType", operation },
                { "siteId", siteId }
        };

        ContentUsageEvent usageEvent = findMatchByFields(fieldInfoArray);
        if (usageEvent == null) {
            ContentUsageEvent newEvent = new ContentUsageEvent();
            newEvent.setContentId(objectId);
            newEvent.setContentType(mappedType);
            newEvent.setSiteId(siteId);
            newEvent.setOperationType(operation);
            newEvent.setLastRecordedAt(time);
            persist(newEvent);

            return true;
        } else if (!DateUtils.isSameDay(usageEvent.getLastRecordedAt(), time)) {
            usageEvent.setLastRecordedAt(time);
            merge(usageEvent);
            return false;
        } else {
            // noop - it's the same day, don't update the timestamp or return true
        }

        return false;
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ContentUsageEvent getLatestUsage(int objectId, ContentType objectType) {
        String sqlQuery = "SELECT event from ContentUsageEvent event "
                + "WHERE event.contentId = (?1) "
                + "AND event.contentType = (?2) "
                + "AND event.operationType NOT IN (?3) "
                + "ORDER BY event.lastRecordedAt DESC";

        List<ContentUsageEvent> results = queryForNResults(sqlQuery, 1,
                new Object[] {
                        objectId,
                        getMappedContentType(objectType),
                        S_NON_USAGE_LIST});

        return results.isEmpty() ? null : results.get(0);
    }

    @Override
    public int removeEntries(int objectId, ContentType contentType) {
        StringBuilder sb = new StringBuilder()
                .append("DELETE FROM ContentUsageEvent e ")
                .append("WHERE e.contentId = :objectId ")
                .append("AND e.contentType = :objectType");

        Query deleteQuery = m_entityManager.createQuery(sb.toString());
        deleteQuery.setParameter("objectId", objectId);
        deleteQuery.setParameter("objectType", getMappedContentType(contentType));

        return deleteQuery.executeUpdate();
    }

    @Override
    public boolean removeEntry(int objectId, ContentType objectType, String operationType) {
        int count = m_entityManager.createQuery("DELETE FROM ContentUsageEvent e "
                    + "WHERE e.contentId = :objectId "
                    + "   AND e.contentType = :objectType "
                    + "   AND e.operationType = :operationType")
                .setParameter("objectId", objectId)
                .setParameter("objectType", getMappedContentType(objectType))
                .setParameter("operationType", operationType)
                .executeUpdate();
        return count != 0;
    }

    @Override
    public void addInactivityFlagForRecordedContent(int siteId) {
        List<ContentUsageEvent> list = m_entityManager.createQuery("SELECT e from ContentUsageEvent e "
                + "WHERE e.siteId = :siteId "
                + "   AND e.operationType NOT IN (:nonUsageList) ",
                ContentUsageEvent.class)
                .setParameter("siteId", siteId)
                .setParameter("nonUsageList", S_NON_USAGE_LIST)
                .getResultList();

        // Keys hold only content id and type, so several events for one item collapse into one
        // entry whatever their site or operation.
        Set<ObjectId> inactivityFlags = new HashSet<>();
        Set<ObjectId> noInactivityFlag = new HashSet<>();
        for (ContentUsageEvent e : list) {
            if (e.getOperationType().equals(ContentUsageEventType.INACTIVITY_FLAG.name())) {
                inactivityFlags.add(new ObjectId(e));
            }
        }

        // Runs only after the first pass has finished, so an item whose flag row comes after its
        // usage rows still counts as flagged. For the list [usage A, flag A, usage B], flagged is
        // {A} and unflagged is {B}.
        for (ContentUsageEvent e : list) {
            if (!e.getOperationType().equals(ContentUsageEventType.INACTIVITY_FLAG.name())) {
                ObjectId k = new ObjectId(e);
                if (!inactivityFlags.contains(k)) {
                    noInactivityFlag.add(k);
                }
            }
        }

        // Batches of 100 bound the size of each generated statement: 250 ids give batches of 100,
        // 100 and 50. An empty set runs no statement.
        for (List<ObjectId> ids : Iterables.partition(inactivityFlags, 100)) {
            updateInactivityFlags(ids);
        }

        for (List<ObjectId> ids : Iterables.partition(noInactivityFlag, 100)) {
            insertInactivityFlags(ids, siteId);
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void updateInactivityFlags(List<ObjectId> objects) {
        String where = objects.stream()
                .map(id -> String.format(
                        "(content_id = %d AND content_type = %d AND operation_type = '%s')",
                        id.m_contentId, id.m_contentType.getValue(), ContentUsageEventType.INACTIVITY_FLAG.name()))
                        .collect(Collectors.joining(" OR "));
        String query = String.format("UPDATE content_usage SET last_recorded_at = :now WHERE (%s)", where);
        m_entityManager
                .createNativeQuery(query)
                .setParameter("now", new Date())
                .executeUpdate();
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void insertInactivityFlags(List<ObjectId> objects, int siteId) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX");
        df.setTimeZone(Calendar.getInstance().getTimeZone());
        String nowStr = df.format(new Date());

        String values = objects.stream()
                .map(id -> String.format(
                        "(%d, %d, %d, '%s', '%s')",
                        id.m_contentId, id.m_contentType.getValue(), siteId, ContentUsageEventType.INACTIVITY_FLAG.name(), nowStr))
                        .collect(Collectors.joining(", "));
        String query = String.format(
                "INSERT INTO content_usage (content_id, content_type, site_id, operation_type, last_recorded_at) VALUES %s ON CONFLICT DO NOTHING", values);
        m_entityManager
                .createNativeQuery(query)
                .executeUpdate();
    }

    @VisibleForTesting
    public static ContentUsageEvent.ContentType getMappedContentType(ContentType objectType) {
        switch (objectType) {
            case WORKBOOK:
                return ContentUsageEvent.ContentType.workbook;
            case DATASOURCE:
                return ContentUsageEvent.ContentType.datasource;
            case FLOW:
            	return ContentUsageEvent.ContentType.flow;
            default:
                throw new IllegalArgumentException("Invalid content type for content usage event: " + objectType);
        }
    }

    private void reapOrphanedEntries(ContentUsageEvent.ContentType contentType) {
        // The entity name from getContentEntityName becomes the subquery's FROM target. Rows of
        // this type whose contentId has no entity with that id are deleted, and the count is
        // logged.
        int numEntriesDeleted = m_entityManager.createQuery(String.format(
                "DELETE FROM ContentUsageEvent e "
                        + "WHERE e.contentType = :contentType "
                        + "   AND NOT EXISTS(SELECT 1 FROM %s c WHERE c.id = e.contentId)",
                        contentType.getContentEntityName()))
                        .setParameter("contentType", contentType)
                        .executeUpdate();

        S_LOGGER.info("deleted {} entries for content type {}", numEntriesDeleted, contentType);
    }

    @Override
    public void reapOrphanedEntries()  {
        for (ContentUsageEvent.ContentType contentType : ContentUsageEvent.ContentType.values()) {
            reapOrphanedEntries(contentType);
        }
    }

    /**
     * Key for one content item: id plus type. equals and hashCode use the same two fields, which
     * the HashSet lookups above need; the enum is compared by identity.
     */
    private static class ObjectId {
        private final int m_contentId;
        private final ContentUsageEvent.ContentType m_contentType;

        ObjectId(ContentUsageEvent e) {
            m_contentId = e.getContentId();
            m_contentType = e.getContentType();
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_contentId, m_contentType);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ObjectId)) {
                return false;
            }

            ObjectId other = (ObjectId) obj;
            return m_contentId == other.m_contentId && m_contentType == other.m_contentType;
        }
    }
}
