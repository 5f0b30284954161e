package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * Indicates that the site is temporarily unavailable.
 */
public class SiteUnavailableException extends DomainException {

    /**
     * Null unless a details-taking constructor is used; never part of getMessage().
     */
    private String m_details; // Additional information about the unavailability.

    /**
     * Constructs a new {@link SiteUnavailableException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param errorCode
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public SiteUnavailableException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    /**
     * Constructs a new {@link SiteUnavailableException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param errorCode
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     *
     * @param details
     *            More human-readable message describing the cause of the
     *            exception.
     */
    public SiteUnavailableException(IErrorCode errorCode, String message, String details) {
        // Details are kept apart from the message, which gets only the code suffix.
        super(errorCode, message);
        m_details = details;
    }

    /**
     * Constructs a new {@link SiteUnavailableException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param errorCode
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param th
     *            The root cause of the exception.
     */
    public SiteUnavailableException(IErrorCode errorCode, Throwable th) {
        // Message is the cause's toString plus the code suffix; details stay null.
        super(errorCode, th);
    }

    /**
     * Constructs a new {@link SiteUnavailableException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param errorCode
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param th
     *            The root cause of the exception.
     *
     * @param details
     *            More human-readable message describing the cause of the
     *            exception.
     */
    public SiteUnavailableException(IErrorCode errorCode, Throwable th, String details) {
        // Same message as the cause-only form; details are held separately.
        super(errorCode, th);
        m_details = details;
    }

    /**
     * Constructs a new {@link SiteUnavailableException} with a message and no error code.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public SiteUnavailableException(String message) {
        // The "no error code" above means CommonErrorCode.NONE, whose code still appears in the
        // message suffix.
        super(CommonErrorCode.NONE, message);
    }

    /**
     * Constructs a new {@link SiteUnavailableException} with a message and no error code.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     *
     * @param details
     *            More human-readable message describing the cause of the
     *            exception.
     */
    public SiteUnavailableException(String message, String details) {
        // NONE code with details, so the message shows NONE's suffix and details stay outside it.
        super(CommonErrorCode.NONE, message);
        m_details = details;
    }

    /**
     * Constructs a new {@link SiteUnavailableException} with a cause and no error code.
     * @param th
     *            The root cause of the exception.
     */
    public SiteUnavailableException(Throwable th) {
        // NONE code; the message is the cause's toString plus NONE's suffix.
        super(CommonErrorCode.NONE, th);
    }

    /**
     * Constructs a new {@link SiteUnavailableException} with a cause and no error code.
     * @param th
     *            The root cause of the exception.
     * @param details
     *            More human-readable message describing the cause of the
     *            exception.
     */
    public SiteUnavailableException(Throwable th, String details) {
        // Details are set after super returns and stay outside the message.
        super(CommonErrorCode.NONE, th);
        m_details = details;
    }

    /**
     * May return null; callers need a null check before showing it.
     */
    public String getDetails(){
        return m_details;
    }
}
