/*
 * Turns exceptions thrown while serving REST requests into error bodies whose summary and detail
 * text come from ILocalizedStrings in the caller's language. Spring's built-in hooks for
 * unreadable bodies, unsupported media types, unsupported methods and invalid arguments resolve
 * the language, localize two keys, log an en-US copy through logError and build the body through
 * handle, which sets the numeric code to the HTTP status times 1000. Application exceptions go
 * through @ExceptionHandler methods that build TsmResponse objects with ViewModelObjectFactory.
 * Authentication, authorization, ZooKeeper and license failures are rewrapped as RestException and
 * delegated to handleRestException. Validation and topology failures have their own builders, and
 * each builder runs once in en-US for the log and once in the request language.
 */
package com.elverel.tabadmin.webapp;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.exceptions.InsufficientLicenseException;
import com.elverel.tabadmin.util.SevereThrowableHandler;
import com.elverel.tabadmin.webapp.exceptions.InvalidTopologyException;
import com.elverel.tabadmin.webapp.exceptions.RestException;
import com.elverel.tabadmin.webapp.exceptions.ValidationException;
import com.elverel.tabadmin.webapp.impl.ViewModelLocalizationVisitor;
import com.elverel.tabadmin.webapp.topology.TopologyObjectsFactory;
import com.elverel.tabadmin.webapp.util.LocalizationUtils;
import com.elverel.tabadmin.webapp.viewmodels.ErrorType;
import com.elverel.tabadmin.webapp.viewmodels.TsmResponse;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * Global exception handler for all REST API exceptions
 * 
 * @SampleResponseBody Response Body:
 * {@code
 *	{
 *	  "tsResponse": {
 *	    "error": {
 *	      "code": "500000",
 *	      "summary": "Internal Server Error",
 *	      "detail": "Something bad happened.  Try again later."
 *	    }
 *	  }
 *	}
 * }
 */
@ControllerAdvice
public class GlobalExceptionHandler extends ResponseEntityExceptionHandler
{
   /**
    * Looks up message templates by key and language. Every handler formats both its client text
    * and its en-US log text through it, so a key missing here affects both outputs.
    */
   private final ILocalizedStrings m_localizedStrings;
   
   /**
    * Shared by all handlers. handleMethodArgumentNotValid instead uses the logger field inherited
    * from ResponseEntityExceptionHandler for its missing-key warning.
    */
   private static Logger s_logger = LoggerFactory.getLogger(GlobalExceptionHandler.class);

   /**
    * Spring injects the string lookup through this constructor. No other state is set, so the
    * handler holds no per-request data between calls.
    */
   @Autowired
   public GlobalExceptionHandler(final ILocalizedStrings localizedStrings) {
      this.m_localizedStrings = localizedStrings;
   }


   /**
    * Called by the base class when the request body cannot be parsed. The detail template receives
    * the request's declared content length, which the servlet API reports as -1 when unknown. The
    * request is cast to ServletWebRequest to reach the underlying HttpServletRequest. The status
    * and headers passed in are returned as given.
    */
   @Override
   protected ResponseEntity<Object> handleHttpMessageNotReadable(final HttpMessageNotReadableException exc,
                                                                 final HttpHeaders headers,
                                                                 final HttpStatus status,
                                                                 final WebRequest request) {
      final LanguageCode languageCode = LocalizationUtils.resolveLanguage(request);
      final String summary = m_localizedStrings.get("errors.http.unreadable.summary",
                                                    languageCode);
      final String detail = m_localizedStrings.get("errors.http.unreadable.detail",
                                                   languageCode,
                                                   new Object[] { ((ServletWebRequest)request).getRequest().getContentLength() });
      logError(exc,
               "errors.http.unreadable.summary",
               "errors.http.unreadable.detail",
               ((ServletWebRequest)request).getRequest().getContentLength());
      return handle(exc, headers, status, summary, detail);
   }


   /**
    * Called when the request's Content-Type is not accepted. The rejected content type is the
    * single parameter for both the localized detail and the logged English detail.
    */
   @Override
   protected ResponseEntity<Object> handleHttpMediaTypeNotSupported(final HttpMediaTypeNotSupportedException exc,
                                                                    final HttpHeaders headers,
                                                                    final HttpStatus status,
                                                                    final WebRequest request) {
      final LanguageCode languageCode = LocalizationUtils.resolveLanguage(request);
      final String summary = m_localizedStrings.get("errors.http.mediatypenotsupported.summary",
                                                    languageCode);
      final String detail = m_localizedStrings.get("errors.http.mediatypenotsupported.detail",
                                                   languageCode,
                                                   new Object[] {exc.getContentType()});
      logError(exc,
               "errors.http.mediatypenotsupported.summary",
               "errors.http.mediatypenotsupported.detail",
               exc.getContentType());
      return handle(exc, headers, status, summary, detail);
   }


   /**
    * Called when the HTTP method is not mapped for the path. exc.getMethod() supplies the rejected
    * verb to the detail template, and the headers and status passed in by the base class are
    * returned unchanged.
    */
   @Override
   protected ResponseEntity<Object> handleHttpRequestMethodNotSupported(final HttpRequestMethodNotSupportedException exc,
                                                                        final HttpHeaders headers,
                                                                        final HttpStatus status,
                                                                        final WebRequest request) {
      final LanguageCode languageCode = LocalizationUtils.resolveLanguage(request);
      final String summary = m_localizedStrings.get("errors.http.methodnotsupported.summary",
                                                    languageCode);
      final String detail = m_localizedStrings.get("errors.http.methodnotsupported.detail",
                                                   languageCode,
                                                   new Object[] { exc.getMethod() });
      logError(exc,
               "errors.http.methodnotsupported.summary",
               "errors.http.methodnotsupported.detail",
               exc.getMethod());
      return handle(exc, headers, status, summary, detail);
   }
   
   /**
    * Reports one field error per response. That error's default message picks a key under
    * errors.validation.detail, and the field name is the template's argument.
    */
   @Override
   protected ResponseEntity<Object> handleMethodArgumentNotValid(final MethodArgumentNotValidException exc,
                                                                 final HttpHeaders headers,
                                                                 final HttpStatus status,
                                                                 final WebRequest request) {

      // getFieldError returns only the first field error of the binding result, so errors on other
      // fields do not reach the client or the log.
      final FieldError error = exc.getBindingResult().getFieldError();

      final LanguageCode languageCode = LocalizationUtils.resolveLanguage(request);
      final String summary = m_localizedStrings.get("errors.validation.summary",
                                                    languageCode);
      // For a default message of NotNull, the key becomes errors.validation.detail.NotNull and is
      // formatted with the field name, for example port.
      String detailKey = "errors.validation.detail." + error.getDefaultMessage();
      String localizedDetail = m_localizedStrings.get(detailKey,
                                                      languageCode,
                                                      new Object[] { error.getField() });
      // A lookup that returns the key itself is treated as a missing message. The generic template
      // then receives both the field name and the raw default message, so the client still sees
      // which constraint failed.
      if (detailKey.equals(localizedDetail)) {
         logger.warn("Didn't find a message for the detail key " + detailKey);
         // Fall back to generic error message
         detailKey = "errors.validation.detail";
         localizedDetail = m_localizedStrings.get(detailKey,
                                                  languageCode,
                                                  new Object[] { error.getField(), error.getDefaultMessage() });
      }
      // The log entry uses whichever detail key was finally chosen, with the field name as its
      // only argument.
      logError(exc,
               "errors.validation.summary",
               detailKey,
               error.getField());
      return handle(exc, headers, status, summary, localizedDetail);
   }


   /**
    * Catch-all for any exception that no more specific handler matches. The exception goes to
    * SevereThrowableHandler.terminateProcessOnError before anything else. Once that call returns,
    * the client gets fixed internal-server-error text with status 500 and code 500000. No logError
    * entry is written here, so the only log line comes from handle.
    */
   @ExceptionHandler(Exception.class)
   public ResponseEntity<Object> defaultExceptionHandler(final Exception ex,
                                                         final WebRequest request) {

      SevereThrowableHandler.terminateProcessOnError(ex);

      final LanguageCode languageCode = LocalizationUtils.resolveLanguage(request);
      final String summary = m_localizedStrings.get("errors.internal_server_error.summary", languageCode);
      final String detail = m_localizedStrings.get("errors.internal_server_error.detail", languageCode);
      return handle(ex,
                    new HttpHeaders(),
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    summary,
                    detail);
   }

   
   /**
    * Builds the body from the exception's own summary key, detail key, parameters and error
    * response code. The HTTP status is also taken from that code, so each RestException decides
    * its own status. The English log entry is written before the localized strings are formatted.
    * Several handlers below wrap other exceptions in a RestException and call this method
    * directly.
    */
   @ExceptionHandler(RestException.class)
   ResponseEntity<TsmResponse> handleRestException(final RestException exc,
                                                   final HttpServletRequest request) {

      logError(exc, exc.getSummaryKey(), exc.getDetailKey(), exc.getParams());

      final LanguageCode languageCode = LocalizationUtils.resolveLanguage(request);
      final String summary = m_localizedStrings.get(exc.getSummaryKey(), languageCode);
      final String detail = m_localizedStrings.get(exc.getDetailKey(),
                                                   languageCode,
                                                   exc.getParams());

      final TsmResponse result = ViewModelObjectFactory.createErrorResponse(exc.getErrorResponseCode(),
                                                        summary,
                                                        detail);
      final ResponseEntity<TsmResponse> rval = new ResponseEntity<>(result,
                                                                    exc.getErrorResponseCode().getHttpStatus());
      return rval;
   }


   /**
    * Logs the failure in en-US first, then joins the localized detail of every entry in the
    * exception's details map into one detail string. The code is always VALIDATION_FAILED, and the
    * summary is always errors.topology.validation.summary.
    */
   @ExceptionHandler(ValidationException.class)
   ResponseEntity<TsmResponse> handleValidationException(final ValidationException exc,
                                                         final HttpServletRequest request) {
      s_logger.info(String.format("Handling validation exception %s",
            exc.getClass().getName()));
      logValidationException(exc);
      final LanguageCode languageCode = LocalizationUtils.resolveLanguage(request);

      final String fullDetails = createLocalizedValidationDetailMessages(exc, languageCode);

      final TsmResponse result = ViewModelObjectFactory.createErrorResponse(RestApiErrorResponseCode.VALIDATION_FAILED,
            m_localizedStrings.get("errors.topology.validation.summary", languageCode), fullDetails);
      final ResponseEntity<TsmResponse> rval = new ResponseEntity<>(result,
              RestApiErrorResponseCode.VALIDATION_FAILED.getHttpStatus());
      return rval;
   }

   /**
    * Each map key is a message key, and its list holds the template arguments. Every formatted
    * message is followed by one space, so two entries yielding "Port is taken." and "Host is
    * empty." give "Port is taken. Host is empty. " with a trailing space. Order follows the map's
    * iteration order, and an empty map yields an empty string.
    */
   private String createLocalizedValidationDetailMessages(final ValidationException exc,
                                                          final LanguageCode languageCode) {
      final StringBuilder fullDetails = new StringBuilder();

      for (Map.Entry<String, List<Object>> entry : exc.getDetails().entrySet()) {
         final String detailKey = entry.getKey();
         final List<Object> params = entry.getValue();

         final String detail = m_localizedStrings.get(detailKey,
                                                      languageCode,
                                                      params);
         fullDetails.append(detail);
         fullDetails.append(" ");
      }
      return fullDetails.toString();
   }

   /**
    * Formats the same summary and details in en-US rather than the request language, so log
    * entries read the same whatever language the client asked for. Because the final argument is
    * the exception, SLF4J logs its stack trace.
    */
   private void logValidationException(final ValidationException exc) {
      final LanguageCode enUS = new LanguageCode(Locale.US);

      final String summary = m_localizedStrings.get("errors.topology.validation.summary",
                                                    enUS);
      final String detail = createLocalizedValidationDetailMessages(exc, enUS);

      s_logger.error("{}: {}: {}",
                     exc.getClass().getSimpleName(),
                     summary,
                     detail,
                     exc);
   }

   
   /**
    * All three kinds of login failure map to UNAUTHORIZED, with one shared message key for both
    * summary and detail. As a result, the response body is identical whichever of them occurred.
    */
   @ExceptionHandler({BadCredentialsException.class, DisabledException.class, UsernameNotFoundException.class})
   ResponseEntity<TsmResponse> handleAuthenticationFailure(final AuthenticationException exc,
                                                           final HttpServletRequest request) {
      return handleRestException(new RestException(RestApiErrorResponseCode.UNAUTHORIZED,
                                                   "errors.login.failure",
                                                   "errors.login.failure",
                                                   exc),
                                 request);
   }
   
   /**
    * Logs an en-US rendering of the full response, then builds a second copy in the request
    * language for the client. The status comes from the exception's error response code.
    */
   @ExceptionHandler(InvalidTopologyException.class)
   ResponseEntity<TsmResponse> handleInvalidTopologyException(final InvalidTopologyException exc,
                                                          final HttpServletRequest request) {
      s_logger.info(String.format("Handling invalid topology exception %s",
          exc.getClass().getName()));
      logInvalidTopologyException(exc);

      final LanguageCode languageCode = LocalizationUtils.resolveLanguage(request);
      final TsmResponse result = getInvalidTopologyResponseObject(exc, languageCode);

      return new ResponseEntity<>(result, exc.getErrorResponseCode().getHttpStatus());
   }


   /**
    * Besides summary and detail, the response carries the rejected topology version, converted for
    * the client, and the list of violated constraints. The visitor then walks the finished view
    * model and localizes its nested text in the given locale, so it must run after both setters.
    */
   private TsmResponse getInvalidTopologyResponseObject(final InvalidTopologyException exc,
                                                        final LanguageCode languageCode) {
      final String summary = m_localizedStrings.get(exc.getSummaryKey(), languageCode);
      final String detail = m_localizedStrings.get(exc.getDetailKey(),
                                                   languageCode,
                                                   exc.getParams());

      final TsmResponse result = ViewModelObjectFactory.createErrorResponse(exc.getErrorResponseCode(),
            summary, detail);

      result.setTopologyVersion(TopologyObjectsFactory.convertVersionedTopologyToClientObject("0.5",
            exc.getInvalidVersion(), exc.getTopology(),
              null));
      result.setViolatedTopologyConstraints(TopologyObjectsFactory.convertViolatedTopologyConstraintsToClientObject(exc.getViolatedConstraints()));

      final ViewModelLocalizationVisitor visitor = new ViewModelLocalizationVisitor(m_localizedStrings,
              languageCode.getLocale());
      result.accept(visitor);
      return result;
   }

   /**
    * Builds a whole en-US response only to read its summary and detail for the log. The topology
    * conversion and the localization visitor therefore run twice for each exception.
    */
   private void logInvalidTopologyException(final InvalidTopologyException exc) {
      // TODO: Use zero arg constructor for LanguageCode.
      final TsmResponse response = getInvalidTopologyResponseObject(exc, new LanguageCode(Locale.US));

      s_logger.error("{}: {}: {}",
              exc.getClass().getSimpleName(),
              response.getError().getSummary(),
              response.getError().getDetail(),
              exc);

   }

   /**
    * Overload of handleAuthenticationFailure, selected by exception type. Denied access maps to
    * FORBIDDEN, with one key for both summary and detail.
    */
   @ExceptionHandler(AccessDeniedException.class)
   ResponseEntity<TsmResponse> handleAuthenticationFailure(final AccessDeniedException exc,
                                                           final HttpServletRequest request) {
      return handleRestException(new RestException(RestApiErrorResponseCode.FORBIDDEN,
                                                   "errors.authorization.failure",
                                                   "errors.authorization.failure",
                                                   exc),
                                 request);
   }


    /**
     * Both ZooKeeper handlers answer with ZOOKEEPER_SERVICE_UNAVAILABLE and the same summary key.
     * Only the detail key distinguishes a lost connection from a timed-out operation.
     */
    @ExceptionHandler(KeeperException.ConnectionLossException.class)
    ResponseEntity<TsmResponse> handleZookeeperConnectionLossException(
            final KeeperException.ConnectionLossException exc,
                                                      final HttpServletRequest request) {
        return handleRestException(new RestException(
                RestApiErrorResponseCode.ZOOKEEPER_SERVICE_UNAVAILABLE,
                "errors.zookeeper.unavailable.summary",
                "errors.zookeeper.unavailable.detail",
                exc),
                request);
    }


    /**
     * Same code and summary as the connection-loss handler, but with the operation-timeout detail
     * key.
     */
    @ExceptionHandler(KeeperException.OperationTimeoutException.class)
    ResponseEntity<TsmResponse> handleZookeeperOperationTimeoutException(
            final KeeperException.OperationTimeoutException exc,
                                                                         final HttpServletRequest request) {
        return handleRestException(new RestException(
                RestApiErrorResponseCode.ZOOKEEPER_SERVICE_UNAVAILABLE,
                "errors.zookeeper.unavailable.summary",
                "errors.zookeeper.operationtimeout.detail",
                exc),
                request);
    }

   /**
    * Maps to INSUFFICIENT_LICENSE. Unlike the other wrappers, which pass the exception alone, this
    * one passes an array holding the exception's message and the exception itself as the fourth
    * argument.
    */
   @ExceptionHandler(InsufficientLicenseException.class)
   ResponseEntity<TsmResponse> handleInsufficientLicenseException(final InsufficientLicenseException exc,
                                                                  final HttpServletRequest request) {
      return handleRestException(new RestException(RestApiErrorResponseCode.INSUFFICIENT_LICENSE,
                                                   "licensing.error",
                                                   "licensing.error.insufficient",
                                                   new Object[] {exc.getMessage(), exc}),
                                 request);

   }


   /**
    * Writes two entries: a DEBUG line with the raw keys, and an ERROR line with the texts
    * formatted in en-US from args. SLF4J fills the three placeholders and, because the fourth
    * argument is a Throwable, logs it with its stack trace.
    */
   private void logError(final Exception exc, final String summaryKey, final String detailKey, final Object ... args) {
      s_logger.debug("Handling Exception {}: {}: {}",
                     exc.getClass().getSimpleName(),
                     summaryKey,
                     detailKey);

      final LanguageCode americanEnglish = new LanguageCode(Locale.US);
      final String englishSummary = m_localizedStrings.get(summaryKey, americanEnglish);
      final String englishDetail = m_localizedStrings.get(detailKey,
                                                          americanEnglish,
                                                          args);

      s_logger.error("{}: {}: {}",
                     exc.getClass().getSimpleName(),
                     englishSummary,
                     englishDetail,
                     exc);
   }

   /**
    * Shared by the base-class hooks and the catch-all, which must return an Object-typed body. It
    * logs the exception at ERROR again, with the class's simple name as the message, in addition
    * to any logError entry the caller wrote.
    */
   private ResponseEntity<Object> handle(final Exception exc,
                                         final HttpHeaders headers,
                                         final HttpStatus status,
                                         final String summary,
                                         final String detail) {
      s_logger.error(exc.getClass().getSimpleName(), exc);

      // The body holds only an error element, and the summary and detail arrive already localized.
      // For a 415 status, the code is 415000.
      final ErrorType error = new ErrorType();
      // Six-digit error code derived from the HTTP status, e.g. 500 -> 500000
      error.setCode(status.value() * 1000);
      error.setSummary(summary);
      error.setDetail(detail);

      // Uses the same TsmResponse type that the @ExceptionHandler methods return, so every error
      // body produced here shares one envelope.
      final TsmResponse body = new TsmResponse();
      body.setError(error);

      return new ResponseEntity<>(body, headers, status);
   }
}
