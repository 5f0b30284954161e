package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

/**
 * Indicates an unrecoverable crash in a native Tableau module. Only complete
 * request failures should generate this exception.
 *
 * That means if you encounter other positive errors and you want to handle
 * them, just return a {@link Boolean#FALSE} or throw a proper
 * {@link DomainException} if it is checked. If an exception from a native
 * module causes the whole request to fail and get killed (resulting in a 500),
 * it is probably this exception.
 */
public class TableauNativeException extends DomainException {
    /** Status translated from the native error info, or null to report the default. */
    private ServerStatusInfo m_serverStatusInfo;

    /**
     * Constructs a new {@link TableauNativeException} with no error code or message.
     *
     */
    public TableauNativeException() {
        // Code NONE and a null message, the one form here whose message carries no code suffix.
        super();
    }

    /**
     * Constructs a new {@link TableauNativeException} with the specified {@link IErrorCode}.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     */
    public TableauNativeException(IErrorCode error) {
        // Message is the suffix alone, e.g. " (errorCode=42)"; a null code reads "
        // (errorCode=unknown)".
        super(error);
    }

    /**
     * Constructs a new {@link TableauNativeException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public TableauNativeException(IErrorCode error, String message) {
        // The suffix follows the text; the message is never null on this path.
        super(error, message);
    }

    /**
     * Constructs a new {@link TableauNativeException} with the specified {@link IErrorCode},
     * message and root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public TableauNativeException(IErrorCode error, String message, Throwable cause) {
        // The cause is chained for getCause, not copied into the message.
        super(error, message, cause);
    }

    /**
     * Constructs a new {@link TableauNativeException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public TableauNativeException(IErrorCode error, Throwable cause) {
        // Message is cause.toString() plus the suffix, so it names the cause's class; a null cause
        // gives the suffix alone.
        super(error, cause);
    }

    /**
     * Constructs a new {@link TableauNativeException} that reports the given status, translated
     * from the native module's error info.
     */
    public TableauNativeException(IErrorCode error, String message, ServerStatusInfo serverStatusInfo) {
        super(error, message);
        m_serverStatusInfo = serverStatusInfo;
    }

    @Override
    public ServerStatusInfo getServerStatusInfo() {
        return (m_serverStatusInfo != null) ? m_serverStatusInfo : super.getServerStatusInfo();
    }
}
