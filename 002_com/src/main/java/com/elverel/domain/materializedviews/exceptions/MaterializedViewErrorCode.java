/*
 * Gives each acceleration failure a fixed number through IErrorCode. A thrown
 * MaterializedViewException thus carries a stable code next to its message.
 */
package com.elverel.domain.materializedviews.exceptions;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Errors of data acceleration (materialized views).
 */
public enum MaterializedViewErrorCode implements IErrorCode
{
    /**
     * The codes run one apart, from 470000 to 470016, and each is unique. Reusing a number would
     * make two errors impossible to tell apart by code.
     */
    INVALID_PARAMETERS(470000),
    WORKBOOK_NOT_FOUND(470001),
    OBJECT_NOT_ENABLED(470002),
    WORKBOOK_HAS_NO_EMBEDDED_EXTRACTS(470003),
    WORKBOOK_HAS_NO_ACCELERATION_TASKS(470004),
    MATERIALIZED_VIEWS_FEATURE_DISABLED(470005),
    SITE_IS_NOT_ENABLED_FOR_MATERIALIZED_VIEWS(470006),
    SITE_IS_NOT_ACTIVE(470007),
    ENCRYPTED_EXTRACTS_NOT_SUPPORTED(470008),
    MISSING_CREDENTIAL(470009),
    SHEET_LIMIT_REACHED(470010),
    MISSING_SITE_SHEET_LIMIT_SETTING(470011),
    SITE_SHEET_LIMIT_SETTING_TOO_LOW(470012),
    SCHEDULE_INTERVAL_TOO_SMALL(470013),
    SCHEDULE_INTERVAL_LARGER_THAN_DATA_REFRESH_RATE(470014),
    TASKS_NOT_ALLOWED_FOR_EXTRACTS_ONLY_WORKBOOK(470015),
    CREATE_MATERIALIZED_VIEW_FAILED(470016);

    private final int m_errorCode;

    MaterializedViewErrorCode(int errorCode)
    {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode()
    {
        return m_errorCode;
    }
}
