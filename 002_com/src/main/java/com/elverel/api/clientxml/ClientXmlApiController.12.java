package com.elverel.api.clientxml;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.TableRelevanceRecommendationsViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.app.vizportal.exceptions.DesktopClientNeedsUpgradeException;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exception.NativeException;
import com.elverel.domain.exceptions.FileTooLargeException;
import com.elverel.domain.exceptions.TableauNativeException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.nativeapi.exceptions.TableauException;
import java.util.List;
import javax.persistence.PersistenceException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception handlers declared here apply only to endpoints of this controller. Each one turns an
 * exception into an XML ErrorViewModel carrying the request id.
 */
@Controller
@RequestMapping(value = {"/api/clientxml"}, produces = {"application/xml;charset=utf-8"})
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@ApiRegistry(teamAlias = "devplat")
public class ClientXmlApiController
{
    // Answers 429 with the fixed code "RequestsPerDayLimitThrottled". The message comes from the
    // ThrottledApiException translation key.
    @Instrumented("api.clientXmlApi.exception.ThrottledApi")
    @ExceptionHandler(ThrottledApiException.class) @ResponseBody
    @ResponseStatus(HttpStatus.TOO_MANY_REQUESTS)
    JAXBElement<ErrorViewModel> handleThrottledApiException(ThrottledApiException exc, HttpServletResponse response,
        @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
      return new ClientXmlApiExceptionViewBuilder()
          .exceptionView(exc, "ApiException", "RequestsPerDayLimitThrottled", requestId)
          .messageUsingTranslationKey(languageCode, "ThrottledApiException")
          .build();
    }

    @Instrumented("api.clientXmlApi.exception.Native")
    @ExceptionHandler(value = { NativeException.class, TableauException.class })
    @ResponseBody()
    public JAXBElement<ErrorViewModel> handleNativeException(final Exception e,
                                                             @RequestIdParam String requestId,
                                                             @LanguageCodeParam LanguageCode languageCode,
                                                             HttpServletResponse response) {
        // This handler has no @ResponseStatus, so the status is set on the response further down.
        int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        String code = "500000";
        String summary = "Internal Server Error";
        String dynamicMessage = s_messageHelper.translate(languageCode, "ErrorDetail");

        // A NativeException keeps the generic translated detail but exposes its own error code. A
        // TableauException keeps code 500000 and, if it has a message, puts that message in front
        // of the detail with translate markers.
        if (e instanceof NativeException) {
            NativeException nativeException = (NativeException)e;
            code = String.valueOf(nativeException.getErrorCode());
        } else if (e.getMessage() != null) {
            // With message "Bad join", the result is "[[translate:Bad join]]
            // [[translate:dynamicStaticSplitString]] " plus the translated ErrorDetail. A null
            // message leaves only the ErrorDetail.
            dynamicMessage = "[[translate:" + e.getMessage() + "]] [[translate:dynamicStaticSplitString]] " + dynamicMessage;
        }

        // Always 500 here, whichever of the two exception types arrived.
        response.setStatus(status);

        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(e, code, summary, requestId)
                   .messageUsingTranslatableString(languageCode, dynamicMessage)
                   .build();
    }

    @Instrumented("api.clientXmlApi.exception.TableauNative")
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(value = { TableauNativeException.class})
    @ResponseBody
    JAXBElement<ErrorViewModel> handleTableauNativeException(
        final Exception e, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {

        // Every TableauNativeException is reported under this single code and summary, whatever
        // its source.
        final String code = "400000";
        final String summary = "Generic Error";
        // Fall back to a generic error detail if the exception has no message of its own
        final String exceptionMessage = StringUtils.isEmpty(e.getMessage()) ? s_messageHelper.translate(languageCode, "ErrorDetail") : e.getMessage();
        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(e, code, summary, requestId)
                   .message(languageCode, exceptionMessage)
                   .build();
    }

    // With no exception types listed, this handler takes the type of its parameter, Exception. It
    // therefore catches anything that a more specific handler in this controller does not match.
    @Instrumented("api.clientXmlApi.exception.Unexpected")
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ExceptionHandler
    @ResponseBody
    JAXBElement<ErrorViewModel> handleUnexpectedException(Exception e, @RequestIdParam String requestId,
                                                          @LanguageCodeParam LanguageCode languageCode) {
        // An exception with a null or empty message falls back to the translated ErrorDetail text.
        final String code = "500000";
        final String summary = "Internal Server Error";
        final String exceptionMessage = StringUtils.isEmpty(e.getMessage()) ? s_messageHelper.translate(languageCode, "ErrorDetail") : e.getMessage();
        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(e, code, summary, requestId)
                   .message(languageCode, exceptionMessage)
                   .build();
    }

    @Instrumented("api.clientXmlApi.exception.RedirectToOtherPod")
    @ExceptionHandler(RedirectToOtherPodException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.MOVED_PERMANENTLY)
    void handleRedirectToOtherPodException(RedirectToOtherPodException ex,
                                                             HttpServletRequest request,
                                                             HttpServletResponse response) {
        // Permanently redirect the client to the endpoint on the other pod, marked as moved.
        final String redirectURI = ex.getRedirectURIWithParams();
        // Appends moved=true with "&" when the redirect URI already has a query string and with
        // "?" otherwise, so existing parameters survive. For example, "/a?x=1" becomes
        // "/a?x=1&moved=true" and "/a" becomes "/a?moved=true".
        response.setHeader("Location",
                (redirectURI.contains("?") ? redirectURI + "&" : redirectURI + "?") + "moved=true");
        // Writes the 301 directly onto the response, matching the @ResponseStatus above. The
        // handler returns no body, so the Location header is what the client follows.
        response.setStatus(HttpStatus.MOVED_PERMANENTLY.value());
    }

    @Instrumented("api.clientXmlApi.exception.Persistence")
    @ExceptionHandler(PersistenceException.class) @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    JAXBElement<ErrorViewModel> handlePersistenceException(Exception exc, @RequestIdParam String requestId,
                                                           @LanguageCodeParam LanguageCode languageCode) {
        // Persistence failures are reported like unexpected errors. The message falls back to
        // ErrorDetail when it is empty.
        final String code = "500000";
        final String summary = "Internal Server Error";
        final String exceptionMessage = StringUtils.isEmpty(exc.getMessage()) ? s_messageHelper.translate(languageCode, "ErrorDetail") : exc.getMessage();
        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(exc, code, summary, requestId)
                   .message(languageCode, exceptionMessage)
                   .build();
    }

    // Answers 200 OK with an error body, so the desktop client reads the required version from the
    // message instead of failing on an HTTP error.
    @Instrumented("api.clientXmlApi.exception.DesktopClientNeedsUpgrade")
    @ExceptionHandler(DesktopClientNeedsUpgradeException.class) @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    JAXBElement<ErrorViewModel> handleDesktopClientNeedsUpgradeException(
            DesktopClientNeedsUpgradeException exception, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        // The message field carries the exception's version rather than a descriptive text.
        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(exception, exception.getCode(), exception.getSummary(), requestId)
                   .message(languageCode, exception.getVersion())
                   .build();
    }

    // Answers 413, using the code, summary and message carried by the exception itself.
    @Instrumented("api.clientXmlApi.exception.FileTooLargeException")
    @ExceptionHandler(FileTooLargeException.class) @ResponseBody
    @ResponseStatus(HttpStatus.PAYLOAD_TOO_LARGE)
    JAXBElement<ErrorViewModel> handleFileTooLargeException(FileTooLargeException exc, @RequestIdParam String requestId,
                                                                   @LanguageCodeParam LanguageCode languageCode) {
        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(exc, exc.getCode(), exc.getSummary(), requestId)
                   .message(languageCode, exc.getMessage())
                   .build();
    }

    // Only desktop clients use this endpoint, from API version V031 on. Every parameter is
    // optional and is passed through unchanged, including nulls for absent ones.
    @Instrumented("api.clientXmlApi.recommendationsTables")
    @ApiRegistry(
            teamAlias = "ai-recommendations",
            supports = "Recommendations",
            dependencies = "monolith services (authorization, workbooks, favorites, ...)",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @ClientXmlApiMethod(
            value = "RecommendationsTablesUrl", url = "/recommendations/table-relevance", addedIn = ApiVersion.V031,
            clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/recommendations/table-relevance", method = RequestMethod.POST)
    @ResponseBody
    public JAXBElement<TableRelevanceRecommendationsViewModel> recommendationsTables(IAuthenticatedUser creds,
                                                                                     @RequestParam(value = PARAM_CLASS, required = false) final String clazz,
                                                                                     @RequestParam(value = PARAM_SERVER, required = false) String server,
                                                                                     @RequestParam(value = PARAM_PORT, required = false) String port,
                                                                                     @RequestParam(value = PARAM_DB_NAME, required = false) String dbName,
                                                                                     @RequestParam(value = PARAM_SERVICE, required = false) String service,
                                                                                     @RequestParam(value = PARAM_SCHEMA, required = false) String schema,
                                                                                     @RequestParam(value = PARAM_CATALOG, required = false) String catalog,
                                                                                     @RequestParam(value = PARAM_EXEC_CATALOG, required = false) String execCatalog,
                                                                                     @RequestParam(value = PARAM_PROJECT, required = false) String project,
                                                                                     @RequestParam(value = PARAM_WAREHOUSE, required = false) String warehouse,
                                                                                     @RequestParam(value = PARAM_RECOMMENDATION_ALGORITHM, required = false) String algorithm,
                                                                                     @RequestParam(value = PARAM_MULTI_COL_JOIN_ENABLED, required = false) String multiColumnJoinEnabled,
                                                                                     @RequestParam(value = PARAM_RECOMMENDATION_SELECTED_TABLES, required = false) List<String> selectedTables,
                                                                                     @RequestParam(value = PARAM_RECOMMENDATION_KNOWN_TABLES, required = false) List<String> knownTables)
    {
        // Only TableauException is converted here. Any other exception reaches the other handlers
        // unchanged.
        try {
            return AddJoinHandlers.handle(clazz, server, port, dbName, service, schema, catalog, execCatalog, project, warehouse, algorithm, multiColumnJoinEnabled, selectedTables, knownTables);
        } catch (TableauException e) {
            // Maps the native failure to an exposed code and message. The TableauNativeException
            // thrown here is answered by the TableauNativeException handler with a 400, not as a
            // 500.
            final ExceptionCode exceptionCode = ExceptionCode.findErrorCode(e);
            throw new TableauNativeException(exceptionCode.getMessage(), exceptionCode.getExposedCode());
        }
    }

    // Request parameter names of the table recommendations endpoint
    public static final String PARAM_CLASS = "class";
    // Changing any of these values changes the request parameter names that clients must send.
    public static final String PARAM_SERVER = "server";
    public static final String PARAM_PORT = "port";
    public static final String PARAM_DB_NAME = "dbname";
    public static final String PARAM_SERVICE = "service";
    public static final String PARAM_PROJECT = "project";
    public static final String PARAM_SCHEMA = "schema";
    public static final String PARAM_CATALOG = "catalog";
    public static final String PARAM_EXEC_CATALOG = "execCatalog";
    public static final String PARAM_WAREHOUSE = "warehouse";
    public static final String PARAM_RECOMMENDATION_ALGORITHM = "algorithm";
    public static final String PARAM_MULTI_COL_JOIN_ENABLED = "multiColumnJoinEnabled";
    // These two values are lowercase and differ in form from their constant names. Clients must
    // send exactly these strings, and each repeated parameter adds one entry to the list.
    public static final String PARAM_RECOMMENDATION_SELECTED_TABLES = "selectedtables";
    public static final String PARAM_RECOMMENDATION_KNOWN_TABLES = "knowntables";

    // Shared by the error handlers to translate the ErrorDetail fallback text for the request's
    // language.
    private final static MessageHelper s_messageHelper = MessageHelper.make();
}
