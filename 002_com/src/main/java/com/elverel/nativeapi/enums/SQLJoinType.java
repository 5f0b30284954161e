/*
 * Maps the five SQL join type strings to enum constants for JSON exchange, serializing through
 * @JsonProperty and deserializing through forValue.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This specifies the SQL join type for the provided field pair.
 */
public enum SQLJoinType {
    @JsonProperty("sql-inner-join")
    sqlInnerJoin("sql-inner-join"),
    @JsonProperty("sql-left-join")
    sqlLeftJoin("sql-left-join"),
    @JsonProperty("sql-right-join")
    sqlRightJoin("sql-right-join"),
    @JsonProperty("sql-full-join")
    sqlFullJoin("sql-full-join"),
    @JsonProperty("sql-cross-join")
    sqlCrossJoin("sql-cross-join");

    /**
     * Must match the annotation text on the same constant, or values written by Jackson would not
     * read back.
     */
    private String m_commandArgString;

    SQLJoinType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static SQLJoinType forValue(String strValue) {
        for (SQLJoinType val : SQLJoinType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Shorter forms such as "inner" or "left-join" throw here; only the full strings with the
        // "sql-" prefix are accepted.
        throw new RuntimeException("Unrecognized SQLJoinType value '" + strValue + "'");
    }
}
