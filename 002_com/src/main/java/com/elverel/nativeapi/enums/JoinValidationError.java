/*
 * Carries the join validation result between JSON text and Java: each constant serializes under
 * its @JsonProperty name, and forValue maps an incoming string back by comparing it with the
 * string each constant stores, so the two spellings must stay identical when a constant is added.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This signifies the error that prevents the join relationship from being constructed.
 */
public enum JoinValidationError {
    @JsonProperty("no-error")
    noError("no-error"),
    @JsonProperty("empty-clause")
    emptyClause("empty-clause"),
    @JsonProperty("type-mismatch")
    typeMismatch("type-mismatch"),
    @JsonProperty("invalid-field")
    invalidField("invalid-field"),
    @JsonProperty("bad-clause")
    badClause("bad-clause"),
    @JsonProperty("bad-input-relation")
    badInputRelation("bad-input-relation"),
    @JsonProperty("repeated-field-references")
    repeatedFieldReferences("repeated-field-references"),
    @JsonProperty("unsupported-join-type")
    unsupportedJoinType("unsupported-join-type"),
    @JsonProperty("invalid-calculation")
    invalidCalculation("invalid-calculation"),
    @JsonProperty("non-spatial-type")
    nonSpatialType("non-spatial-type"),
    @JsonProperty("non-spatial-comp")
    nonSpatialComp("non-spatial-comp"),
    @JsonProperty("norm-extract-unsupp-join")
    normExtractUnsuppJoin("norm-extract-unsupp-join"),
    @JsonProperty("unknown")
    unknown("unknown");

    private String m_commandArgString;

    JoinValidationError(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static JoinValidationError forValue(String strValue) {
        // Compares against the stored string, not the Java name, so "type-mismatch" yields
        // typeMismatch while "typeMismatch" matches nothing; a null argument throws
        // NullPointerException here.
        for (JoinValidationError val : JoinValidationError.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // The string "unknown" is a real constant and never gets here; only text outside the
        // thirteen stored strings does.
        throw new RuntimeException("Unrecognized JoinValidationError value '" + strValue + "'");
    }
}
