/*
 * Maps exceptions thrown during Spring MVC request handling to HTTP responses through a
 * @ControllerAdvice bean. For each thrown exception Spring picks the @ExceptionHandler whose
 * declared type is nearest in its class hierarchy, so the Exception handler only catches what no
 * narrower handler claims. Void handlers get their status from @ResponseStatus and send no body,
 * while the ResponseEntity handlers send the exception message as the body. Each handler has a
 * static twin that takes the advice as its first argument, and the AjcClosure classes call these
 * twins with arguments unpacked from their state arrays.
 */
package com.elverel.api.webclient.rest.util;

import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.exceptions.AuthenticationException;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.OAuthException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.instrumentation.Instrumented;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Declared without basePackages or similar attributes, so Spring applies these handlers to every
 * controller in the context.
 */
@ControllerAdvice
public final class WebClientRestControllerAdvice {

    /**
     * Shared by the instance handlers and, through advice.m_logger, by the static bodies, so both
     * copies write to the same logger category.
     */
    protected final Logger m_logger = LoggerFactory.getLogger(WebClientRestControllerAdvice.class);

    /**
     * PermissionDeniedException is folded into 404 with the two not-found types, so a caller
     * cannot tell a denied item from an absent one.
     */
    @ExceptionHandler(value = {NotFoundException.class, ContentNotFoundException.class, PermissionDeniedException.class})
    @ResponseStatus(value = HttpStatus.NOT_FOUND)
    @Instrumented("api.webClientRest.exception.NotFound")
    void handleAsNotFound(Exception ex) {
        // Logged at info without a stack trace; a null message prints as the text null, giving a
        // line ending in ": null".
        m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
    }
    
    /**
     * Answers 403 with no body; the log line uses the same format as the not-found handler.
     */
    @ExceptionHandler(value = ForbiddenOperationException.class)
    @ResponseStatus(value = HttpStatus.FORBIDDEN)
    @Instrumented("api.webClientRest.exception.ForbiddenOperation")
    void handleForbiddenOperationException(Exception ex) {
        m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
    }
    
    /**
     * The domain InvalidParameterException from the project's exceptions package, not the
     * java.security one, shares the 400 mapping with Spring's missing-parameter exception.
     */
    @ExceptionHandler(value = { InvalidParameterException.class, MissingServletRequestParameterException.class })
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @Instrumented("api.webClientRest.exception.Spring")
    void handleSpringException(Exception ex) {
        m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
    }
    
    /**
     * Answers 200 OK with the exception message as the body, so the client sees a successful
     * status while the server logs at error level.
     */
    @ExceptionHandler(FeatureNotEnabledException.class)
    @Instrumented("api.webClientRest.exception.Configuration")
    ResponseEntity<String> handleFeatureNotEnabledException(HttpServletRequest request, HttpServletResponse response, FeatureNotEnabledException ex) throws IOException {
        m_logger.error("FeatureNotEnabledException in WebClientRestController: " + ex.getMessage());
        return new ResponseEntity<String>(ex.getMessage(), HttpStatus.OK);
    }
    
    /**
     * Answers 409 with the message as the body. IllegalCharsetNameException is a subclass of
     * IllegalArgumentException, yet it gets 400 from its own nearer handler rather than 409 here.
     */
    @ExceptionHandler(IllegalArgumentException.class)
    @Instrumented("api.webClientRest.exception.Generic")
    ResponseEntity<String> handleIllegalArgumentException(HttpServletRequest request, HttpServletResponse response, IllegalArgumentException ex) throws IOException {
        m_logger.error("IllegalArgumentException in WebClientRestController: " + ex.getMessage());
        return new ResponseEntity<String>(ex.getMessage(), HttpStatus.CONFLICT);
    }
    
    /**
     * Unlike the message-only handlers, this passes the exception itself to the logger so the
     * stack trace is written; the response is 400 with an empty body.
     */
    @ExceptionHandler(IllegalCharsetNameException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @Instrumented("api.webClientRest.exception.generic")
    void handleIllegalCharsetNameException(HttpServletRequest request, 
            HttpServletResponse response,
            IllegalCharsetNameException exception) {
        m_logger.error("IllegalCharsetNameException in WebclientRestController", exception);
    }
    
    /**
     * Returns 400 with the OAuth error message as the body, which the void 400 handlers do not
     * send.
     */
    @ExceptionHandler(OAuthException.class)
    @Instrumented("api.webClientRest.exception.Domain")
    ResponseEntity<String> handleOAuthException(HttpServletRequest request, HttpServletResponse response, OAuthException ex) throws IOException {
        m_logger.error("OAuthException in WebClientRestController: " + ex.getMessage());
        return new ResponseEntity<String>(ex.getMessage(), HttpStatus.BAD_REQUEST);
    }
    
    /**
     * Catches DomainException and any subtype that has no nearer handler here, answering 500 and
     * logging the full stack trace.
     */
    @ExceptionHandler(DomainException.class)
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    @Instrumented("api.webClientRest.exception.Domain")
    void handleDomainException(DomainException ex) {
        m_logger.error("DomainException in WebClientRestController", ex);
    }

    /**
     * Answers 406 and logs the stack trace; Spring raises this exception when no converter can
     * produce a media type that the client's Accept header allows.
     */
    @ExceptionHandler(HttpMediaTypeNotAcceptableException.class)
    @ResponseStatus(value = HttpStatus.NOT_ACCEPTABLE)
    @Instrumented("api.webClientRest.exception.NotAcceptable")
    void handleNotAcceptableException(HttpMediaTypeNotAcceptableException ex) {
        m_logger.error("HttpMediaTypeNotAcceptableException in WebClientRestController", ex);
    }

    /**
     * Answers 405 for a request whose HTTP method the matched path does not support, and logs the
     * stack trace at error level.
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseStatus(value = HttpStatus.METHOD_NOT_ALLOWED)
    @Instrumented("api.webClientRest.exception.MethodNotAllowed")
    void handleMethodNotSupportedException(HttpRequestMethodNotSupportedException ex) {
        m_logger.error("HttpRequestMethodNotSupportedException in WebClientRestController", ex);
    }

    /**
     * Fallback for every exception type with no nearer handler above; for example, a
     * NullPointerException gets a 500 answer and its stack trace is logged.
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    @Instrumented("api.webClientRest.exception.Generic")
    void handleGenericException(Exception ex) {
        m_logger.error("Exception in WebClientRestController", ex);
    }
    
    /**
     * The domain AuthenticationException, not a security framework's, maps to 401 with no body and
     * an info-level log line.
     */
    @ExceptionHandler(value =  AuthenticationException.class)
    @ResponseStatus(value = HttpStatus.UNAUTHORIZED)
    @Instrumented("api.webClientRest.exception.Authentication")
    void handleAuthenticationException(HttpServletRequest request, HttpServletResponse response, AuthenticationException ex) throws IOException {
        m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
    }

    // Handler bodies invoked by the AspectJ around closures.

    static final void handleAsNotFound_aroundBody0(WebClientRestControllerAdvice advice, Exception ex,
            JoinPoint point) {
        // Each static body below copies the instance handler of the same name, with the advice
        // passed in explicitly and the join point unused. Body N is called by AjcClosure N+1, for
        // example body0 by AjcClosure1, so editing a handler leaves its copy unchanged.
        advice.m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
    }

    static final void handleForbiddenOperationException_aroundBody2(WebClientRestControllerAdvice advice,
            Exception ex, JoinPoint point) {
        advice.m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
    }

    static final void handleSpringException_aroundBody4(WebClientRestControllerAdvice advice, Exception ex,
            JoinPoint point) {
        advice.m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
    }

    /**
     * Same 200 OK mapping as the instance handler; AjcClosure7 returns this entity from run.
     */
    static final ResponseEntity<String> handleFeatureNotEnabledException_aroundBody6(WebClientRestControllerAdvice advice,
            HttpServletRequest request, HttpServletResponse response, FeatureNotEnabledException ex, JoinPoint point) {
        advice.m_logger.error("FeatureNotEnabledException in WebClientRestController: " + ex.getMessage());
        return new ResponseEntity<String>(ex.getMessage(), HttpStatus.OK);
    }

    /**
     * Called from AjcClosure9; keeps the 409 status and message body of
     * handleIllegalArgumentException.
     */
    static final ResponseEntity<String> handleIllegalArgumentException_aroundBody8(WebClientRestControllerAdvice advice,
            HttpServletRequest request, HttpServletResponse response, IllegalArgumentException ex, JoinPoint point) {
        advice.m_logger.error("IllegalArgumentException in WebClientRestController: " + ex.getMessage());
        return new ResponseEntity<String>(ex.getMessage(), HttpStatus.CONFLICT);
    }

    /**
     * Called from AjcClosure11, with the parameter named exception rather than ex, as in its
     * instance twin.
     */
    static final void handleIllegalCharsetNameException_aroundBody10(WebClientRestControllerAdvice advice,
            HttpServletRequest request, HttpServletResponse response, IllegalCharsetNameException exception,
            JoinPoint point) {
        advice.m_logger.error("IllegalCharsetNameException in WebclientRestController", exception);
    }

    static final ResponseEntity<String> handleOAuthException_aroundBody12(WebClientRestControllerAdvice advice,
            HttpServletRequest request, HttpServletResponse response, OAuthException ex, JoinPoint point) {
        advice.m_logger.error("OAuthException in WebClientRestController: " + ex.getMessage());
        return new ResponseEntity<String>(ex.getMessage(), HttpStatus.BAD_REQUEST);
    }

    /**
     * Called from AjcClosure15; only logs, since the 500 status lives on the instance method's
     * annotation and the static body carries none.
     */
    static final void handleDomainException_aroundBody14(WebClientRestControllerAdvice advice, DomainException ex,
            JoinPoint point) {
        advice.m_logger.error("DomainException in WebClientRestController", ex);
    }

    static final void handleNotAcceptableException_aroundBody16(WebClientRestControllerAdvice advice,
            HttpMediaTypeNotAcceptableException ex, JoinPoint point) {
        advice.m_logger.error("HttpMediaTypeNotAcceptableException in WebClientRestController", ex);
    }

    static final void handleMethodNotSupportedException_aroundBody18(WebClientRestControllerAdvice advice,
            HttpRequestMethodNotSupportedException ex, JoinPoint point) {
        advice.m_logger.error("HttpRequestMethodNotSupportedException in WebClientRestController", ex);
    }

    /**
     * Called from AjcClosure21 as the catch-all body; it only logs, and the status comes from the
     * annotated instance handler.
     */
    static final void handleGenericException_aroundBody20(WebClientRestControllerAdvice advice, Exception ex,
            JoinPoint point) {
        advice.m_logger.error("Exception in WebClientRestController", ex);
    }

    /**
     * Called from AjcClosure23; logs the class name and message at info, as the 401 instance
     * handler does.
     */
    static final void handleAuthenticationException_aroundBody22(WebClientRestControllerAdvice advice,
            HttpServletRequest request, HttpServletResponse response, AuthenticationException ex, JoinPoint point) {
        advice.m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
    }

}
