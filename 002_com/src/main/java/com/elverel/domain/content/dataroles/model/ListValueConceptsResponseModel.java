/*
 * One page of value concepts and the token for fetching the next page; the list is stored as
 * given.
 */
package com.elverel.domain.content.dataroles.model;

import com.google.common.base.Strings;

import java.util.List;

public class ListValueConceptsResponseModel {
    private List<ValueConcept> m_valueConceptList;
    private String m_nextPageToken;

    public ListValueConceptsResponseModel(List<ValueConcept> list, String nextPageToken) {
        this.m_valueConceptList = list;
        // Null tokens become empty strings, so getNextPageToken never returns null.
        this.m_nextPageToken = Strings.nullToEmpty(nextPageToken);
    }

    public List<ValueConcept> getValueConceptList() {
        return this.m_valueConceptList;
    }

    public String getNextPageToken() {
        return this.m_nextPageToken;
    }
}
