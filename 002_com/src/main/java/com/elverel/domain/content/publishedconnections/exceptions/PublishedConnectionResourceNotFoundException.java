/*
 * Shared abstract base for the published connection not-found errors: it passes the code and
 * message to NotFoundException and keeps the identifier description for later reading.
 */
package com.elverel.domain.content.publishedconnections.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.NotFoundException;

public abstract class PublishedConnectionResourceNotFoundException extends NotFoundException
{
    /**
     * Subclasses set this only through the constructor; it is never changed afterwards.
     */
    protected final String m_identifierDescription;

    protected PublishedConnectionResourceNotFoundException(
            final IErrorCode publishedConnectionErrorCode,
            final String errorMessage,
            final String identifierDescription
    )
    {
        super(publishedConnectionErrorCode, errorMessage);

        m_identifierDescription = identifierDescription;
    }

    public String getIdentifierDescription()
    {
        return m_identifierDescription;
    }
}
