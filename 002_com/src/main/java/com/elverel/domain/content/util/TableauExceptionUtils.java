package com.elverel.domain.content.util;

import com.elverel.domain.content.exceptions.errorcodes.ContentErrorCode;
import com.elverel.domain.exception.NativeException;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.OAuthException;
import com.elverel.domain.exceptions.TableauNativeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.nativeapi.dll.WorkgroupErrorCode;
import com.elverel.nativeapi.error.ErrorSource;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.StatusCode;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import javax.annotation.Nonnull;

/**
 * Static helpers that map native-layer exceptions and error info onto the domain exception and
 * server status types.
 */
public class TableauExceptionUtils {
    
    /**
     * Converts a {@link TableauException} to a {@link NativeException}.  If the TableauException has error info
     * then the returned NativeException will have its error source, status code and {@link TableauErrorCode} set accordingly.
     * @param exc  the exception to translate
     * @param tec  {@link TableauErrorCode} used when the supplied exception doesn't carry an error code
     * @return     the translated NativeException
     */
    public static NativeException toNativeException(@Nonnull TableauException exc, @Nonnull TableauErrorCode tec) {
        // Defaults apply when the exception carries no error info: UNKNOWN status,
        // NeedsClassification source and the caller's tec.
        TableauStatusCode tableauStatusCode = TableauStatusCode.UNKNOWN;
        TableauErrorSource tableauErrorSource = TableauErrorSource.NeedsClassification;
        TableauErrorCode tableauErrorCode = tec;
        String message = exc.getMessage();

        IErrorInfo errorInfo = exc.getErrorInfo();
        if (errorInfo != null) {
            tableauErrorSource = translate(errorInfo.getErrorSource());
            tableauStatusCode = translate(errorInfo.getStatusCode());
            // An error code in the error info overrides the caller's tec. The code is narrowed to
            // int by the cast, so any bits above 32 are dropped.
            if (errorInfo.getErrorCode().isPresent()) {
                tableauErrorCode = new TableauErrorCode((int) errorInfo.getErrorCode().get().getCode());
            }
        }

        // For NotFound and UnknownDataSourceException the message becomes the type name, so the
        // exception's own message is not passed on.
        if (exc instanceof DataSourceException) {
            DataSourceException dse = (DataSourceException) exc;
            if(dse.getType() == DataSourceExceptionType.NotFound || dse.getType() ==  DataSourceExceptionType.UnknownDataSourceException){
                message = dse.getTypeName();
            }
        }
        ServerStatusInfo ssi = new ServerStatusInfo(tableauErrorCode, tableauErrorSource, tableauStatusCode);
        // The workgroup code is always WERR_UNKNOWN, so the classification lives only in ssi. The
        // original exception is handed along with it.
        return new NativeException(message, WorkgroupErrorCode.WERR_UNKNOWN, ssi, exc);
    }

    /**
     * Function to convert TableauException to DomainException
     *
     * @param exc TableauException
     * @return DomainException
     */
    public static DomainException getDomainExceptionToThrow(@Nonnull TableauException exc) {
        // Only the three OAuth-related DataSource types get specific exceptions. Every other
        // exception becomes a TableauNativeException with CommonErrorCode.NONE.
        String msg = exc.getMessage();

        if (exc instanceof DataSourceException) {
            DataSourceException dse = (DataSourceException) exc;
            if(dse.getType() == DataSourceExceptionType.CustomOAuthNotConfigured
                    || dse.getType() ==  DataSourceExceptionType.OAuthConfigurationError){
                return new FeatureNotEnabledException(ContentErrorCode.CUSTOM_OAUTH_NOT_CONFIGURED, msg);
            } else if (dse.getType() == DataSourceExceptionType.OAuthFailure) {
                return new OAuthException(ContentErrorCode.OAUTH_FAILURE, msg);
            }
        }
        // Without error info, the status is null and the exception reports its default status.
        IErrorInfo errorInfo = exc.getErrorInfo();
        return new TableauNativeException(
                CommonErrorCode.NONE, msg, errorInfo != null ? translate(errorInfo) : null);
    }


    /**
     * Translate the Java Error Info to ServerStatusInfo to enable client specific error display.
     * @param  errorInfo   native errorInfo
     * @return             ServerStatusInfo with translated error codes
     */
    public static ServerStatusInfo translate(@Nonnull IErrorInfo errorInfo) {
        // The fallback here is a fixed code, not a caller-supplied one as in toNativeException.
        TableauErrorCode tec = null;
        if (errorInfo.getErrorCode().isPresent()) {
            // This narrowing cast keeps only the low 32 bits of the code.
            int errCode = (int) errorInfo.getErrorCode().get().getCode();
            tec = new TableauErrorCode(errCode);
        }
        else {
            // fallback code when the error info carries none
            tec = new TableauErrorCode(1616312184);
        }

        ServerStatusInfo serverStatusInfo =
                new ServerStatusInfo(tec, translate(errorInfo.getErrorSource()), translate(errorInfo.getStatusCode()));

        return serverStatusInfo;
    }


    /**
     * Translate a Java error source to tableau-common error source
     *
     * @param errorSource  native error source
     * @return             matching TableauErrorSource, NeedsClassification if unknown
     */
    public static TableauErrorSource translate(@Nonnull ErrorSource errorSource) {
        // Switching on a null enum throws NullPointerException. A constant with no case falls
        // through to NeedsClassification, so a new ErrorSource value needs a case here to be
        // classified.
        switch (errorSource) {
            case CLIENT: {
                return TableauErrorSource.Client;
            }

            case CONTENT: {
                return TableauErrorSource.Content;
            }

            case DATASOURCE: {
                return TableauErrorSource.DataSource;
            }

            case SYSTEM: {
                return TableauErrorSource.System;
            }

            case CONFIGURATION: {
                return TableauErrorSource.Configuration;
            }
        }

        // this should never happen but..
        return TableauErrorSource.NeedsClassification;
    }



    /**
     * Translate tableau-common's StatusCode to internal status code
     *
     * @param statusCode  native status code
     * @return            matching TableauStatusCode, UNKNOWN if unknown
     */
    public static TableauStatusCode translate(@Nonnull StatusCode statusCode) {
        // Each listed constant maps to the same-named TableauStatusCode. The default catches
        // UNKNOWN and any constant added later.
        switch (statusCode) {

            case ABORTED: {
                return TableauStatusCode.ABORTED;
            }

            case ALREADY_EXISTS: {
                return TableauStatusCode.ALREADY_EXISTS;
            }

            case CANCELLED: {
                return TableauStatusCode.CANCELLED;
            }

            case FAILED_PRECONDITION: {
                return TableauStatusCode.FAILED_PRECONDITION;
            }

            case INVALID_ARGUMENT: {
                return TableauStatusCode.INVALID_ARGUMENT;
            }

            case NOT_FOUND: {
                return TableauStatusCode.NOT_FOUND;
            }

            case OUT_OF_RANGE: {
                return TableauStatusCode.OUT_OF_RANGE;
            }

            case PERMISSION_DENIED: {
                return TableauStatusCode.PERMISSION_DENIED;
            }

            case RESOURCE_EXHAUSTED: {
                return TableauStatusCode.RESOURCE_EXHAUSTED;
            }

            case UNAUTHENTICATED: {
                return TableauStatusCode.UNAUTHENTICATED;
            }

            case DATA_LOSS: {
                return TableauStatusCode.DATA_LOSS;
            }

            case DEADLINE_EXCEEDED: {
                return TableauStatusCode.DEADLINE_EXCEEDED;
            }

            case INTERNAL: {
                return TableauStatusCode.INTERNAL;
            }

            case UNIMPLEMENTED: {
                return TableauStatusCode.UNIMPLEMENTED;
            }

            case UNAVAILABLE: {
                return TableauStatusCode.UNAVAILABLE;
            }

            default: {
                return TableauStatusCode.UNKNOWN;
            }
        }
    }
}
