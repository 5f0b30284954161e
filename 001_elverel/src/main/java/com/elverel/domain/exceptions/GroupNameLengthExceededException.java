package com.elverel.domain.exceptions;

/**
 * Indicates that a name for a group is invalid because it is too long.
 *
 */
public class GroupNameLengthExceededException extends InvalidParameterException {

    /**
     * Stored as given, without range checks, and not written into the message; callers read it
     * through getServerLimit.
     */
    private final int m_serverLimit;

    /**
     * Constructs a new {@link GroupNameLengthExceededException} with the specified {@link IErrorCode}, message, and server limit.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     *
     * @param serverLimit
     *            The maximum number of characters allowed for a group name.
     */
    public GroupNameLengthExceededException(IErrorCode error, String message, int serverLimit) {
        // The message gets only the code suffix, e.g. "Too long (errorCode=42)".
        super(error, message);
        m_serverLimit = serverLimit;
    }

    /**
     * Returns the limit of characters governed by the server.
     *
     * @return The maximum number of characters allowed for a group name.
     */
    public int getServerLimit() {
        return m_serverLimit;
    }

}
