/*
 * Reports an oversized request body under a fixed payload too large summary key, with the detail
 * key, cause and format parameters supplied by the caller.
 */
package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;

/**
 * A {@link RestException} that is thrown when the request body is too large.
 * 
 */
public class PayloadTooLargeRestException extends RestException
{
    public PayloadTooLargeRestException(final RestApiErrorResponseCode responseCode,
                                        final String                 detailKey,
                                        final Throwable              cause, 
                                        final Object...              params)
    {
        // This class does not override status reporting, so it falls back to the base defaults and
        // the default error code.
        super( responseCode,
               "errors.payload_too_large.summary",
               detailKey,
               cause, 
               params );
    }
}
