/*
 * Raised for an invalid parameter when a project description is too long, carrying the server's
 * limit so a caller can report the allowed length alongside the error code and message.
 */
package com.elverel.domain.content.projects.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

public class ProjectDescriptionLengthExceededException extends InvalidParameterException
{
    private final int m_serverLimit;

    public ProjectDescriptionLengthExceededException(IErrorCode error, String message, int limit)
    {
        super(error, message);
        m_serverLimit = limit;
    }

    public int getServerLimit()
    {
        return m_serverLimit;
    }

}
