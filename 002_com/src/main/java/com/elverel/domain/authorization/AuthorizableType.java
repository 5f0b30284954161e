package com.elverel.domain.authorization;

/**
 * The kinds of item that permissions are granted on. Stored by name (authorizable_type columns).
 */
public enum AuthorizableType {
    PROJECT,
    WORKBOOK,
    DATASOURCE,
    VIEW,
    METRIC,
    FLOW,
    FLOW_DRAFT,
    DATAROLE,
    LENS,
    DATABASE,
    TABLE,
    PUBLISHEDCONNECTION,
    PUBLISHEDCONNECTIONTABLE,
    VIRTUALCONNECTION,
    VIRTUALCONNECTIONTABLE,
    COLUMN,
    COLLECTION,
    PERSONALSPACE,
    PREDICTIVEMODEL;

    /** Same constant as DATAROLE. */
    public static final AuthorizableType DATA_ROLE = DATAROLE;
}
