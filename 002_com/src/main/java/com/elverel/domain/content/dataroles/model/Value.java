/*
 * A single value that is a number, string, time or boolean, chosen by which constructor overload
 * is called; that constructor sets its own field and leaves the other three null.
 */
package com.elverel.domain.content.dataroles.model;

import java.util.Date;

public class Value {
    private final Double m_numberValue;
    private final String m_stringValue;
    private final Date m_timeValue;
    private final Boolean m_boolValue;

    /**
     * Overload resolution picks the kind: a bare null argument is ambiguous and fails to compile,
     * and an int such as 5 matches no overload, so it must be passed as 5.0 or a Double.
     */
    public Value(Double numberValue) {
        this.m_numberValue = numberValue;
        this.m_stringValue = null;
        this.m_timeValue = null;
        this.m_boolValue = null;
    }

    public Value(String stringValue) {
        this.m_numberValue = null;
        this.m_stringValue = stringValue;
        this.m_timeValue = null;
        this.m_boolValue = null;
    }

    public Value(Date timeValue) {
        this.m_numberValue = null;
        this.m_timeValue = timeValue;
        this.m_stringValue = null;
        this.m_boolValue = null;
    }

    public Value(Boolean boolValue) {
        this.m_numberValue = null;
        this.m_timeValue = null;
        this.m_stringValue = null;
        this.m_boolValue = boolValue;
    }

    public Double getNumberValue() { return m_numberValue; }

    public String getStringValue() { return m_stringValue; }

    public Date getTimeValue() { return m_timeValue; }

    /**
     * Returns the Boolean field, which is null for values built as number, string or time.
     */
    public Boolean isBoolValue() { return m_boolValue; }
}
