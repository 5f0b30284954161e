package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collections;
import java.util.Map;

/**
 * Base class for all exceptions in the domain. Default to having no
 * associated error code, but provides constructors to specify an {@link IErrorCode}.
 *
 */
public abstract class DomainException extends TableauServerException {
    /**
     * Null only when a constructor was handed a null code.
     */
    private IErrorCode m_errorCode;

    /**
     * Status given at construction; null when none was given.
     */
    private ServerStatusInfo m_serverStatusInfo;

    /**
     * Constructs a new {@link DomainException} with no error code or message set.
     *
     */
    public DomainException() {
        // The only constructor that leaves the message null, since it neither passes a message nor
        // appends an error-code suffix.
        m_errorCode = CommonErrorCode.NONE;
    }

    /**
     * Constructs a new {@link DomainException} with the specified {@link IErrorCode}
     * and a null message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     */
    public DomainException(IErrorCode error) {
        // The cast picks the String overload; a bare null would match both private overloads and
        // not compile. The resulting message is the suffix alone, e.g. " (errorCode=42)".
        super(constructMessageWithErrorCode(error, (String) null));
        m_errorCode = error;
    }

    /**
     * Constructs a new {@link DomainException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public DomainException(IErrorCode error, String message) {
        super(constructMessageWithErrorCode(error, message));
        m_errorCode = error;
    }

    /**
     * Constructs a new {@link DomainException} with the specified {@link IErrorCode},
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
    public DomainException(IErrorCode error, String message, Throwable cause) {
        super(constructMessageWithErrorCode(error, message), cause);
        m_errorCode = error;
    }

    /**
     * Constructs a new {@link DomainException} with the specified {@link IErrorCode},
     * message, status and root cause.
     */
    public DomainException(IErrorCode error, String message, ServerStatusInfo serverStatusInfo, Throwable cause) {
        this(error, message, cause);
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * Constructs a new {@link DomainException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public DomainException(IErrorCode error, Throwable cause) {
        // The cause's toString supplies the message, so it includes the class name, e.g.
        // "java.io.IOException: disk full (errorCode=42)".
        super(constructMessageWithErrorCode(error, cause), cause);
        m_errorCode = error;
    }

    /**
     * Returns the associated error code for this {@link DomainException}.
     *
     * @return the associated error code.
     */
    public IErrorCode getErrorCode() {
        return m_errorCode;
    }

    /**
     * Extra attributes reported with this exception: the error code number, when there is one.
     */
    public Map<String, String> getErrorMetaData() {
        return (m_errorCode == null) ? Collections.emptyMap()
            : Collections.singletonMap("errorCode", String.valueOf(m_errorCode.getErrorCode()));
    }

    /**
     * Status reported for this exception: the one given at construction, else one built from the
     * error code; subclasses that know the throw point override it.
     */
    public ServerStatusInfo getServerStatusInfo() {
        if (m_serverStatusInfo != null) {
            return m_serverStatusInfo;
        }
        int code = (m_errorCode == null) ? 0 : m_errorCode.getErrorCode();
        return new ServerStatusInfo(new TableauErrorCode(code), TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN, getErrorMetaData());
    }

    private static String constructMessageWithErrorCode(IErrorCode error, Throwable cause) {
        // A null cause gives a message of just the suffix.
        String message = (cause == null) ? null : cause.toString();
        return constructMessageWithErrorCode(error, message);
    }

    private static String constructMessageWithErrorCode(IErrorCode error, String message) {
        // A null code yields " (errorCode=unknown)" instead of a NullPointerException. The leading
        // space separates the suffix from any message.
        String errorCodeString = (error == null) ? " (errorCode=unknown)" : " (errorCode=" + error.getErrorCode() + ")";
        return (message == null) ? errorCodeString : message + errorCodeString;
    }
}
