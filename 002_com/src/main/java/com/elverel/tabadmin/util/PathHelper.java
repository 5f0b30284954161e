package com.elverel.tabadmin.util;

import java.nio.file.Path;

/**
 * Path checks used where archive entries are extracted.
 */
public final class PathHelper {

    private PathHelper() {
    }

    /**
     * Tells whether {@code child} lies at or below {@code parent}, after both are made absolute and
     * "." and ".." are resolved by name (links are not followed). An entry such as "../x" under
     * the parent is not a child.
     */
    public static boolean isChildOf(Path parent, Path child) {
        Path normalizedParent = parent.toAbsolutePath().normalize();
        Path normalizedChild = child.toAbsolutePath().normalize();
        return normalizedChild.startsWith(normalizedParent);
    }
}
