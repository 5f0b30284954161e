/*
 * Mutable per-platform setting holding a severity string, a single string value and a list of
 * strings; every field stays null until its setter runs.
 */
package com.elverel.domain.mobilesecurity;

import java.util.List;

public class Config {

    private String m_severity;
    private String m_value;
    private List<String> m_listValue;

    public Config() {
    }

    public String getSeverity() {
        return m_severity;
    }

    public void setSeverity(String i_severity) {
        m_severity = i_severity;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String i_value) {
        m_value = i_value;
    }

    public List<String> getListValue() {
        return m_listValue;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getListValue.
     */
    public void setListValue(List<String> i_value){
        m_listValue = i_value;
    }
}
