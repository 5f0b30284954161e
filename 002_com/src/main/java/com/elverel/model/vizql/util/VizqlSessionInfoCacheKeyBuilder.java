package com.elverel.model.vizql.util;

public class VizqlSessionInfoCacheKeyBuilder {

    /**
     * A constant, for the cache key namespace, to use to prefix vizql session keys
     */
    private static final String SESSION_KEY_NAMESPACE = "SI";

    /**
     * Key "abc" becomes "SI", a newline, then "abc", keeping vizql session keys in their own
     * namespace.
     */
    public static String createFullyQualifiedCacheKey(final String key) {
        return new StringBuilder(SESSION_KEY_NAMESPACE)
                .append("\n")
                .append(key)
                .toString();
    }
}
