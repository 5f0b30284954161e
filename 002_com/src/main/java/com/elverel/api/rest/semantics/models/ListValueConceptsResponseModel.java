/*
 * Holds one page of value concepts and the next-page token copied from a value-concept list
 * response, set through the builder and read through getters.
 */
package com.elverel.api.rest.semantics.models;

import com.vallalor.semantics.ValueConceptOuterClass.ValueConcept;

import java.util.ArrayList;
import java.util.List;

public final class ListValueConceptsResponseModel {
    private List<ValueConcept> m_valueConceptList;
    private String m_nextPageToken;
    private ListValueConceptsResponseModel(Builder builder) {
        this.m_valueConceptList = builder.m_valueConceptList;
        this.m_nextPageToken = builder.m_nextPageToken;
    }

    public String getNextPageToken() {
        return m_nextPageToken;
    }

    /**
     * Returns the model's own list, so changes through it are visible to later callers. It is null
     * if setValueConceptList was never called.
     */
    public List<ValueConcept> getValueConceptList() {
        return m_valueConceptList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ValueConcept> m_valueConceptList;
        private String m_nextPageToken;
        private Builder() {}

        public void setNextPageToken(String token) {
            this.m_nextPageToken = token;
        }

        /**
         * Copies the argument so the caller's list stays separate from the model. A null argument
         * throws NullPointerException from the ArrayList constructor.
         */
        public void setValueConceptList(List<ValueConcept> valueConcepts) {
            m_valueConceptList = new ArrayList<ValueConcept>(valueConcepts);
        }

        public ListValueConceptsResponseModel build() {
            return new ListValueConceptsResponseModel(this);
        }
    }
}
