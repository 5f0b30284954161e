/*
 * Holds one page of field concepts and the next-page token copied from a list response. It is
 * built once through its builder and then read through getters.
 */
package com.elverel.api.rest.semantics.models;

import com.vallalor.semantics.FieldConceptOuterClass.FieldConcept;

import java.util.ArrayList;
import java.util.List;

public final class ListFieldConceptsResponseModel {
    private String m_nextPageToken;
    private List<FieldConcept> m_fieldConceptList;

    private ListFieldConceptsResponseModel (Builder builder) {
        this.m_fieldConceptList = builder.m_fieldConceptList;
        this.m_nextPageToken = builder.m_nextPageToken;
    }

    public String getNextPageToken() {
        return m_nextPageToken;
    }

    /**
     * Returns the list held by the model itself, so changes made through it show for every later
     * caller. It is null if the builder's list setter was never called.
     */
    public List<FieldConcept> getFieldConceptList() {
        return m_fieldConceptList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<FieldConcept> m_fieldConceptList;
        private String m_nextPageToken;

        private Builder() {}

        public void setNextPageToken(String token) {
            this.m_nextPageToken = token;
        }
        /**
         * Copies the argument, so later changes to the caller's list do not reach the model. A
         * null argument throws NullPointerException from the ArrayList constructor.
         */
        public void setFieldConceptList(List<FieldConcept> concepts) {
            m_fieldConceptList = new ArrayList<FieldConcept>(concepts);
        }
        public ListFieldConceptsResponseModel build() {
            return new ListFieldConceptsResponseModel(this);
        }
    }
}
