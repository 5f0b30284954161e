/*
 * Translates between ContentType values and the names used in audit records, in both directions,
 * through one immutable bidirectional table built once when the class loads. The reverse table is
 * Guava's inverse view of the forward one, so the two directions cannot disagree.
 */
package com.elverel.domain.content;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

public class ContentTypeAuditConverter {

    private static final BiMap<ContentType, String> S_CONTENT_TYPE_TO_STRING;
    private static final BiMap<String, ContentType> S_STRING_TO_CONTENT_TYPE;

    static {
        // Guava's builder throws at build time if a type or a name is added twice, so each audit
        // name must stay unique. Names need not match enum names: VIRTUALCONNECTION is recorded as
        // "PublishedConnection".
        ImmutableBiMap.Builder<ContentType, String> contentTypeToStringBuilder = new ImmutableBiMap.Builder<ContentType, String>();
        contentTypeToStringBuilder.put(ContentType.WORKBOOK, "Workbook");
        contentTypeToStringBuilder.put(ContentType.DATASOURCE, "Datasource");
        contentTypeToStringBuilder.put(ContentType.VIRTUALCONNECTION, "PublishedConnection");
        contentTypeToStringBuilder.put(ContentType.VIRTUALCONNECTIONTABLE, "PublishedConnectionTable");
        contentTypeToStringBuilder.put(ContentType.DATAROLE, "Datarole");
        contentTypeToStringBuilder.put(ContentType.METRIC, "Metric");
        contentTypeToStringBuilder.put(ContentType.PROJECT, "Project");
        contentTypeToStringBuilder.put(ContentType.VIEW, "View");
        contentTypeToStringBuilder.put(ContentType.FLOW, "Flow");
        contentTypeToStringBuilder.put(ContentType.FLOW_DRAFT, "FlowDraft");
        contentTypeToStringBuilder.put(ContentType.LENS, "Lens");
        contentTypeToStringBuilder.put(ContentType.DATABASE, "Database");
        contentTypeToStringBuilder.put(ContentType.TABLE, "Table");
        contentTypeToStringBuilder.put(ContentType.COLUMN, "Column");
        contentTypeToStringBuilder.put(ContentType.CUSTOMVIEW, "CustomView");
        contentTypeToStringBuilder.put(ContentType.DATACONNECTION, "DataConnection");
        contentTypeToStringBuilder.put(ContentType.CONTENT, "Content");

        S_CONTENT_TYPE_TO_STRING = contentTypeToStringBuilder.build();
        S_STRING_TO_CONTENT_TYPE = S_CONTENT_TYPE_TO_STRING.inverse();
    }

    public static String convertToAuditString(ContentType contentType) {
        // A type missing from the table gives null here rather than an exception.
        return S_CONTENT_TYPE_TO_STRING.get(contentType);
    }

    public static ContentType convertToContentType(String contentTypeStr) {
        // Null passes straight through as null, but any other unmatched string throws. Matching is
        // exact and case-sensitive: "Workbook" gives WORKBOOK, while "workbook" throws.
        if (contentTypeStr == null) return null;

        ContentType contentType = S_STRING_TO_CONTENT_TYPE.get(contentTypeStr);
        if (contentType == null) {
            throw new IllegalArgumentException("Invalid or not implemented ContentType conversion for '" + contentTypeStr + "'");
        }

        return contentType;
    }
}
