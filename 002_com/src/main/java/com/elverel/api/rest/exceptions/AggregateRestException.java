package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;

import java.util.Collections;
import java.util.Map;

/**
 * Encapsulates multiple rest exceptions that need to be returned to a
 * user.
 *
 */
public class AggregateRestException extends RestException
{
    private final Map<String, RestException> m_errors;

    /**
     * Always reports BAD_REQUEST with the generic aggregate summary and detail keys. The
     * individual errors are carried only in the map. The null resolves to the fixed-arity cause
     * constructor, so this has no cause and its params are empty.
     */
    public AggregateRestException(Map<String, RestException> errors)
    {
        super(RestApiErrorResponseCode.BAD_REQUEST,
              "errors.bad_request.summary",
              "errors.bad_request.detail.generic_aggregate_error",
              null);
        // The map is kept by reference, not copied, so later changes by the caller still show
        // through getErrors().
        m_errors = errors;
    }

    /**
     * @return An unmodifiable view of the map containing all exceptions
     */
    public Map<String, RestException> getErrors()
    {
        // This is a read-only view over the same map, not a snapshot.
        return Collections.unmodifiableMap(m_errors);
    }
}
