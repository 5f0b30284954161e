package com.elverel.sitesaml.shared.model;

/**
 * One line of a site's SAML administration log.
 */
public class LogEntry {
    private long timestamp;
    private String logLevel;
    private String message;

    /**
     * Milliseconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getMessage() {
        return message;
    }
}
