/*
 * Session and layout ids, plus the field name and the typed text to complete.
 */
package com.elverel.model.vizql.service.filter;

import com.elverel.model.vizql.session.VizqlParams;

public class AutocompleteParams extends VizqlParams {
    public String m_fieldname;
    public String m_inputString;

    public AutocompleteParams(String sessionId, String layoutId) {
        super(sessionId, layoutId);
    }
}
