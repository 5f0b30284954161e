package com.elverel.api.rest.publishing;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.exception.NativeException;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.Objects;

/**
 * Handles the publishing errors by translating them into proper public exceptions or ignoring them.
 */
final class ErrorHandler {

    /**
     * Translates generic exceptions into public exceptions when possible. Otherwise just return the original.
     * @param exception The exception to translate.
     * @param resourceName The resource name.
     * @return Translation if possible, or just original exception.
     */
    public static Exception translateGenericException(final Exception exception, final String resourceName) {
        // Both arguments are mandatory; null fails fast with NullPointerException.
        Objects.requireNonNull(exception, "exception cannot be null.");
        Objects.requireNonNull(resourceName, "resourceName cannot be null.");
        Exception e = exception;
        // A TableauException is converted with a fixed error code so it can reach the status check
        // below; later checks see the converted exception.
        if(e instanceof TableauException) {
            e = TableauExceptionUtils.toNativeException((TableauException) exception, new TableauErrorCode(-38335503));
        }

        if(e instanceof IStatusException) {
            // Only Client, Content and DataSource sources become bad requests; any other source is
            // returned unchanged. A null source makes this enum switch throw NullPointerException.
            switch(((IStatusException) e).getServerStatusInfo().getTableauErrorSource()) {
                case Client:
                case Content:
                case DataSource:
                    return translateStatusException(e, resourceName);
            }
        }
        // If it was not a translatable exception just return it.
        return e;
    }

    /**
     * Translate the exception into a bad request exception.
     * @param exception The exception to translate.
     * @param resourceName The resource name.
     * @return The public exception type.
     */
    private static BadRequestRestException translateStatusException(final Exception exception, final String resourceName) {
        // Generic publishing error by default, replaced below for only one throw-point code.
        BadRequestRestException bre = new BadRequestRestException(RestApiErrorResponseCode.GENERIC_PUBLISHING_ERROR, "errors.publishing.generic_error", exception, resourceName);

        if(exception instanceof NativeException) {
            NativeException nexception = (NativeException)exception;
            final ServerStatusInfo serverStatusInfo = nexception.getServerStatusInfo();
            if(serverStatusInfo != null) {
                final TableauErrorCode tableauErrorCode = serverStatusInfo.getTableauErrorCode();
                if(tableauErrorCode != null) {
                    final int pointCode = tableauErrorCode.getUniqueThrowPointCode();
                    // Only this throw point exposes the native message to the client, as both
                    // message and format argument.
                    if(pointCode == -1689177190) {
                        bre = new BadRequestRestException(nexception.getMessage(), RestApiErrorResponseCode.BAD_REQUEST, "errors.publishing.specific_error", resourceName, nexception.getMessage());
                    }
                }
            }
        }

        return bre;
    }
}
