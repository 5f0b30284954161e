/*
 * Converts the three extract type strings used for export between JSON and enum constants, with
 * @JsonProperty for output and forValue for input.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Type of extracts for export
 */
public enum SessionExtractType {
    @JsonProperty("folder")
    folder("folder"),
    @JsonProperty("hyper")
    hyper("hyper"),
    @JsonProperty("tde")
    tde("tde");

    private String m_commandArgString;

    SessionExtractType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static SessionExtractType forValue(String strValue) {
        // Exact match on the stored string: "hyper" returns hyper, while "Hyper" or "hyper-file"
        // throw the RuntimeException below.
        for (SessionExtractType val : SessionExtractType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized SessionExtractType value '" + strValue + "'");
    }
}
