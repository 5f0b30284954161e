package com.elverel.domain.subscription;

import com.elverel.domain.exceptions.FileTooLargeException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.extracts.exception.DataengineUnavailableException;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.subscription.exceptions.ViewRenderTimeoutException;
import com.elverel.domain.vizexport.exceptions.ExportViewException;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Impl to hold the results of a failed subscription.
 * Carries the error message, and the error type & params that can then be used in a UI to look up and localize the message.
 */
public class SubscriptionErrorResult implements ISubscriptionErrorResult
{

    private final SubscriptionErrorType m_errorType;
    private String m_errorMessage;
    /**
     * Every constructor that takes a map replaces null with an empty map, and the rest keep this
     * default, so getMessageParameters and tryAddMessageParam never see null. A non-null map is
     * stored as passed, not copied, so later additions also appear in the caller's map.
     */
    private Map<String, Object> m_messageParameters = new HashMap<>();
    private Exception m_originalException;

    /**
     * Used by every constructor that takes no ServerStatusInfo.
     */
    private ServerStatusInfo m_serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(0xD1F9850D), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);

    /**
     * Extra Constructors so that users of this class don't have to pass in empty strings to construct the object.
     **/
    public SubscriptionErrorResult(SubscriptionErrorType errorType)
    {
        this(errorType, "");
    }
    public SubscriptionErrorResult(SubscriptionErrorType errorType, ServerStatusInfo serverStatusInfo)
    {
        this(errorType, "", serverStatusInfo);
    }
    public SubscriptionErrorResult(SubscriptionErrorType errorType, String errorMessage, ServerStatusInfo serverStatusInfo)
    {
        this(errorType, errorMessage, new HashMap<String, Object>(), serverStatusInfo);
    }
    public SubscriptionErrorResult(SubscriptionErrorType errorType, String errorMessage)
    {
        this(errorType, errorMessage, new HashMap<String, Object>());
    }
    public SubscriptionErrorResult(SubscriptionErrorType errorType, Exception e)
    {
        // e must be non-null because its message becomes the error message.
        this(errorType, e.getMessage(), e);
    }

    public SubscriptionErrorResult(SubscriptionErrorType errorType, Exception e, ServerStatusInfo serverStatusInfo)
    {
        this(errorType, e.getMessage(), e, serverStatusInfo);
    }

    /**
     * Constructor for an error type with its message and original exception
     **/
    public SubscriptionErrorResult(SubscriptionErrorType errorType, String errorMessage, Exception e)
    {
        // Message parameters and server status keep their field defaults here.
        m_errorType = errorType;
        m_errorMessage = errorMessage;
        m_originalException = e;
    }
    
    /**
     * A Constructor used to pass in errorParams without the Original Exception.
     * @param errorType
     * @param errorMessage
     * @param messageParameters
     */
    public SubscriptionErrorResult(SubscriptionErrorType errorType, String errorMessage, Map<String, Object> messageParameters)
    {
        m_errorType = errorType;
        m_errorMessage = errorMessage;
        m_messageParameters = messageParameters == null ? new HashMap<String, Object>() : messageParameters;
    }
    
    public SubscriptionErrorResult(SubscriptionErrorType errorType, String errorMessage, Map<String, Object> messageParameters, ServerStatusInfo serverStatusInfo)
    {
        m_errorType = errorType;
        m_errorMessage = errorMessage;
        m_serverStatusInfo = serverStatusInfo;
        m_messageParameters = messageParameters == null ? new HashMap<String, Object>() : messageParameters;
    }

    public SubscriptionErrorResult(SubscriptionErrorType errorType, String errorMessage, Exception e, ServerStatusInfo serverStatusInfo)
    {
        // Chains to the exception constructor, then replaces the default status. A null
        // serverStatusInfo is stored as null.
        this(errorType, errorMessage, e);
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * A Constructor to create a new ErrorResult with exception,
     * taking the error type from the exception.
     * It's passed in errorMessage is the Exception message
     * @param e - an Exception
     */
    public SubscriptionErrorResult(Exception e)
    {
        // e must be non-null because its message is read before the type lookup.
        this(e, e.getMessage());
    }
    
    /**
     * A Constructor to create a new ErrorResult with exception
     * and an externally defined errorMessage, taking the error type from the exception.
     * @param e - an Exception
     * @param errorMessage - an errorMessage
     */
    public SubscriptionErrorResult(Exception e, String errorMessage)
    {
        // The type comes from the exception only when it is a SubscriptionException that carries a
        // type. Anything else becomes SUBSCRIPTION_UNKNOWN_ERROR.
        m_errorType = getErrorTypeFromException(e);
        m_errorMessage = errorMessage;
        m_originalException = e;
    }
    
    /**
     * A Constructor to create a new ErrorResult with exception and the parameters,
     * taking the error type from the exception.
     * @param e - an Exception
     * @param params - the message parameters.
     */
    public SubscriptionErrorResult(Exception e, Map<String, Object> params)
    {
        m_errorType = getErrorTypeFromException(e);
        m_errorMessage = e.getMessage();
        m_originalException = e;
        m_messageParameters = params == null ? new HashMap<String, Object>() : params;
    }
    /**
     * A Constructor to create a new ErrorResult with an externally defined errorMessage and exception mapped to an ErrorType
     * @param errorType - an ErrorType
     * @param errorMessage - an errorMessage
     * @param messageParameters - the message parameters.
     * @param e - An Exception
     */
    public SubscriptionErrorResult(SubscriptionErrorType errorType, String errorMessage, Map<String, Object> messageParameters, Exception e)
    {
        m_errorType = errorType;
        m_errorMessage = errorMessage;
        m_messageParameters = (messageParameters == null) ? new HashMap<String, Object>() : messageParameters;
        m_originalException = e;
    }
    

    @Override
    public SubscriptionErrorType getSubscriptionErrorType()
    {
        return m_errorType;
    }

    /**
     * This prepends the errorType enum to the error message.
     */
    @Override
    public String getInternalErrorMessage()
    {
        // The type's string form, then a dot and a space, then the message. Type X with message
        // "m" gives "X. m", and a null message shows as "null".
        return m_errorType + ". " + m_errorMessage;
    }

    @Override
    public Map<String, Object> getMessageParameters()
    {
        return m_messageParameters;
    }

    @Override
    public String getUIKeyString()
    {
        return m_errorType.getExternalErrorMessageKey();
    }
    
    /**
     * Return's the errorCode corresponding to the errorType
     */
    @Override
    public SubscriptionErrorCode getErrorCode() {
        return m_errorType.getErrorCode();
    }

    /** Returns the recipients to whom the ErrorResult needs to be notified to
     */
    public EnumSet<SubscriptionErrorRecipient> notifyTo() {
        return m_errorType.getErrorRecipients();
    }

    @Override
    public void tryAddMessageParam(String paramKey, Object paramVal)
    {
        // Null and empty keys all share "Unknown key", so repeated calls overwrite each other and
        // only the last value is kept.
        if (null == paramKey || paramKey.isEmpty())
        {
            this.m_messageParameters.put("Unknown key", paramVal);
            return;
        }
        this.m_messageParameters.put(paramKey, paramVal);
    }
    
    @Override
    public Exception getOriginalException() 
    {
        return this.m_originalException;
    }
    
    @Override
    public ServerStatusInfo getServerStatusInfo()
    {
        return m_serverStatusInfo;
    }

    /**
     * Returns ISubscriptionErrorResult from Exception and associated Message
     *
     * @param e - An Exception
     * @param exceptionMessage - An Exception Message
     */
    public static ISubscriptionErrorResult fromException(Exception e, String exceptionMessage)
    {
        return fromException(e, exceptionMessage, null);
    }
    
    /**
     * Returns ISubscriptionErrorResult from Exception, its associated Message and message parameters
     * The message parameters are used in the limit exceeded cases.
     * @param e - An Exception
     * @param exceptionMessage - An Exception Message
     * @param params - message parameters
     */
    public static ISubscriptionErrorResult fromException(Exception e, String exceptionMessage, Map<SubscriptionErrorType, Object[]> params)
    {
        // Checks run in order and the first match wins, so an exception matching several types
        // takes the earliest branch. A SubscriptionException keeps its own type and message, and
        // exceptionMessage and params are ignored for it.
        if (e instanceof SubscriptionException)
        {
            return new SubscriptionErrorResult(e);
        }
        if (e instanceof FileTooLargeException)
        {
            // Only this branch reads params.
            return new SubscriptionErrorResult(SubscriptionErrorType.PDF_LIMIT_EXCEEDED, exceptionMessage, getLimitExceededParameters(params), e);
        }
        if (e instanceof ViewRenderTimeoutException)
        {
            return new SubscriptionErrorResult(SubscriptionErrorType.SUBSCRIPTION_RENDERING_VIEW_TIMEOUT, exceptionMessage, e);
        }

        if (e instanceof TableauException)
        {
            return new SubscriptionErrorResult(SubscriptionErrorType.PLATFORM_EXCEPTION, exceptionMessage, e);
        }

        if (e instanceof ExportViewException)
        {
            // Datasource and DataServerUnavailable causes get their own types. Any other cause,
            // including null, becomes VIZ_GENERATION_FAILED.
            if (((ExportViewException)e).getFailureCause() == ExportViewException.Cause.Datasource)
            {
                return new SubscriptionErrorResult(SubscriptionErrorType.DATASOURCE_EXCEPTION, exceptionMessage, e);
            }
            else if (((ExportViewException)e).getFailureCause() == ExportViewException.Cause.DataServerUnavailable)
            {
                return new SubscriptionErrorResult(SubscriptionErrorType.DATA_SERVER_UNAVAILABLE, exceptionMessage, e);
            }
            return new SubscriptionErrorResult(SubscriptionErrorType.VIZ_GENERATION_FAILED, exceptionMessage, e);
        }
        if (e instanceof DataengineUnavailableException)
        {
            return new SubscriptionErrorResult(SubscriptionErrorType.DATA_ENGINE_UNAVAILABLE, exceptionMessage, e);
        }
        // The exception itself is tagged with the Content error source before wrapping, so anyone
        // else holding it sees that change.
        if (e instanceof PermissionDeniedException)
        {
            ((PermissionDeniedException)e).withTableauErrorSource(TableauErrorSource.Content);
            return new SubscriptionErrorResult(SubscriptionErrorType.SUBSCRIPTION_USER_VIEW_PERMISSION_DENIED, exceptionMessage, e);
        }


        // Anything not matched above, including a null e, ends up as SUBSCRIPTION_UNKNOWN_ERROR.
        return new SubscriptionErrorResult(SubscriptionErrorType.SUBSCRIPTION_UNKNOWN_ERROR, exceptionMessage, e);
    }

    /**
     * Builds the UI parameters for the PDF limit. The key is the PDF_LIMIT_EXCEEDED error code as
     * a string, and the value is the first element of that type's entry as a string. An entry of
     * [25] gives {code: "25"}, and null params give an empty map.
     */
    private static Map<String, Object> getLimitExceededParameters(Map<SubscriptionErrorType, Object[]> params)
    {
        Map<String, Object> limitExceededParams = new HashMap<>();
        if(params != null)
        {
            limitExceededParams.put(SubscriptionErrorType.PDF_LIMIT_EXCEEDED.getErrorCode().toString(), params.get(SubscriptionErrorType.PDF_LIMIT_EXCEEDED)[0].toString());
        }
        if(limitExceededParams == null)
        {
            limitExceededParams.put("default", new Object[]{"?"});
        }
        return limitExceededParams;
    }
    

    private static SubscriptionErrorType getErrorTypeFromException(Exception e)
    {
        SubscriptionErrorType tempSubscriptionErorType = null;
        // Also falls back to the default when the SubscriptionException carries no type.
        if ((e instanceof SubscriptionException) && (((SubscriptionException) e).getSubscriptionErrorType() != null))
        {
            return ((SubscriptionException) e).getSubscriptionErrorType();
        }

        // Return SUBSCRIPTION_UNKNOWN_ERROR type as default.
        return SubscriptionErrorType.SUBSCRIPTION_UNKNOWN_ERROR;
    }

}
