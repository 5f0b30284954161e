package com.elverel.domain.user;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.exceptions.InsufficientLicenseException;

import org.junit.jupiter.api.Test;

/** The rule the server's initialization rests on: no first administrator is created while no licence is free. */
class UserManagementServiceTest {

    @Test
    void theFirstAdministratorIsNotCreatedWithoutAFreeLicence() {
        ILicensingRoleService refusing = GroupServiceTest.proxy(ILicensingRoleService.class, (name, args) -> {
            if ("ensureFreeSystemAdminLicense".equals(name)) {
                throw new InsufficientLicenseException(CommonErrorCode.UNLICENSED_SERVER, "No license is free");
            }
            throw new AssertionError("Unexpected call " + name);
        });
        IPendingItemsTracker tracker = GroupServiceTest.proxy(IPendingItemsTracker.class, (name, args) -> {
            throw new AssertionError("Nothing may be indexed: " + name);
        });
        // No internal user actions: any step past the licence check would fail with another exception.
        UserManagementService service = new UserManagementService(null, null, null, null, null, null, refusing, null, null);

        assertThrows(InsufficientLicenseException.class, () -> service.createInitialLocalUser(tracker,
            GroupServiceTest.caller(1, false), "admin", "Admin", null, "secret"));
    }
}
