/*
 * Distinguishes the two kinds of join expression when exchanged as JSON, mapping "field-name" and
 * "calculation-formula" to constants by @JsonProperty on output and by forValue on input.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A join expression will consist of either a field-name/alias, or a calculation formula.
 */
public enum ObjectModelJoinExpressionType {
    @JsonProperty("field-name")
    fieldName("field-name"),
    @JsonProperty("calculation-formula")
    calculationFormula("calculation-formula");

    private String m_commandArgString;

    ObjectModelJoinExpressionType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ObjectModelJoinExpressionType forValue(String strValue) {
        // With only two constants the scan ends after at most two comparisons; an unmatched string
        // such as "field" then throws below.
        for (ObjectModelJoinExpressionType val : ObjectModelJoinExpressionType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ObjectModelJoinExpressionType value '" + strValue + "'");
    }
}
