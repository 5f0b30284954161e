/*
 * Turns a failed SAML sign-on into a redirect response. The public entry point wraps the response
 * with SafeRedirectFilter and reads the relay-state parameters from the current
 * SAMLProcessingContextHolder context. It then unwraps a TableauAuthenticationExceptionWrapper to
 * get the inner exception and any session information. A RedirectToOtherPodException sends the
 * user to another pod. Every other exception is logged and sent to an error page, whose URL
 * depends on whether the relay state asks for XML or HTML.
 */
package com.elverel.samlauthentication.handlers;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLProcessingContextHolder;
import com.elverel.samlauthentication.model.SAMLRelayStateParameters;
import com.elverel.samlauthentication.model.SAMLSessionInformation;
import com.elverel.samlauthentication.model.TableauAuthenticationExceptionWrapper;
import com.elverel.samlauthentication.services.SharedRedirectCalculator;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2AuthenticationException;
import com.elverel.web.utils.SafeRedirectFilter;
import com.elverel.web.utils.SafeRedirectHttpServletResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;

/**
 * The failure handler for SAML sign on.
 */
public class SAMLAuthenticationFailureHandler implements AuthenticationFailureHandler {

  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLAuthenticationFailureHandler.class);

  /**
   * %d takes the numeric error code and %s takes the already encoded logout parameters. For
   * example, error code 12 with no logout parameters gives
   * "/#/error/signin/12?redirectPath=/wg/saml/logout/index.html".
   */
  private static final String VIZPORTAL_SAML_FAILURE_FORMAT = "/#/error/signin/%d?redirectPath=/wg/saml/logout/index.html%s";

  static final String VIZPORTAL_API_SAML_LOGIN_INFO = "/vizportal/api/clientxml/auth/logininfo.xml";

  static final String VIZPORTAL_API_AUTH_LOGIN = "/vizportal/api/clientxml/auth/login/";

  private final SharedRedirectCalculator m_sharedRedirectCalculator;
  private final ISAMLConfiguration m_samlConfiguration;
  private final SafeRedirectFilter m_safeRedirectFilter;

  public SAMLAuthenticationFailureHandler(final ISAMLConfiguration samlConfiguration,
      final SharedRedirectCalculator sharedRedirectCalculator,
      final SafeRedirectFilter safeRedirectFilter) {
    m_samlConfiguration = samlConfiguration;
    m_sharedRedirectCalculator = sharedRedirectCalculator;
    m_safeRedirectFilter = safeRedirectFilter;
  }

  @Override
  public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
      AuthenticationException exception) {
    onAuthenticationFailure(m_safeRedirectFilter.createSafeRedirectResponse(request, response), exception);
  }

  private void onAuthenticationFailure(SafeRedirectHttpServletResponse response, AuthenticationException exception) {
    final SAMLRelayStateParameters relayStateParameters = SAMLRelayStateParameters.createFrom(SAMLProcessingContextHolder.getContext());

    // Unwrap the original exception and the session information from our wrapper type, if present
    Exception innerException;
    SAMLSessionInformation sessionInformation;
    // Only the wrapper carries session information. For any other exception it stays null, which
    // later leaves out the single logout parameters.
    if (exception instanceof TableauAuthenticationExceptionWrapper) {
      innerException = ((TableauAuthenticationExceptionWrapper) exception).getException();
      sessionInformation = ((TableauAuthenticationExceptionWrapper) exception).getSessionInformation();
    } else {
      innerException = exception;
      sessionInformation = null;
    }

    // A pod redirect is not treated as an error: it skips logExceptionDetail and the error pages
    // entirely.
    if (innerException instanceof RedirectToOtherPodException) {
      handleRedirectToOtherPodException((RedirectToOtherPodException) innerException, relayStateParameters, response);
    } else {
      handleException(innerException, sessionInformation, relayStateParameters, response);
    }
  }

  private void handleRedirectToOtherPodException(RedirectToOtherPodException ex, SAMLRelayStateParameters relayStateParameters, SafeRedirectHttpServletResponse response) {
    LOGGER.info("The user must be redirected to another pod: " + ex.getRedirectURL());

    // When pod info must be sent, the shared calculator writes the response. Otherwise the
    // Location header and a 301 status are set here directly instead of through sendRedirect, with
    // Expires set 30 days after now.
    if (relayStateParameters.shouldSendPodInfo()) {
      m_sharedRedirectCalculator.podRedirectAndClosePopup(relayStateParameters, response, ex);
    } else {
      String redirectUrl = ex.getRedirectURL();
      // Append the destination on the other pod
      redirectUrl += relayStateParameters.isXMLFormat() ?
                     getXMLPodRedirectDestination(relayStateParameters) :
                     m_sharedRedirectCalculator.getHTMLDestination(relayStateParameters, null, Optional.<String>empty());
      response.setHeader("Location", redirectUrl);
      // 30 days
      response.setDateHeader("Expires", DateTime.now().plusDays(30).getMillis());
      response.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
    }
  }

  private String getXMLPodRedirectDestination(final SAMLRelayStateParameters relayStateParameters) {
    // An empty destination gives "/vizportal/api/clientxml/auth/login/"; a destination of "a=b"
    // gives "/vizportal/api/clientxml/auth/login/?a=b".
    return (relayStateParameters.getXmlPodRedirectDestination().isEmpty()) ?
           VIZPORTAL_API_AUTH_LOGIN :
           VIZPORTAL_API_AUTH_LOGIN + "?" + relayStateParameters.getXmlPodRedirectDestination();
  }

  private void handleException(Exception ex, SAMLSessionInformation sessionInformation, SAMLRelayStateParameters relayStateParameters, HttpServletResponse response) {
    logExceptionDetail(ex);
    // An IOException from sendRedirect is caught and turned into a 500 status, so this method
    // never throws it to the framework.
    try {
      if (relayStateParameters.isXMLFormat()) {
        redirectToFailurePageForXMLClients(response, ex);
      } else {
        redirectToSAMLFailurePage(response, ex, sessionInformation);
      }
    } catch (IOException ioException) {
      LOGGER.error("Failed to to redirect the user to the failure landing page after an invalid sign in attempt", ioException);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  private void logExceptionDetail(final Exception ex) {
    // The full stack trace appears only at debug level. The branches below log known failure types
    // at info without a trace, and only unknown exceptions at error with the trace.
    LOGGER.debug("SAML Authentication Failed: ", ex);
    // Try our best to avoid a flood of exceptions and stacktraces that may overwhelm the logs
    if (ex instanceof DomainException) {
      final DomainException domainException = (DomainException) ex;
      LOGGER.info("SAML Authentication Failed, there was a problem authenticating the user:  ErrorCode=" + domainException.getErrorCode());
    } else if (ex instanceof Saml2AuthenticationException) {
      final Saml2AuthenticationException samlException = (Saml2AuthenticationException) ex;
      LOGGER.info("SAML Authentication Failed, the SAML Response from the IdP was not valid: " + samlException.getError() + " " + samlException.getMessage() + ".");
    } else {
      LOGGER.error("SAML Authentication Failed, please contact the administrator.", ex);
    }
  }

  private void redirectToFailurePageForXMLClients(HttpServletResponse response, Exception ex) throws IOException {
    LOGGER.debug("SAML Login failed (XML format), redirecting to " + VIZPORTAL_API_SAML_LOGIN_INFO);
    String destinationUrl = VIZPORTAL_API_SAML_LOGIN_INFO;
    destinationUrl += "?oldurl=/auth/saml_failure";
    // Only domain exceptions add the class name and error code. Any other exception yields just
    // "/vizportal/api/clientxml/auth/logininfo.xml?oldurl=/auth/saml_failure".
    if (ex instanceof DomainException) {
      destinationUrl += "&exceptionType=" + ex.getClass().getCanonicalName();
      destinationUrl += "&errorCode=" + ((DomainException) ex).getErrorCode().getErrorCode();
    }
    response.sendRedirect(destinationUrl);
  }

  private void redirectToSAMLFailurePage(HttpServletResponse response, Exception ex, SAMLSessionInformation sessionInformation) throws IOException {
    final int errorCode;
    if (ex instanceof DomainException) {
      errorCode = ((DomainException) ex).getErrorCode().getErrorCode();
    } else {
      // Exceptions without their own error code all map to the generic login-failed code.
      errorCode = CommonErrorCode.LOGIN_FAILED.getErrorCode();
    }

    final String encodedLogoutParameters;
    // Logout parameters are added only when single logout is enabled and the wrapper supplied
    // session information. Otherwise the redirectPath ends at the logout page.
    if (m_samlConfiguration.isSingleLogoutEnabled() && sessionInformation != null) {
      final String sessionValue = URLEncoder
          .encode(sessionInformation.serialize(m_samlConfiguration.shouldIncludeNameIDInSLOFlowOnFailedLogin()), StandardCharsets.UTF_8.name());
      // The session value is encoded once, and then the whole query string is encoded again. Its
      // "?" and "&" become %3F and %26, so the string stays inside the redirectPath value instead
      // of being read as extra parameters of the error URL.
      encodedLogoutParameters = URLEncoder.encode("?retry=true&SAMLSessionInfo=" + sessionValue, StandardCharsets.UTF_8.name());
    } else {
      encodedLogoutParameters = "";
    }

    final String redirect = String.format(VIZPORTAL_SAML_FAILURE_FORMAT, errorCode, encodedLogoutParameters);
    LOGGER.info("SAML login failed, redirecting user to " + redirect);
    response.sendRedirect(redirect);
  }
}
