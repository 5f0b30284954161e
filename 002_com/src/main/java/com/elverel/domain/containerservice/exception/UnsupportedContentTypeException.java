package com.elverel.domain.containerservice.exception;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

import javax.annotation.Nonnull;

/**
 * Custom exception for an unsupported content type.
 *
 * Provides a constructor which takes in the status code value.
 * Provides a constructor which takes in the status code value, and an additional message.
 * Provides a constructor which takes in the status code value, an additional message, and
 * an inner exception.
 */
public class UnsupportedContentTypeException extends TableauRuntimeException
{
    /**
     * Every constructor requires a non-null ServerStatusInfo. The message and cause, where given,
     * are passed unchanged to TableauRuntimeException.
     */
    public UnsupportedContentTypeException(@Nonnull ServerStatusInfo serverStatusInfo)
    {
        super(serverStatusInfo);
    }

    public UnsupportedContentTypeException(String message, @Nonnull ServerStatusInfo serverStatusInfo)
    {
        super(message, serverStatusInfo);
    }

    public UnsupportedContentTypeException(String message, @Nonnull ServerStatusInfo serverStatusInfo, Throwable cause)
    {
        super(message, serverStatusInfo, cause);
    }
}
