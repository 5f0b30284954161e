/*
 * Maps the two published resource type strings to enum constants, using @JsonProperty for output
 * and the @JsonCreator method forValue for input.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The type of a published resource.
 */
public enum PublishedResourceType {
    @JsonProperty("workbook")
    workbook("workbook"),
    @JsonProperty("datasource")
    datasource("datasource");

    /**
     * Compared by forValue; must match the annotation text on the same constant.
     */
    private String m_commandArgString;

    PublishedResourceType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static PublishedResourceType forValue(String strValue) {
        // "datasource" returns datasource; "data-source" or "Workbook" throw below, since the
        // match is exact and case-sensitive.
        for (PublishedResourceType val : PublishedResourceType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized PublishedResourceType value '" + strValue + "'");
    }
}
