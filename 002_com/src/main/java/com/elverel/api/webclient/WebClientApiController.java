/*
 * Takes POST requests under /v1/{methodName} and hands each to the remote call handler, which
 * routes the call to the named method and writes the response itself. Any exception that escapes
 * is turned into a JSON error body by the shared serializer. Spring chooses the most specific
 * @ExceptionHandler below for each exception, and that handler sets the HTTP status and domain
 * error code. Authentication failures first check whether the server is initialized, which can
 * replace the 401 with an initialization or untrusted-machine error. TableauServerException is
 * also reported to the error reporter before a handler sees it. All collaborators are final and
 * set once by the constructor.
 */
package com.elverel.api.webclient;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.remoting.BadWebClientParameterException;
import com.elverel.api.webclient.remoting.ErrorResponseTemplate;
import com.elverel.api.webclient.remoting.HttpRemoteCallHandler;
import com.elverel.api.webclient.remoting.HttpWebClientSerializer;
import com.elverel.api.webclient.remoting.UnknownMethodException;
import com.elverel.app.vizportal.RedirectToOtherPodError;
import com.elverel.app.vizportal.ServerInitializationAppService;
import com.elverel.app.vizportal.exceptions.ServerNotInitializedException;
import com.elverel.app.vizportal.exceptions.UntrustedMachineException;
import com.elverel.core.error.ErrorReporter;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.exceptions.AuthenticationException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.SearchServiceServerException;
import com.elverel.domain.exceptions.SearchServiceUncategorizedException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller to handle Web Client API requests.
 * Routes requests to methods using {@link com.elverel.api.webclient.remoting.HttpRemoteCallHandler}
 */
@ApiRegistry(teamAlias = "ssasContentManagement")
@Controller
@RequestMapping(value = "/v1", method = RequestMethod.POST)
public class WebClientApiController
{
    private final Logger m_logger = LoggerFactory.getLogger(WebClientApiController.class);
    private final HttpRemoteCallHandler m_callHandler;
    private final HttpWebClientSerializer m_serializer;
    private final ServerInitializationAppService m_serverInitializationAppService;
    private final IRemoteIP m_remoteIP;
    private final SessionCookieResolver m_sessionCookieResolver;
    private final ErrorReporter m_errorReporter;

    /**
     * Constructor.
     * @param sessionCookieResolver used to clear the session cookie when the session is invalid.
     * @param callHandler Handles routing to methods.
     * @param serverInitializationAppService used to determine what to do if there is a
     *        authentication failure.
     * @param remoteIP is used to determine the ip of the caller for determining whether or not
     *        it is coming from a trusted machine.
     * @param errorReporter tracks errors in the webclient that the caller should be made aware of.
     */
    @Autowired
    public WebClientApiController(SessionCookieResolver sessionCookieResolver,
                                  HttpRemoteCallHandler callHandler,
                                  ServerInitializationAppService serverInitializationAppService,
                                  IRemoteIP remoteIP,
                                  ErrorReporter errorReporter,
                                  HttpWebClientSerializer serializer)
                                  throws Exception
    {
        m_callHandler = callHandler;
        m_serverInitializationAppService = serverInitializationAppService;
        m_remoteIP = remoteIP;
        m_sessionCookieResolver = sessionCookieResolver;
        m_errorReporter = errorReporter;
        m_serializer = serializer;
    }

    /**
     * Combined with the class-level mapping, this accepts only POST; for example, POST /v1/getFoo
     * arrives with methodName "getFoo". The method returns nothing because the call handler or an
     * exception handler writes the body directly into the servlet response.
     */
    @RequestMapping(value = "/{methodName}", produces = "application/json; charset=utf-8")
    @ResponseBody
    @ApiRegistry(
            teamAlias = "vizportal-ops",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            supports = "WebClientRouting")
    public void handleRequest(HttpServletRequest request,
                              HttpServletResponse response,
                              @PathVariable String methodName)
                              throws Exception
    {
        // The guard skips building the concatenated message when debug logging is off, since this
        // runs on every request.
        if (m_logger.isDebugEnabled())
        {
            m_logger.debug("WebClient API: Request for method '" + methodName + "' received");
        }

        try
        {
            // Only the method name comes from the path; reading parameters from the request and
            // writing the result to the response are left to the handler.
            m_callHandler.handleCall(request, response, methodName);
        }
        catch (TableauServerException e)
        {
            // Only TableauServerException reaches the error reporter; other exceptions go straight
            // to the handlers below. Rethrowing after reporting is what lets a matching exception
            // handler still write the error body; swallowing it here would leave the client
            // without one.
            m_errorReporter.report(e.getServerStatusInfo());
            throw e;
        }
    }

    /**
     * Runs once after Spring has built and injected the controller, and only logs that startup
     * finished.
     */
    @PostConstruct
    public void setUp() throws Exception
    {
        m_logger.info("VizPortal WebClient controller started successfully.");
    }

    /**
     * Handles exceptions not caught by a more specific handler. The exception is logged
     * and a generic server error is returned to the user.
     */
    @ExceptionHandler(Exception.class)
    @Instrumented("api.webClient.exception.Generic")
    void handleException(HttpServletResponse response, Exception ex) throws IOException
    {
        // The exception's own message stays out of the response; only this log entry, with its
        // stack trace, records what actually failed.
        m_logger.error("Unexpected exception in WebClientApiController", ex);
        // Spring uses the most specific matching handler, so this one runs only for exceptions
        // that no other handler in this class matches. The client gets a generic message with
        // the generic unexpected-error code and status 500.
        m_serializer.writeErrorResponseWithStatus(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode(), "An unexpected error occurred.", HttpStatus.INTERNAL_SERVER_ERROR.value(), response);
    }

    /**
     * Generic handler for TableauRuntimeException; responds with the HTTP status and
     * domain error code carried by its status info.
     */
    @ExceptionHandler(TableauRuntimeException.class)
    @Instrumented("api.webClient.exception.TableauRuntimeException")
    void handleTableauRuntimeException(HttpServletResponse response, TableauRuntimeException ex) throws IOException
    {
        // Status info carries both the HTTP status and the optional domain error code, so this
        // handler mirrors whatever the thrower chose instead of using a fixed status.
        ServerStatusInfo statusInfo = ex.getServerStatusInfo();

        int httpResponseCode = statusInfo.getHttpStatusCode();

        // Falls back to 0 when the code is absent or not numeric; for example, a status of 403
        // with aux attribute "42" gives a body code of 42 and status 403.
        int domainErrorCode = getDomainErrorCode(statusInfo);

        m_serializer.writeErrorResponseWithStatus(domainErrorCode, ex.getMessage(), httpResponseCode, response);
    }

    /**
     * If a request was made for a method that does not exist.
     */
    @ExceptionHandler(UnknownMethodException.class)
    @Instrumented("api.webClient.exception.UnknownAPIMethod")
    void handleUnknownMethod(HttpServletResponse response, UnknownMethodException ex) throws IOException
    {
        m_logger.error("Could not determine WebClient API Method to route request to", ex);
        // An unroutable method name is answered with 404, while the body carries the exception's
        // own error code and message.
        m_serializer.writeErrorResponseWithStatus(ex.getErrorCode().getErrorCode(), ex.getMessage(), HttpStatus.NOT_FOUND.value(), response);
    }

    @ExceptionHandler(BadWebClientParameterException.class)
    @Instrumented("api.webClient.exception.BadWebClientParameter")
    void handleBadWebClientParam(HttpServletResponse response, BadWebClientParameterException ex) throws IOException
    {
        m_logger.error("Parameters did not match target WebClient API Method.", ex);
        // Parameters that do not fit the target method are treated as a client error, so the
        // status is 400.
        m_serializer.writeErrorResponseWithStatus(ex.getErrorCode().getErrorCode(), ex.getMessage(), HttpStatus.BAD_REQUEST.value(), response);
    }

    /**
     * The three search-service handlers differ only in status: server and uncategorized failures
     * give 500, and client failures give 400. Each passes the exception's code and message
     * through.
     */
    @ExceptionHandler(SearchServiceServerException.class)
    @Instrumented("com.elverel.domain.exceptions.SearchServiceServerException")
    void handleSearchServiceServerException(HttpServletResponse response, SearchServiceServerException ex) throws IOException
    {
        m_logger.error("Search Service server exception in WebClientApiController", ex);
        m_serializer.writeErrorResponseWithStatus(ex.getErrorCode().getErrorCode(), ex.getMessage(), HttpStatus.INTERNAL_SERVER_ERROR.value(), response);
    }

    @ExceptionHandler(SearchServiceUncategorizedException.class)
    @Instrumented("com.elverel.domain.exceptions.SearchServiceUncategorizedException")
    void handleSearchServiceUncategorizedException(HttpServletResponse response, SearchServiceUncategorizedException ex) throws IOException
    {
        m_logger.error("Search Service uncategorized exception in WebClientApiController", ex);
        m_serializer.writeErrorResponseWithStatus(ex.getErrorCode().getErrorCode(), ex.getMessage(), HttpStatus.INTERNAL_SERVER_ERROR.value(), response);
    }

    @ExceptionHandler(SearchServiceClientException.class)
    @Instrumented("com.elverel.domain.exceptions.SearchServiceClientException")
    void handleSearchServiceClientException(HttpServletResponse response, SearchServiceClientException ex) throws IOException
    {
        m_logger.error("Search service client exception in WebClientApiController", ex);
        m_serializer.writeErrorResponseWithStatus(ex.getErrorCode().getErrorCode(), ex.getMessage(), HttpStatus.BAD_REQUEST.value(), response);
    }

    @ExceptionHandler(PermissionDeniedException.class)
    @Instrumented("api.webClient.exception.Authorization")
    void handlePermissionDeniedException(HttpServletRequest request, HttpServletResponse response, PermissionDeniedException ex) throws IOException
    {
        m_logger.info("Permission Denied", ex);
        // The status is 200 OK rather than an error status, so a caller must read the error code
        // in the body to see that permission was denied. This is logged at info, not error.
        m_serializer.writeErrorResponseWithStatus(ex.getErrorCode().getErrorCode(), ex.getMessage(), HttpStatus.OK.value(), response);
    }

    @ExceptionHandler(InvalidSessionException.class)
    @Instrumented("api.webClient.exception.InvalidSessionException")
    void handleInvalidSessionException(HttpServletRequest request,
            HttpServletResponse response, InvalidSessionException ex) throws IOException
    {
        m_logger.info("Removing session cookie because the session was invalid.");
        // Passing a null user clears the session cookie. This is done before delegating because
        // cookie headers can only be added before the response is committed, and the delegate
        // writes the body.
        m_sessionCookieResolver.setAuthenticatedUserInResponse(request, response, null);
        // InvalidSessionException is an AuthenticationException, so after clearing the cookie it
        // gets the same initialization check and 401 handling as any other authentication failure.
        handleAuthenticationException(request, response, ex);
    }

    @ExceptionHandler(AuthenticationException.class)
    @Instrumented("api.webClient.exception.Authentication")
    void handleAuthenticationException(HttpServletRequest request, HttpServletResponse response, AuthenticationException ex) throws IOException
    {
        m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
        try
        {
            // The caller's IP lets the service decide whether the machine may see initialization
            // state. If this returns normally the server is initialized, and the original
            // authentication error is sent with 401.
            m_serverInitializationAppService.verifyServerIsInitialized(m_remoteIP.getRemoteIp(request));
        }
        catch (UntrustedMachineException e)
        {
            m_logger.info("Server initialization check failed because request came from untrusted machine.");
            // The untrusted-machine error replaces the authentication error. It uses
            // writeErrorResponse with no explicit status, and the return stops a second body from
            // being written below.
            m_serializer.writeErrorResponse(e.getErrorCode().getErrorCode(), e.getMessage(), response);
            return;
        }
        catch (ServerNotInitializedException e)
        {
            m_logger.info("Server is ready to be initialized.");
            // On an uninitialized server, the client gets the not-initialized error code instead
            // of 401. This lets it go to setup rather than a login prompt, and the return again
            // prevents writing twice.
            m_serializer.writeErrorResponse(e.getErrorCode().getErrorCode(), e.getMessage(), response);
            return;
        }

        m_serializer.writeErrorResponseWithStatus(ex.getErrorCode().getErrorCode(), ex.getMessage(), HttpStatus.UNAUTHORIZED.value(), response);
    }

    @ExceptionHandler(LoginFailedException.class)
    @Instrumented("api.webClient.exception.LoginFailed")
    void handleLoginFailedException(HttpServletResponse response, LoginFailedException ex) throws IOException
    {
        // Unlike the authentication handler, a failed login skips the server-initialization check
        // and always answers 401 with the exception's code.
        m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
        m_serializer.writeErrorResponseWithStatus(ex.getErrorCode().getErrorCode(), ex.getMessage(), HttpStatus.UNAUTHORIZED.value(), response);
    }

    @ExceptionHandler(JsonProcessingException.class)
    @Instrumented("api.webClient.exception.JsonProcessing")
    void handleJsonProcessingException(HttpServletResponse response, JsonProcessingException ex) throws IOException
    {
        m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
        // Malformed request JSON maps to the common malformed-JSON code with status 400, and the
        // parser's message is sent back as the error text.
        m_serializer.writeErrorResponseWithStatus(CommonErrorCode.MALFORMED_JSON.getErrorCode(), ex.getMessage(),
                HttpStatus.BAD_REQUEST.value(), response);
    }

    /**
     * Handle a redirection request to another pod.
     */
    @ExceptionHandler(RedirectToOtherPodException.class)
    @Instrumented("api.webClient.exception.RedirectToOtherPod")
    void handleRedirect(HttpServletResponse response, RedirectToOtherPodException ex) throws IOException
    {
        m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());

        // The redirect URL from the exception is carried in the error object so the client can
        // resend the call to the target pod.
        RedirectToOtherPodError error = new RedirectToOtherPodError(ex.getErrorCode().getErrorCode(), ex.getMessage(), ex.getRedirectURL());

        ErrorResponseTemplate response404Body = new ErrorResponseTemplate(error);

        // writeResponse is used instead of the error-with-status writers, so no status is set
        // here; the status is whatever the serializer and the response default produce.
        m_serializer.writeResponse(response404Body, response);
    }

    @ExceptionHandler(ThrottledApiException.class)
    @Instrumented("api.webClient.exception.ThrottledApi")
    void handleThrottlingException(HttpServletResponse response, ThrottledApiException ex) throws IOException
    {
        m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());

        // This is the only handler that passes error metadata, which the exception supplies, along
        // with status 429.
        m_serializer.writeErrorResponseWithStatus(ex.getErrorCode().getErrorCode(), ex.getMessage(),
            HttpStatus.TOO_MANY_REQUESTS.value(), ex.getErrorMetaData(), response);
    }

    /**
     * The status comes from the annotation, and no body is written, so the client gets an empty
     * 400 response.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(IllegalCharsetNameException.class)
    @Instrumented("api.webclient.exception.generic")
    void handleIllegalCharsetNameException(HttpServletRequest request, HttpServletResponse response, IllegalCharsetNameException exception)
    {
        m_logger.error("IllegalCharsetNameException in WebclientRestController", exception);
    }

    /**
     * Parses the domain error code out of the aux_attrs if it is available.
     * @return Integer value of domain error code. If it is not available or cannot be parsed, returns 0.
     */
    private int getDomainErrorCode(ServerStatusInfo statusInfo)
    {
        // Assumes the aux attribute map is present; only the presence and parse of this one key
        // are checked. For example, "1234" yields 1234 and a missing key yields 0.
        final String domainErrorCodeStr = statusInfo.getAuxAttrs().get("tableau.domain_error_code");

        if (domainErrorCodeStr == null)
        {
            return 0;
        }

        try
        {
            return Integer.parseInt(domainErrorCodeStr);
        }
        catch (NumberFormatException nfe)
        {
            // A non-numeric value such as "abc" is logged with the parse error rather than thrown,
            // so a bad code never hides the original exception's response.
            m_logger.error(String.format("Could not parse the domain error code from %s, no code will be reported.", domainErrorCodeStr), nfe);
        }

        // Reached only after a parse failure, so the caller gets the same 0 as for a missing code.
        return 0;
    }
}
