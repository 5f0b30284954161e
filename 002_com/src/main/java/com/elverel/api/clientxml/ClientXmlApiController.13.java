package com.elverel.api.clientxml;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.impl.publishing.IClientXmlPublishingAppService;
import com.elverel.api.clientxml.viewmodels.ObjectFactory;
import com.elverel.api.clientxml.viewmodels.RefreshOptionViewModel;
import com.elverel.api.clientxml.viewmodels.TransformCapabilitiesViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelType;
import com.elverel.api.util.publishing.PublishRequestSizeValidator;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifier;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifierHelper;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/** Controller class for the ClientXML API. */
@Controller
@RequestMapping(value = "/api/clientxml", produces = MediaType.APPLICATION_XML_VALUE + ";charset=utf-8")
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@ApiRegistry(teamAlias = "devplat")
public class ClientXmlApiController {

    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlApiController.class);

    @Autowired
    private IClientXmlAppService m_clientXmlAppService;

    @Autowired
    private IClientXmlSystemAppService m_clientXmlSystemAppService;

    private final IClientXmlPublishingAppService m_clientXmlPublishingAppService;

    private final ISiteService m_siteService;

    private final IAppConfig m_app;

    private final IRemoteIP m_remoteIP;

    private final PublishRequestSizeValidator m_publishRequestSizeValidator;

    @ClientXmlApiMethod(value = "RecommendationsTelemetryUrl",
            url = "/recommendations/telemetry",
            addedIn = ApiVersion.V031,
            clients = ClientType.DESKTOP
    )
    @ApiRegistry(teamAlias = "ai-recommendations",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW,
        dependencies = "monolith services (authorization, workbooks, favorites, ...)",
        supports = "Recommendations"
    )
    @Deprecated
    @Instrumented("api.clientXmlApi.recommendationsTelemetry")
    @RequestMapping(value = "/recommendations/telemetry", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @ResponseBody
    public void recommendationsTelemetry(
            IAuthenticatedUser user,
            @RequestParam(value = "commandName", required = true)
            String commandName,
            @RequestParam(value = "commandParams", required = false)
            String commandParams,
            @RequestParam(value = "workbookID", required = false)
            String workbookID,
            @RequestParam(value = "context", required = false)
            String context) {
    }

    @ClientXmlApiMethod(value = "DSRefreshOptionsUrl",
            url = "/datasource/refreshoptions",
            addedIn = ApiVersion.V031,
            clients = ClientType.DESKTOP
    )
    @ApiRegistry(teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = {"postgres"},
        supports = "Extract Management"
    )
    @Instrumented("api.clientXmlApi.datasourceRefreshOptions")
    @RequestMapping(value = "/datasource/refreshoptions", method = RequestMethod.GET)
    @ResponseBody
    @ResponseStatus(HttpStatus.CREATED)
    public JAXBElement<RefreshOptionViewModel> getPreferredRefreshOption(
            IAuthenticatedUser user,
            @RequestParam(value = "repository_url", required = true)
            String repositoryUrl) {
        // A null result means the data source has no preferred refresh option. It is reported as a
        // 404 rather than as an empty XML body.
        RefreshOptionViewModel preferredRefreshOption = m_clientXmlAppService.getDatasourcePreferredRefreshOption(user, repositoryUrl);
        if (preferredRefreshOption != null) {
            ObjectFactory viewModelFactory = new ObjectFactory();
            return viewModelFactory.createPreferredRefreshOption(preferredRefreshOption);
        } else {
            throw new Return404Exception("No Preferred Refresh Option");
        }
    }

    /**
     * Finds a workbook based on {@link WorkbookIdentifier}. The project ID of the identifier
     * is verified before the workbook is looked up.
     *
     * @param user the current authenticated user
     * @param workbookIdentifier the workbook identifier that identifies the workbook to find
     * @param hasNoChildren this param determines the {@link WorkbookViewModelType} of the
     *                      workbook that will be returned.
     * @param languageCode the current locale setting for the user request
     * @param request the servlet request to this controller
     * @return the download-able workbook
     * @throws Exception if a problem was encountered while loading the workbook
     */
    private JAXBElement<WorkbookViewModel> findWorkbook(
            IAuthenticatedUser user,
            WorkbookIdentifier workbookIdentifier,
            Boolean hasNoChildren,
            LanguageCode languageCode,
            HttpServletRequest request) throws Exception {
        // A null identifier is rejected here, before the project ID check, so the verification
        // below never receives null.
        if (workbookIdentifier == null) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "A workbook identifier is required");
        } else {
            // The project ID is checked before any workbook lookup, so an identifier that fails
            // the check never reaches the app service. The check also depends on the
            // "public.enabled" setting.
            WorkbookIdentifierHelper.verifyProjectId(workbookIdentifier, m_app.getBool("public.enabled"));
        }

        // Defaults to the full view model, including children. Only an explicit true switches to
        // the childless type.
        WorkbookViewModelType wbViewModelType = WorkbookViewModelType.FULL;
        // The parameter is a boxed Boolean, and null is treated as false. The null test must come
        // first, because unboxing a null would throw a NullPointerException.
        if (hasNoChildren != null && hasNoChildren) {
            wbViewModelType = WorkbookViewModelType.WORKBOOK_NO_CHILDREN;
        }

        // The server URL is derived from the incoming request and passed down with the locale.
        return m_clientXmlAppService.getDownloadableWorkbookByIdentifier(user, workbookIdentifier,
                wbViewModelType, m_remoteIP.getServerUrl(request), languageCode);
    }

    /**
     * Creates a map of the provided non-null input for use in the RecommendationsQuery.
     */
    private Map<String, String> buildRecommendationsQueryMap(String clazz,
                                                             String server,
                                                             String port,
                                                             String dbName,
                                                             String service,
                                                             String schema,
                                                             String catalog,
                                                             String execCatalog,
                                                             String project,
                                                             String warehouse,
                                                             String multiColumnJoinEnabled,
                                                             List<String> selectedTables) {
        // Only non-null inputs become entries, so absent parameters are missing keys, not null
        // values. Empty strings are kept. Key spelling and case must stay exactly as written:
        // "CATALOG" and "EXECCATALOG" are upper case, while the other keys are lower or camel
        // case.
        Map<String, String> queryValuesMap = new HashMap<>();

        if (clazz != null) {
            queryValuesMap.put("class", clazz);
        }
        if (server != null) {
            queryValuesMap.put("server", server);
        }
        if (port != null) {
            queryValuesMap.put("port", port);
        }
        if (dbName != null) {
            queryValuesMap.put("dbname", dbName);
        }
        if (service != null) {
            queryValuesMap.put("service", service);
        }
        if (schema != null) {
            queryValuesMap.put("schema", schema);
        }
        if (catalog != null) {
            queryValuesMap.put("CATALOG", catalog);
        }
        if (execCatalog != null) {
            queryValuesMap.put("EXECCATALOG", execCatalog);
        }
        if (project != null) {
            queryValuesMap.put("project", project);
        }
        if (warehouse != null) {
            queryValuesMap.put("warehouse", warehouse);
        }
        if (multiColumnJoinEnabled != null) {
            queryValuesMap.put("multiColumnJoinEnabled", multiColumnJoinEnabled);
        }
        if (selectedTables != null) {
            // The list is flattened to one comma-separated value. For example, ["orders",
            // "customers"] becomes "orders,customers", and an empty list becomes an empty string.
            queryValuesMap.put("selectedtables", String.join(",", selectedTables));
        }
        return queryValuesMap;
    }

    /**
     * Replaces the unknown permission access mode with write; any other mode is returned unchanged.
     *
     * @param intent  The original permission access mode provided to the Client API
     * @return The new permission access mode
     */
    private Intent getOverriddenUnknownIntent(Intent intent) {
        return intent == Intent.unknown ? Intent.write : intent;
    }

    /**
     * Rejects a request whose site URL namespace differs from that of the site the user's session
     * belongs to. The comparison is exact and case-sensitive. A null namespace argument never
     * matches, so it also throws.
     */
    private void verifySite(IAuthenticatedUser user, String siteUrlNamespace) {
        ISite userSite = m_siteService.getSite(user, user.getSiteId());
        if (!userSite.getUrlNamespace().equals(siteUrlNamespace)) {
            // A mismatch is reported as a missing session, not as a permission error.
            throw new InvalidSessionException("Session not found.");
        }
    }

    /**
     * For expected failures, only the class name and message are logged at info. The full stack
     * trace is logged only when debug is enabled.
     */
    private void logException(Exception exc) {
        m_logger.info(exc.getClass().getName() + ": " + exc.getMessage());
        m_logger.debug("Client XML API failed", exc);
    }

    /**
     * For unexpected failures, the stack trace is always logged, at error level.
     */
    private void logExceptionWithStackTrace(Exception exc) {
        m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
    }

    /**
     * The TDS upload ID takes precedence whenever it is non-empty. The TDE upload ID is used only
     * as a fallback. Null and empty strings are treated alike. For example, ("", "abc") gives
     * "abc", and ("x", "abc") gives "x".
     */
    private String getDatasourceFileUploadId(String tdsUploadId, String tdeUploadId) {
        if (tdsUploadId != null && !tdsUploadId.isEmpty()) {
            return tdsUploadId;
        } else if (tdeUploadId != null && !tdeUploadId.isEmpty()) {
            return tdeUploadId;
        }

        // Returns an empty string, never null, when neither ID is present, so callers must test
        // for emptiness rather than null.
        return "";
    }

    /**
     * Returns compatibility data around the current Client API Transform version.
     *
     * @return the current transform capabilities
     */
    @ClientXmlApiMethod(value = "CurrentTransformCapabilitiesUrl",
            url = "/compatibility/current-transform-capabilities",
            addedIn = ApiVersion.V031,
            clients = ClientType.DESKTOP
    )
    @Instrumented("api.clientXmlApi.getCurrentTransformCapabilities")
    @RequestMapping(value = "/compatibility/current-transform-capabilities", method = RequestMethod.GET)
    @ResponseBody
    public JAXBElement<TransformCapabilitiesViewModel> getCurrentTransformCapabilities() {
        // No service call is made. The response is built fresh on every request, entirely from the
        // view model's own initial state.
        TransformCapabilitiesViewModel viewModel = new TransformCapabilitiesViewModel();
        ObjectFactory viewModelFactory = new ObjectFactory();
        return viewModelFactory.createCurrentTransform(viewModel);

    }
}
