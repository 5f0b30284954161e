/*
 * Inputs for matching distinct values against a field concept identified by key, with boxed flags
 * choosing which parts of the result to include and a response set given as a string.
 */
package com.elverel.domain.content.dataroles.model;

import java.util.List;

public class MatchValuesRequestParams {
    private final List<DistinctValue> m_distinctValues;
    private final String m_fieldConceptKey;
    /**
     * The three flags are Boolean rather than boolean, so each may be null; readers must handle
     * that before unboxing.
     */
    private final Boolean m_includeValueMatches;
    private final Boolean m_includeValueConcepts;
    private final Boolean m_includeSignature;
    /**
     * Filled from the constructor's includeMatchResponseSet argument and read through
     * getValueMatchResponseSetStringValue; the three names differ but all refer to this one value.
     */
    private final String m_valueMatchResponseSet;

    /**
     * Three adjacent Boolean flags share a type, so swapping two of them still compiles; keep the
     * order matches, concepts, signature.
     */
    public MatchValuesRequestParams(List<DistinctValue> distinctValues, String fieldConceptKey,
                                    Boolean includeValueMatches, Boolean includeValueConcepts,
                                    Boolean includeSignature, String includeMatchResponseSet) {
        m_distinctValues = distinctValues;
        m_fieldConceptKey = fieldConceptKey;
        m_includeValueMatches = includeValueMatches;
        m_includeValueConcepts = includeValueConcepts;
        m_includeSignature = includeSignature;
        m_valueMatchResponseSet = includeMatchResponseSet;
    }

    public List<DistinctValue> getDistinctValues() { return m_distinctValues; }

    public String getFieldConceptKey() { return  m_fieldConceptKey; }

    public Boolean getIncludeValueMatches() { return m_includeValueMatches; }

    public Boolean getIncludeValueConcepts() { return m_includeValueConcepts; }

    public Boolean getIncludeSignature() { return m_includeSignature; }

    public String getValueMatchResponseSetStringValue() { return m_valueMatchResponseSet; }
}
