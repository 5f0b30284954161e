/*
 * Criteria for listing value concepts, by field concept URIs, value concept URIs and a name.
 */
package com.elverel.domain.content.dataroles.model;

import java.util.ArrayList;
import java.util.List;

public class ValueConceptFilter {
    private final List<String> m_fieldConceptUris;
    private final List<String> m_valuesConceptUris;
    private final String m_name;

    public ValueConceptFilter (List<String> fieldConceptUris, List<String> valueConceptsUris, String name) {
        this.m_fieldConceptUris = fieldConceptUris;
        this.m_valuesConceptUris = valueConceptsUris;
        this.m_name = name;
    }

    /**
     * Shortcut for one field concept: wraps the URI in a new mutable single-element list, so a
     * null URI gives a list holding null, and leaves value concept URIs and name null rather than
     * empty.
     */
    public ValueConceptFilter (String fieldConceptUri) {
        List<String> fieldConceptUris = new ArrayList<>();
        fieldConceptUris.add(fieldConceptUri);
        this.m_fieldConceptUris = fieldConceptUris;
        this.m_valuesConceptUris = null;
        this.m_name = null;
    }

    public List<String> getFieldConceptUris() { return m_fieldConceptUris; }
    public List<String> getValuesConceptUris() { return m_valuesConceptUris; }
    public String getName() { return m_name; }
}
