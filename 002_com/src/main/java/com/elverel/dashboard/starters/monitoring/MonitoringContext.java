/*
 * Collects string key/value pairs in a HashMap for logging and telemetry. Every public add method
 * turns its input into text, with null becoming "<null>". All of them end in the protected
 * addToContext, which subclasses override to mirror each write somewhere else. The add methods are
 * final, so that hook cannot be bypassed. Merging another context keeps existing equal values and
 * stores conflicting ones under numbered keys.
 */
package com.elverel.dashboard.starters.monitoring;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MonitoringContext {

    static final String NULL_VALUE = "<null>"; //$PMD.FieldNamingConventions

    /**
     * generateUniqueKey tries postfixes from 1 up to this value minus one, which gives nine
     * candidates.
     */
    private static final int MAX_UNIQUE_KEY_POSTFIX_NB = 10;

    private Map<String, String> m_loggingContext;

    public MonitoringContext() {
        m_loggingContext = new HashMap<>();
    }

    Map<String, String> getMap() {
        // This is a read-only view used for merging and by telemetry. It shows later additions,
        // and any write through it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(m_loggingContext);
    }

    public final MonitoringContext addValueNull(String key) {
        if (key != null) {
            String stringValue = NULL_VALUE;

            addToContext(key, stringValue);
        }
        return this;
    }

    public final MonitoringContext add(Object value) {

        if (value != null) {
            // The key is the simple class name, so add(Integer.valueOf(5)) stores "Integer"="5". A
            // second object of the same class overwrites the first one.
            String key = value.getClass().getSimpleName();
            add(key, value);
        }

        return this;
    }

    public final MonitoringContext add(String key, Object value) {
        if (key != null) {
            String stringValue = value == null ? NULL_VALUE : value.toString();

            addToContext(key, stringValue);
        }

        return this;
    }

    public final MonitoringContext addCollectionSize(String key, Collection<?> collection) {
        if (key != null) {
            if (collection == null) {
                addValueNull(key);
            } else {
                // The size is boxed and stored as decimal text, so a three-element list gives "3".
                add(key, collection.size());
            }
        }

        return this;
    }

    public final MonitoringContext add(MonitoringContext otherContext) {
        if (otherContext != null) {
            for (Map.Entry<String, String> entry : otherContext.getMap().entrySet()) {
                addOneEntry(entry);
            }
        }

        return this;
    }

    /**
     * A key absent here is copied over. A key with an equal value is skipped. A key with a
     * different value is stored under a numbered variant of the key.
     */
    private void addOneEntry(Map.Entry<String, String> entry) {
        String existingValue = m_loggingContext.get(entry.getKey());

        if (existingValue == null) {
            // First copy of the log, just add the data
            addToContext(entry.getKey(), entry.getValue());
        } else if (!valuesMatch(existingValue, entry.getValue())) {
            // Need to generate a new key based on the conflicting key
            String newKey = generateUniqueKey(entry.getKey());
            if (newKey != null) {
                addToContext(newKey, entry.getValue());
            }
        }
    }

    private boolean valuesMatch(String existingValue, String value) {
        if (Objects.equals(existingValue, value)) {
            return true;
        } else if (existingValue != null) {
            return existingValue.compareTo(value) == 0;
        } else {
            return false;
        }
    }

    /**
     * If "userId" is taken, the method tries "userId1" through "userId9" and returns the first
     * free one. If all nine are taken it returns null, and the caller drops the entry.
     */
    private String generateUniqueKey(String key) {
        for (int postfixNb = 1; postfixNb < MAX_UNIQUE_KEY_POSTFIX_NB; postfixNb++) {
            String newKey = key + String.valueOf(postfixNb);
            if (m_loggingContext.get(newKey) == null) {
                return newKey;
            }
        }
        return null;
    }

    protected void addToContext(String key, String value) {
        m_loggingContext.put(key, value);
    }

    @Override
    public String toString() {
        if (m_loggingContext == null) {
            return "";
        }
        return m_loggingContext.toString();
    }
}
