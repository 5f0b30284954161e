/*
 * Invalid-parameter error for null or empty comment text, where the caller supplies both the error
 * code and the message.
 */
package com.elverel.domain.commenting.exceptions;

import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

public class CommentTextNullOrEmptyException extends InvalidParameterException
{
    public CommentTextNullOrEmptyException(final CommentingErrorCode error, final String errorMessage)
    {
        super(error, errorMessage);
    }
}
