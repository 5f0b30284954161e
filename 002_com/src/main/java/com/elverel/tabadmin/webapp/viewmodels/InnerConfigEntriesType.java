package com.elverel.tabadmin.webapp.viewmodels;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries of a configuration: each key, parameterized or not, with its value. Insertion order
 * is kept.
 */
public class InnerConfigEntriesType {

    private Map<String, Object> m_entries;

    public Map<String, Object> getEntries() {
        // Created on first access so the getter never returns null.
        if (m_entries == null) {
            m_entries = new LinkedHashMap<>();
        }
        return m_entries;
    }

    public InnerConfigEntriesType setEntries(Map<String, Object> entries) {
        m_entries = entries;
        return this;
    }
}
