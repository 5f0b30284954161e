package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorSource;

/**
 * Indicates that the operation is forbidden as a result of the target
 * resource's state.
 */
public class ForbiddenOperationException extends DomainException {
    private TableauErrorSource m_errorSource;

    /**
     * Constructs a new {@link ForbiddenOperationException} with no error code or message set.
     *
     */
    public ForbiddenOperationException() {
        // No super call necessary.
    }

    /**
     * Constructs a new {@link ForbiddenOperationException} with the specified {@link IErrorCode}
     * and a null message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     */
    public ForbiddenOperationException(IErrorCode error) {
        // The no-argument form's implicit super() leaves the message null with code NONE. Here the
        // message is the code suffix alone.
        super(error);
    }

    /**
     * Constructs a new {@link ForbiddenOperationException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public ForbiddenOperationException(IErrorCode error, String message) {
        // A null message gives just the suffix; otherwise the suffix follows the text.
        super(error, message);
    }

    /**
     * Constructs a new {@link ForbiddenOperationException} with the specified {@link IErrorCode},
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
    public ForbiddenOperationException(IErrorCode error, String message, Throwable cause) {
        // The cause is chained for getCause but does not enter the message.
        super(error, message, cause);
    }

    /**
     * Constructs a new {@link ForbiddenOperationException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public ForbiddenOperationException(IErrorCode error, Throwable cause) {
        // The message comes from cause.toString(), e.g. "java.lang.IllegalStateException: busy
        // (errorCode=42)"; a null cause gives the suffix alone.
        super(error, cause);
    }

    /**
     * Sets the error source reported in this exception's status in place of NeedsClassification.
     *
     * @return this exception
     */
    public ForbiddenOperationException withTableauErrorSource(TableauErrorSource errorSource) {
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
                                    statusInfo.getTableauStatusCode(), statusInfo.getAuxAttrs());
    }
}
