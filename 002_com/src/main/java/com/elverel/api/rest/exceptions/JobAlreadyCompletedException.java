/*
 * Signals a REST error whose summary and detail keys both come from the caller. It keeps the base
 * status reporting, so it reports status UNKNOWN, source NeedsClassification and the default error
 * code.
 */
package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;

public class JobAlreadyCompletedException extends RestException
{
    public JobAlreadyCompletedException(final String message,
                                        final RestApiErrorResponseCode xmlUserErrorCode,
                                        final String summaryKey,
                                        final String detailPropertiesKey,
                                        final Object... params)
    {
        super(message,
              xmlUserErrorCode,
              summaryKey,
              detailPropertiesKey,
              params);
    }
}
