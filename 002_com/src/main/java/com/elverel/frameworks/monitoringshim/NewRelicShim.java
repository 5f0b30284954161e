/*
 * Forwards monitoring calls from IMonitoringShim to the New Relic agent's static API, so callers
 * can name the current transaction and attach attributes, errors and custom events. Each method
 * makes one agent call and keeps no state of its own.
 */
package com.elverel.frameworks.monitoringshim;

import com.newrelic.api.agent.NewRelic;

import java.util.Map;

public class NewRelicShim implements IMonitoringShim {
    private static final String CATEGORY_DELIMITER = ":";

    public void updateName(String name) {
        // A null name is ignored, so the transaction keeps whatever name it already had.
        if (name == null) return;
        // A name of the form "category:name" sets both the category and the transaction name
        if (name.contains(CATEGORY_DELIMITER)) {
            // The split limit of 2 keeps any later colons in the name: "web:orders:list" becomes
            // category "web" and name "orders:list".
            String[] nameparts = name.split(CATEGORY_DELIMITER, 2);
            NewRelic.setTransactionName(nameparts[0], nameparts[1]);
        } else {
            NewRelic.setTransactionName(null, name);
        }
    }

    public void setAttribute(String key, String value) {
        NewRelic.addCustomParameter(key, value);
    }

    public void setAttribute(String key, long value) {
        NewRelic.addCustomParameter(key, value);
    }

    public void setAttribute(String key, double value) {
        NewRelic.addCustomParameter(key, value);
    }

    public void setAttribute(String key, boolean value) {
        // Booleans are recorded as the text "true" or "false", not as a boolean value.
        NewRelic.addCustomParameter(key, Boolean.toString(value));
    }

    public void setAttributes(Map<String, Object> attributes) {
        NewRelic.addCustomParameters(attributes);
    }

    public void recordException(Throwable ex) {
        NewRelic.noticeError(ex);
    }

    public void recordException(Throwable ex, Map<String, Object> attributes) {
        NewRelic.noticeError(ex, attributes);
    }

    public void addEvent(String name, Map<String, Object> attributes) {
        NewRelic.getAgent().getInsights().recordCustomEvent(name, attributes);
    }
}
