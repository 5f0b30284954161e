/*
 * Numeric codes that identify each commenting failure, where every constant carries a fixed
 * integer exposed through the IErrorCode contract to the exception classes.
 */
package com.elverel.domain.commenting.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Enum of error codes for the Commenting service.
 */
public enum CommentingErrorCode implements IErrorCode
{
    /**
     * Codes share the 2200xx range and are listed in ascending order, with 220005, 220006 and
     * 220014 left unassigned here, so a new constant needs a number not already used to stay
     * unambiguous.
     */
    COMMENT_TEXT_NULL_OR_EMPTY(220000),
    COMMENT_TEXT_MAX_LENGTH_EXCEEDED(220001),
    COMMENTABLE_TYPE_NULL_OR_INVALID(220002),
    COMMENTABLE_ENTITY_NOT_FOUND(220003),
    MENTION_NOT_SPECIFIED_IN_COMMENT_TEXT(220004),
    INVALID_FILTER(220007),
    INVALID_SORT_ORDER(220008),
    COMMENTING_SITE_SETTING_DISABLED(220009),
    INSUFFICIENT_COMMENTING_PERMISSIONS(220010),
    COMMENT_NOT_FOUND(220011),
    DELETE_COMMENT_DISABLED(220012),
    MENTIONS_DISABLED(220013),
    USER_NOT_FOUND(220015),
    USER_UNLICENSED(220016),
    COMMENTING_MENTIONS_SITE_SETTING_DISABLED(220017);

    private int m_errorCode;

    CommentingErrorCode(int errorCode)
    {
        m_errorCode = errorCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getErrorCode()
    {
        return m_errorCode;
    }

}
