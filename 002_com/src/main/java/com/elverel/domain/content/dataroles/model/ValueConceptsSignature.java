/*
 * Pairs a value concept URI with its field concept URI. Both constructor arguments are strings,
 * value concept first, so swapping them would still compile.
 */
package com.elverel.domain.content.dataroles.model;

public class ValueConceptsSignature {
    private final String m_valueConceptUri;
    private final String m_fieldConceptUri;

    public ValueConceptsSignature(String valueConceptUri,String fieldConceptUri) {
        this.m_valueConceptUri = valueConceptUri;
        this.m_fieldConceptUri = fieldConceptUri;
    }

    public String getValueConceptUri() { return m_valueConceptUri; }

    public String getFieldConceptUri() { return m_fieldConceptUri; }
}
