/*
 * Criteria for selecting field concepts: one data type, one field role and a list of field concept
 * URIs, each possibly null.
 */
package com.elverel.domain.content.dataroles.model;

import java.util.List;

public class FieldConceptFilter {
    private final DataType m_datatype;
    private final FieldRole m_fieldRole;
    private final List<String> m_fieldConceptUris;

    /**
     * Arguments are kept by reference; how null or empty criteria are read is up to whatever
     * consumes the filter.
     */
    public FieldConceptFilter (DataType datatype, FieldRole fieldRole, List<String> fieldConceptUris) {
        this.m_datatype = datatype;
        this.m_fieldRole = fieldRole;
        this.m_fieldConceptUris = fieldConceptUris;
    }

    public DataType getDataType() { return m_datatype; }
    public FieldRole getFieldRole() { return m_fieldRole; }
    public List<String> getFieldConceptUris() { return m_fieldConceptUris; }
}
