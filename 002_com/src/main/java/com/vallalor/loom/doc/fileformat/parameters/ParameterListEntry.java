package com.vallalor.loom.doc.fileformat.parameters;

/**
 * A value of a list domain and the text shown for it.
 */
public final class ParameterListEntry {

    private final String m_value;
    private final String m_displayValue;

    public ParameterListEntry(String value, String displayValue) {
        m_value = value;
        m_displayValue = displayValue;
    }

    public String getValue() {
        return m_value;
    }

    public String getDisplayValue() {
        return m_displayValue;
    }
}
