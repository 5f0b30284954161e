/*
 * Not-found error for a revision under PUBLISHED_CONNECTION_REVISION_NOT_FOUND, built on the
 * shared base so the identifier is also readable through getIdentifierDescription().
 */
package com.elverel.domain.content.publishedconnections.exceptions;

import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;

/**
 * A Published Connection Revision with the given identifier could not be found
 */
public class PublishedConnectionRevisionNotFoundException extends PublishedConnectionResourceNotFoundException
{
    /**
     * The description is concatenated as is; a null one yields a message ending "identified by
     * null".
     */
    public PublishedConnectionRevisionNotFoundException(String identifierDescription)
    {
        super(
                PublishedConnectionErrorCode.PUBLISHED_CONNECTION_REVISION_NOT_FOUND,
                "Cannot find virtual connection revision identified by " + identifierDescription,
                identifierDescription
        );
    }
}
