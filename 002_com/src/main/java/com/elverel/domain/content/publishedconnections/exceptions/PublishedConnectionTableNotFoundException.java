/*
 * Not-found error for a published connection table under PUBLISHED_CONNECTION_TABLE_NOT_FOUND,
 * carrying the identifier through the shared base.
 */
package com.elverel.domain.content.publishedconnections.exceptions;

import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;

/**
 * A Published Connection Table with the given identifier could not be found
 */
public class PublishedConnectionTableNotFoundException extends PublishedConnectionResourceNotFoundException
{
    /**
     * No validation: the description goes unchanged into both the message and the stored field,
     * even when empty.
     */
    public PublishedConnectionTableNotFoundException(String identifierDescription)
    {
        super(
                PublishedConnectionErrorCode.PUBLISHED_CONNECTION_TABLE_NOT_FOUND,
                "Cannot find virtual connection table identified by " + identifierDescription,
                identifierDescription
        );
    }
}
