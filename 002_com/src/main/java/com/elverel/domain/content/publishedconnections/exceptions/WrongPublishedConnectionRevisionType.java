/*
 * Raised when a revision is of another type than an operation needs, as an invalid-parameter error
 * under PUBLISHED_CONNECTION_WRONG_REVISION_TYPE.
 */
package com.elverel.domain.content.publishedconnections.exceptions;

import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.UUID;

public class WrongPublishedConnectionRevisionType extends InvalidParameterException
{

    /**
     * The message puts the LUID first: expected "X", actual "Y" gives "Revision <luid> was
     * expected to be X but was Y".
     */
    public WrongPublishedConnectionRevisionType(final String expected, final String actual, final UUID revisionLuid)
    {
        super(PublishedConnectionErrorCode.PUBLISHED_CONNECTION_WRONG_REVISION_TYPE, String.format("Revision %s was expected to be %s but was %s", revisionLuid, expected, actual));
    }

}
