package com.elverel.utils.jdbc;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers for building PostgreSQL JDBC URLs.
 */
public final class JdbcUtils {
    private JdbcUtils() {
    }

    /**
     * @param sslEnabled whether the connection uses SSL
     * @param sslMode    the driver's sslmode (disable, allow, prefer, require, verify-ca, verify-full);
     *                   verify-ca when blank
     * @return the query part to append to a JDBC URL that has none yet: empty without SSL, else
     *         "?ssl=true&amp;sslmode=...&amp;sslfactory=..." (the JVM's trust store checks the server)
     */
    public static String formatSslQuery(boolean sslEnabled, String sslMode) {
        if (!sslEnabled) {
            return "";
        }
        String mode = StringUtils.isBlank(sslMode) ? "verify-ca" : sslMode.trim();
        return "?ssl=true&sslmode=" + mode + "&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory";
    }
}
