/*
 * Maps the three page orientation strings to enum constants for JSON, writing by @JsonProperty
 * name and reading through the forValue factory.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Page orientation
 */
public enum PageOrientation {
    @JsonProperty("printer")
    printer("printer"),
    @JsonProperty("portrait")
    portrait("portrait"),
    @JsonProperty("landscape")
    landscape("landscape");

    private String m_commandArgString;

    PageOrientation(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static PageOrientation forValue(String strValue) {
        // Exact, case-sensitive comparison: "landscape" returns landscape, while "Landscape"
        // throws the RuntimeException below.
        for (PageOrientation val : PageOrientation.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized PageOrientation value '" + strValue + "'");
    }
}
