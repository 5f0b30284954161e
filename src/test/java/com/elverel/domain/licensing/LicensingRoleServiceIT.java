package com.elverel.domain.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.InsufficientLicenseException;
import com.elverel.testsupport.JpaContext;
import com.elverel.testsupport.LoopbackPostgres;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The licensing role service as Spring gives it, over users in a PostgreSQL cluster of the test's
 * own (Debian's PostgreSQL 15 binaries, which .ci/run installs), with a license service that, as
 * the licensing stand-in does, finds no license: every capacity 0, no core license.
 */
class LicensingRoleServiceIT {
    private static LoopbackPostgres s_postgres;
    private static AnnotationConfigApplicationContext s_context;
    private static ILicensingRoleService s_service;

    @BeforeAll
    static void start() throws Exception {
        s_postgres = new LoopbackPostgres();
        s_context = JpaContext.create(s_postgres, "com.elverel.domain.user.entity");
        s_context.registerBean(IServerLicenseService.class, () -> (IServerLicenseService) Proxy.newProxyInstance(
            IServerLicenseService.class.getClassLoader(), new Class<?>[] {IServerLicenseService.class},
            (proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null));
        s_context.register(LicensingRoleService.class);
        s_context.refresh();
        s_service = s_context.getBean(ILicensingRoleService.class);
        // System user 1 is a system administrator; 2 is creator on site 1 and viewer on site 2; 3 is
        // viewer on site 2; 4 is unlicensed on site 1.
        s_postgres.execute("INSERT INTO system_users (id, name, admin_level) VALUES (1, 'admin', 10), (2, 'ann', 0), (3, 'bob', 0), (4, 'cid', 0)",
            "INSERT INTO users (id, site_id, system_user_id, site_role_id) VALUES (11, 1, 1, 8), (21, 1, 2, 10), (22, 2, 2, 5), (32, 2, 3, 5), (41, 1, 4, 8)");
    }

    @AfterAll
    static void stop() throws Exception {
        s_context.close();
        s_postgres.stop();
    }

    /**
     * Without a license no seat is free: a user keeps the seat it holds but takes no other, and no
     * system administrator can be made; the seats held are counted from the users.
     */
    @Test
    void noSeatIsGrantedWithoutALicense() {
        assertFalse(s_service.hasCapacity(LicenseRoleType.UNLICENSED, LicenseRoleType.VIEWER));
        assertFalse(s_service.hasCapacity(LicenseRoleType.VIEWER, LicenseRoleType.INTERACTOR));
        assertTrue(s_service.hasCapacity(LicenseRoleType.INTERACTOR, LicenseRoleType.INTERACTOR));
        assertTrue(s_service.hasCapacity(LicenseRoleType.VIEWER, LicenseRoleType.UNLICENSED));
        assertThrows(InsufficientLicenseException.class, () -> s_service.ensureFreeSystemAdminLicense(null));
        assertEquals(0, s_service.getNumberOfAvailableLicenses());

        assertEquals(LicenseRoleType.INTERACTOR.getLicensingRoleId(), s_service.getMaxLicensingRoleForUser(22).getId());
        assertNull(s_service.getMaxLicensingRoleForUser(41));
        assertEquals(2, s_service.getUsed(LicenseRoleType.INTERACTOR));
        assertEquals(2, s_service.getSiteUsersCountByLicensingRole(null, 2, LicensingRoleType.VIEWER));
        assertEquals(Map.of(SystemUserId.unsafeFromInt(1), LicensingRoleType.CREATOR, SystemUserId.unsafeFromInt(2), LicensingRoleType.CREATOR,
                SystemUserId.unsafeFromInt(3), LicensingRoleType.VIEWER, SystemUserId.unsafeFromInt(4), LicensingRoleType.UNLICENSED),
            s_service.getLicensingRoleBatch(null, SystemUserId.unsafeFromInt(Set.of(1, 2, 3, 4))));
    }
}
