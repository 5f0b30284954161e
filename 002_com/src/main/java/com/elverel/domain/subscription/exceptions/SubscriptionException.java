package com.elverel.domain.subscription.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a generic exception for most subscriptions. Use this exception to raise all exceptions associated with subscriptions.
 */
public class SubscriptionException extends DomainException {

    /**
     * Create the subscription exception with the detailed message.
     *
     * @param error   error code
     * @param message error message
     */
    public SubscriptionException(IErrorCode error, String message) {
        // Leaves the subscription error type null and keeps the default server status.
        super(error, message);
    }

    /**
     * Create the subscription exception.
     *
     * @param errorCode error code
     */
    public SubscriptionException(IErrorCode errorCode) {
        super(errorCode);
    }

    /**
     * Create the subscription exception with more detailed information, associated with the server exception.
     *
     * @param error            error code
     * @param message          error message
     * @param serverStatusInfo server status information
     */
    public SubscriptionException(IErrorCode error, String message, ServerStatusInfo serverStatusInfo) {
        super(error, message);
        // Runs after the field initializers, so it replaces the default status declared below.
        // Constructors that skip this assignment keep that default.
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * Create the subscription exception with server status information.
     *
     * @param errorCode        error code
     * @param serverStatusInfo server status information
     */
    public SubscriptionException(IErrorCode errorCode, ServerStatusInfo serverStatusInfo) {
        super(errorCode);
        m_serverStatusInfo = serverStatusInfo;
    }


    /**
     * Create the subscription exception.
     *
     * @param subscriptionErrorType error code
     */
    public SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType subscriptionErrorType) {
        // getErrorCode is called on the type inside the super call, so a null type throws
        // NullPointerException before any field is assigned.
        super(subscriptionErrorType.getErrorCode());
        m_subscriptionErrorType = subscriptionErrorType;
    }

    /**
     * Create the subscription exception.
     *
     * @param subscriptionErrorType error code
     */
    public SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType subscriptionErrorType, ServerStatusInfo serverStatusInfo) {
        // Same null rule for the type. The given status replaces the default even when it is null.
        super(subscriptionErrorType.getErrorCode());
        m_serverStatusInfo = serverStatusInfo;
        m_subscriptionErrorType = subscriptionErrorType;
    }


    /**
     * Create the subscription exception with more detailed information.
     *
     * @param subscriptionErrorType error code
     * @param errorMessage          error message
     */
    public SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType subscriptionErrorType, String errorMessage) {
        super(subscriptionErrorType.getErrorCode(), errorMessage);
        m_subscriptionErrorType = subscriptionErrorType;
    }


    /**
     * Create the subscription exception with more detailed information.
     *
     * @param subscriptionErrorType error code
     * @param errorMessage          error message
     */
    public SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType subscriptionErrorType, String errorMessage, ServerStatusInfo serverStatusInfo) {
        super(subscriptionErrorType.getErrorCode(), errorMessage);
        m_serverStatusInfo = serverStatusInfo;
        m_subscriptionErrorType = subscriptionErrorType;
    }

    /**
     * Raised when we expect an exception from something we are calling, so we re-wrap the failure. In this case, the exception type is
     * also returned to the user via the response.
     *
     * @param subscriptionErrorType this is the error type associated with the exception
     * @param cause                 this should be the underlying cause
     * @param serverStatusInfo      server status information
     */
    public SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType subscriptionErrorType, Throwable cause, ServerStatusInfo serverStatusInfo) {
        // Cause without a message, so the message text is left to DomainException.
        super(subscriptionErrorType.getErrorCode(), cause);
        m_subscriptionErrorType = subscriptionErrorType;
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * Raised when we expect an exception from something we are calling, so we re-wrap the failure. In this case, the exception type is
     * also returned to the user via the response.
     *
     * @param subscriptionErrorType this is the error type associated with the exception
     * @param cause                 exception cause
     * @param message               message
     */
    public SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType subscriptionErrorType, Throwable cause, String message) {
        // No ServerStatusInfo here, so the default status is kept. DomainException receives the
        // message before the cause.
        super(subscriptionErrorType.getErrorCode(), message, cause);
        m_subscriptionErrorType = subscriptionErrorType;
    }


    /**
     * Raised when we expect an exception from something we are calling, so we re-wrap the failure. In this case, the exception type is
     * also returned to the user via the response.
     *
     * @param subscriptionErrorType this is the error type associated with the exception
     * @param cause                 this should be the underlying cause
     * @param message               message
     * @param serverStatusInfo      server status information
     */
    public SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType subscriptionErrorType, Throwable cause, String message, ServerStatusInfo serverStatusInfo) {
        super(subscriptionErrorType.getErrorCode(), message, cause);
        m_subscriptionErrorType = subscriptionErrorType;
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * Null when the exception was built from a plain IErrorCode rather than a
     * SubscriptionErrorType.
     */
    public ISubscriptionErrorResult.SubscriptionErrorType getSubscriptionErrorType() {
        return m_subscriptionErrorType;
    }

    private ISubscriptionErrorResult.SubscriptionErrorType m_subscriptionErrorType;

    // This can be used to contain 'extra' parameters that a client may need even if the id for the specific message did not contain them
    private Map<String, Object> m_params = new HashMap<>();

    // default values for server status info assume a bug
    private ServerStatusInfo m_serverStatusInfo = new ServerStatusInfo(
            new TableauErrorCode(-275244671),
            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);

    /**
     * Null or empty keys are dropped silently. A null value is stored, and a repeated key
     * overwrites the earlier value.
     */
    public void addParam(String key, String value) {
        if (m_params == null) {
            m_params = new HashMap<>();
        }

        if (null != key && !key.isEmpty()) {
            m_params.put(key, value);
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in this exception's
     * params.
     */
    public Map<String, Object> getParams() {
        return m_params;
    }

    /**
     * Null only if a constructor was passed null. Otherwise it is either the caller's status or
     * the default built from error code -275244671, NeedsClassification and UNKNOWN.
     */
    public ServerStatusInfo getServerStatusInfo() {
        return m_serverStatusInfo;
    }

}
