/*
 * Holds one process-wide upgrade start time; the getter returns null until setUpgradeStartToNow is
 * called.
 */
package com.elverel.installer;

import java.time.Instant;

public class UpgradeStats {
    private static Instant s_upgradeStart = null;

    public static void setUpgradeStartToNow() {
        s_upgradeStart = Instant.now();
    }

    public static Instant getUpgradeStartTimeInstant() {
        return s_upgradeStart;
    }
}
