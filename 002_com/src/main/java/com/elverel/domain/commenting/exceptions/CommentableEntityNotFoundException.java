package com.elverel.domain.commenting.exceptions;

import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;
import com.elverel.domain.exceptions.NotFoundException;

/**
 * Exception thrown when the authenticated user cannot access the specified commentable entity.
 *
 */
public class CommentableEntityNotFoundException extends NotFoundException
{
    /**
     * Unlike its siblings, this extends NotFoundException rather than InvalidParameterException;
     * the caller chooses the error code.
     */
    public CommentableEntityNotFoundException(final CommentingErrorCode error, final String errorMessage)
    {
        super(error, errorMessage);
    }
}
