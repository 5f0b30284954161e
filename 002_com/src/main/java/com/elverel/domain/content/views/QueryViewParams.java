/*
 * Flags whether a view query should include usage statistics.
 */
package com.elverel.domain.content.views;

public enum QueryViewParams {
    INCLUDE_USAGE_STATISTICS,
    EXCLUDE_USAGE_STATISTICS;

    /**
     * A null argument makes both helpers return false, because equals is called on the constant
     * rather than on p.
     */
    public static boolean includeUsageStatistics(final QueryViewParams p) {
        return INCLUDE_USAGE_STATISTICS.equals(p);
    }

    public static boolean excludeUsageStatistics(final QueryViewParams p) {
        return EXCLUDE_USAGE_STATISTICS.equals(p);
    }
}
