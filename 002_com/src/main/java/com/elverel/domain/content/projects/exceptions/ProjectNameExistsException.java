/*
 * Invalid-parameter exception for a project name that already exists, passing its error code and
 * message to the parent unchanged.
 */
package com.elverel.domain.content.projects.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

public class ProjectNameExistsException extends InvalidParameterException
{
    public ProjectNameExistsException(IErrorCode error, String message)
    {
        super(error, message);
    }
}
