/*
 * Reports, under PUBLISHED_CONNECTION_INFLIGHT_EXTRACT_INCOMPLETE_EXCEPTION, that a revision
 * cannot be activated while incomplete, putting the revision LUID and the caller's reason into the
 * message.
 */
package com.elverel.domain.content.publishedconnections.exceptions;

import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.UUID;

public class InflightExtractNotCompleteException extends InvalidParameterException
{
    /**
     * A null reason is formatted as the text "null".
     */
    public InflightExtractNotCompleteException(final UUID revisionLuid, final String reason)
    {
        super(PublishedConnectionErrorCode.PUBLISHED_CONNECTION_INFLIGHT_EXTRACT_INCOMPLETE_EXCEPTION,
                String.format("Revision %s cannot be activated as it is incomplete because: %s", revisionLuid, reason));
    }
}
