/*
 * Converts the four connection type strings to and from enum constants; Jackson writes the
 * @JsonProperty name of a constant and hands incoming strings to forValue, which returns the
 * constant whose stored string equals the input.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The type of the connection to be queried.
 */
public enum QueryDatasourceType {
    @JsonProperty("live")
    live("live"),
    @JsonProperty("embedded-extract")
    embeddedExtract("embedded-extract"),
    @JsonProperty("published-live")
    publishedLive("published-live"),
    @JsonProperty("published-extract")
    publishedExtract("published-extract");

    private String m_commandArgString;

    QueryDatasourceType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static QueryDatasourceType forValue(String strValue) {
        // A null argument throws NullPointerException at the first equals call;
        // "published-extract" is matched on the fourth and last comparison.
        for (QueryDatasourceType val : QueryDatasourceType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized QueryDatasourceType value '" + strValue + "'");
    }
}
