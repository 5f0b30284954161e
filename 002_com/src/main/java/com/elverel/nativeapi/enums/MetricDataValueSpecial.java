/*
 * Converts the indicator that accompanies a metric data value between its JSON string and an enum
 * constant; serialization uses each @JsonProperty name and deserialization goes through forValue,
 * which searches the ten constants for an exact match.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metric data value indicator.
 */
public enum MetricDataValueSpecial {
    @JsonProperty("normal-value")
    normalValue("normal-value"),
    @JsonProperty("null-value")
    nullValue("null-value"),
    @JsonProperty("all-value")
    allValue("all-value"),
    @JsonProperty("wildcard-value")
    wildcardValue("wildcard-value"),
    @JsonProperty("skipped-value")
    skippedValue("skipped-value"),
    @JsonProperty("no-access-value")
    noAccessValue("no-access-value"),
    @JsonProperty("ragged-value")
    raggedValue("ragged-value"),
    @JsonProperty("error-value")
    errorValue("error-value"),
    @JsonProperty("many-values-value")
    manyValuesValue("many-values-value"),
    @JsonProperty("missing-value")
    missingValue("missing-value");

    private String m_commandArgString;

    MetricDataValueSpecial(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static MetricDataValueSpecial forValue(String strValue) {
        for (MetricDataValueSpecial val : MetricDataValueSpecial.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // For example "missing" throws here, because only the full string "missing-value" matches
        // missingValue.
        throw new RuntimeException("Unrecognized MetricDataValueSpecial value '" + strValue + "'");
    }
}
