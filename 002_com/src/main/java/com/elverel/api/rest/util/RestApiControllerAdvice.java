/*
 * Turns exceptions thrown by REST controllers into versioned error bodies that carry an error
 * response code, a localized summary and a detail text. Spring picks the handler whose declared
 * exception type is closest to the thrown one; the Exception handler is only the fallback. Each
 * handler logs at its own level, chooses the code and texts, and ends in createErrorResponse. That
 * method adds the stack trace only when the debug setting read in the constructor is on, builds
 * the TsResponse and wraps it with the API version. Handlers for RestException subtypes call
 * localizeAndCreateErrorResponse, which takes the summary key, detail key, parameters and code
 * from the exception itself.
 */
package com.elverel.api.rest.util;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.service.ServiceUnavailableException;
import com.vallalor.microservices.status.service.StatusException;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.exceptions.AggregateRestException;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.BenignBadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.JobAlreadyCompletedException;
import com.elverel.api.rest.exceptions.MultiStatusRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.exceptions.UnauthorizedRestException;
import com.elverel.api.rest.exceptions.UserNotFoundRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.WarningListType;
import com.elverel.api.rest.viewmodels.WarningType;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.AuthUtils;
import com.elverel.domain.exception.NativeException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SearchServiceException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.instrumentation.Instrumented;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
* Controller delegate for handling exception in the REST API
*
* Caveat: Generic Exception handler can only be used when a more specific <code>@ExceptionHandler</code> is not found
*
*/
@ControllerAdvice
public class RestApiControllerAdvice {

  /**
   * Shared by every handler. Most of them log at error level, while the helper logExceptionInfo
   * logs at info level.
   */
  private final Logger m_logger;
  /**
   * Resolves every summary and detail key into the caller's language. Calls that pass extra
   * arguments use them as parameters of the localized text.
   */
  private final ILocalizedStrings m_localizedStrings;
  /**
   * When true, createErrorResponse puts the full stack trace into each error body. It is read once
   * in the constructor, so a later config change does not reach this instance.
   */
  private final Boolean m_showExceptions;

  /**
   * Both collaborators are injected by Spring through this constructor.
   */
  @Autowired
  public RestApiControllerAdvice(IAppConfig app,
      ILocalizedStrings localizedStrings) {
    m_logger = LoggerFactory.getLogger(RestApiControllerAdvice.class);
    m_localizedStrings = localizedStrings;
    // Debug switch that decides whether clients see stack traces. See createErrorResponse.
    m_showExceptions = app.getBool("vizportal.debug.show_exceptions");
  }

  /**
   * Handle method not found exception
   */
  @ResponseBody           // Please return in the response body
  @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)    // Please return this response status 405
  @ExceptionHandler(HttpRequestMethodNotSupportedException.class) // Please run this method if this exception is thrown from any controller
  @Instrumented("api.rest.exception.MethodNotFound")
  IRestApiResponse handleMethodNotFoundException(
      HttpRequestMethodNotSupportedException exc,
      @LanguageCodeParam LanguageCode languageCode,
      @RestApiVersionParam RestApiVersion apiVersion,
      HttpServletRequest request,
      HttpServletResponse response
  ) throws IOException {
    // Logged at error level with the throwable attached, so the stack trace is written too.
    m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);

    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.METHOD_NOT_ALLOWED;
    String summary = m_localizedStrings.get("errors.method_not_allowed.summary", languageCode);
    // The rejected HTTP method, for example DELETE, is passed as a parameter to the detail text.
    String detail = m_localizedStrings.get("errors.method_not_allowed.detail", languageCode, exc.getMethod());
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle generic exception
   * These are all errors that are unintended or should not happen therefore we return a generic error response to
   * the client and log it as an error
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR) // We are returning a server error code
  @ExceptionHandler(Exception.class)
  @Instrumented("api.rest.exception.Generic")
  IRestApiResponse handleGenericException(Exception exc,
                                          @LanguageCodeParam LanguageCode languageCode,
                                          @RestApiVersionParam RestApiVersion apiVersion) {
    // Fallback for any exception without a closer handler. This is why it is logged at error level
    // as unhandled.
    m_logger.error("Unhandled exception " + exc.getClass().getName() + ": " + exc.getMessage(), exc);
    // Writes the stack trace to standard error as well, on top of the logger output above.
    exc.printStackTrace();
    // The body code is always INTERNAL_SERVER_ERROR here, matching the 500 status.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.INTERNAL_SERVER_ERROR;

    String summary = m_localizedStrings.get("errors.internal_server_error.summary", languageCode);
    // The detail is a fixed text. The exception message is never shown to the client, except
    // through the debug stack trace.
    String detail = m_localizedStrings.get("errors.internal_server_error.detail", languageCode);
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle generic RestExceptions
   *
   * This will catch our more specific errors that are explicitly thrown
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
  @ExceptionHandler(RestException.class)
  @Instrumented("api.rest.exception.Generic.Rest")
  IRestApiResponse handleGenericRestException(RestException exc,
                                          @LanguageCodeParam LanguageCode languageCode,
                                          @RestApiVersionParam RestApiVersion apiVersion) {
    // Reached only by RestException subtypes that have no more specific handler in this class.
    m_logger.error("Unhandled exception " + exc.getClass().getName() + ": " + exc.getMessage(), exc);
    // The detail key is logged on a line of its own. It may be null, which is handled below.
    m_logger.error(exc.getDetailKey());
    // Walks the cause chain to its end and logs each cause's class and message, without stack
    // traces. The loop stops when getCause returns null.
    Throwable cause = exc.getCause();
    while(cause != null) {
      m_logger.error("Caused by" + cause.getClass() + ":" + cause.getMessage());
      cause = cause.getCause();
    }

    // The body code comes from the exception, but the HTTP status is always 500 because of the
    // annotation.
    RestApiErrorResponseCode responseCode = exc.getErrorResponseCode();

    // The summary key is looked up without parameters.
    String summary = m_localizedStrings.get(exc.getSummaryKey(), languageCode);

    String detailKey = exc.getDetailKey();
    // A null detail key falls back to the generic internal-error detail. Unlike
    // localizeAndCreateErrorResponse, no exception parameters are passed to the lookup.
    if (detailKey == null) {
      detailKey = "errors.internal_server_error.detail";
    }
    String detail = m_localizedStrings.get(detailKey, languageCode);
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle all argument type mismatches as a bad request
   *
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ExceptionHandler(MethodArgumentTypeMismatchException.class)
  @Instrumented("api.rest.exception.MethodArgumentTypeMismatch")
  IRestApiResponse handleArgumentMisMatchException(MethodArgumentTypeMismatchException exc,
      @LanguageCodeParam LanguageCode languageCode,
      @RestApiVersionParam RestApiVersion apiVersion,
      HttpServletResponse response
  ) {
    // Type mismatches on controller arguments, such as text where a number is expected, are logged
    // at error level.
    m_logger.error("Bad argument type exception " + exc.getClass().getName() + ": " + exc.getMessage(), exc);

    // All type mismatches share one code, INVALID_PARAMETER, whichever parameter failed.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.INVALID_PARAMETER;
    String summary = m_localizedStrings.get("errors.bad_request.summary", languageCode);
    // The exception message is not shown as is; the generic invalid-parameter key is used.
    String detailKey = "errors.bad_request.detail.invalid_parameter_generic";

    // Looked up without parameters, so the client's text does not name the offending argument.
    String detail = m_localizedStrings.get(detailKey, languageCode);

    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle all grpc related errors.
   */
  @ResponseBody
  @ExceptionHandler({StatusException.class, ClientException.class})
  @Instrumented("api.rest.exception.grpc.exceptions")
  ResponseEntity<IRestApiResponse> handleGrpcServiceException(StatusException exc,
                                              @LanguageCodeParam LanguageCode languageCode,
                                              @RestApiVersionParam RestApiVersion apiVersion,
                                              HttpServletRequest request,
                                              HttpServletResponse response) {
    // The same message is reused by every branch below, each with its own log level.
    String logMessage = "Unhandled grpc exception " + exc.getClass().getName() + ": " + exc.getMessage();
    // Assigned in every branch of the switch, so it is always set before use.
    RestApiErrorResponseCode responseCode;
    // This default is overwritten in every branch.
    HttpStatus returnStatus = HttpStatus.SERVICE_UNAVAILABLE;


    // The summary is set in each branch. The detail is set once after the switch.
    String summary, detail;

    // Sources that blame the caller (DataSource, Client, Content) give 400. Configuration gives
    // 403. Any other source gives 503. For example, an exception whose source is Client is logged
    // at info level and returns 400 with BAD_REQUEST.
    switch (exc.getErrorSource()){
      // These three sources share the 400 path.
      case DataSource:
      case Client:
      case Content:
        // Logged at info level because the cause lies with the caller's input.
        m_logger.info("Grpc error with user source:" + logMessage, exc);
        returnStatus = HttpStatus.BAD_REQUEST;
        responseCode = RestApiErrorResponseCode.BAD_REQUEST;
        summary = m_localizedStrings.get("errors.bad_request.summary", languageCode);
        break;
      // Configuration problems are treated as forbidden operations and logged at warn level.
      case Configuration:
        m_logger.warn("Grpc error with Configuration source:" + logMessage, exc);
        returnStatus = HttpStatus.FORBIDDEN;
        // equals on the class matches only ServiceUnavailableException itself, so its subclasses
        // take the else branch.
        if (exc.getClass().equals(ServiceUnavailableException.class)) {
          // The summary is the same in both branches; only the code differs.
          responseCode = RestApiErrorResponseCode.WEBHOOKS_DISABLED;
          summary = m_localizedStrings.get("errors.forbidden.summary", languageCode);
        } else {
          responseCode = RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED;
          summary = m_localizedStrings.get("errors.forbidden.summary", languageCode);
        }
        break;
      // Every source not listed above, including system or unknown ones, ends here.
      default:
      {
        // Logged at error level because the failure is not attributed to the caller.
        m_logger.error("Error from unknown or system source: " + logMessage, exc);
        returnStatus = HttpStatus.SERVICE_UNAVAILABLE;

        responseCode = RestApiErrorResponseCode.INTERNAL_SERVICE_ERROR;
        summary = m_localizedStrings.get("errors.internal_service_unavailable.summary", languageCode);
      }
      break;
    }

    // For every branch the raw exception message becomes the client-visible detail.
    detail = exc.getMessage();
    // The status varies by branch, so it is set on a ResponseEntity instead of through a fixed
    // @ResponseStatus.
    return ResponseEntity.status(returnStatus).body(createErrorResponse(apiVersion, responseCode, summary, detail, exc) );
  }

  /**
  * Handle the not acceptable media type exceptions
  */
  @ResponseBody
  @ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
  @ExceptionHandler({HttpMediaTypeNotAcceptableException.class, HttpMediaTypeNotSupportedException.class})
  @Instrumented("api.rest.exception.NotAcceptable")
  IRestApiResponse handleNoAcceptableMediaType(Exception exc,
                                              @LanguageCodeParam LanguageCode languageCode,
                                              @RestApiVersionParam RestApiVersion apiVersion,
                                              HttpServletRequest request,
                                              HttpServletResponse response) {
    // Both media-type exceptions land here and are logged at error level.
    m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);

    // Both exception types share the 406 status and the UNACCEPTABLE_MEDIA_TYPE code, even though
    // the summary text is the bad-request one.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.UNACCEPTABLE_MEDIA_TYPE;

    String summary = m_localizedStrings.get("errors.bad_request.summary", languageCode);
    // The Spring exception message is passed to the client as is.
    String detail = exc.getMessage();
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle generic Forbidden exceptions
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.FORBIDDEN) // Please return this response status 403
  @ExceptionHandler(ForbiddenRestException.class)
  @Instrumented("api.rest.exception.Forbidden")
  IRestApiResponse handleForbiddenException(ForbiddenRestException exc,
                                          @LanguageCodeParam LanguageCode languageCode,
                                          @RestApiVersionParam RestApiVersion apiVersion) {
    // Logged at error level. The texts and code come entirely from the exception's keys.
    m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
    // The code in the body comes from the exception. The 403 status is fixed by the annotation.
    return localizeAndCreateErrorResponse(languageCode, apiVersion, exc);
  }

  /**
   * Handle permission denied exceptions
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.FORBIDDEN)
  @ExceptionHandler({PermissionDeniedException.class,
    UserCannotSeeException.class, FeatureNotEnabledException.class}) // please return this response if exception thrown from any controller
  @Instrumented("api.rest.exception.Forbidden.permission_denied")
  IRestApiResponse handlePermissionDeniedException(Exception exc,
                                                @LanguageCodeParam LanguageCode languageCode,
                                                @RestApiVersionParam RestApiVersion apiVersion) {
    // The three exception types get the same generic forbidden text, and nothing from the exception
    // reaches the client except through the debug stack trace.
    m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);

    // The three exception types map to the same code.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED;

    String summary = m_localizedStrings.get("errors.forbidden.summary", languageCode);
    String detail = m_localizedStrings.get("errors.forbidden.generic", languageCode);
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle forbidden operation exceptions
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.FORBIDDEN)
  @ExceptionHandler(ForbiddenOperationException.class)
  @Instrumented("api.rest.exception.OperationForbidden")
  IRestApiResponse handleForbiddenException(ForbiddenOperationException exc,
      @LanguageCodeParam LanguageCode languageCode,
      @RestApiVersionParam RestApiVersion apiVersion) {
    // This handler does not log.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED;

    String summary = m_localizedStrings.get("errors.forbidden.summary", languageCode);
    // The error code is appended in parentheses with no space. For example, a generic text
    // "Forbidden." and error code 42 give "Forbidden.(42)".
    String detail = m_localizedStrings.get("errors.forbidden.generic", languageCode) + '(' + exc.getErrorCode() + ')';
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle native exceptions
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.FORBIDDEN)
  @ExceptionHandler(NativeException.class)
  @Instrumented("api.rest.exception.Native")
  IRestApiResponse handleNativeException(NativeException exc,
                                         @LanguageCodeParam LanguageCode languageCode,
                                         @RestApiVersionParam RestApiVersion apiVersion) {
    // Kept for the detail only if the source below is one that blames the caller.
    String message = exc.getMessage();
    // For DataSource, Client and Content the native message is kept. Any other source replaces it
    // with the generic internal-error text, so the client never sees it.
    switch (exc.getServerStatusInfo().getTableauErrorSource()) {
      case DataSource:
      case Client:
      case Content:
        break;
      default:
        // Applies to every source not listed above.
        message = m_localizedStrings.get("errors.internal_server_error.detail", languageCode);
    }

    // The body code is INTERNAL_SERVER_ERROR even though the HTTP status is 403.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.INTERNAL_SERVER_ERROR;

    String summary = m_localizedStrings.get("errors.forbidden.summary", languageCode);
    // The chosen message is appended in parentheses after the generic forbidden text, in the same
    // form as the forbidden-operation handler.
    String detail = m_localizedStrings.get("errors.forbidden.generic", languageCode) + '(' + message + ')';
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }


  /**
   * Handle page Not found exception
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.NOT_FOUND)
  @ExceptionHandler(NoHandlerFoundException.class)
  @Instrumented("api.rest.exception.PageNotFound")
  IRestApiResponse handlePageNotFoundException(NoHandlerFoundException exc,
                                               @LanguageCodeParam LanguageCode languageCode,
                                               @RestApiVersionParam RestApiVersion apiVersion,
                                               HttpServletRequest request) throws IOException {
    // Raised when no controller maps the request path. Logged at error level.
    m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);

    // Every unmapped path gets UNKNOWN_RESOURCE with fixed texts, and the path is not echoed back.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.UNKNOWN_RESOURCE;
    String summary = m_localizedStrings.get("errors.resource_not_found.summary", languageCode);
    String detail = m_localizedStrings.get("errors.resource_not_found.detail.unknown_resource", languageCode);
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle Throttled Api Reached Exceptions
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.TOO_MANY_REQUESTS)
  @ExceptionHandler(ThrottledApiException.class)
  @Instrumented("api.rest.exception.ThrottledApi")
  IRestApiResponse handleThrottledApiException(ThrottledApiException exc,
                                               @LanguageCodeParam LanguageCode languageCode,
                                               @RestApiVersionParam RestApiVersion apiVersion,
                                               HttpServletRequest request,
                                               HttpServletResponse response) throws IOException {
    // Logged without the throwable, so no stack trace is written for throttled calls.
    m_logger.error(exc.getClass().getName() + ": " + exc.getMessage());

    // Whole seconds are used both for the header and for the readable retry text.
    long retrySeconds = exc.getRetryAfter().getSeconds();
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.TOO_MANY_REQUESTS;
    String summary = m_localizedStrings.get("errors.throttled.summary", languageCode);
    // Turns the seconds into readable text in the caller's language.
    String retryAfterString = ClientAppUtils.getThrottledRetryAfterString(retrySeconds, m_localizedStrings, languageCode);
    // The detail has two parameters: the throttled metric and the readable retry time.
    String detail = m_localizedStrings.get("errors.throttled.detail", languageCode, exc.getMetric(), retryAfterString);
    // The header carries the raw seconds. For example, a retry-after of 90 seconds gives
    // "Retry-After: 90".
    response.setHeader("Retry-After", String.valueOf(retrySeconds));
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handles missing request parameters or parts and multipart errors
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ExceptionHandler({MissingServletRequestParameterException.class, MissingServletRequestPartException.class, MultipartException.class})
  @Instrumented("api.rest.exception.GenericInvalidPayload")
  IRestApiResponse handleGenericInvalidPayloadException(Exception exc,
                                                           @LanguageCodeParam LanguageCode languageCode,
                                                           @RestApiVersionParam RestApiVersion apiVersion) {
    // The three Spring request-shape exceptions are logged at error level and share one fixed
    // response.
    m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.BAD_REQUEST;
    String summary = m_localizedStrings.get("errors.bad_request.summary", languageCode);
    // A general detail text is used, so the missing parameter or part name is not reported to the
    // client.
    String detail = m_localizedStrings.get("errors.bad_request.detail.general", languageCode);
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle bad user-generated request exceptions
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ExceptionHandler(BenignBadRequestRestException.class)
  @Instrumented("api.rest.exception.InvalidPayload.user_generated")
  IRestApiResponse handleUserGeneratedInvalidPayloadException(BadRequestRestException exc,
                                                           @LanguageCodeParam LanguageCode languageCode,
                                                           @RestApiVersionParam RestApiVersion apiVersion) {
    // Logged at info level only
    m_logger.info(m_localizedStrings.get(exc.getDetailKey(), new LanguageCode("en"), exc.getParams())
        + ": " + exc.getClass().getName()
        + ": " + exc.getMessage());
    // The response uses the client's language, while the log line above is always in English.
    return localizeAndCreateErrorResponse(languageCode, apiVersion, exc);
  }

  /**
  * Handle bad request exceptions
  */
  @ResponseBody
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ExceptionHandler(BadRequestRestException.class)
  @Instrumented("api.rest.exception.InvalidPayload")
  IRestApiResponse handleInvalidPayloadException(BadRequestRestException exc,
                                                           @LanguageCodeParam LanguageCode languageCode,
                                                           @RestApiVersionParam RestApiVersion apiVersion) {
    // The detail is rendered in English with the exception's parameters for the log, whatever the
    // client's language. A BenignBadRequestRestException is caught by the closer handler above and
    // is not logged here.
    m_logger.error(m_localizedStrings.get(exc.getDetailKey(), new LanguageCode("en"), exc.getParams())
    + ": " + exc.getClass().getName()
    + ": " + exc.getMessage(), exc);
    // The client receives the same detail in its own language.
    return localizeAndCreateErrorResponse(languageCode, apiVersion, exc);   
  }

  /**
   * Handle invalid session exceptions
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.UNAUTHORIZED)
  @ExceptionHandler(InvalidSessionException.class)
  @Instrumented("api.rest.exception.InvalidSession")
  IRestApiResponse handleInvalidSessionException(Exception exc,
                                                 @LanguageCodeParam LanguageCode languageCode,
                                                 @RestApiVersionParam RestApiVersion apiVersion,
                                                 HttpServletRequest request) {
    // An invalid session is expected traffic, so it is logged at info level.
    logExceptionInfo(exc);

    // Default code, kept when the request carried some credential that was rejected.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.INVALID_AUTH_CREDENTIALS;
    // The summary is the same for both outcomes below.
    String summary = m_localizedStrings.get("errors.unauthorized_access.summary", languageCode);
    // Overwritten in both branches below.
    String detail = "";
    // The request counts as having no credentials only when both the REST auth token header and
    // the bearer token header are blank. For example, a request with an empty token header and no
    // bearer header gets NO_AUTH_CREDENTIALS.
    if(StringUtils.isBlank(AuthUtils.getRestApiAuthTokenFromHeader(request)) && StringUtils.isBlank(AuthUtils.getBearerAccessTokenFromHeader(request))) {
      // Overrides the default code when the request carried no credential at all.
      responseCode = RestApiErrorResponseCode.NO_AUTH_CREDENTIALS;
      detail = m_localizedStrings.get("errors.unauthorized_access.detail.no_auth_credentials", languageCode);
    } else {
      // At least one credential header was present but the session was rejected.
      detail = m_localizedStrings.get("errors.unauthorized_access.detail.invalid_auth_credentials", languageCode);
    }

    // The 401 status comes from the annotation, whichever code was chosen.
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle not found exceptions
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.NOT_FOUND) // Please return this response status 404
  @ExceptionHandler(ResourceNotFoundRestException.class)
  @Instrumented("api.rest.exception.NotFound")
  IRestApiResponse handleNotFoundException(ResourceNotFoundRestException exc,
                                          @LanguageCodeParam LanguageCode languageCode,
                                          @RestApiVersionParam RestApiVersion apiVersion) {
    // Logged at error level with the stack trace. The texts come from the exception's keys.
    m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
    // The body code comes from the exception. The 404 status is fixed by the annotation.
    return localizeAndCreateErrorResponse(languageCode, apiVersion, exc);
  }

  /**
   * Handle Conflict error exception
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.CONFLICT) // Please return this response status 409
  @ExceptionHandler(ResourceConflictRestException.class)
  @Instrumented("api.rest.exception.ResourceConflict")
  IRestApiResponse handleResourceConflictException(ResourceConflictRestException exc,
                                           @LanguageCodeParam LanguageCode languageCode,
                                           @RestApiVersionParam RestApiVersion apiVersion) {
    // The log text is the detail rendered in English with the exception's parameters.
    m_logger.error(m_localizedStrings.get(exc.getDetailKey(), new LanguageCode("en"), exc.getParams())
            + ": " + exc.getClass().getName() + ": " + exc.getMessage(), exc);
    // The body code comes from the exception. The 409 status is fixed by the annotation.
    return localizeAndCreateErrorResponse(languageCode, apiVersion, exc);
  }

  /**
   * Handle unauthorized exceptions
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.UNAUTHORIZED) // Please return this response status 401
  @ExceptionHandler(UnauthorizedRestException.class)
  @Instrumented("api.rest.exception.Unauthorized")
  IRestApiResponse handleUnauthorizedException(UnauthorizedRestException exc,
                                               HttpServletRequest request,
                                               @LanguageCodeParam LanguageCode languageCode,
                                               @RestApiVersionParam RestApiVersion apiVersion) {
    // Logged at info level only.
    logExceptionInfo(exc);
    // The body code comes from the exception. The 401 status is fixed by the annotation.
    return localizeAndCreateErrorResponse(languageCode, apiVersion, exc);
  }

  /**
   * Handle the User not found
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.NOT_FOUND)
  @ExceptionHandler(UserNotFoundRestException.class)
  @Instrumented("api.rest.exception.UserNotFound")
  IRestApiResponse handleUserNotFoundException(UserNotFoundRestException exc,
                                              @LanguageCodeParam LanguageCode languageCode,
                                              @RestApiVersionParam RestApiVersion apiVersion) {
    // Logged at error level, like other not-found cases.
    m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
    // Shares the 404 status with the generic not-found handler but has its own handler and
    // instrumentation name.
    return localizeAndCreateErrorResponse(languageCode, apiVersion, exc);
  }

  /**
   * Handle a job that has already completed. The error body is returned with status 200 and the
   * exception is logged at info level.
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.OK)
  @ExceptionHandler(JobAlreadyCompletedException.class)
  @Instrumented("api.rest.exception.JobAlreadyCompleted")
  IRestApiResponse handleJobAlreadyCompletedException(JobAlreadyCompletedException exc,
                                                @LanguageCodeParam LanguageCode languageCode,
                                                @RestApiVersionParam RestApiVersion apiVersion) {
    // Logged at info level only.
    logExceptionInfo(exc);
    // The body is an error response, but the annotation makes the HTTP status 200.
    return localizeAndCreateErrorResponse(languageCode, apiVersion, exc);
  }

  /**
   * Handle the case where we need to ask the client to redirect to a different pod
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.MOVED_PERMANENTLY)
  @ExceptionHandler(RedirectToOtherPodException.class)
  @Instrumented("api.rest.exception.RedirectToOtherPod")
  IRestApiResponse handleRedirectToOtherPodException(RedirectToOtherPodException exc,
                                                @LanguageCodeParam LanguageCode languageCode,
                                                @RestApiVersionParam RestApiVersion apiVersion,
                                                HttpServletRequest request,
                                                HttpServletResponse response) {
    // Logged at info level, since a redirect is an expected outcome.
    logExceptionInfo(exc);

    // The request URI is appended to the redirect base. For example, base "B" and URI "/api/sites"
    // give Location "B/api/sites".
    response.setHeader("Location", exc.getRedirectURL() + request.getRequestURI());
    // Expires is set to thirty days from now. setDateHeader takes epoch milliseconds and writes
    // them as an HTTP date.
    response.setDateHeader("Expires", DateTime.now().plusDays(30).getMillis());

    // The body reports SITE_NOT_FOUND along with the 301 status.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.SITE_NOT_FOUND;
    String summary = m_localizedStrings.get("errors.signin_error.summary", languageCode);
    // The detail text takes the redirect base URL as a parameter.
    String detail = m_localizedStrings.get("errors.signin_error.detail.redirect_to_other_pod", languageCode, exc.getRedirectURL());

    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle invalid filter param exceptions from our search service
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ExceptionHandler(SearchServiceException.class)
  @Instrumented("com.elverel.domain.exceptions.SearchServiceException")
  IRestApiResponse handleInvalidFilterParamException(SearchServiceException exc,
                                                @LanguageCodeParam LanguageCode languageCode,
                                                @RestApiVersionParam RestApiVersion apiVersion) {
    // This handler does not log. Every search failure maps to this one code.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.GENERIC_SEARCH_ERROR;
    String summary = m_localizedStrings.get("errors.bad_request.summary", languageCode);
    // The exception's localized message is passed to the client unchanged.
    String detail = exc.getLocalizedMessage();
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle invalid http request and response
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ExceptionHandler(HttpMessageConversionException.class)
  @Instrumented("api.rest.exception.InvalidPayload.http_conversion")
  IRestApiResponse handleInvalidHttpRequestException(HttpMessageConversionException exc,
                                               @LanguageCodeParam LanguageCode languageCode,
                                               @RestApiVersionParam RestApiVersion apiVersion) {
    // Conversion failures other than unreadable messages end here.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.BAD_REQUEST;
    String summary = m_localizedStrings.get("errors.bad_request.summary", languageCode);
    // The raw message is cut below so that nested internal details are dropped.
    String detail = exc.getMessage();

    // Sanitizing these errors
    int locationOfInternalDetailsBeginning = detail.indexOf("nested exception");
    // With no marker, the whole message is replaced by a general text. Otherwise only the part
    // before the marker is kept. For example, "JSON parse error: bad token; nested exception is X"
    // gives "JSON parse error: bad token; ".
    if (locationOfInternalDetailsBeginning == -1) {
      detail = m_localizedStrings.get("errors.bad_request.detail.general", languageCode);
    } else {
      // Keeps everything before the marker, including any trailing separator.
      detail = detail.substring(0, locationOfInternalDetailsBeginning);
    }

    // This handler does not log.
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle unreadable http request and response
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ExceptionHandler(HttpMessageNotReadableException.class)
  @Instrumented("api.rest.exception.InvalidPayload.http_message_not_readable")
  IRestApiResponse handleNotReadableHttpRequestException(HttpMessageNotReadableException exc,
                                                   @LanguageCodeParam LanguageCode languageCode,
                                                   @RestApiVersionParam RestApiVersion apiVersion) {
    // This handler does not log.
    RestApiErrorResponseCode responseCode = RestApiErrorResponseCode.BAD_REQUEST;
    String summary = m_localizedStrings.get("errors.bad_request.summary", languageCode);
    // HttpMessageNotReadableException extends HttpMessageConversionException, so Spring routes it
    // here instead of to the handler above. The message is cut in the same way as in that handler.
    String detail = exc.getMessage();
    // A null message is treated like a message without the marker, so it gets the general detail
    // text.
    int locationOfInternalDetailsBeginning = detail == null ? -1 : detail.indexOf("nested exception");
    // The same cut rule and example apply as in the conversion handler above.
    if (locationOfInternalDetailsBeginning == -1) {
      detail = m_localizedStrings.get("errors.bad_request.detail.general", languageCode);
    } else {
      detail = detail.substring(0, locationOfInternalDetailsBeginning);
    }
    // The status is 400 in both branches.
    return createErrorResponse(apiVersion, responseCode, summary, detail, exc);
  }

  /**
   * Handle aggregate REST exceptions
   * 
   * This will contain a bunch of subsidiary exceptions similar to a traditional REST exception
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ExceptionHandler(AggregateRestException.class)
  @Instrumented("api.rest.exception.InvalidPayload.multiple_error")
  IRestApiResponse handleAggregateRestException(AggregateRestException exc,
      @LanguageCodeParam LanguageCode languageCode,
      @RestApiVersionParam RestApiVersion apiVersion) {
    // Logged at info level only, with the throwable.
    logExceptionInfo(exc);

    // Collects one warning for each sub-error in the aggregate.
    WarningListType warningList = new WarningListType();
    // Iterates the aggregate's map of error id to sub-exception. Warnings follow the map's
    // iteration order.
    exc.getErrors().forEach((errorId, errorExc) -> {
      // Double-brace initialization creates an anonymous WarningType subclass whose initializer
      // calls the setters below.
      WarningType warningType = new WarningType() {{
        setId(errorId);
        // The numeric value of the sub-exception's code is stored as a string.
        setErrorCode(String.valueOf(errorExc.getErrorResponseCode().getValue()));
        // Each message is localized in the client's language with that sub-error's own parameters.
        setMessage(m_localizedStrings.get(errorExc.getDetailKey(), languageCode, errorExc.getParams()));
      }};
      // An aggregate with no sub-errors still produces a response, with an empty warning list.
      warningList.getWarning().add(warningType);
    });
    // The top-level summary, detail and code come from the aggregate exception itself.
    IRestApiResponse response = localizeAndCreateErrorResponse(languageCode, apiVersion, exc);
    // Warnings are attached to the inner response after wrapping, so the wrapper must expose the
    // TsResponse it holds.
    response.getResponse().setWarnings(warningList);
    // The 400 status comes from the annotation.
    return response;
  }
  /**
   * Handle multi-status Exception.
   * 
   * The exception holds the prefilled response body, so it is only wrapped with the API version here.
   */
  @ResponseBody
  @ResponseStatus(HttpStatus.MULTI_STATUS)
  @ExceptionHandler(MultiStatusRestException.class)
  @Instrumented("api.rest.exception.MultiStatusRestException")
  IRestApiResponse handleMultiStatusException(
      MultiStatusRestException exc,
      @RestApiVersionParam RestApiVersion apiVersion) {
    // Nothing is logged or localized here. The exception's prebuilt body is sent with status 207.
    return RestApiUtils.wrapResponseWithVersion(apiVersion, exc.getResponseBody() );
  }

  /**
   * Shared final step for every handler except the multi-status one.
   */
  IRestApiResponse createErrorResponse(RestApiVersion apiVersion,
                                       RestApiErrorResponseCode responseCode,
                                       String summary,
                                       String detail,
                                       Throwable exc) {
    // The stack trace is attached only when the debug setting is on; otherwise null is passed.
    String callstack = this.m_showExceptions ? ExceptionUtils.getStackTrace(exc) : null;
    // Builds the body from the code, summary, detail and optional stack trace.
    TsResponse result = ViewModelObjectFactory.createErrorResponse(responseCode, summary, detail, callstack);
    // Wraps the body according to the caller's API version.
    return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }

  /**
   * Used by handlers whose exception already carries its summary key, detail key, parameters and
   * code.
   */
  private IRestApiResponse localizeAndCreateErrorResponse(LanguageCode languageCode,
                                                          RestApiVersion apiVersion,
                                                          RestException exc) {
    // The summary key is looked up without parameters.
    String summary = m_localizedStrings.get(exc.getSummaryKey(), languageCode);
    // Only the detail text receives the exception's parameters.
    String detail = m_localizedStrings.get(exc.getDetailKey(), languageCode, exc.getParams());
    // The code comes from the exception. The HTTP status still comes from the calling handler's
    // annotation.
    return createErrorResponse(apiVersion, exc.getErrorResponseCode(), summary, detail, exc);
  }

  /**
   * Info-level logging used for expected conditions such as invalid sessions, redirects and
   * completed jobs.
   */
  private void logExceptionInfo(Exception exception) {
    // The throwable is passed, so the stack trace is written even at info level.
    m_logger.info(exception.getClass().getName() + ": " + exception.getMessage(), exception);
  }

}
