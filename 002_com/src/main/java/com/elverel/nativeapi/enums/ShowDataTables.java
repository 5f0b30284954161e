/*
 * Maps the three data table display strings to enum constants, with Jackson writing each
 * @JsonProperty name and reading strings back through forValue.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Show data tables
 */
public enum ShowDataTables {
    @JsonProperty("summary")
    summary("summary"),
    @JsonProperty("underlying-data")
    underlyingData("underlying-data"),
    @JsonProperty("summary-and-underlying-data")
    summaryAndUnderlyingData("summary-and-underlying-data");

    private String m_commandArgString;

    ShowDataTables(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ShowDataTables forValue(String strValue) {
        // Whole-string comparison keeps "summary" from matching "summary-and-underlying-data";
        // each input resolves to exactly one constant or throws below.
        for (ShowDataTables val : ShowDataTables.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ShowDataTables value '" + strValue + "'");
    }
}
