/*
 * Filter update request created without a sheet name. It carries the JSON payload, an exclude
 * flag, and the update and range types.
 */
package com.elverel.model.vizql.service.filter;

public class UpdateFilterParams extends FieldSheetParams {
    public UpdateFilterParams(String sessionId) {
        super(sessionId, null);
    }

    public String jsonString;
    public boolean isExclude;
    public String updateType;
    public String rangeType;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // sheetName is printed inside parentheses under the label sheetLocator.
        builder.append("UpdateFilterParams [sheetLocator=(");
        builder.append(sheetName);
        builder.append("), fieldId=");
        builder.append(fieldId);
        builder.append(", jsonString=");
        builder.append(jsonString);
        builder.append(", isExclude=");
        builder.append(isExclude);
        builder.append(", updateType=");
        builder.append(updateType);
        builder.append(", rangeType=");
        builder.append(rangeType);
        builder.append(", sessionId=");
        // Unlike the other fields, sessionId is dereferenced here, so a null sessionId throws
        // NullPointerException.
        builder.append(sessionId.toString());
        builder.append("]");
        return builder.toString();
    }
}
