package com.elverel.auditing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.Instant;
import java.time.Period;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation that just writes a Map as JSON to the TabServer log. This
 * functionality does not support deletion.
 */
public class AuditHistoryLog implements IAuditHistory {
    /**
     * Used as a key for audit event timestamps in the map append is called with
     */
    public static final String TIMESTAMP = "ts";
    /**
     * Used as a key for audit event time zones in the map append is called with
     */
    public static final String TIMEZONE = "tz";

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final Gson m_gson = new GsonBuilder().create();

    @Override
    public void append(Map<String, Object> auditEvent) {
        // Copying means adding ts and tz never changes the caller's map. A caller value under
        // either key is overwritten.
        Map<String, Object> map = new HashMap<String, Object>(auditEvent);
        // ISO-8601 text in UTC; the default zone id is stored beside it so readers can convert to
        // server local time.
        map.put(TIMESTAMP, Instant.now().toString());
        map.put(TIMEZONE, TimeZone.getDefault().getID());

        // Each event is written as one JSON message at info level, so the logger configuration
        // decides whether it is kept.
        String msg = m_gson.toJson(map);
        m_logger.info(msg);
    }

    @Override
    public void deleteOlderThan(Period period) {
        // noop. This isn't a full implementation of the audit history
        // functionality. For example it doesn't support deleting of older
        // entries.
    }
}
