package com.elverel.domain.content.publishedconnections.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * The codes run consecutively from 360000. A new constant should take the next unused value, here
 * 360015.
 */
public enum PublishedConnectionErrorCode implements IErrorCode
{
    PUBLISHED_CONNECTION_NULL_OR_EMPTY_PROJECT_IDS(360000),

    PUBLISHED_CONNECTION_NAME_TOO_LONG(360001),

    /** Cannot find virtual connection(s) identified by {0} */
    PUBLISHED_CONNECTION_NOT_FOUND(360002),

    PUBLISHED_CONNECTION_WITH_SAME_NAME_IN_DESTINATION_PROJECT(360003),

    PUBLISHED_CONNECTION_WITH_SAME_TABLE_NAME(360004),

    PUBLISHED_CONNECTION_DESTINATION_PROJECT_NOT_FOUND(360005),

    PUBLISHED_CONNECTION_MOVE_INSUFFICIENT_PERMISSIONS_ON_PUBLISHED_CONNECTION(360006),

    PUBLISHED_CONNECTION_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT(360007),

    /** Cannot find virtual connection table identified by {0} */
    PUBLISHED_CONNECTION_TABLE_NOT_FOUND(360008),

    /** Cannot find virtual connection revision identified by {0} */
    PUBLISHED_CONNECTION_REVISION_NOT_FOUND(360009),

    /** Revision {0} was expected to be {1} but was {2} */
    PUBLISHED_CONNECTION_WRONG_REVISION_TYPE(360010),

    /** Revision {0} cannot be activated as it is incomplete because: {1} */
    PUBLISHED_CONNECTION_INFLIGHT_EXTRACT_INCOMPLETE_EXCEPTION(360011),

    /** Operation is invalid for revision {0} because data policy {1} is not published */
    PUBLISHED_CONNECTION_DATA_POLICY_NOT_PUBLISHED_EXCEPTION(360012),

    /** Operation is invalid because given change ID {1} is not the expected {0} */
    PUBLISHED_CONNECTION_INCORRECT_CHANGE_ID(360013),

    /** Cannot create extract for revision {0} because the site's extract encryption mode is: {1} */
    PUBLISHED_CONNECTION_EXTRACT_ENCRYPTION_ENFORCED(360014);


    // Specified error code values must be unique within the module
    private int m_errorCode;

    /**
     * Each code comes from its constructor argument, not the enum ordinal. Reordering or inserting
     * constants leaves existing codes unchanged.
     */
    private PublishedConnectionErrorCode(
            final int errorCode
    )
    {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode()
    {
        return m_errorCode;
    }
}
