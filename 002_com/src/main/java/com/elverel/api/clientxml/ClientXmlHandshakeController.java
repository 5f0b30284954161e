/*
 * Serves the client XML authentication handshake over GET and answers failures with XML error
 * bodies. The single endpoint hands the caller, client type, query parameters, language, request
 * and response to the injected handshake service, which builds the reply. When that call throws,
 * Spring picks the most specific handler here. A pod redirect becomes a 301 with a rebuilt
 * Location header. Type-mismatch, session, persistence and any other exceptions become an error
 * element from the same service, with HTTP status 400, 401, 500 and 500.
 */
package com.elverel.api.clientxml;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.viewmodels.Authinfo;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;
import javax.persistence.PersistenceException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ApiRegistry(teamAlias = "ssasContentManagement")
@Controller
@RequestMapping(value = "/api/clientxml/auth", produces = MediaType.APPLICATION_XML_VALUE + ";charset=utf-8")
public class ClientXmlHandshakeController {
  private final Logger m_logger = LoggerFactory.getLogger(ClientXmlHandshakeController.class);
  /**
   * Does the handshake and also builds every error body returned by the handlers below.
   */
  private final IClientXmlHandshakeAppService m_clientXmlHandshakeService;
  /**
   * Resolves localized error text by key and language for the handlers that use it.
   */
  private final ILocalizedStrings m_localizedStrings;

  @Autowired
  public ClientXmlHandshakeController(IClientXmlHandshakeAppService clientXmlHandshakeService,
    ILocalizedStrings localizedStrings) {

    m_clientXmlHandshakeService = clientXmlHandshakeService;
    m_localizedStrings = localizedStrings;
  }

  /**
   * Runs once after constructor injection and only writes a startup line to the log.
   */
  @PostConstruct
  public void setUp() throws Exception {
    m_logger.info("VizPortal ClientXML handshake controller started successfully.");
  }

  /**
   * The user is not required, so the handshake is reached without a signed-in session, and every
   * query parameter is optional too.
   */
  @RequestMapping(method=RequestMethod.GET)
  @ResponseBody
  @WithAuthenticatedUser(required = false)
  @Instrumented("api.clientXmlHandshake.performHandshake")
  @ApiRegistry(teamAlias = "vizportal-ops",
      criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
      latencyProfile = ApiRegistry.LatencyProfile.SLOW,
      supports = "ClientXMLAuth")
  public Authinfo performHandshake(IAuthenticatedUser user,
      @ClientTypeParam ClientType clientType,
      @RequestParam(value="datetime", required=false) String dateTime,
      @RequestParam(value="nonce", required=false) String nonce,
      @RequestParam(value="api", required=false) Double api,
      @RequestParam(value="full_keychain_key", required=false) String fullKeychainKey,
      @RequestParam(value="target_site", required=false) String siteUrlNamespace,
      @LanguageCodeParam final LanguageCode languageCode,
      HttpServletRequest request, HttpServletResponse response) throws Exception {

    // Argument order differs from the parameter list: api and fullKeychainKey come before
    // languageCode, and siteUrlNamespace after it, matching the service signature.
    return m_clientXmlHandshakeService.performHandshake
      (user, clientType, dateTime, api, fullKeychainKey, languageCode,
          siteUrlNamespace, request, response);
  }

  /**
   * Answers with 301 and no body. The client is sent to the same path on the pod named by the
   * exception.
   */
  @ResponseStatus(HttpStatus.MOVED_PERMANENTLY)
  @ExceptionHandler(RedirectToOtherPodException.class)
  @ResponseBody
  @Instrumented("api.clientXmlHandshake.exception.RedirectToOtherPod")
  void handleRedirectToOtherPodException(
    RedirectToOtherPodException ex, HttpServletRequest request, HttpServletResponse response)
  {
    logException(ex);

    // The query string is appended only when present, so no stray question mark appears. For
    // example, redirect URL R, URI /api/clientxml/auth and query api=2.0 give
    // R/api/clientxml/auth?api=2.0.
    String queryString = request.getQueryString();
    String location = queryString == null
      ? ex.getRedirectURL() + request.getRequestURI()
      : String.format("%s%s?%s",
        ex.getRedirectURL(), request.getRequestURI(), queryString);
    response.setHeader("Location", location);

    // Marks the redirect as cacheable for 30 days from now, in line with the permanent status.
    response.setDateHeader("Expires", DateTime.now().plusDays(30).getMillis());
  }

  /**
   * Covers request parameters that fail to convert to their declared types. The exception message
   * is returned as the detail.
   */
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ExceptionHandler(TypeMismatchException.class)
  @ResponseBody
  @Instrumented("api.clientXmlHandshake.exception.TypeMismatch")
  JAXBElement<ErrorViewModel> handleTypeMismatchException(
      Exception ex, @RequestIdParam final String requestId,
      @LanguageCodeParam final LanguageCode languageCode) {
    logException(ex);
    String errorMsg = m_localizedStrings.get("errors.xmlapi.bad_request", languageCode);
    return m_clientXmlHandshakeService.createErrorResponse(
        100, errorMsg, ex.getMessage(), requestId, languageCode);
  }

  /**
   * Invalid sessions map to 401 with localized text and the exception message as detail. All
   * handlers pass error code 100.
   */
  @ResponseStatus(HttpStatus.UNAUTHORIZED)
  @ExceptionHandler(InvalidSessionException.class)
  @ResponseBody
  @Instrumented("api.clientXmlHandshake.exception.Authentication")
  public JAXBElement<ErrorViewModel> handleAuthenticationException(
      Exception ex, @RequestIdParam final String requestId,
      @LanguageCodeParam final LanguageCode languageCode) {
    logException(ex);
    String errorMsg = m_localizedStrings.get("errors.xmlapi.unauthorized", languageCode);
    return m_clientXmlHandshakeService.createErrorResponse(
        100, errorMsg, ex.getMessage(), requestId, languageCode);
  }

  /**
   * Repository failures get a fixed English message, not a localized one. The full stack trace is
   * logged at error level.
   */
  @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
  @ExceptionHandler(PersistenceException.class)
  @ResponseBody
  @Instrumented("api.clientXmlHandshake.exception.Persistence")
  JAXBElement<ErrorViewModel> handlePersistenceException(
      Exception ex, @RequestIdParam final String requestId,
      @LanguageCodeParam final LanguageCode languageCode) {
    logExceptionWithStackTrace(ex);
    String errorMsg =
        "Tableau Server cannot complete the operation because the repository is not available. "
            + "Wait a few minutes and then try to publish again.";
    return m_clientXmlHandshakeService.createErrorResponse(
        100, errorMsg, ex.getMessage(), requestId, languageCode);
  }

  /**
   * With no exception type given, Spring takes it from the Exception parameter, so this catches
   * whatever the handlers above do not. Only the exception's simple class name is sent back, not
   * its message.
   */
  @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
  @ExceptionHandler
  @ResponseBody
  @Instrumented("api.clientXmlHandshake.exception.Unexpected")
  JAXBElement<ErrorViewModel> handleUnexpectedException(
    Exception ex, @RequestIdParam final String requestId,
    @LanguageCodeParam final LanguageCode languageCode) {
    logExceptionWithStackTrace(ex);
    String errorMsg = m_localizedStrings.get("errors.xmlapi.internal_server_error", languageCode);
    return m_clientXmlHandshakeService.createErrorResponse(
        100, errorMsg, ex.getClass().getSimpleName(), requestId, languageCode);
  }

  /**
   * For expected client-side failures, logs only class and message at info level, without a stack
   * trace.
   */
  private void logException(Exception ex) {
    m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
  }

  /**
   * Logs at error level and passes the throwable, so the stack trace is recorded.
   */
  private void logExceptionWithStackTrace(Exception ex) {
    m_logger.error(ex.getClass().getName() + ": " + ex.getMessage(), ex);
  }

}
