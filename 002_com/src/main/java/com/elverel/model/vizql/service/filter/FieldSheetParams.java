/*
 * Base filter request holding the session, sheet name and target field id; the middle constructor
 * argument is passed as null.
 */
package com.elverel.model.vizql.service.filter;

import com.elverel.model.vizql.session.VizqlParams;

public class FieldSheetParams extends VizqlParams {
    public FieldSheetParams(String sessionId, String sheetName) {
        super(sessionId, null, sheetName);
    }

    public String fieldId;

}
