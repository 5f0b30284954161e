/*
 * Extends Spring's ExceptionHandlerExceptionResolver so each exception passed to it first gets a
 * ServerStatusInfo, which is written to four response headers and handed to ErrorReporter before
 * normal handler lookup runs in the superclass. Exceptions implementing IStatusException carry
 * their own status info; others get a fixed error code, with IllegalCharsetNameException treated
 * as a Client INVALID_ARGUMENT and everything else as UNKNOWN with a NeedsClassification source.
 */
package com.elverel.core.error;

import com.google.common.collect.ImmutableMap;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.nio.charset.IllegalCharsetNameException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.method.annotation.ExceptionHandlerExceptionResolver;

/**
 * Custom ExceptionHandlerExceptionResolver:
 * -- parses Tableau-specific Exceptions for all necessary error data
 * -- injects the corresponding headers for returned errors
 * -- reports the errors
 * -- starts the default exception resolution chain (@ControllerAdvice, etc.)
 */
public class TableauExceptionHandlerExceptionResolver
        extends ExceptionHandlerExceptionResolver {

    private final Logger m_logger = LoggerFactory.getLogger(TableauExceptionHandlerExceptionResolver.class);
    private final ErrorReporter m_errorReporter;

    @Autowired
    public TableauExceptionHandlerExceptionResolver(@Autowired ErrorReporter errorReporter) {
        m_errorReporter = errorReporter;
        m_logger.debug("Instantiating TableauExceptionHandlerExceptionResolver.");
    }

    @Override
    public ModelAndView doResolveHandlerMethodException(HttpServletRequest request, HttpServletResponse response,
            @Nullable HandlerMethod handlerMethod, Exception exception) {

        ServerStatusInfo statusInfo;
        if (exception instanceof IStatusException) {
            m_logger.debug("Exception received is IStatusException, {}", exception.getMessage());
            statusInfo = ((IStatusException) exception).getServerStatusInfo();
        } else {
            m_logger.debug("Exception received is NOT IStatusException, {}", exception.getMessage());
            if (exception instanceof IllegalCharsetNameException) {
                // Both fallback infos record the exception's class name under exceptionType so
                // unclassified errors can still be told apart in reports.
                statusInfo = new ServerStatusInfo(new TableauErrorCode(-473480133), TableauErrorSource.Client,
                        TableauStatusCode.INVALID_ARGUMENT,
                        ImmutableMap.of("exceptionType", exception.getClass().getName()));
            } else {
                statusInfo = new ServerStatusInfo(new TableauErrorCode(-473480134),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN,
                        ImmutableMap.of("exceptionType", exception.getClass().getName()));
            }
        }

        // Headers are written before delegating to the superclass, so they are already on the
        // response when an exception handler writes its body. The source, status code and error
        // code must be non-null here, since each is dereferenced.
        response.setHeader("tableau_error_source", statusInfo.getTableauErrorSource().toString());
        response.setHeader("tableau_status_code", Integer.toString(statusInfo.getTableauStatusCode().getValue()));
        response.setHeader("tableau_error_code", statusInfo.getTableauErrorCode().toString());
        response.setHeader("tableau_service_name", statusInfo.getServiceName());

        // Report the error and handle the exception
        try {
            // Reporting failures are caught and logged so they do not stop the superclass from
            // resolving the original exception.
            m_errorReporter.report(statusInfo);
        } catch (Exception e) {
            m_logger.error("Error while reporting status.", e);
        }

        // The superclass looks up a matching @ExceptionHandler, including those in
        // @ControllerAdvice classes, and returns null when none applies, letting later resolvers
        // try.
        return super.doResolveHandlerMethodException(request, response, handlerMethod, exception);
    }
}
