package com.elverel.api.clientxml;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.impl.ClientXmlAppUtils;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.app.vizportal.exceptions.DesktopClientNeedsUpgradeException;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.exception.PublishingConnectionCheckException;
import com.elverel.domain.exceptions.FileTooLargeException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.publishing.shared.PublishingJobStatusError;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.IAuthenticatedUser;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The exception handlers in this class are declared on the controller, so they apply to this
 * controller's request methods. Responses default to UTF-8 XML. The recommendations mappings
 * override this with JSON.
 */
@ApiRegistry(teamAlias = "devplat")
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@Controller
@RequestMapping(
    value = "/api/clientxml",
    produces = "application/xml;charset=utf-8"
)
public class ClientXmlApiController {

    private final Logger m_logger = LoggerFactory.getLogger( ClientXmlApiController.class );

    @Autowired
    private IClientXmlAppService m_clientXmlAppService;

    @Autowired
    private IClientXmlSystemAppService m_clientXmlSystemAppService;

    private final IClientXmlRecommendationsAppService m_clientXmlRecommendationsAppService;

    private final IAppConfig m_app;

    private final ILocalizedStrings m_localizedStrings;

    // a function that converts an exception into a 'PublishingJobStatusError' object
    private final BiFunction<Exception, LanguageCode, PublishingJobStatusError> m_exceptionSerializer;

    // body written by the not-found exception handlers
    private static final byte[] RESOURCE_NOT_FOUND_RESPONSE_BODY;

    //
    // Native exception handlers
    //

    @ExceptionHandler({ NativeRequestParamValidationException.class })
    public JAXBElement<?> handleUserException(final Exception exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        // Bad-request validation failures are logged without a stack trace. Handlers for
        // unexpected failures use logExceptionWithStackTrace.
        logException(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(exc, 100),
                m_localizedStrings.get("errors.xmlapi.bad_request", languageCode),
                ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    @ExceptionHandler({ InvalidPermissionModificationException.class })
    public JAXBElement<?> handlePermissionModificationException(final Exception exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            m_localizedStrings.get("errors.xmlapi.permission_modification", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
         );
    }

    @ExceptionHandler({ NotAuthenticatedException.class })
    public JAXBElement<?> handleAuthenticationException(final Exception exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            m_localizedStrings.get("errors.xmlapi.unauthorized", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    @ExceptionHandler({ NotAuthorizedException.class, PermissionModificationException.class })
    public JAXBElement<?> handlePermissionDeniedException(final Exception exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            m_localizedStrings.get("errors.xmlapi.forbidden", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    /**
     * Writes the shared fixed body straight to the output stream instead of returning an error
     * element, so nothing about the missing resource is sent. If the write fails, the IOException
     * is logged with its stack trace and the status is switched to 500.
     */
    @ExceptionHandler(value=NotFoundException.class)
    public void handleNotFoundException(final NotFoundException ex, final HttpServletResponse response) {
        logException(ex);
        try {
            response.getOutputStream().write(RESOURCE_NOT_FOUND_RESPONSE_BODY);
        } catch (IOException exc) {
            logExceptionWithStackTrace(exc);
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Answers exactly like handleNotFoundException, with the same body and the same fallback to
     * 500.
     */
    @ExceptionHandler(value=ContentNotFoundException.class)
    public void handleResourceNotFoundException(final ContentNotFoundException ex, final HttpServletResponse response) {
        logException(ex);
        try {
            response.getOutputStream().write(RESOURCE_NOT_FOUND_RESPONSE_BODY);
        } catch (IOException exc) {
            logExceptionWithStackTrace(exc);
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * A request value that cannot be converted to its parameter type is reported with the
     * not-found message, not as a bad request.
     */
    @ExceptionHandler({  TypeMismatchException.class })
    public JAXBElement<?> handleTypeMismatchException(final Exception exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            m_localizedStrings.get("errors.xmlapi.not_found", languageCode),
                ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    @ExceptionHandler({  ConcurrentUpdateException.class })
    public JAXBElement<?> handleConcurrentException(final ConcurrentUpdateException exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            m_localizedStrings.get("errors.xmlapi.concurrent_update", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    /**
     * Throttling answer. The same whole-second value goes into the Retry-After header and into the
     * localized detail text, so the client's wait and the message it shows always agree. For
     * example, a retry-after of 90 seconds sends "Retry-After: 90".
     */
    @ExceptionHandler({ ThrottledApiException.class })
    public JAXBElement<?> handleThrottledApiException(final ThrottledApiException exc, final HttpServletResponse response, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);

        long retrySeconds = exc.getRetryAfter().getSeconds();
        String message = m_localizedStrings.get("errors.xmlapi.throttled.summary", languageCode);
        String detail = m_localizedStrings.get("errors.xmlapi.throttled.detail",
                languageCode, exc.getMetric(), ClientAppUtils.getThrottledRetryAfterString(retrySeconds, m_localizedStrings, languageCode));

        response.setHeader("Retry-After", String.valueOf(retrySeconds));

        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            message,
            detail,
            requestId
         );
    }

    /**
     * This is the only handler that takes the HTTP status from the error it builds. Code, message,
     * details and status all come from one PublishingJobStatusError made by m_exceptionSerializer,
     * so they always describe the same failure. Adding an exception type here sends it through
     * that serializer.
     */
    @ExceptionHandler(value={
        APXInvalidRecommendationsCommandException.class,
        PublishParametersException.class,
        ApiParameterException.class,
        PublishingException.class,
        IllegalArgumentException.class,
        FileOperationException.class,
        HttpMessageNotReadableException.class,
        ValidationException.class,
        DataAccessException.class,
    })
    public JAXBElement<?> handleNativeException(final Exception exc, String requestId, @LanguageCodeParam LanguageCode languageCode, final HttpServletResponse response) {
        logExceptionWithStackTrace(exc);
        PublishingJobStatusError error = m_exceptionSerializer.apply(exc, languageCode);

        // The status must be set before returning, because the returned element only becomes the
        // body.
        response.setStatus(error.getHttpStatusCode());
        return m_clientXmlSystemAppService.createErrorResponse(error.getErrorCode(), error.getMessage(), error.getDetails(), requestId);
    }

    @ExceptionHandler(value = UnsupportedOperationException.class)
    public JAXBElement<?> handleTableauNativeException(final Exception exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logExceptionWithStackTrace(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            m_localizedStrings.get("errors.xmlapi.bad_request", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    /**
     * Catch-all for anything no more specific handler matches, always with status 500. Only the
     * exception's simple class name goes out as detail, never its message.
     */
    @ExceptionHandler({ Throwable.class, Exception.class })
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public JAXBElement<?> handleUnexpectedException(final Exception exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logExceptionWithStackTrace(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            m_localizedStrings.get("errors.xmlapi.internal_server_error", languageCode),
            exc.getClass().getSimpleName(),
            requestId
        );
    }

    /**
     * Sends the client to another pod by keeping its own path and query string. For example,
     * redirect URL "X", URI "/api/clientxml/a" and query "b=1" give "X/api/clientxml/a?b=1". The
     * answer is marked to expire 30 days from now.
     */
    @ExceptionHandler({ RedirectToOtherPodException.class })
    public void handleRedirectToOtherPodException(final RedirectToOtherPodException ex, final HttpServletRequest request, final HttpServletResponse response) {
        logException(ex);

        final String location = String.format("%s%s?%s", ex.getRedirectURL(), request.getRequestURI(), request.getQueryString());
        response.setHeader("Location", location);
        response.setDateHeader("Expires", DateTime.now().plusDays(30).getMillis());
    }

    /**
     * Uses fixed error code 100 and a fixed English summary instead of a localized string. Only
     * the detail, taken from the exception message, varies.
     */
    @ExceptionHandler({ RepositoryNotAvailableException.class })
    public JAXBElement<?> handlePersistenceException(final Exception ex, final String requestId, @LanguageCodeParam final LanguageCode languageCode) {
        logExceptionWithStackTrace(ex);

        return m_clientXmlSystemAppService.createErrorResponse(
            100,
            "Tableau Server cannot complete the operation because the repository is not available. Wait a few minutes and then try to publish again.",
            ex.getMessage(),
            requestId
        );
    }

    /**
     * The error code comes from the exception's own error code rather than
     * ClientXmlAppUtils.getErrorCode, so the client receives that exact code.
     */
    @ExceptionHandler({ DesktopClientNeedsUpgradeException.class })
    public JAXBElement<?> handleDesktopClientNeedsUpgradeException(final DesktopClientNeedsUpgradeException exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logExceptionWithStackTrace(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
            exc.getErrorCode().getErrorCode(),
            m_localizedStrings.get("errors.xmlapi.update_desktop", languageCode),
            exc.getMessage(),
            requestId
        );
    }

    /**
     * This handler logs nothing and answers through m_clientXmlAppService rather than the system
     * service. The connection names are passed on so the response can list the connections that
     * failed. The configured "wgserver.name" fills the server name in the localized message.
     */
    @ExceptionHandler({ PublishingConnectionCheckException.class })
    public JAXBElement<?> handlePublishingConnectionCheckException(final PublishingConnectionCheckException exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return m_clientXmlAppService.getPublishingError(
            exc.getErrorCode(),
            m_localizedStrings.get("errors.publish.datasource.connection_check",
                    languageCode, m_app.getString("wgserver.name")),
            exc.getDetails(),
            requestId,
            exc.getConnectionNames()
        );
    }

    /**
     * Overwrite refusals share the forbidden message with NotAuthorizedException.
     */
    @ExceptionHandler({ PublishingOverwriteException.class})
    public JAXBElement<?> handlePublishingOverwriteException(final Exception exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            m_localizedStrings.get("errors.xmlapi.forbidden", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    /**
     * Passes 413 (SC_REQUEST_ENTITY_TOO_LARGE) to getErrorCode where the other handlers pass 100.
     */
    @ExceptionHandler({ FileTooLargeException.class})
    public JAXBElement<?> handleFileTooLargeException(final FileTooLargeException exc, String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc,HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE),
            m_localizedStrings.get("errors.xmlapi.invalid_parameter", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }
    
    //
    // Recommendations interface section
    //

    @ClientXmlApiMethod(name = "recommendationsTables", templateParams = { "class", "server", "port", "dbname", "service", "schema", "catalog", "execCatalog", "project", "warehouse", "algorithm", "multicolumn-join", "selected-tables", "known-tables" })
    @RequestMapping(value="/recommendations/tables", params={"class"}, method={RequestMethod.GET}, produces={MediaType.APPLICATION_JSON_VALUE})
    @ResponseBody
    public JAXBElement<?> recommendationsTables(final IAuthenticatedUser user,
            @RequestParam(ClientParameter.CLASS) final String clazz,
            @RequestParam(ClientParameter.SERVER) final String server,
            @RequestParam(ClientParameter.PORT) final String port,
            @RequestParam(ClientParameter.DB_NAME) final String dbName,
            @RequestParam(ClientParameter.SERVICE) final String service,
            @RequestParam(ClientParameter.SCHEMA) final String schema,
            @RequestParam(ClientParameter.CATALOG) final String catalog,
            @RequestParam(ClientParameter.EXEC_CATALOG) final String execCatalog,
            @RequestParam(ClientParameter.PROJECT) final String project,
            @RequestParam(ClientParameter.WAREHOUSE) final String warehouse,
            @RequestParam(ClientParameter.ALGORITHM) final String algorithm,
            @RequestParam(ClientParameter.MULTI_COLUMN_JOIN) final String multiColumnJoinEnabled,
            @RequestParam(ClientParameter.SELECTED_TABLES) final List<String> selectedTables,
            @RequestParam(ClientParameter.KNOWN_TABLES) List<String> knownTables) {
        
        m_logger.info("ClientXMLApiMethod processing for authentication in recommendationsTables is completed");

        // When "recommendations.enabled" is off, the endpoint answers 404 as if it did not exist.
        if (m_app.getBool("recommendations.enabled")) {
            Map<String, String> queryValuesMap = buildRecommendationsQueryMap(clazz, server, port, dbName, service, schema, catalog, execCatalog, project, warehouse, multiColumnJoinEnabled, selectedTables);
            // knownTables goes to the service separately from the query map. Null is replaced with
            // an empty list so the service never receives null.
            if (null == knownTables) {
                knownTables = new ArrayList<>();
            }
            
            return m_clientXmlRecommendationsAppService.getTableRelevanceRecommendations(user, queryValuesMap, knownTables);
        }
        
        throw new Return404Exception(new RuntimeException());
    }

    @ClientXmlApiMethod(name = "recommendationsTelemetry", templateParams = { "cmd", "params", "wbid", "context" })
    @RequestMapping(value="/recommendations/telemetry", params={"cmd"}, method={RequestMethod.POST}, produces={MediaType.APPLICATION_JSON_VALUE})
    public void recommendationsTelemetry(final IAuthenticatedUser user,
            @RequestParam(ClientParameter.CMD) final String commandName,
            @RequestParam(ClientParameter.PARAMETERS) final String commandParams,
            @RequestParam(ClientParameter.WORKBOOK_ID) final String workbookID,
            @RequestParam(ClientParameter.CONTEXT) final String context) {

        throw new Return404Exception(new RuntimeException());
    }

}
