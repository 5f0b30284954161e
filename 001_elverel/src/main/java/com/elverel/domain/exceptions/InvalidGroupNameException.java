package com.elverel.domain.exceptions;

/**
 * Indicates that a name for a group is invalid.
 */
public class InvalidGroupNameException extends InvalidParameterException {
    /**
     * Constructs a new {@link InvalidGroupNameException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public InvalidGroupNameException(IErrorCode error, String message) {
        // Subclass of InvalidParameterException, so handlers for that type catch it. The message
        // ends with the code suffix.
        super(error, message);
    }
}
