/*
 * Search text, membership target, domain and row cap; only searchWithIndex forwards the domain.
 */
package com.elverel.model.vizql.service.filter;

public class SearchFilterParams extends FieldSheetParams {
    public SearchFilterParams(String sessionId, String sheetName) {
        super(sessionId, sheetName);
    }

    public String m_query;
    public String m_membershipTarget;
    public String m_domain;
    public int m_maxRows;
}
