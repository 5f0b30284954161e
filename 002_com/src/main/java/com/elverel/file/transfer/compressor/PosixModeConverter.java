package com.elverel.file.transfer.compressor;

import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * Converts between POSIX permission sets and the numeric permission bits of a mode (0777: owner,
 * group and others, each read, write, execute). Other bits of a mode (file type, setuid, sticky)
 * are ignored when reading a mode and never produced.
 */
public class PosixModeConverter {
    // Ordered from the highest bit (owner read, 0400) to the lowest (others execute, 0001).
    private static final PosixFilePermission[] PERMISSIONS_BY_BIT = {
        PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
        PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
        PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE
    };

    /** The permissions whose bits are set in the mode, for example 0644 gives rw-r--r--. */
    public Set<PosixFilePermission> intModeToPosix(int mode) {
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < PERMISSIONS_BY_BIT.length; i++) {
            if ((mode & (0400 >> i)) != 0) {
                permissions.add(PERMISSIONS_BY_BIT[i]);
            }
        }
        return permissions;
    }

    /** The permission bits of the set, for example rwxr-x--- gives 0750. */
    public int posixToIntMode(Set<PosixFilePermission> permissions) {
        int mode = 0;
        for (int i = 0; i < PERMISSIONS_BY_BIT.length; i++) {
            if (permissions.contains(PERMISSIONS_BY_BIT[i])) {
                mode |= 0400 >> i;
            }
        }
        return mode;
    }
}
