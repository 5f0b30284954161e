/*
 * Forwards attributes to the monitoring shim and, when a key is null, increments a New Relic
 * counter instead of recording anything. A null value is sent as the "<null>" text, so every
 * attribute that has a key is still recorded. The two protected methods are the only places that
 * call the shim or the agent.
 */
package com.elverel.dashboard.starters.monitoring;

import com.newrelic.api.agent.NewRelic;
import com.elverel.frameworks.monitoringshim.Monitoring;

public class Monitor {

    /**
     * This is the same text as MonitoringContext.NULL_VALUE, so a null that went through a context
     * looks the same as a null passed here directly.
     */
    static final String NULL_TRACE_VALUE = "<null>"; //$PMD.FieldNamingConventions

    public void addAttribute(String key, Integer value) {
        if (key != null) {
            if (null == value) {
                addArgumentToNewRelic(key, NULL_TRACE_VALUE);
            } else {
                // The Integer is sent as its decimal text, so 42 becomes "42".
                addArgumentToNewRelic(key, String.valueOf(value));
            }
        } else {
            incrementNewRelicCounter("Monitor.KeyIsNull");
        }
    }

    public void addAttribute(String key, String value) {
        if (key != null) {
            if (null == value) {
                addArgumentToNewRelic(key, NULL_TRACE_VALUE);
            } else {
                addArgumentToNewRelic(key, value);
            }
        } else {
            incrementNewRelicCounter("Monitor.KeyIsNull");
        }
    }

    public void addAttributeObjectIsNull(String key) {
        if (key != null) {
            addArgumentToNewRelic(key, NULL_TRACE_VALUE);
        } else {
            incrementNewRelicCounter("Monitor.KeyIsNull");
        }
    }

    protected void addArgumentToNewRelic(String key, String value) {
        Monitoring.setAttribute(key, value);
    }

    protected void incrementNewRelicCounter(String key) {
        NewRelic.incrementCounter(key);
    }

}
