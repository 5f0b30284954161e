package com.elverel.domain.extracts.dataupdate.util;

/**
 * A constant operand of a data update condition: its type and its value as text (null for SQL
 * NULL).
 */
public class HyperDataUpdateConstCondition {
    private ConstType m_type;
    private String m_value;

    /**
     * For JSON deserialization.
     */
    public HyperDataUpdateConstCondition() {
    }

    public HyperDataUpdateConstCondition(ConstType type, String value) {
        m_type = type;
        m_value = value;
    }

    public ConstType getType() {
        return m_type;
    }

    public void setType(ConstType type) {
        m_type = type;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }
}
