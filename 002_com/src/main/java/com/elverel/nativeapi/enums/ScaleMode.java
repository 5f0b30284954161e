/*
 * Converts the three scale mode strings between JSON and enum constants, with @JsonProperty naming
 * each constant on output and forValue resolving strings on input.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Scale
 */
public enum ScaleMode {
    @JsonProperty("auto")
    auto("auto"),
    @JsonProperty("percent")
    percent("percent"),
    @JsonProperty("fit-pages")
    fitPages("fit-pages");

    private String m_commandArgString;

    ScaleMode(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ScaleMode forValue(String strValue) {
        // "fit-pages" yields fitPages; the Java-style "fitPages" matches no stored string and
        // throws.
        for (ScaleMode val : ScaleMode.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ScaleMode value '" + strValue + "'");
    }
}
