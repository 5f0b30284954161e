package com.elverel.domain.content;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The kinds of content the server holds. Content maps and loops over the types follow the
 * declaration order.
 */
public enum ContentType {
    WORKBOOK,
    VIEW,
    DATASOURCE,
    FLOW,
    FLOW_DRAFT,
    PROJECT,
    METRIC,
    DATAROLE,
    LENS,
    VIRTUALCONNECTION,
    VIRTUALCONNECTIONTABLE,
    DATABASE,
    TABLE,
    COLUMN,
    COLLECTION,
    DATACONNECTION,
    CUSTOMVIEW,
    PREDICTIVEMODEL,
    LINKEDTASK,
    CONTENT;

    /**
     * Types whose providers move a user's content to a new owner. Data roles and lenses are
     * transferred on their own.
     */
    public static final Set<ContentType> CONTENT_TYPES_FOR_TRANSFER = EnumSet.of(
            WORKBOOK, DATASOURCE, FLOW, FLOW_DRAFT, PROJECT, METRIC, VIRTUALCONNECTION, DATABASE, COLLECTION);

    /**
     * Types whose providers answer whether a user owns any content. Data roles, lenses and metrics
     * are asked on their own.
     */
    public static final Set<ContentType> CONTENT_TYPES_FOR_USER_OWN = EnumSet.of(
            WORKBOOK, DATASOURCE, FLOW, FLOW_DRAFT, PROJECT, VIRTUALCONNECTION, DATABASE, COLLECTION);

    /**
     * Types whose providers list the content ids of a project.
     */
    public static final Set<ContentType> CONTENT_TYPES_FOR_PROJECT = EnumSet.of(
            WORKBOOK, DATASOURCE, FLOW, METRIC, DATAROLE, VIRTUALCONNECTION, VIRTUALCONNECTIONTABLE, DATABASE);

    /**
     * Parses a type name in any letter case; throws IllegalArgumentException for an unknown name
     * and NullPointerException for null.
     */
    public static ContentType fromString(String value) {
        return valueOf(value.trim().toUpperCase(Locale.ROOT));
    }
}
