/*
 * Starts with no sheet name and adds a domain and a depth.
 */
package com.elverel.model.vizql.service.filter;

public class ShowFilterParams extends FieldSheetParams {
    public ShowFilterParams(String sessionId) {
        super(sessionId, null);
    }

    public String m_domain;
    public int m_depth;
}
