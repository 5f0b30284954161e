package com.elverel.features.client;

/**
 * This exception is unchecked. It wraps Jackson IOExceptions and is the base of
 * LaunchDarklyInitializationException, which lets build() throw without declaring it.
 */
public class LaunchControlException extends RuntimeException
{
    /**
     * Wraps an error with a message.
     * 
     * @param message
     *            the exception string
     * @param cause
     *            the underlying error
     */
    public LaunchControlException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Escalates checked exceptions for launch control as runtime exceptions.
     * 
     * @param cause
     *            The checked exception.
     */
    public LaunchControlException(final Throwable cause)
    {
        // Used to rethrow checked exceptions, such as Jackson's IOException, without changing
        // method signatures.
        super(cause);
    }

    /**
     * Creates an exception with the given message.
     * 
     * @param what
     *            The exception string.
     */
    public LaunchControlException(final String what)
    {
        super(what);
    }
}
