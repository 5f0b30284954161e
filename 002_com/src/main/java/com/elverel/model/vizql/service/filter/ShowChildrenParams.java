/*
 * Adds the depth and spec passed to the show-children command.
 */
package com.elverel.model.vizql.service.filter;

public class ShowChildrenParams extends FieldSheetParams {
    public int depth;
    public String spec;

    public ShowChildrenParams(String sessionId, String sheetName) {
        super(sessionId, sheetName);
    }
}
