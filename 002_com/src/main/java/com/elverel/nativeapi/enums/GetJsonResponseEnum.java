/*
 * Translates between the three hyphenated result strings and enum constants: Jackson writes each
 * constant under its @JsonProperty name and reads strings back through the @JsonCreator factory
 * forValue, which matches them against the string stored in each constant.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * It indicates whether the command ran successfully and, if not, what kind of failure occurred.
 */
public enum GetJsonResponseEnum {
    @JsonProperty("ok")
    ok("ok"),
    @JsonProperty("no-sheet")
    noSheet("no-sheet"),
    @JsonProperty("invalid-field")
    invalidField("invalid-field");

    private String m_commandArgString;

    GetJsonResponseEnum(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static GetJsonResponseEnum forValue(String strValue) {
        for (GetJsonResponseEnum val : GetJsonResponseEnum.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Reached for any string that matches no stored string, for example "No-Sheet", since
        // equals is case-sensitive.
        throw new RuntimeException("Unrecognized GetJsonResponseEnum value '" + strValue + "'");
    }
}
