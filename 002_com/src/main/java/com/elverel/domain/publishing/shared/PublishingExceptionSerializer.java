/*
 * Turns an exception raised while publishing into a PublishingJobStatusError that carries an HTTP
 * status, a numeric error code, a localized message and a details string. Callers use it through
 * apply, which picks a serialize overload by testing the exception type in a fixed order. Each
 * overload builds its result through createError, takes the code from getErrorCode (which falls
 * back to 100), and mostly uses the innermost cause's message as the details. Localized text is
 * looked up per call for the given language, so one instance serves any language.
 */
package com.elverel.domain.publishing.shared;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exception.NativeException;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.exception.PublishingConnectionCheckException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exception.ResourceDisabledException;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.nativeapi.exceptions.TableauException;

import java.util.function.BiFunction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class PublishingExceptionSerializer implements BiFunction<Exception, LanguageCode, PublishingJobStatusError> {

    /**
     * Used only to fill the server name into the connection-check message.
     */
    private final IAppConfig m_app;

    private ILocalizedStrings m_localizedStrings;

    // returns the error code carried by the exception, or the default if it has none
    private static Integer getErrorCode(Exception exception, Integer default_ErrorCode) {
        Integer errorCode = null;
        // Checks the three code-bearing types in order, so an exception that matches none of them,
        // or whose code is null, gets the default; for example, a plain exception with default 100
        // yields 100.
        if (exception instanceof DomainException) {
            errorCode = ((DomainException) exception).getErrorCode().getErrorCode();
        } else if (exception instanceof PublishingException) {
            errorCode = ((PublishingException) exception).getErrorCode();
        } else if (exception instanceof NativeException) {
            errorCode = ((NativeException) exception).getErrorCode();
        }
        return errorCode == null ? default_ErrorCode : errorCode;
    }

    /**
     * Walks the cause chain to its end and returns the message there, so for A caused by B caused
     * by C the result is C's message, which may be null.
     */
    private static String getThrowableRootMessage(Throwable t) {
        while (t.getCause() != null) {
            t = t.getCause();
        }
        return t.getMessage();
    }

    @Autowired
    public PublishingExceptionSerializer(
            IAppConfig app,
            ILocalizedStrings localizedStrings) {
        m_app = app;
        m_localizedStrings = localizedStrings;
    }

    /**
     * The message field gets the localized text that is passed in, not a key, despite the
     * parameter name.
     */
    private PublishingJobStatusError createError(
            int httpStatusCode,
            int errorCode,
            String messageKey,
            String details) {
        PublishingJobStatusError error = new PublishingJobStatusError();
        error.setHttpStatusCode(httpStatusCode);
        error.setErrorCode(errorCode);
        error.setMessage(messageKey);
        error.setDetails(details);
        return error;
    }

    /**
     * Maps to 400 and is the only case that fills the connections list; the exception's own
     * details are used instead of the root-cause message.
     */
    private PublishingJobStatusError serialize(PublishingConnectionCheckException exception, LanguageCode languageCode) {
        final PublishingJobStatusError error = createError(
                HttpStatus.BAD_REQUEST.value(),
                exception.getErrorCode(),
                m_localizedStrings.get("errors.publish.datasource.connection_check", languageCode, m_app.getString("wgserver.name")),
                exception.getDetails());
        // Without this step the connections list stays null, as it does for every other exception
        // type.
        error.setConnections(exception.getConnectionNames());
        return error;
    }

    /**
     * Maps to 400, with code 100 unless the exception carries its own.
     */
    private PublishingJobStatusError serialize(PublishingException exception, LanguageCode languageCode) {
        return createError(
                HttpStatus.BAD_REQUEST.value(),
                getErrorCode(exception, 100),
                m_localizedStrings.get("errors.xmlapi.bad_request", languageCode),
                getThrowableRootMessage(exception));
    }

    private PublishingJobStatusError serialize(NativeException exception, LanguageCode languageCode) {
        // Starts from 500 and generic localized detail text; only the cases in the switch below
        // lower this to 400.
        HttpStatus httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
        String message = m_localizedStrings.get("errors.internal_server_error.detail", languageCode);
        // The switch has no default and no break: Client, Content and DataSource fall into one
        // shared branch that switches to 400 and uses the exception's own message, and any other
        // source keeps the 500 values.
        switch (exception.getServerStatusInfo().getTableauErrorSource()) {
            case Client:
            case Content:
            case DataSource:
                httpStatus = HttpStatus.BAD_REQUEST;
                message = exception.getMessage();
        }//endswitch
        return createError(
                httpStatus.value(),
                exception.getErrorCode(),
                m_localizedStrings.get("errors.xmlapi.bad_request", languageCode),
                message);
    }

    /**
     * Same rule as the NativeException overload, but reads the source from getErrorInfo and takes
     * the code through getErrorCode with a fallback of 100.
     */
    private PublishingJobStatusError serialize(TableauException exception, LanguageCode languageCode) {
        HttpStatus httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
        String message = m_localizedStrings.get("errors.internal_server_error.detail", languageCode);
        switch (exception.getErrorInfo().getErrorSource()) {
            case CLIENT:
            case CONTENT:
            case DATASOURCE:
                httpStatus = HttpStatus.BAD_REQUEST;
                message = exception.getMessage();
        }//endswitch
        return createError(
                httpStatus.value(),
                getErrorCode(exception, 100),
                m_localizedStrings.get("errors.xmlapi.bad_request", languageCode),
                message);
    }

    /**
     * A concurrent update maps to 409 Conflict.
     */
    private PublishingJobStatusError serialize(PublishingConcurrentUpdateException exception, LanguageCode languageCode) {
        return createError(
                HttpStatus.CONFLICT.value(),
                getErrorCode(exception, 100),
                m_localizedStrings.get("errors.xmlapi.concurrent_update", languageCode),
                getThrowableRootMessage(exception));
    }

    /**
     * Shared by three unrelated exception types in apply; each one becomes 403 with the forbidden
     * message.
     */
    private PublishingJobStatusError serializePermissionException(Exception exception, LanguageCode languageCode) {
        return createError(
                HttpStatus.FORBIDDEN.value(),
                getErrorCode(exception, 100),
                m_localizedStrings.get("errors.xmlapi.forbidden", languageCode),
                getThrowableRootMessage(exception));
    }

    private PublishingJobStatusError serialize(NotFoundException exception, LanguageCode languageCode) {
        return createError(
                HttpStatus.NOT_FOUND.value(),
                getErrorCode(exception, 100),
                m_localizedStrings.get("errors.xmlapi.not_found", languageCode),
                getThrowableRootMessage(exception));
    }

    /**
     * The fallback for anything apply does not match; details hold only the class's simple name,
     * so the exception's message is not passed on.
     */
    private PublishingJobStatusError serialize(Exception exception, LanguageCode languageCode) {
        return createError(
                HttpStatus.INTERNAL_SERVER_ERROR.value(),
                getErrorCode(exception, 100),
                m_localizedStrings.get("errors.xmlapi.internal_server_error", languageCode),
                exception.getClass().getSimpleName());
    }

    @Override
    public PublishingJobStatusError apply(Exception exception, LanguageCode languageCode) {

        if (exception instanceof NotFoundException) {
            return serialize((NotFoundException) exception, languageCode);
        } else if (exception instanceof PermissionDeniedException) {
            return serializePermissionException(exception, languageCode);
        } else if (exception instanceof PublishingConnectionCheckException) {
            return serialize((PublishingConnectionCheckException) exception, languageCode);
        } else if (exception instanceof PublishingPermissionDeniedException) {
            return serializePermissionException(exception, languageCode);
        } else if (exception instanceof PublishingConcurrentUpdateException) {
            return serialize((PublishingConcurrentUpdateException) exception, languageCode);
        } else if (exception instanceof ResourceDisabledException) {
            return serializePermissionException(exception, languageCode);
        } else if (exception instanceof PublishingException) {
            return serialize((PublishingException) exception, languageCode);
        } else if (exception instanceof NativeException) {
            return serialize((NativeException) exception, languageCode);
        } else if (exception instanceof TableauException) {
            return serialize((TableauException) exception, languageCode);
        }
        return serialize(exception, languageCode);
    }
}
