/*
 * Places a group with id 5 on site 2 behind a proxied EntityManager, set into GroupService's
 * private field by reflection, and looks it up as callers of different sites and admin levels. The
 * caller helper builds users whose site id also serves as their user id, who are never
 * service-process users, and who are system admins only when asked.
 */
package com.elverel.domain.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.user.entity.Group;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BiFunction;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

/** The rule the group lookups on behalf of a caller rest on: a group of another site is the system admins' only. */
class GroupServiceTest {

    /**
     * Dispatches on method name only, so overloaded methods share one answer, and unnamed methods
     * get whatever the function returns.
     */
    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    static IAuthenticatedUser caller(int siteId, boolean systemAdmin) {
        return proxy(IAuthenticatedUser.class, (name, args) -> "getSiteId".equals(name) || "getUserId".equals(name) ? siteId
            : "isSystemAdmin".equals(name) ? systemAdmin : "isServiceProcessUser".equals(name) ? false : null);
    }

    @Test
    void aGroupOfAnotherSiteIsSeenBySystemAdminsOnly() throws Exception {
        Group group = new Group();
        group.setId(5);
        group.setSiteId(2);
        group.setName("Sales");
        GroupService service = new GroupService(null, null, null);
        Field entityManager = GroupService.class.getDeclaredField("m_entityManager");
        entityManager.setAccessible(true);
        // find answers the group only for Group.class with id 5; any other lookup gets null.
        entityManager.set(service, proxy(EntityManager.class,
            (name, args) -> "find".equals(name) && args[0] == Group.class && Integer.valueOf(5).equals(args[1]) ? group : null));

        // A non-admin of site 1 gets a visibility exception from findGroupById, while getGroupById
        // for the same caller reports the group as not found.
        assertThrows(QueryUserDeniedBecauseOfLimitedUserVisibilityException.class, () -> service.findGroupById(caller(1, false), 5));
        assertThrows(NotFoundException.class, () -> service.getGroupById(caller(1, false), 5));
        // A non-admin on the group's own site 2 sees it, and a system admin on site 1 sees it
        // across sites.
        assertEquals("Sales", service.findGroupById(caller(2, false), 5).getName());
        assertEquals("Sales", service.findGroupById(caller(1, true), 5).getName());
    }
}
