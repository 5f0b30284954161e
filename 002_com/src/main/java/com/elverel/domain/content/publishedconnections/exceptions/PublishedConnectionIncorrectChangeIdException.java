/*
 * Rejects an operation whose supplied change ID differs from the expected one, under
 * PUBLISHED_CONNECTION_INCORRECT_CHANGE_ID.
 */
package com.elverel.domain.content.publishedconnections.exceptions;

import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

public class PublishedConnectionIncorrectChangeIdException extends InvalidParameterException
{
    /**
     * Parameters are expected then given, but the message prints given first: expected "b", given
     * "a" reads "given change ID a is not the expected b".
     */
    public PublishedConnectionIncorrectChangeIdException(final String expectedChangeId, final String givenChangeId)
    {
        super(PublishedConnectionErrorCode.PUBLISHED_CONNECTION_INCORRECT_CHANGE_ID,
                String.format("Operation is invalid because given change ID %s is not the expected %s", givenChangeId, expectedChangeId));
    }
}
