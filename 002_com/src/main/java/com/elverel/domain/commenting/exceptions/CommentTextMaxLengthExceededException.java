/*
 * Signals comment text longer than the allowed maximum as an invalid-parameter error, always
 * tagged with COMMENT_TEXT_MAX_LENGTH_EXCEEDED, so callers supply only the message.
 */
package com.elverel.domain.commenting.exceptions;

import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

/**
 * Exception thrown when comment text exceeds max allowed length.
 *
 */
public class CommentTextMaxLengthExceededException extends InvalidParameterException
{
    public CommentTextMaxLengthExceededException(String errorMessage)
    {
        super(CommentingErrorCode.COMMENT_TEXT_MAX_LENGTH_EXCEEDED, errorMessage);
    }
}
