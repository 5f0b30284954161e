/*
 * Holds the field-mask list of names, kept by reference exactly as given.
 */
package com.elverel.domain.content.dataroles.model;

import java.util.List;

public class ValueConceptIncludes {
    private final List<String> m_fieldMask;

    public ValueConceptIncludes (List<String> fieldMask) {
        this.m_fieldMask = fieldMask;
    }

    public List<String> getFieldMask() {
        return this.m_fieldMask;
    }
}
