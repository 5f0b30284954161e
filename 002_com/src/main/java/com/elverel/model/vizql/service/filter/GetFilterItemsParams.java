/*
 * Adds a membership target, from and to bounds, and a domain to a sheet-and-field filter request.
 */
package com.elverel.model.vizql.service.filter;

public class GetFilterItemsParams extends FieldSheetParams {
    public GetFilterItemsParams(String sessionId, String sheetName) {
        super(sessionId, sheetName);
    }

    public String membershipTarget;
    public int from;
    public int to;
    public String domain;
}
