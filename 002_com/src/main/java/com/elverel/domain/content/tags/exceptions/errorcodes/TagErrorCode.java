/*
 * Error codes for tag validation failures, each constant carrying a fixed numeric code returned
 * through IErrorCode.
 */
package com.elverel.domain.content.tags.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum TagErrorCode implements IErrorCode
{
    TAG_NAME_TOO_LONG(110000),
    TOO_MANY_TAGS(110001),
    TAG_LIMIT_NOT_WITHIN_RANGE(110002);

    private TagErrorCode(int errorCode)
    {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode()
    {
        return m_errorCode;
    }

    /**
     * Set once for each constant by the constructor.
     */
    private int m_errorCode;
}
