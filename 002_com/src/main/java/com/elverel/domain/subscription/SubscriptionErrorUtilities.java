/*
 * Turns failed-subscription results into single-line diagnostic log strings, and turns native
 * error info into server status info. A SubscriptionException is first wrapped in a
 * SubscriptionErrorResult and then formatted by the result-based overload. That overload
 * concatenates the error code, category, internal message, English UI text, sanitized parameters
 * and, when there is an original exception, the native error source, status and code pulled from a
 * TableauException. translate is separate: it maps an IErrorInfo to a ServerStatusInfo. All
 * methods are static and share no state.
 */
package com.elverel.domain.subscription;

import com.google.common.base.Joiner;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.nativeapi.error.ErrorCode;
import com.elverel.nativeapi.error.ErrorSource;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.StatusCode;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public final class SubscriptionErrorUtilities
{



    /**
     * Builds a log string for the SubscriptionException that includes the Tableau ErrorInfo
     */
    public static String getLogString(SubscriptionException e, ILocalizedStrings localizedStrings)
    {
        // The exception constructor takes the error type from the exception itself and turns null
        // params into an empty map, which sanitizeMap later turns into null, so no params section
        // is printed.
        ISubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(e, e.getParams());
        return getLogString(subscriptionErrorResult, localizedStrings);
    }

    /**
     * Builds a log string for subscriptionErrorResult that includes the Tableau ErrorInfo
     *
     * @param subscriptionErrorResult The SubscriptionErrorResult for which the log should be produced
     * @return The log string for the exception including the Tableau ErrorInfo if the Exception carried that information
     */
    public static String getLogString(ISubscriptionErrorResult subscriptionErrorResult, ILocalizedStrings localizedStrings)
    {
        // The UI message key is always resolved in English, whatever locale the subscriber uses,
        // so log lines read the same for every user.
        final LanguageCode languageCode = new LanguageCode(Locale.ENGLISH);

        ISubscriptionErrorResult.SubscriptionErrorType subscriptionErrorType = subscriptionErrorResult.getSubscriptionErrorType();
        Map<String, Object> messageParams = subscriptionErrorResult.getMessageParameters();
        Exception cause = subscriptionErrorResult.getOriginalException();

        String msg = "SubscriptionErrorResult: ";
        msg += "ErrorCode: " + subscriptionErrorType.getErrorCode().getErrorCode() + ";";
        msg += " Error Category: " + StringUtils.defaultString(subscriptionErrorType.getErrorCategory().toString(), "") + ";";
        msg += " Error message: " + StringUtils.defaultString(subscriptionErrorResult.getInternalErrorMessage(), "") + ";";
        // The localized UI text is appended only when the error type has an external message key;
        // otherwise this step adds nothing.
        msg += subscriptionErrorType.getExternalErrorMessageKey() != null ? localizedStrings.get(subscriptionErrorType.getExternalErrorMessageKey(), languageCode) + ";" : "";
        // Null values must be replaced first, because both Collectors.toMap and Guava's key/value
        // Joiner throw on null values; setValue writes the "null" string back into the result's
        // own map for maps whose entries support it.
        messageParams = sanitizeMap(messageParams);
        // For example, {"limit": 5, "view": null} becomes " Error params: limit:5,view:null;",
        // with the pairs in the map's iteration order.
        msg += messageParams == null ? "" : " Error params: " + Joiner.on(",").withKeyValueSeparator(":").join(messageParams) + ";";

        if (cause != null)
        {
            msg += " Original exception: ";
            msg += cause.getMessage() != null ? cause.getMessage() + ";" : "";
            // Native error details are appended only when a TableauException is found, and this
            // check runs only when there is an original exception.
            msg = appendErrorInfoString(cause, msg);
        }
        return msg;
    }

    private static String appendErrorInfoString(Exception cause, String msg)
    {
        TableauException tableauException = null;

        if (cause instanceof TableauException)
            tableauException = (TableauException)cause;
        // Only the exception and its direct cause are checked, one level deep; if both are
        // TableauExceptions, the direct cause wins because it is assigned last.
        if (cause.getCause() instanceof TableauException)
            tableauException = (TableauException)cause.getCause();

        if (tableauException == null)
            return msg;

        IErrorInfo tableauExceptionErrorInfo = tableauException.getErrorInfo();

        ErrorSource errorSource = tableauExceptionErrorInfo.getErrorSource();
        if (errorSource != null)
            msg += " Tableau Error Source: " + errorSource.name() + ";";
        else
            msg += " Tableau Error Source: Missing;";

        StatusCode statusCode = tableauExceptionErrorInfo.getStatusCode();
        if (statusCode != null)
            msg += " Tableau Status Code: " + statusCode.name() + ";";
        else
            msg += " Tableau Status Code: Missing;";

        // The error code is optional, and the code is printed as lowercase hex with no padding:
        // for example, code 255 prints as "0xff".
        ErrorCode errorCode = tableauExceptionErrorInfo.getErrorCode().orElse(null);
        if (errorCode != null)
            msg += " Tableau Error Code: 0x" + java.lang.Long.toHexString(errorCode.getCode()) + ";";
        else
            msg += " Tableau Error Code: Missing;";

        return msg;
    }

    /**
     * Returns null for a null or an empty map, so the caller leaves out the whole params section
     * instead of printing an empty one.
     */
    private static Map<String, Object> sanitizeMap(Map<String, Object> messageParams)
    {
        return messageParams == null || messageParams.isEmpty() ? null
                : messageParams.entrySet()
                .stream()
                .map(entry -> {
                    if (entry.getValue() == null)
                    {
                        entry.setValue("null");
                    }
                    return entry;
                })
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * A null errorInfo yields a fixed fallback code with NeedsClassification and UNKNOWN.
     * Otherwise each missing part (code, status or source) gets its own default, so a partial
     * errorInfo still produces a complete ServerStatusInfo.
     */
    public static ServerStatusInfo translate(IErrorInfo errorInfo)
    {
        if (errorInfo == null)
            return new ServerStatusInfo(new TableauErrorCode(0x6056F779), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);

        // The native long code is cast to int, so only its low 32 bits reach TableauErrorCode.
        TableauErrorCode code = errorInfo.getErrorCode().isPresent()
                                ? new TableauErrorCode((int) errorInfo.getErrorCode().get().getCode())
                                : new TableauErrorCode(0x6056F775);
        TableauStatusCode status = errorInfo.getStatusCode() != null
                                   ? TableauExceptionUtils.translate(errorInfo.getStatusCode())
                                   : TableauStatusCode.UNKNOWN;
        TableauErrorSource source = errorInfo.getErrorSource() != null
                                    ? TableauExceptionUtils.translate(errorInfo.getErrorSource())
                                    : TableauErrorSource.NeedsClassification;

        return new ServerStatusInfo(code, source, status);
    }

}
