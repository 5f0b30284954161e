/*
 * Unchecked exception named for a client disconnect, built with no message, with a message, or
 * with a message and cause.
 */
package com.elverel.service.thrift.exceptions;

public class ClientDisconnectedException extends RuntimeException
{
    public ClientDisconnectedException()
    {
        super();
    }

    public ClientDisconnectedException(String message)
    {
        super(message);
    }

    public ClientDisconnectedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
