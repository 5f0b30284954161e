/*
 * Picks the Windows ACL implementation or the POSIX one by the JNA platform check. Every call
 * returns a fresh instance, and no state is kept between calls.
 */
package com.elverel.security;

import com.sun.jna.Platform;
import com.elverel.tabadmin.security.IFilePermissions;
import com.elverel.tabadmin.security.IPermissionsAdministrator;
import com.elverel.tabadmin.security.PosixFilePermissionsAdministrator;
import com.elverel.tabadmin.security.WindowsAclPermissionsAdministrator;

/**
 * Makes the file permissions and rights administrator of the platform.
 */
public final class PermissionsAdministratorFactory {
    private PermissionsAdministratorFactory() {
    }

    public static IPermissionsAdministrator newAdministrator() {
        return Platform.isWindows() ? new WindowsAclPermissionsAdministrator() : new PosixFilePermissionsAdministrator();
    }

    /**
     * The same two classes serve as the file-permission view, so this choice always matches
     * newAdministrator on the same platform.
     */
    public static IFilePermissions newFilePermissions() {
        return Platform.isWindows() ? new WindowsAclPermissionsAdministrator() : new PosixFilePermissionsAdministrator();
    }
}
