/*
 * Defines the workbook and view error conditions, each bound to a fixed integer code that
 * getErrorCode reports through IErrorCode.
 */
package com.elverel.domain.content.workbooks.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * ErrorCode enumeration for workbooks
 */
public enum WorkbookErrorCode implements IErrorCode
{
    WORKBOOK_DISABLED(40000),
    WORKBOOK_DESTINATION_PROJECT_NOT_FOUND(40001),
    WORKBOOK_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT(40002),
    WORKBOOK_MOVE_INSUFFICIENT_PERMISSIONS_ON_SOURCE_PROJECT(40003),
    WORKBOOK_MOVE_INSUFFICIENT_PERMISSIONS_ON_WORKBOOK(40004),
    WORKBOOK_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT(40005),
    WORKBOOK_DESCRIPTION_TOO_LONG(40006),
    WORKBOOK_INVALID_VIEW_PATH(40007),
    WORKBOOK_NULL_OR_EMPTY_WORKBOOK_IDS(40008),
    WORKBOOK_NULL_OR_EMPTY_VIEW_IDS(40009),
    WORKBOOK_NULL_OR_EMPTY_USER_IDS(40010),
    WORKBOOK_NAME_ALREADY_EXISTS(40011),
    WORKBOOK_NAME_TOO_LONG(40012),
    WORKBOOK_SET_NAME_INSUFFICIENT_PERMISSIONS(40013),
    WORKBOOK_REPOSITORY_FILE_NOT_FOUND(40014),
    WORKBOOK_REPOSITORY_FILE_NOT_SAVED(40015),
    WORKBOOK_VERSION_HISTORY_NOT_ENABLED(40016),
	WORKBOOK_REVERT_MISSING_EXTRACTS(40017),
    /**
     * Codes skip 40018 here and 40020 below, so a code cannot be derived from a constant's
     * ordinal: WORKBOOK_VERSION_DELETED has ordinal 18 but code 40019.
     */
    WORKBOOK_VERSION_DELETED(40019),
    VIEW_NAME_ALREADY_EXISTS(40021),
    VIEW_NAME_TOO_LONG(40022),
    WORKBOOK_CHANGE_OWNER_NOT_ALLOWED_IN_PERSONAL_SPACE(40023)
    ;

    /**
     * Assigned only by the constructor, so each constant keeps one code for its lifetime.
     */
    private int m_errorCode;

    WorkbookErrorCode(int errorCode)
    {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode()
    {
        // Returns the number from the constant's declaration, e.g. 40006 for
        // WORKBOOK_DESCRIPTION_TOO_LONG.
        return m_errorCode;
    }

}
