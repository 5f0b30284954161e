package com.elverel.domain.backgroundjobs;

/**
 * Data object describing a single filter, for use in the domain layer
 */
public class FilterParam {

    /**
     * No field is checked; any of them may hold null.
     */
    private final String m_fieldName;
    private final String m_action;
    private final Object m_value;

    /**
     * The value is stored as an Object, so its expected type is left to whoever reads the filter.
     */
    public FilterParam(String fieldName, String action, Object value) {
        m_fieldName = fieldName;
        m_action = action;
        m_value = value;
    }

    public String getFieldName() {
        return m_fieldName;
    }

    public String getAction() {
        return m_action;
    }

    public Object getValue() {
        return m_value;
    }
}
