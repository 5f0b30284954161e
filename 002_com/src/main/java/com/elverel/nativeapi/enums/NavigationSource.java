/*
 * Maps the four capitalized navigation-source strings to enum constants, with Jackson serializing
 * by @JsonProperty and deserializing through forValue.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The event which triggered a navigation.
 */
public enum NavigationSource {
    @JsonProperty("Opt")
    Opt("Opt"),
    @JsonProperty("Parse")
    Parse("Parse"),
    @JsonProperty("Boot")
    Boot("Boot"),
    @JsonProperty("Top")
    Top("Top");

    private String m_commandArgString;

    NavigationSource(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static NavigationSource forValue(String strValue) {
        // These strings equal the constant names, yet matching still uses the stored string and
        // stays case-sensitive: "opt" does not resolve to Opt.
        for (NavigationSource val : NavigationSource.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized NavigationSource value '" + strValue + "'");
    }
}
