package com.elverel.core.lock;

/**
 * A lock was held by another transaction, or the data changed under the caller.
 */
public class ConcurrentUpdateException extends RuntimeException
{
    public ConcurrentUpdateException(String message)
    {
        super(message);
    }
}
