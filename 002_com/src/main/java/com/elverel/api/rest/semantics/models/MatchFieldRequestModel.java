/*
 * Collects the three inputs of a field match: the field itself, a filter over field concepts, and
 * flags for what the reply should include. The builder setters return void, so each value is set
 * in its own statement before build() copies them into the model.
 */
package com.elverel.api.rest.semantics.models;

import com.vallalor.semantics.FieldConceptServiceOuterClass;
import com.vallalor.semantics.MatchServiceOuterClass.FieldMatchIncludes;

public final class MatchFieldRequestModel {
    private FieldConceptServiceOuterClass.Field m_field;
    private FieldConceptServiceOuterClass.FieldConceptFilter m_filter;
    private FieldMatchIncludes m_includes;

    private MatchFieldRequestModel(Builder builder) {
        m_field = builder.m_field;
        m_filter = builder.m_filter;
        m_includes = builder.m_includes;
    }

    public FieldMatchIncludes getIncludes() {
        return m_includes;
    }

    public FieldConceptServiceOuterClass.Field getField() {
        return m_field;
    }

    public FieldConceptServiceOuterClass.FieldConceptFilter getFieldConceptFilter() {
        return m_filter;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public final static class Builder {

        private Builder(){}

        private FieldConceptServiceOuterClass.Field m_field;
        private FieldConceptServiceOuterClass.FieldConceptFilter m_filter;
        private FieldMatchIncludes m_includes;

        public void setField(FieldConceptServiceOuterClass.Field field) {
            m_field = field;
        }

        public void setFieldConceptFilter(FieldConceptServiceOuterClass.FieldConceptFilter filter) {
            m_filter = filter;
        }

        /**
         * Turns two flags into a FieldMatchIncludes message. For example, setIncludes(true, false)
         * sets includeFieldConcepts to true and includeValueMatches to false. Calling it again
         * replaces the earlier message.
         */
        public void setIncludes(boolean fieldConcept, boolean values) {
            FieldMatchIncludes.Builder builder = FieldMatchIncludes.newBuilder()
                .setIncludeFieldConcepts(fieldConcept)
                .setIncludeValueMatches(values);
            this.m_includes = builder.build();
        }

        /**
         * Does not check that every part was set. Any part never set stays null, which makes the
         * later conversion into a protobuf request fail.
         */
        public MatchFieldRequestModel build() {
            return new MatchFieldRequestModel(this);
        }
    }
}
