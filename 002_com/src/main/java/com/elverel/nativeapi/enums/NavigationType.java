/*
 * Converts navigation-type strings to and from enum constants; Jackson writes the @JsonProperty
 * name and reads values back through the @JsonCreator method forValue.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The type of navigation event.
 */
public enum NavigationType {
    @JsonProperty("Nav")
    Nav("Nav"),
    @JsonProperty("Reload")
    Reload("Reload"),
    @JsonProperty("BackFwd")
    BackFwd("BackFwd"),
    @JsonProperty("Reserved")
    Reserved("Reserved");

    /**
     * Read only by getCommandArgString and, through it, by forValue.
     */
    private String m_commandArgString;

    NavigationType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static NavigationType forValue(String strValue) {
        for (NavigationType val : NavigationType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Thrown for anything but the four exact strings, so "backfwd" or "Back-Fwd" fail rather
        // than mapping to BackFwd.
        throw new RuntimeException("Unrecognized NavigationType value '" + strValue + "'");
    }
}
