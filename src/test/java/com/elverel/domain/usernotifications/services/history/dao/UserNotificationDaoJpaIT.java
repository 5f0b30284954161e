/*
 * Starts a local PostgreSQL cluster once for the class and builds a Spring context over the
 * history entity package with the content serializer, the notification DAO and the history
 * service. The test saves notifications through the persister bean and reads, counts, marks and
 * deletes them through the history service. The database, context and both beans live in static
 * fields from the start hook to the stop hook, so rows saved in one test remain for the next.
 */
package com.elverel.domain.usernotifications.services.history.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.usernotifications.interfaces.service.IUserNotificationHistoryService;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.models.UserNotificationContent;
import com.elverel.domain.usernotifications.services.history.IUserNotificationPersister;
import com.elverel.domain.usernotifications.services.history.UserNotificationHistoryService;
import com.elverel.domain.usernotifications.services.shared.UserNotificationContentSerializer;
import com.elverel.testsupport.JpaContext;
import com.elverel.testsupport.LoopbackPostgres;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The notification DAO under the history service as Spring joins them, on a PostgreSQL cluster of
 * the test's own (Debian's PostgreSQL 15 binaries, which .ci/run installs).
 */
class UserNotificationDaoJpaIT {
    /**
     * Set in start and released in stop, in the reverse order of creation.
     */
    private static LoopbackPostgres s_postgres;
    private static AnnotationConfigApplicationContext s_context;
    private static IUserNotificationHistoryService s_history;
    private static IUserNotificationPersister s_persister;

    @BeforeAll
    static void start() throws Exception {
        s_postgres = new LoopbackPostgres();
        // The extra classes are registered before refresh, since a context takes no registrations
        // once it is refreshed.
        s_context = JpaContext.create(s_postgres, "com.elverel.domain.usernotifications.services.history.entity");
        s_context.register(UserNotificationContentSerializer.class, UserNotificationDaoJpa.class, UserNotificationHistoryService.class);
        s_context.refresh();
        // Beans are fetched by interface, so each interface must match exactly one registered bean
        // or getBean throws.
        s_history = s_context.getBean(IUserNotificationHistoryService.class);
        s_persister = s_context.getBean(IUserNotificationPersister.class);
    }

    @AfterAll
    static void stop() throws Exception {
        // The context closes before the database stops, so its connections are released while the
        // server is still up.
        s_context.close();
        s_postgres.stop();
    }

    /**
     * Each saved notification has a fresh luid, site 1, users 7 and 8 as targeted recipients, a
     * workbook subject, and content with a string field and an entity field; the luid is returned
     * for the checks.
     */
    private static UUID save(String type) {
        UUID luid = UUID.randomUUID();
        s_persister.save(UserNotification.builder().withLuid(luid).withNotificationType(type)
            .withEventTime(Instant.now()).withTargetSiteId(1)
            .withRecipientUserIds(Map.of(RecipientType.TARGETED, Set.of(7, 8)))
            .withSubject(TableauEntity.of(TableauEntityType.WORKBOOK, 5))
            .withContent(UserNotificationContent.builder().withStringFields(Map.of("name", "Sales"))
                .withTableauEntityFields(Map.of("view", TableauEntity.of(TableauEntityType.VIEW, 9))).build())
            .build());
        return luid;
    }

    /**
     * A page holds the user's visible notifications below the last id fetched, newest first; the map
     * hides the other types; read state and deletion touch only that user's rows.
     */
    @Test
    void historyPagesDownFromTheLastFetchedIdAndShowsOnlyVisibleTypes() {
        // Types "a" and "b" are visible to targeted recipients.
        Map<RecipientType, Set<String>> both = Map.of(RecipientType.TARGETED, Set.of("a", "b"));
        UUID first = save("a");
        UUID second = save("b");
        // Type "c" is saved as the newest row but is absent from the map, so it must stay hidden.
        save("c");
        // Integer.MAX_VALUE as the last id fetched starts above every row; a page size of 1 gives
        // the newest visible row, which is "b" because "c" is hidden.
        List<UserNotificationHistoryEntry> page = s_history.getHistory(1, 7, both, Integer.MAX_VALUE, 1);
        assertEquals(1, page.size());
        assertEquals(second, page.get(0).getUserNotification().getLuid());
        assertEquals("Sales", page.get(0).getUserNotification().getContent().getString("name"));
        assertEquals(9, page.get(0).getUserNotification().getContent().getTableauEntity("view").getId());
        // Paging from the entry's id returns only "a": a page of 5 has room, but only one visible
        // row is left below that id.
        List<UserNotificationHistoryEntry> next = s_history.getHistory(1, 7, both, page.get(0).getId(), 5);
        assertEquals(1, next.size());
        assertEquals(first, next.get(0).getUserNotification().getLuid());
        // Counting "a" alone gives 1; INFORMED gives 0 because every row names its users as
        // TARGETED; site 2 gives 0 because every row is on site 1.
        assertEquals(1, s_history.getNotificationCount(1, 7, Map.of(RecipientType.TARGETED, Set.of("a"))));
        assertEquals(0, s_history.getNotificationCount(1, 7, Map.of(RecipientType.INFORMED, Set.of("a", "b"))));
        assertEquals(0, s_history.getNotificationCount(2, 7, both));

        // Marking "a" read for user 7 leaves user 8's copy of the same row unread.
        s_history.updateNotificationsReadStateForUser(1, 7, List.of(first), true);
        assertTrue(s_history.getHistory(1, 7, both, page.get(0).getId(), 5).get(0).isRead());
        assertFalse(s_history.getHistory(1, 8, both, page.get(0).getId(), 5).get(0).isRead());
        // Deleting "b" for user 7 leaves one row for 7 and both rows for 8.
        s_history.deleteNotificationForUser(1, 7, second);
        assertEquals(1, s_history.getNotificationCount(1, 7, both));
        assertEquals(2, s_history.getNotificationCount(1, 8, both));
    }
}
