/*
 * Invalid-parameter error for an unknown or unsupported commentable type, thrown for example by
 * CommentableType.toAuthorizableType for any value other than VIEW, including null.
 */
package com.elverel.domain.commenting.exceptions;

import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

/**
 * Exception thrown when the commentable type is invalid.
 *
 */
public class CommentableTypeInvalidException extends InvalidParameterException
{
    public CommentableTypeInvalidException(final CommentingErrorCode error, final String errorMessage)
    {
        super(error, errorMessage);
    }
}
