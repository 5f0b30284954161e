/*
 * Checks how the system-user service builds a user's preferences from stored rows. Nested proxies
 * answer its native query with one row that turns the suspended-data alert off, and its find with
 * a user only for id 3. The entity manager is written into the service's private field by
 * reflection after construction.
 */
package com.elverel.domain.user;

import static com.elverel.domain.user.GroupServiceTest.proxy;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.user.entity.SystemUser;

import java.lang.reflect.Field;
import java.util.Collections;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.junit.jupiter.api.Test;

/**
 * The rule the suspended-content notifications rest on: a system user's notification flags are on
 * until a user_prefs row turns them off, and never missing for a user that exists.
 */
class SystemUserServiceTest {

    @Test
    void notificationsStayOnUntilTurnedOff() throws Exception {
        SystemUser admin = new SystemUser();
        admin.setId(3);
        // Each row is a name/value pair of Objects, and the value is the string "false", not a
        // boolean.
        Query prefRows = proxy(Query.class, (name, args) -> "getResultList".equals(name)
            ? Collections.singletonList(new Object[] {SystemUserService.PREF_SUSPENDED_DATA_ALERT, "false"}) : null);
        // Every setParameter call answers with the query that holds the one row, so the row comes
        // back whatever the bound parameters are.
        Query query = proxy(Query.class, (name, args) -> "setParameter".equals(name) ? prefRows : null);
        SystemUserService service = new SystemUserService(null, null, null, null);
        Field entityManager = SystemUserService.class.getDeclaredField("m_entityManager");
        entityManager.setAccessible(true);
        // find answers only when the id argument is 3; for id 4 it returns null, and the service
        // then returns no preferences.
        entityManager.set(service, proxy(EntityManager.class, (name, args) -> "createNativeQuery".equals(name) ? query
            : "find".equals(name) && Integer.valueOf(3).equals(args[1]) ? admin : null));

        IUserPref prefs = service.getUserPref(SystemUserId.unsafeFromInt(3));
        assertFalse(prefs.getSuspendedDataAlertNotificationEnabled());
        // No row names this flag, so it keeps its default of on.
        assertTrue(prefs.getSuspendedSubscriptionNotificationEnabled());
        assertNull(service.getUserPref(SystemUserId.unsafeFromInt(4)));
    }
}
