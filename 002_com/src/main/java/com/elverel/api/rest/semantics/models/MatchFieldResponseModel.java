/*
 * Wraps the list of field matches returned by a field-match call.
 */
package com.elverel.api.rest.semantics.models;

import com.vallalor.semantics.MatchServiceOuterClass.FieldMatch;

import java.util.List;

public final class MatchFieldResponseModel {
    private List<FieldMatch> m_fieldMatches;

    private MatchFieldResponseModel(Builder builder) {
        m_fieldMatches = builder.m_fieldMatches;
    }

    public List<FieldMatch> getFieldMatches() {
        return m_fieldMatches;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<FieldMatch> m_fieldMatches;
        private Builder() {}

        /**
         * Stores the given list itself rather than a copy, so changes to that list after build()
         * show in the model.
         */
        public void setFieldMatches(List<FieldMatch> fieldMatches) {
            m_fieldMatches = fieldMatches;
        }

        public MatchFieldResponseModel build() {
            return new MatchFieldResponseModel(this);
        }
    }
}
