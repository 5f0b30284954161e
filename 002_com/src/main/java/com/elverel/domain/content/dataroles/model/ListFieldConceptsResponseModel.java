/*
 * One page of field concepts with a next-page token, which also extracts the data role ids linked
 * to those concepts.
 */
package com.elverel.domain.content.dataroles.model;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class ListFieldConceptsResponseModel {
    private List<FieldConcept> m_fieldConcepts;
    private String m_nextPageToken;

    public ListFieldConceptsResponseModel(List<FieldConcept> list, String nextPageToken ) {
        this.m_fieldConcepts = list;
        // A null token is stored as an empty string.
        this.m_nextPageToken = Strings.nullToEmpty(nextPageToken);
    }

    public List<FieldConcept> getFieldConcepts() { return m_fieldConcepts; }

    public String getNextPageToken() { return m_nextPageToken; }

    /**
     * Walks the concepts in order and keeps each id that is non-null and above zero, so ids 5,
     * null, 0 and 8 give [5, 8]; duplicates are kept, and a null list or null element throws
     * NullPointerException.
     */
    public List<Integer> getDataRoleIds() {
        List<Integer> dataRoleIds = new ArrayList<>();

        for (FieldConcept fieldConcept : m_fieldConcepts) {
            if (fieldConcept.getDataRoleId() != null && fieldConcept.getDataRoleId() > 0) {
                dataRoleIds.add(fieldConcept.getDataRoleId());
            }
        }

        return dataRoleIds;
    }
}
