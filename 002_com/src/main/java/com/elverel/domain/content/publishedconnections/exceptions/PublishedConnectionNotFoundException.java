/*
 * Not-found error for one or more published connections, raised under
 * PUBLISHED_CONNECTION_NOT_FOUND.
 */
package com.elverel.domain.content.publishedconnections.exceptions;

import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;

/**
 * A Published Connection with the given identifier could not be found
 */
public class PublishedConnectionNotFoundException extends PublishedConnectionResourceNotFoundException
{
    /**
     * The same description is appended to the message and kept for getIdentifierDescription(), so
     * callers can read it without parsing text.
     */
    public PublishedConnectionNotFoundException(String identifierDescription)
    {
        super(
                PublishedConnectionErrorCode.PUBLISHED_CONNECTION_NOT_FOUND,
                "Cannot find virtual connection(s) identified by " + identifierDescription,
                identifierDescription
        );
    }
}
