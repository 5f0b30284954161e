/*
 * Converts page size names between JSON strings and enum constants; each of the fifteen constants
 * serializes under its @JsonProperty name and forValue resolves incoming strings by scanning all
 * of them in declaration order.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Page Size
 */
public enum PageSizeOption {
    @JsonProperty("letter")
    letter("letter"),
    @JsonProperty("legal")
    legal("legal"),
    @JsonProperty("note")
    note("note"),
    @JsonProperty("folio")
    folio("folio"),
    @JsonProperty("tabloid")
    tabloid("tabloid"),
    @JsonProperty("ledger")
    ledger("ledger"),
    @JsonProperty("statement")
    statement("statement"),
    @JsonProperty("executive")
    executive("executive"),
    @JsonProperty("a3")
    a3("a3"),
    @JsonProperty("a4")
    a4("a4"),
    @JsonProperty("a5")
    a5("a5"),
    @JsonProperty("b4")
    b4("b4"),
    @JsonProperty("b5")
    b5("b5"),
    @JsonProperty("quarto")
    quarto("quarto"),
    @JsonProperty("unspecified")
    unspecified("unspecified");

    private String m_commandArgString;

    PageSizeOption(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static PageSizeOption forValue(String strValue) {
        // Scan cost grows with the constant count; "quarto" is found on the fourteenth comparison,
        // and "A4" matches nothing because case must agree with "a4".
        for (PageSizeOption val : PageSizeOption.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // unspecified is an ordinary constant, so the string "unspecified" returns it instead of
        // throwing.
        throw new RuntimeException("Unrecognized PageSizeOption value '" + strValue + "'");
    }
}
