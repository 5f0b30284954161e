package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorSource;

/**
 * Indicates that the system is not authorizing a request due to an invalid permissions.
 */
public class PermissionDeniedException extends DomainException {
    private TableauErrorSource m_errorSource;

    /**
     * Constructs a new {@link PermissionDeniedException} with no error code or message.
     *
     */
    public PermissionDeniedException() {
        // Leaves the code NONE and the message null, with no suffix added.
        super();
    }

    /**
     * Constructs a new {@link PermissionDeniedException} with the specified {@link IErrorCode}.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     */
    public PermissionDeniedException(IErrorCode error) {
        // Message is just the suffix, e.g. " (errorCode=42)"; a null code gives "
        // (errorCode=unknown)".
        super(error);
    }

    /**
     * Constructs a new {@link PermissionDeniedException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public PermissionDeniedException(IErrorCode error, String message) {
        // A null message yields the suffix alone; otherwise the suffix follows the text.
        super(error, message);
    }

    /**
     * Constructs a new {@link PermissionDeniedException} with the specified {@link IErrorCode},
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
    public PermissionDeniedException(IErrorCode error, String message, Throwable cause) {
        // The cause is chained for getCause but does not enter the message.
        super(error, message, cause);
    }

    /**
     * Constructs a new {@link PermissionDeniedException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public PermissionDeniedException(IErrorCode error, Throwable cause) {
        // Message is built from cause.toString(), so it names the cause's class.
        super(error, cause);
    }

    /**
     * Sets the error source reported in this exception's status in place of NeedsClassification.
     *
     * @return this exception
     */
    public PermissionDeniedException withTableauErrorSource(TableauErrorSource errorSource) {
        m_errorSource = errorSource;
        return this;
    }

    @Override
    public ServerStatusInfo getServerStatusInfo() {
        ServerStatusInfo statusInfo = super.getServerStatusInfo();
        if (m_errorSource == null) {
            return statusInfo;
        }
        return new ServerStatusInfo(statusInfo.getTableauErrorCode(), m_errorSource,
                                    statusInfo.getTableauStatusCode(), getErrorMetaData());
    }
}
