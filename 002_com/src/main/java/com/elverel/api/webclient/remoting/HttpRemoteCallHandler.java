/*
 * Dispatches one JSON remote call received over HTTP. It parses the request body into an
 * HttpCallContext, looks up the target proxy in an injected map by the body's method name, then
 * validates and invokes it and writes the outcome as a JSON response. Target exceptions arrive
 * wrapped in InvocationTargetException. Security-related causes are rethrown unwrapped, and other
 * causes become an error body sent with HTTP 200 plus status headers. User and localization are
 * resolved through lambdas handed to the context, so a call that never asks for them does no
 * session lookup. If the target set a response user, the session cookie is updated before the body
 * is written.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.elverel.core.error.ErrorReporter;
import com.elverel.core.localization.LocalizationResolver;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.user.auth.RemoteIPChainResolver;
import com.elverel.core.util.CSRFUtils;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.exceptions.AuthenticationException;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SearchServiceException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HttpRemoteCallHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpRemoteCallHandler.class);

    private final SessionCookieResolver m_userResolverService;
    private final RemoteIPChainResolver m_requestTopologyResolver;
    private final LocalizationResolver m_localizationResolver;
    private final HttpWebClientSerializer m_httpWebClientSerializer;
    private final WebClientSerializer m_webClientSerializer;
    private final ErrorReporter m_errorRepoter;

    /**
     * Keys are the names found in the JSON "method" field. findMethod uses the map's get with that
     * name, and a missing key means an unknown method.
     */
    private final Map<String, IRemoteCallProxy> m_methodMap;

    @Autowired
    public HttpRemoteCallHandler(
            SessionCookieResolver userResolverService,
            RemoteIPChainResolver requestTopologyResolver,
            LocalizationResolver localizationResolver,
            HttpWebClientSerializer httpWebClientSerializer,
            WebClientSerializer webClientSerializer,
            Map<String, IRemoteCallProxy> methodMap,
            ErrorReporter errorReporter) {
        m_userResolverService = userResolverService;
        m_localizationResolver = localizationResolver;
        m_httpWebClientSerializer = httpWebClientSerializer;
        m_webClientSerializer = webClientSerializer;
        m_requestTopologyResolver = requestTopologyResolver;
        m_methodMap = methodMap;
        m_errorRepoter = errorReporter;
    }

    public void handleCall(HttpServletRequest request, HttpServletResponse response, String methodFromUrl) throws Exception  {
        // The body is parsed before anything else, so a malformed body fails here before any
        // method lookup or monitoring attribute.
        HttpCallContext callContext = resolveCallContext(request, response);
        IRemoteCallProxy methodCallProxy = findMethod(callContext, m_methodMap, methodFromUrl);
        // The proxy's owner is recorded on the monitored transaction before validation, so a call
        // that fails validation is still attributed to its owner.
        Monitoring.setAttribute("ApiOwner", methodCallProxy.getOwner());
        // Exceptions from validate, such as BadWebClientParameterException, are outside the try
        // and leave handleCall unchanged. Only failures from invoke are turned into responses
        // below.
        IRemoteCallProxy.IValidCall call = methodCallProxy.validate(callContext);
        IRemoteCallResponse callResponse;
        try {
            Object ret = call.invoke();
            callResponse = new SuccessResponseTemplate(ret, methodCallProxy.getResponseWriter());
        } catch(InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            // A wrapper with no cause gives nothing to classify or to choose an error code from.
            // It is raised as an unknown-status server error instead of becoming a 200 error body.
            if (cause == null) {
                LOGGER.error("An exception was raised by call target " + methodCallProxy.getName() + " without specifying a cause: " + ex.getMessage(), ex);
                /* The call has thrown an error without specifying any cause. */
                throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-439394441),
                                                                        TableauErrorSource.NeedsClassification,
                                                                        TableauStatusCode.UNKNOWN), ex);
            }

            //Don't convert security exceptions to responses.  These go out only as unhandled exceptions.
            if (cause instanceof AuthenticationException || cause instanceof LoginFailedException ||
                cause instanceof RedirectToOtherPodException || cause instanceof PermissionDeniedException ||
                cause instanceof SearchServiceException) {
                // These causes leave handleCall as the original exception, not as an error body.
                // For them, neither the session cookie update nor the response write below takes
                // place.
                throw (RuntimeException) cause;
            }

            // Every other cause, checked or unchecked, is turned into an error response and then
            // goes through the same cookie and write steps as a success.
            callResponse = handleExceptionsThatReturn200sForLegacyReasons(methodCallProxy.getName(), cause, response);
        }

        // Runs after both success and error responses, provided the target called setUser before
        // it returned or threw.
        if (callContext.wasUserSet()) {
            setSessionToken(callContext);
        }

        try {
            // Both success and error templates are written with HTTP 200 by
            // HttpWebClientSerializer.
            m_httpWebClientSerializer.writeResponse(callResponse, callContext.getHttpServletResponse());
        } catch (IOException ex) {
            throw new Exception("Failed to serialize and write HTTP Response", ex);
        }
    }

    /**
     * Turns an exception from a call target into an error response that is still sent with HTTP 200.
     */
	private IRemoteCallResponse handleExceptionsThatReturn200sForLegacyReasons(String api, Throwable cause, HttpServletResponse response)
	{
		// The cause is logged at warn level with its stack trace, together with the API name
		// passed in by handleCall.
		LOGGER.warn("Returning HTTP 200 despite an exception in " +  api + ": ", cause);
		
		// Starts from the generic unexpected-error code. Only a DomainException replaces it with
		// its own code, so a DomainException carrying code N puts N in the body.
		int errorCode = CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode();
		
		if (DomainException.class.isInstance(cause)) {
			errorCode = ((DomainException) cause).getErrorCode().getErrorCode();
		}

		// Tags the recorded exception, so monitoring can tell these errors apart from ones sent
		// with an error status.
		Monitoring.recordException(cause, ImmutableMap.of("False200", true));
		
		// Status exceptions are also reported and copied into four response headers. These must be
		// set before handleCall writes the body, because servlet headers cannot change once the
		// response is committed.
		if(cause instanceof IStatusException) {
			ServerStatusInfo statusInfo = ((IStatusException) cause).getServerStatusInfo();
			m_errorRepoter.report(statusInfo);
			response.setHeader("tableau_error_source", statusInfo.getTableauErrorSource().toString());
			response.setHeader("tableau_status_code", Integer.toString(statusInfo.getTableauStatusCode().getValue()));
			response.setHeader("tableau_error_code", statusInfo.getTableauErrorCode().toString());
			response.setHeader("tableau_service_name", statusInfo.getServiceName());
		}
		
		// The cause's message is sent to the client in the error body, next to the chosen error
		// code.
		return new ErrorResponseTemplate(errorCode, cause.getMessage());
	}

	private HttpCallContext resolveCallContext(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The try covers both parsing and context construction. A JsonParseException becomes an
		// invalid-argument client error carrying the malformed-JSON domain code, while other
		// IOExceptions from reading the stream propagate to the caller.
		try {
			JsonNode callInput = m_webClientSerializer.readTree(request.getInputStream());
			// Each lambda captures the request and runs only when the context first asks for its
			// value, which can happen inside the call target or a parameter provider.
			Supplier<IAuthenticatedUser> userResolver = () -> { return resolveUser(request); };
			Function<IAuthenticatedUser, LocalizationInfo> locResolver = (user) -> { return resolveLocalizationInfo(request, user); };
			Supplier<RemoteIPChain> ipResolver = () -> { return m_requestTopologyResolver.resolveRemoteIpChain(request); };

			return new HttpCallContext(request, response, callInput, userResolver, locResolver, ipResolver);
		} catch (JsonParseException parseException) {
			//The argument is malformed
			throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(96365847),
					TableauErrorSource.Client,
					TableauStatusCode.INVALID_ARGUMENT,
					ImmutableMap.of("tableau.domain_error_code", String.valueOf(CommonErrorCode.MALFORMED_JSON.getErrorCode()))), parseException);
		}
	}

	private IAuthenticatedUser resolveUser(HttpServletRequest request) {
        // A user already stored as a request attribute under the interface's class name is used as
        // is. The cookie, bearer-token and access-token-cookie lookups run only when there is no
        // such attribute and CSRFUtils.validateCookie passes.
        IAuthenticatedUser callUser = (IAuthenticatedUser) request.getAttribute(IAuthenticatedUser.class.getName());

        //User has already been found via Oauth - Essentially process just sets the user to be the session's user
        if (callUser == null && CSRFUtils.validateCookie(request)) {
    		// The session cookie is tried first.
    		callUser = m_userResolverService.getAuthenticatedUserFromRequest(request, false, true);

    		// Then comes a bearer access token (mustBeValid is false), then an access-token
    		// cookie. The chain stops at the first non-null user and can still end with null.
    		if (callUser == null)
    		{
    			LOGGER.info("No authenticated user was found from request (non oauth).");

    			// Now, before we give up, let's look for an OAuth access token
    			callUser = m_userResolverService.getAuthenticatedUserFromBearerAccessToken(request, false/* mustBeValid */);

    			if (callUser == null) {
                    callUser = m_userResolverService.getAuthenticatedUserFromAccessTokenCookie(request);
                }
    		}
		}

        //add extra attributes to the monitored transaction
        if (callUser != null) {
    		// User and site ids are attached to the monitored transaction only when a user was
    		// found. A null return tells the context that no user is known.
    		Monitoring.setAttributes(ImmutableMap.<String, Object>of("UserId", callUser.getUserId(),
    				"SiteId", callUser.getSiteId()));
        }

        return callUser;
	}

	private LocalizationInfo resolveLocalizationInfo(HttpServletRequest request, IAuthenticatedUser user) {
        // A known user's underlying user object is passed to the localization resolver. Without a
        // user, only the request is used.
        if (user != null)  {
            return m_localizationResolver.getLocalizationInfoForUser(request, user.getUser());
        } else {
            return m_localizationResolver.getLocalizationInfo(request);
        }
	}

    private static IRemoteCallProxy findMethod(HttpCallContext callContext, Map<String, IRemoteCallProxy> methodMap, String rawMethodFromUrl) throws UnknownMethodException {
		String methodName = callContext.getMethodName();
		// Mismatches are only logged. The JSON method name, not the URL one, decides dispatch, so
		// a URL naming "a" with a JSON method "b" invokes b.
		logAnyMethodNameDiscrepancies(rawMethodFromUrl, methodName, callContext.getHttpServletRequest());

		// A missing method name is reported as a null-or-empty parameter. A name with no proxy
		// below is reported as an unexpected parameter value.
		if (methodName == null) {
			throw new UnknownMethodException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
											 "No method name was specified in JSON");
		}

        IRemoteCallProxy methodCallProxy = methodMap.get(methodName);

        if (methodCallProxy == null) {
            throw new UnknownMethodException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                                             "Could not find method called " + methodName);
        }
		// The monitored transaction is renamed to "/v1/" plus the method name, but only once the
		// lookup has found a proxy.
		Monitoring.updateName("/v1/" + methodName);
		return methodCallProxy;
	}

	private static void logAnyMethodNameDiscrepancies(String methodFromUrl, String methodFromJson, HttpServletRequest httpServletRequest) {
		String userAgent;
		// A null URL method is always logged. Otherwise equals is used, so a null JSON name next
		// to a non-null URL name is also logged as a mismatch.
		if (methodFromUrl == null) {
			userAgent = httpServletRequest.getHeader("User-Agent");
			LOGGER.warn("URL did not contain a method! JSON: " + methodFromJson + ". User-Agent: " + userAgent);
		} else if (! methodFromUrl.equals(methodFromJson)) {
			userAgent = httpServletRequest.getHeader("User-Agent");
			LOGGER.warn("Method name in URL was different from JSON. URL: " + methodFromUrl + ". JSON: " + methodFromJson + ". User-Agent: " + userAgent);
		}
	}

	private void setSessionToken(HttpCallContext context) {
		// set a new cookie
	    IAuthenticatedUser user = context.getResponseUser();
		String sessionToken = null;
		// A null response user passes a null token to setAuthenticatedUserInResponse, which the
		// log line calls unsetting the session token.
		if (user != null) {
		    sessionToken = user.getSessionToken();
		    LOGGER.info("Setting session token for user " + user.getUserId());
		}
		else {
		    LOGGER.info("Unsetting session token");
		}
		
		m_userResolverService.setAuthenticatedUserInResponse(context.getHttpServletRequest(), context.getHttpServletResponse(), sessionToken);
		// The success line is logged only when a user exists and its token is non-null and
		// non-empty.
		if (user != null && !Strings.isNullOrEmpty(sessionToken)) {
			LOGGER.info("Successfully set the session cookie in the response for user " + user.getUserId());
		}
	}
}
