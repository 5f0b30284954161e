/*
 * Maps the two hyphenated destination strings to enum constants for Jackson, writing each constant
 * by its @JsonProperty name and reading strings back through forValue.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The format for persisted materialized views.
 */
public enum MaterializedViewsDest {
    @JsonProperty("hyper")
    hyper("hyper"),
    @JsonProperty("external-cache")
    externalCache("external-cache");

    private String m_commandArgString;

    MaterializedViewsDest(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static MaterializedViewsDest forValue(String strValue) {
        // Linear scan over values(); "external-cache" returns externalCache, while "externalCache"
        // falls through to the exception.
        for (MaterializedViewsDest val : MaterializedViewsDest.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized MaterializedViewsDest value '" + strValue + "'");
    }
}
