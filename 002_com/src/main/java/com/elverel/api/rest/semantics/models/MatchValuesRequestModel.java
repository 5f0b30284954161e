/*
 * Gathers the inputs of a value-match call: the distinct values to match, the URI of the field
 * concept they are matched against, and nested include flags. The builder setters return void, so
 * values are set one statement at a time, and build() copies them into the model without
 * validation.
 */
package com.elverel.api.rest.semantics.models;

import com.vallalor.semantics.MatchServiceOuterClass.MatchValuesResponseIncludes;
import com.vallalor.semantics.MatchServiceOuterClass.ValueMatchIncludes;
import com.vallalor.semantics.ValueOuterClass.DistinctValue;

import java.util.ArrayList;
import java.util.List;

public final class MatchValuesRequestModel {
    List<DistinctValue> m_distinctValues;
    String m_fieldConceptURI;
    MatchValuesResponseIncludes m_includes;

    public List<DistinctValue> getDistinctValues() {
        return m_distinctValues;
    }

    public String getFieldConceptURI() {
        return m_fieldConceptURI;
    }

    public MatchValuesResponseIncludes getIncludes() {
        return m_includes;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private MatchValuesRequestModel(Builder builder) {
        m_distinctValues = builder.m_distinctValues;
        m_fieldConceptURI = builder.m_fieldConceptURI;
        m_includes = builder.m_includes;
    }

    public final static class Builder {

        private Builder() {}
        List<DistinctValue> m_distinctValues;
        String m_fieldConceptURI;
        MatchValuesResponseIncludes m_includes;

        /**
         * Copies the list, so later edits to the argument do not reach the model. A null argument
         * throws NullPointerException from the ArrayList constructor.
         */
        public void setDistinctValues(List<DistinctValue> distinctValues) {
            m_distinctValues = new ArrayList<DistinctValue>(distinctValues);
        }

        public void setFieldConceptURI(String fieldConceptURI) {
            m_fieldConceptURI = fieldConceptURI;
        }

        /**
         * Builds a two-level include message: matches sets includeValueMatches, and concepts sets
         * includeValueConcepts inside the nested ValueMatchIncludes. For example, (true, false)
         * gives true and false respectively. The Boolean arguments are unboxed for the protobuf
         * setters, so passing null throws NullPointerException.
         */
        public void setIncludes(Boolean matches, Boolean concepts) {
            MatchValuesResponseIncludes.Builder builder =
                MatchValuesResponseIncludes.newBuilder()
                    .setIncludeValueMatches(matches)
                    .setValueMatchIncludes(
                        ValueMatchIncludes.newBuilder()
                            .setIncludeValueConcepts(concepts)
                            .build());
            m_includes = builder.build();
        }

        public MatchValuesRequestModel build() {
            return new MatchValuesRequestModel(this);
        }
    }
}
