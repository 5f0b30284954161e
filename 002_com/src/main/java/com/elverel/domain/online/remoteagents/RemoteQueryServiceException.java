package com.elverel.domain.online.remoteagents;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.server.exception.TableauServerException;

/**
 * RemoteQueryServiceException is thrown in {@link RemoteQueryServiceSessionProvider}
 * when the Remote Query Service server returns an exception for the request. It
 * is the responsibility of the client that is using this exception to catch the
 * exception and handle it appropriately.
 */
public class RemoteQueryServiceException extends TableauServerException
{
    /**
     * translateException in RemoteQueryServiceSessionProvider supplies the error code. It uses the
     * service's domain code when that is non-zero, otherwise a default chosen by category. It is
     * returned as a RuntimeException, so it is unchecked.
     */
    public RemoteQueryServiceException(final IErrorCode error, final String message, final Throwable cause)
    {
        super(error, message, cause);
    }
}
