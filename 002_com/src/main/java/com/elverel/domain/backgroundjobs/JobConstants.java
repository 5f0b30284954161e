package com.elverel.domain.backgroundjobs;

/**
 * Background job priorities: a lower number runs first.
 */
public final class JobConstants {
    public static final int BG_HIGHEST_PRIORITY = 0;
    public static final int BG_DEFAULT_PRIORITY = 50;
    public static final int BG_LOWEST_PRIORITY = 100;

    private JobConstants() {
    }
}
