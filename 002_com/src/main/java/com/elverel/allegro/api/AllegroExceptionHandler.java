/*
 * Turns exceptions that escape Spring MVC controllers into JSON error responses. Spring sends each
 * exception to the handler whose declared type is closest to it, so the Exception handler only
 * gets what the Redis, bad-request, timeout and Failsafe handlers do not match. The four direct
 * handlers each log a warning with the request description and the full stack trace, then build
 * the body through constructErrorResponse. The Failsafe handler instead unwraps the cause and
 * passes it on to the Redis handler or the catch-all handler.
 */
package com.elverel.allegro.api;

import com.elverel.allegro.api.v1.model.AllegroApiError;
import com.elverel.allegro.api.v1.model.AllegroApiErrorCode;
import com.elverel.allegro.api.v1.model.Json;
import com.elverel.allegro.domain.exceptions.AllegroInvalidBucketDescriptorException;
import com.elverel.allegro.domain.exceptions.AllegroLeaseRedisFormatException;
import com.elverel.allegro.domain.exceptions.AllegroLeaseTokenCountMismatchException;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import net.jodah.failsafe.FailsafeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;

/**
 * Provides exception mapping for {@link Exception} objects to relevant HTTP status codes
 */
@ControllerAdvice
public class AllegroExceptionHandler {

  private final static Logger LOG = LoggerFactory.getLogger(AllegroExceptionHandler.class);

  /**
   * Generic exception handler for {@link AllegroRedisException} exceptions
   */
  @ExceptionHandler(AllegroRedisException.class)
  public final ResponseEntity<?> handleRedisException(AllegroRedisException ex, WebRequest request) {
    // Redis exceptions carry their own client error code and message, so the status and text of
    // the response come from the exception rather than from a fixed code. getDescription(false)
    // keeps client details such as the session and remote address out of the log.
    LOG.warn(String.format("Redis exception: %s; responseCode=%s; details=%s; exception=%s",
            ex.toString(), ex.getClientErrorCode(), request.getDescription(false), getExceptionStackTraceAsString(ex)));
    return constructErrorResponse(ex.getClientErrorCode(), ex.getClientMessage());
  }

  /**
   * General exception handler for bad request client data exceptions
   */
  @ExceptionHandler({AllegroInvalidBucketDescriptorException.class, AllegroLeaseRedisFormatException.class,
          IllegalArgumentException.class, AllegroLeaseTokenCountMismatchException.class,
          NoSuchElementException.class})
  public final ResponseEntity<?> handleBadRequestException(Exception ex, WebRequest request) {
    // Client-data errors get BAD_REQUEST and the exception's own message; constructErrorResponse
    // replaces a null or empty message.
    LOG.warn(String.format("Bad request exception: %s; responseCode=%d; details=%s; exception=%s",
            ex.toString(), HttpStatus.BAD_REQUEST.value(), request.getDescription(false), getExceptionStackTraceAsString(ex)));
    return constructErrorResponse(AllegroApiErrorCode.BAD_REQUEST, ex.getMessage());
  }

  /**
   * Exception handler for request timeouts
   */
  @ExceptionHandler(TimeoutException.class)
  public final ResponseEntity<?> handleRequestTimeoutException(Exception ex, WebRequest request) {
    // Timeouts map to REQUEST_TIMEOUT and pass the message through unchanged, with no default text
    // filled in.
    LOG.warn(String.format("Request timeout exception: %s; responseCode=%d; details=%s; exception=%s",
            ex.toString(), HttpStatus.REQUEST_TIMEOUT.value(), request.getDescription(false), getExceptionStackTraceAsString(ex)));
    return constructErrorResponse(AllegroApiErrorCode.REQUEST_TIMEOUT, ex.getMessage());
  }

  /**
   * Default fall-through exception handler
   */
  @ExceptionHandler({Exception.class})
  public final ResponseEntity<?> handleAllExceptions(Exception ex, WebRequest request) {
    // Anything not matched by a more specific handler becomes INTERNAL_SERVER_ERROR with the
    // exception's message, which may be null.
    LOG.warn(String.format("Uncaught exception: %s; responseCode=%d; details=%s; exception=%s",
            ex.toString(), HttpStatus.INTERNAL_SERVER_ERROR.value(), request.getDescription(false), getExceptionStackTraceAsString(ex)));
    return constructErrorResponse(AllegroApiErrorCode.INTERNAL_SERVER_ERROR, ex.getMessage());
  }

  /**
   * Exception handler for FailSafe exceptions. Unwraps a nested {@link java.util.concurrent.ExecutionException}
   * before dispatching.
   */
  @ExceptionHandler({FailsafeException.class})
  public final ResponseEntity<?> handleExecutionExceptions(FailsafeException ex, WebRequest request) throws Throwable {

    // Example: a FailsafeException wrapping an ExecutionException whose cause is an
    // AllegroRedisException is unwrapped twice and gets that Redis exception's client code. Any
    // other Exception cause goes to the catch-all handler, which logs the FailsafeException
    // itself.
    Throwable unwrappedException = ex.getCause();
    if (unwrappedException instanceof Exception) {

      // unwrap the ExecutionException and propagate its cause
      if (unwrappedException instanceof ExecutionException) {
        ExecutionException executionException = (ExecutionException) unwrappedException;
        unwrappedException = executionException.getCause();
      }

      if (unwrappedException instanceof AllegroRedisException) {
        return handleRedisException((AllegroRedisException)unwrappedException, request);
      } else {
        return handleAllExceptions(ex, request);
      }
    } else {
      // A cause that is not an Exception, such as an Error, is rethrown rather than turned into a
      // response.
      throw unwrappedException;
    }
  }

  /**
   * Renders the stack trace, including any chained causes, as a String for the log line.
   */
  private String getExceptionStackTraceAsString(Exception ex) {
    Writer stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    ex.printStackTrace(printWriter);
    return stringWriter.toString();
  }

  /**
   * Utility method for constructing a response with the appropriate AllegroApiErrorCode
   */
  private ResponseEntity constructErrorResponse(AllegroApiErrorCode allegroErrorCode,
                                                String errorMessage) {
    // Only BAD_REQUEST gets default text. For example, new IllegalArgumentException() has a null
    // message, so its body carries the fixed prompt; other codes keep a null or empty message as
    // it is.
    if (allegroErrorCode.equals(AllegroApiErrorCode.BAD_REQUEST) && (errorMessage == null || errorMessage.isEmpty())) {
      errorMessage = "Bad Request. Please refine your request.";
    }
    final AllegroApiError allegroError = new AllegroApiError(allegroErrorCode, errorMessage);
    // The body is the error serialized to a JSON string, and the status is the one the error code
    // maps to.
    return new ResponseEntity(Json.toJson(allegroError), allegroErrorCode.getHttpStatus());
  }
}
