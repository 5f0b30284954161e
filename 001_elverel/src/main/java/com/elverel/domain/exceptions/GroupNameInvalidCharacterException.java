package com.elverel.domain.exceptions;

/**
 * Indicates that a name for a group is invalid because it contains invalid characters.
 */
public class GroupNameInvalidCharacterException extends InvalidParameterException {
    /**
     * Constructs a new {@link GroupNameInvalidCharacterException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public GroupNameInvalidCharacterException(IErrorCode error, String message) {
        // Caught by InvalidParameterException handlers too. The message ends with the code suffix,
        // e.g. "Bad name (errorCode=42)".
        super(error, message);
    }
}
