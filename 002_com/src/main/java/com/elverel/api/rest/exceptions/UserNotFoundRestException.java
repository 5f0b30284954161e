package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;

/**
 * Signals that a request could not be completed because the user it names does not exist.
 */
public class UserNotFoundRestException extends ResourceNotFoundRestException
{
    public UserNotFoundRestException(final String                  message,
                                     final RestApiErrorResponseCode responseCode,
                                     final String                  detailKey,
                                     final Object...               params)
    {
        super(message, responseCode, detailKey, params);
    }
}
