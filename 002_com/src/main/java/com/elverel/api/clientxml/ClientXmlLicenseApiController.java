/*
 * Serves the desktop client's XML licensing endpoints under /api/clientxml. The endpoints take
 * three requests: an identity-based activation usage report, a general report, and a request for
 * authorization to run, which returns protobuf bytes. Authenticated calls first check the
 * request's authenticity_token against the session, then look up the user's site and ask the
 * license service whether the feature is on for that user and site. If it is off, the call throws
 * Return404Exception. The local exception handlers turn that exception, and any other exception
 * thrown from these handlers, into an XML ErrorViewModel with a matching HTTP status.
 */
package com.elverel.api.clientxml;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.impl.ClientXmlAppUtils;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exception.NativeException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.TableauNativeException;
import com.elverel.domain.licensing.AuthorizationToRunDTO;
import com.elverel.domain.licensing.AuthorizationToRunRequest;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.net.URLDecoder;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@RequestMapping(value = "/api/clientxml", produces = MediaType.APPLICATION_XML_VALUE + ";charset=utf-8")
@Controller
@ApiRegistry(teamAlias = "Licensing")
public class ClientXmlLicenseApiController {

    /**
     * One logger, shared by every endpoint and by both logging helpers at the end of the class.
     */
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlLicenseApiController.class);

    private final static String URL_COLLECT_IBA_REPORT_AUTH = "/license/identity/collectIbaReport";

    /**
     * These two services are field-injected after the constructor runs, so they must not be used
     * inside the constructor.
     */
    @Autowired
    private IClientXmlLicenseAppService m_clientXmlLicenseAppService;
    @Autowired
    private IClientXmlSystemAppService m_clientXmlSystemAppService;

    /**
     * The constructor sets these four dependencies once. They are final and are never reassigned.
     */
    private final ISiteService m_siteService;
    private final IAppConfig m_app;
    private final IServerLicenseService m_serverLicenseService;
    private final ILocalizedStrings m_localizedStrings;

    @Autowired
    public ClientXmlLicenseApiController(IAppConfig app, IServerLicenseService serverLicenseService, ISiteService siteService, ILocalizedStrings localizedStrings) {
        m_app = app;
        m_serverLicenseService = serverLicenseService;
        m_siteService = siteService;
        m_localizedStrings = localizedStrings;
    }


    // /api/clientxml/license/identity/collectIbaReport
    @ApiRegistry(teamAlias = "Licensing", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = {"Postgres"}, supports = {"LBLM"})
    @Instrumented("api.clientXmlApi.collectIbaReportAuthenticated")
    @ClientXmlApiMethod(value = "CollectIbaReportAuthenticated", url = URL_COLLECT_IBA_REPORT_AUTH, addedIn = ApiVersion.V031, clients = ClientType.DESKTOP)
    @RequestMapping(value=URL_COLLECT_IBA_REPORT_AUTH, method = RequestMethod.POST)
    @WithAuthenticatedUser
    @ResponseBody
    public void collectIbaReportAuthenticated(IAuthenticatedUser user,
                                              @RequestParam("authenticity_token") String authenticityToken,
                                              @RequestParam(value = "content", required = true) String content)
                                                      throws Exception
    {
        // The token check runs before any site lookup or service call, so a mismatched token fails
        // fast with InvalidSessionException, which handleAuthenticationException maps to 401.
        validateXSRF(user, authenticityToken);

        m_logger.debug("collectIbaReportAuthenticated(): content = " + content);

        ISite site = m_siteService.getSite(user, user.getSiteId());

        // The license service decides using the user LUID, the site LUID and the site's own
        // identity-based activation setting. Only a true result forwards the raw content string to
        // the app service.
        if (m_serverLicenseService.isIdentityBasedActivationReportingEnabled(user.getUser().getLuid(), site.getLuid(), site.isIdentityBasedActivationEnabled())) {
            m_clientXmlLicenseAppService.collectIbaReport(user, content);
        } else {
            m_logger.info("collectIbaReportAuthenticated(): FEATURE NOT ACTIVATED");
            // Return404Exception is one of the types handleTypeMismatchException is registered
            // for, so this branch answers 404 with the localized not_found message.
            throw new Return404Exception(new RuntimeException());
        }
    }

    // /api/clientxml/collectReport
    @ApiRegistry(teamAlias = "Licensing", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = {"Postgres"}, supports = {"LBLM"})
    @Instrumented("api.clientXmlApi.collectReport")
    @ClientXmlApiMethod(value = "CollectReport", url = "/collect", addedIn = ApiVersion.V031, clients = ClientType.DESKTOP)
    @RequestMapping(value="/collectReport", method = RequestMethod.POST)
    @ResponseBody
    public void collectReport(@RequestParam(value = "content", required = false) String content,
                              @RequestParam(value = "version", required = false) String version)
                                      throws Exception
    {
        // When the DesktopReporting flag is off, nothing is stored, yet the request still
        // completes normally with an empty body. Both parameters are optional, so either may reach
        // collectReport as null.
        if (FeatureFlags.isFeatureFlagSet(m_app, "DesktopReporting")) {
            m_clientXmlLicenseAppService.collectReport(content, version);
        }
    }

    // /api/clientxml/license/identity/requestauthorizationtorun
    @Instrumented("api.clientXmlApi.requestAuthorizationToRun")
    @ApiRegistry(teamAlias = "Licensing", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = {"Zeus", "ATR service"}, supports = {"LBLM"})
    @ClientXmlApiMethod(value = "RequestAuthorizationToRun", url = "/license/identity/requestauthorizationtorun", addedIn = ApiVersion.V031, clients = ClientType.DESKTOP)
    @RequestMapping(value="/license/identity/requestauthorizationtorun", method = RequestMethod.GET)
    @ResponseStatus(value = HttpStatus.CREATED)
    @WithAuthenticatedUser
    public void requestAuthorizationToRun(IAuthenticatedUser user,
                                          @RequestParam("authenticity_token") String authenticityToken,
                                          @RequestParam(value = "device_fingerprint", required = true) String deviceFingerprint,
                                          @RequestParam(value = "requested_duration_ms", required = false) Long requestedDurationMS,
                                          @RequestParam(value = "product", required = false) String product,
                                          @RequestParam(value = "sub_products", required = false) List<String> subProducts,
                                          @RequestParam(value = "version_pieces", required = false) List<String> versionPieces,
                                          @RequestParam(value = "build_date", required = false) Long buildDate,
                                          HttpServletResponse response
                                         ) throws Exception
    {
        // This runs before any user or site data is read, so a bad token never reaches the logging
        // or license logic below.
        validateXSRF(user, authenticityToken);

        ISite userSite = m_siteService.getSite(user, user.getSiteId());
        // The system user id is turned into a String here so that it can stand in for the user
        // LUID when the server is not online.
        String systemUserId = user.getUser().getSystemUser().getSystemUserId().toString();
        String systemUserName = user.getUser().getSystemUser().getName();
        String userSiteLuid = user.getUser().getLuid();
        String siteLuid = userSite.getLuid();
        int siteId = userSite.getId();
        String qualifiedServerUserName = user.getQualifiedName();
        String serverEmail = user.getEmail();

        m_logger.debug("requestAuthorizationToRun using userSiteLuid: " + userSiteLuid + " and systemUserId: " + systemUserId + " and systemUserName: " + systemUserName +
                       " and siteLuid: " + siteLuid +
                       " and siteId: " + siteId +
                       " and qualifiedServerUserName: " + qualifiedServerUserName +
                       " and serverEmail:" + serverEmail);

        // This gate uses the same three inputs as the IBA report endpoint, but calls
        // isIdentityBasedActivationEnabled rather than the reporting check.
        if (m_serverLicenseService.isIdentityBasedActivationEnabled(userSiteLuid, siteLuid, userSite.isIdentityBasedActivationEnabled())) {
            m_logger.debug("authorizationToRunDTO New change");
            m_logger.debug("product = " + product);
            m_logger.debug("subProducts = " + subProducts);
            m_logger.debug("versionPieces = " + versionPieces);
            // A missing buildDate only logs a warning. The request continues and passes null into
            // the builder.
            if ( buildDate == null ) {
                m_logger.warn("buildDate from Client is NULL");
            }
            // The fingerprint is URL-decoded as UTF-8, so "ab%2Fcd+ef" becomes "ab/cd ef". A
            // malformed escape such as "%G1" makes URLDecoder throw IllegalArgumentException,
            // which no specific handler lists, so it ends in handleUnexpectedException as a 500.
            // The product is trimmed only when present, so "  abc " becomes "abc" and null stays
            // null.
            AuthorizationToRunRequest authorizationToRunRequest = new AuthorizationToRunRequest()
                    .setDeviceFingerprint( URLDecoder.decode(deviceFingerprint,"UTF-8")  )
                    .setRequestedDurationMS(requestedDurationMS)
                    .setProduct(product != null ? product.trim() : product)
                    .addSubProducts(subProducts)
                    .addVersionPieces(versionPieces)
                    .setBuildDate(buildDate);
            // The request builder converts the collected client fields into the DTO sent to the
            // app service. The code below then fills in the server-side user and site fields.
            AuthorizationToRunDTO authorizationToRunDto = authorizationToRunRequest.generateAuthorizationToRunDTO();

            // Every request sets this same constant seat id, whatever the user or device.
            authorizationToRunDto.setSeatId("NotDefined_FutureUseToPreventUserSwitching");

            //set user & site fields for ATR service usage
            String userLuid = isServerInOnlineEnvironment() ? userSiteLuid : systemUserId;
            // The user id chosen depends on the saas.enabled setting. When it is true, the site
            // user's LUID is used. When it is false, the system user id is used instead, so a
            // system user id of 42 is sent as "42".
            authorizationToRunDto.setUserLuid(userLuid);
            authorizationToRunDto.setSiteLuid(siteLuid);
            authorizationToRunDto.setSiteId(siteId);
            authorizationToRunDto.setServerUserName(systemUserName);
            authorizationToRunDto.setServerEmail(serverEmail);
            // Unlike userLuid, the IBA user id is always the site user's LUID, whichever
            // environment the server runs in.
            authorizationToRunDto.setIbaUserid(userSiteLuid);

            m_logger.debug("authorizationToRunDTO = " + authorizationToRunDto);

            // The returned DTO is a separate object from the request DTO. Only its
            // authorize-to-run byte payload is used after this point.
            AuthorizationToRunDTO resultAuthorizationToRunDTO = m_clientXmlLicenseAppService.requestAuthorizationToRun(user, authorizationToRunDto);

            byte[] data = resultAuthorizationToRunDTO.getAuthorizeToRunData();

            // The content type must be set before the body is written, because it cannot change
            // once the output is committed. The handler has a void return and an
            // HttpServletResponse parameter, so Spring treats the response as already written. The
            // status comes from @ResponseStatus as 201, and the bytes replace the XML the class
            // declares by default.
            response.setContentType("application/x-protobuf");
            response.getOutputStream().write(data);
        } else {
            m_logger.info("Identity based activation is not enabled ");
            // This mirrors the IBA report endpoint: a disabled feature becomes a 404 through
            // handleTypeMismatchException.
            throw new Return404Exception(new RuntimeException());
        }
    }

    /**
     * Whether the server runs in an online (SaaS) environment.
     * Online the site user LUID identifies the user; otherwise the system user id does.
     */
    boolean	isServerInOnlineEnvironment(){
        // The flag is read from configuration on every call, with no caching, so a change to
        // saas.enabled affects the next request.
        boolean isOnline = m_app.getBool("saas.enabled");
        m_logger.debug("isOnline = " + isOnline);
        return isOnline;
    }

    /**
     * The comparison ignores case, so "AbC" matches a saved "abc". A null token throws
     * InvalidSessionException. When the user is null, no comparison happens and the method returns
     * quietly.
     */
    private void validateXSRF(IAuthenticatedUser user, String authenticityToken) {
        if (user != null) {
            String savedToken = user.getSession().getAuthenticityToken();

            if (authenticityToken == null || savedToken.compareToIgnoreCase(authenticityToken) != 0)
                throw new InvalidSessionException("Session not found.");
        }
    }

    /**
     * A type mismatch in a request parameter, such as a non-numeric build_date, and the
     * feature-off Return404Exception share this handler and both answer 404. The detail field
     * carries the root cause's message.
     */
    @ExceptionHandler({TypeMismatchException.class, Return404Exception.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.TypeMismatch")
    JAXBElement<ErrorViewModel> handleTypeMismatchException(final Exception exc, @RequestIdParam String requestId,
                                                            @LanguageCodeParam LanguageCode languageCode) {
        // Client-side failures are logged briefly at info, with the stack trace only at debug.
        logException(exc);

        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(exc, 100),
                m_localizedStrings.get("errors.xmlapi.not_found", languageCode),
                ClientXmlAppUtils.getThrowableRootMessage(exc),
                requestId);
    }

    /**
     * Missing required parameters, such as content or device_fingerprint, along with
     * NoResultException and InvalidParameterException, all become 400 with the localized
     * bad_request message.
     */
    @ExceptionHandler({MissingServletRequestParameterException.class, NoResultException.class, InvalidParameterException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.User")
    JAXBElement<ErrorViewModel> handleUserException(final Exception exc, @RequestIdParam String requestId,
                                                    @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);

        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(exc, 100),
                m_localizedStrings.get("errors.xmlapi.bad_request", languageCode),
                ClientXmlAppUtils.getThrowableRootMessage(exc),
                requestId);
    }

    /**
     * InvalidSessionException from validateXSRF lands here as a 401, alongside login failures and
     * MissingDataException.
     */
    @ExceptionHandler({InvalidSessionException.class, LoginFailedException.class, MissingDataException.class})
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.Authentication")
    JAXBElement<ErrorViewModel> handleAuthenticationException(final Exception exc, @RequestIdParam String requestId,
                                                              @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);

        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(exc, 100),
                m_localizedStrings.get("errors.xmlapi.unauthorized", languageCode),
                ClientXmlAppUtils.getThrowableRootMessage(exc),
                requestId);
    }

    /**
     * Permission failures are the only ones mapped to 403. The code and detail are derived from
     * the exception just as in the other handlers.
     */
    @ExceptionHandler(PermissionDeniedException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.Forbidden")
    JAXBElement<ErrorViewModel> handleForbiddenException(final Exception exc, @RequestIdParam String requestId,
                                                         @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);

        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(exc, 100),
                m_localizedStrings.get("errors.xmlapi.forbidden", languageCode),
                ClientXmlAppUtils.getThrowableRootMessage(exc),
                requestId);
    }

    /**
     * Unlike the other handlers, this one sends fixed English text instead of a localized string,
     * and a fixed code of 100. Its detail is the exception's own message, not the root cause's
     * message.
     */
    @ExceptionHandler(PersistenceException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.Persistence")
    JAXBElement<ErrorViewModel> handlePersistenceException(final Exception ex, @RequestIdParam String requestId,
                                                           @LanguageCodeParam LanguageCode languageCode) {
        logExceptionWithStackTrace(ex);

        String text = "Tableau Server cannot complete the operation because the repository is not available. Wait a few minutes and then try to publish again.";
        return m_clientXmlSystemAppService.createErrorResponse(
                100,
                text,
                ex.getMessage(),
                requestId);
    }

    /**
     * No exception types are listed, so Spring registers this handler for the parameter type,
     * Exception. Spring picks the handler whose declared type is closest in the exception's
     * hierarchy, so this one runs only when no other handler matches. Its detail is just the
     * class's simple name, so an IllegalArgumentException yields "IllegalArgumentException".
     */
    @ExceptionHandler
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.Unexpected")
    JAXBElement<ErrorViewModel> handleUnexpectedException(final Exception exc, @RequestIdParam String requestId,
                                                          @LanguageCodeParam LanguageCode languageCode) {
        logExceptionWithStackTrace(exc);

        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(exc, 100),
                m_localizedStrings.get("errors.xmlapi.internal_server_error", languageCode),
                exc.getClass().getSimpleName(),
                requestId);
    }

    /**
     * The cast holds because this handler is registered only for NativeException and its subtypes.
     * The error code comes from the exception itself, not from ClientXmlAppUtils.
     */
    @ExceptionHandler(NativeException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.Native")
    JAXBElement<ErrorViewModel> handleNativeException(final Exception exc, @RequestIdParam String requestId,
                                                      @LanguageCodeParam LanguageCode languageCode) {
        logExceptionWithStackTrace(exc);

        return m_clientXmlSystemAppService.createErrorResponse(
                ((NativeException) exc).getErrorCode(),
                m_localizedStrings.get("errors.xmlapi.bad_request", languageCode),
                exc.getMessage(),
                requestId);
    }

    /**
     * This handler answers 400 with the bad_request message, like handleNativeException, but takes
     * its code and detail from ClientXmlAppUtils. Like the server-side handlers, it logs the full
     * stack trace at error level.
     */
    @ExceptionHandler(TableauNativeException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.TableauNative")
    JAXBElement<ErrorViewModel> handleTableauNativeException(final Exception exc, @RequestIdParam String requestId,
                                                             @LanguageCodeParam LanguageCode languageCode) {
        logExceptionWithStackTrace(exc);

        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(exc, 100),
                m_localizedStrings.get("errors.xmlapi.bad_request", languageCode),
                ClientXmlAppUtils.getThrowableRootMessage(exc),
                requestId);
    }

    /**
     * This helper is used by the 404, 400, 401 and 403 handlers, so these expected failures do not
     * fill the error log.
     */
    private void logException(Exception exc) {
        // Log exception message at info level and stack trace at debug.
        m_logger.info(exc.getClass().getName() + ": " + exc.getMessage());
        m_logger.debug("Client XML API failed", exc);
    }

    /**
     * This helper is used for 500 responses and native failures, logging the message and the full
     * stack trace at error level.
     */
    private void logExceptionWithStackTrace(final Exception exc) {
        m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
    }
}
