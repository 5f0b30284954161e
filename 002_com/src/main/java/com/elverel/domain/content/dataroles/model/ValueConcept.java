/*
 * A value concept under a field concept: its URI, the owning field concept's URI, localized names,
 * description, optional parent value concept URI and the underlying Value.
 */
package com.elverel.domain.content.dataroles.model;

import java.util.List;

public class ValueConcept {
    private final String m_uri;
    private final String m_fieldConceptUri;
    private final List<Name> m_names;
    private final String m_description;
    private final String m_parentValueConceptUri;
    private final Value m_value;

    /**
     * Arguments are stored unchecked; uri and fieldConceptUri are adjacent strings, as are
     * description and parentValueConceptUri, so a swap compiles silently and the order must be
     * kept.
     */
    public ValueConcept(String uri, String fieldConceptUri, List<Name> names,
                        String description, String parentValueConceptUri, Value value) {
        this.m_uri = uri;
        this.m_fieldConceptUri = fieldConceptUri;
        this.m_names = names;
        this.m_description = description;
        this.m_parentValueConceptUri = parentValueConceptUri;
        this.m_value = value;
    }

    public String getUri() { return m_uri; }

    public String getFieldConceptUri() { return m_fieldConceptUri; }

    public List<Name> getNames() { return m_names; }

    public String getParentValueConceptUri() { return m_parentValueConceptUri; }

    public String getDescription() {
        return m_description;
    }

    public Value getValue() { return m_value; }
}
