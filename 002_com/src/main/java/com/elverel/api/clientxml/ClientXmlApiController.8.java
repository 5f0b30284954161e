package com.elverel.api.clientxml;
import com.google.common.base.Strings;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.util.PagingParam;
import com.elverel.api.clientxml.viewmodels.CreatedJobViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectViewModelList;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.shared.Throttled;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.BooleanUtils;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.publishing.KeychainParams;
import com.elverel.domain.publishing.MetricsParams;
import com.elverel.domain.publishing.WorkbookPublishingViewParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.bind.JAXBElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.util.HtmlUtils;

/**
 * Every endpoint here sits under /api/clientxml and answers with UTF-8 XML.
 */
@ApiRegistry(teamAlias ="devplat")
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@Controller
@RequestMapping(value = "/api/clientxml", produces = "application/xml;charset=utf-8")
public class ClientXmlApiController
{
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlApiController.class);
    private final IRemoteIP m_remoteIP;

    /**
     * Answers 202 Accepted, since the response describes a created job. Calls are throttled under
     * the "api.client.publish" key.
     */
    @ApiRegistry(teamAlias="publishing", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT, latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED, dependencies = {"FileServer", "Hyper", "DataServer"}, supports= "PublishToOnline")
    @ClientXmlApiMethod(value = "CreateWorkbookJobUrl", url = "/create/workbook/job", addedIn = ApiVersion.V031, clients = {ClientType.DESKTOP, ClientType.TABCMD})
    @RequestMapping(value = "/create/workbook/job", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.ACCEPTED)
    @ResponseBody
    @Throttled("api.client.publish")
    @Instrumented("api.clientXmlApi.createWorkbookJob")
    public JAXBElement<CreatedJobViewModel> createWorkbookJob(
            final IAuthenticatedUser user,
            @RequestParam(value = "name") String name,
            @LanguageCodeParam LanguageCode languageCode,
            @RequestParam(value = "project", required = false) Integer projectId,
            @RequestParam(value = "project_name", required = false) String projectName,
            @RequestParam(value = "parent_project_path", required = false) String parentProjectPath,
            @RequestParam(value = "include-files", required = false, defaultValue = "false") boolean includeFiles,
            @RequestParam(value = "tags", required = false) String tags,
            @RequestParam(value = "impersonate_username", required = false) String impersonateUserName,
            @RequestParam(value = "impersonate_groupname", required = false) String impersonateGroupName,
            @RequestParam(value = "no_overwrite", required = false, defaultValue = "false") boolean noOverwrite,
            @RequestParam(value = "compute_metadata", required = false, defaultValue = "false") boolean computeMetadata,
            @RequestParam(value = "tabs_allowed", required = false, defaultValue = "false") boolean tabsAllowed,
            @RequestParam(value = "deny_raw_data_access", required = false, defaultValue = "false") boolean denyRawAccess,
            @RequestParam(value = "permissions", required = false)MultipartFile permissionsFile,
            @RequestParam(value = "schedule_ids", required = false) String scheduleIds,
            @RequestParam(value = "incremental_schedule_ids", required = false) String incrementalScheduleIds,
            @RequestParam(value = "twb_upload_id", required = false) String twbUploadId,
            @RequestParam(value = "twb", required = false)MultipartFile twbFile,
            @RequestParam(value = "description", required = false) String description,
            @RequestParam(value = "oauth_username", required = false) String oAuthUsername,
            @RequestParam(value = "embed_oauth_credential", required = false, defaultValue = "false") boolean embedOAuthCredential,
            @RequestParam(value = "auto_refresh", required = false, defaultValue = "false") boolean autoRefresh,
            @RequestParam(value = "connection_check_required_connections", required = false, defaultValue = "") String connectionCheckRequiredConnections,
            @RequestParam(value = "published_all_sheets", required = false, defaultValue = "false") boolean publishedAllSheets,
            @RequestParam(value = "key_id", required = false) String keyId,
            @RequestParam(value = "encrypt_extracts", required = false) Boolean encryptExtracts,
            @UserAgentParam String userAgent,
            MultipartHttpServletRequest request) throws Exception
    {
        return null;
    }

    /**
     * Collects the per-sheet publishing options sent as numbered form fields, in index order.
     */
    protected List<WorkbookPublishingViewParams> extractCreateWorkbookViewParams(MultipartHttpServletRequest request)
    {
        List<WorkbookPublishingViewParams> workbookPublishingViewParamsList = new ArrayList<>();
        int index = 0;
        // Sheets are read as sheet0, sheet1, ... and reading stops at the first index with no
        // "_name" parameter. A gap ends the list, so sheet0 and sheet2 without sheet1 yield only
        // sheet0. No sheet0_name yields an empty list.
        while (request.getParameter("sheet" + index + "_name") != null)
        {
            String paramSheetPrefix = "sheet" + index;
            WorkbookPublishingViewParams workbookPublishingViewParams = WorkbookPublishingViewParams.builder()
                    .withFields(request.getParameter(paramSheetPrefix + "_fields"))
                    .withTitle(request.getParameter(paramSheetPrefix + "_title"))
                    .withCaption(request.getParameter(paramSheetPrefix + "_caption"))
                    .withSheetType(request.getParameter(paramSheetPrefix + "_sheettype"))
                    .withIsUnpublished(Boolean.parseBoolean(request.getParameter(paramSheetPrefix + "_hidden")))
                    .withThumbnailFile(request.getFile(paramSheetPrefix + "_thumbnail"))
                    .build(request.getParameter(paramSheetPrefix + "_name"));
            workbookPublishingViewParamsList.add(workbookPublishingViewParams);
            ++index;
        }
        return workbookPublishingViewParamsList;
    }

    private String getRequestId(MultipartHttpServletRequest request)
    {
        // Both an absent and an empty X-Request-Id header fall through to the request id in the
        // logging MDC, which is null if nothing set it.
        String requestId = Strings.nullToEmpty(request.getHeader("X-Request-Id"));
        if (!requestId.isEmpty()) {
            return requestId;
        }

        return MDC.get("requestId");
    }

    /**
     * Builds publish metrics from the user agent, a request id, and optional form fields. Absent
     * fields stay null.
     */
    protected MetricsParams extractPublishMetricParams(MultipartHttpServletRequest request, boolean isWorkbook, String useragent)
    {
        MetricsParams.Builder builder = MetricsParams.builder()
                                                     .withUserAgent(useragent)
                                                     .withRequestId(getRequestId(request))
                                                     .withPublishStartTime(extractParameterWithoutEscape(request, "publish_start_time"));

        // Published data sources and publish workflow are only recorded for workbooks. For other
        // content, the builder never receives them.
        if (isWorkbook)
        {
            builder.withPublishedDataSources(extractParameter(request, "published_datasources"))
                   .withPublishWorkflow(extractParameter(request, "publish_workflow"));
        }

        return builder.build();
    }

    protected KeychainParams extractPublishKeychainParams(MultipartHttpServletRequest request)
    {
        // Key names are HTML-escaped and keychain files are taken as uploaded. Either may be null
        // when the client omits them.
        return KeychainParams.builder()
                             .withKeychainKey(extractParameter(request, "full_keychain_key"))
                             .withFullKeychainFile(request.getFile("full_keychain"))
                             .withManagedKeychainKey(extractParameter(request, "managed_keychain_key"))
                             .withManagedKeychainFile(request.getFile("managed_keychain"))
                             .withSavedCredentialsKey(extractParameter(request, "saved_credentials_keychain_key"))
                             .withSavedCredentialsFile(request.getFile("saved_credentials_keychain"))
                             .withDiscardKeychain(BooleanUtils.toBool(extractParameter(request, "discard_keychain"), false))
                             .withConnectionCredentialProvided(BooleanUtils.toBool(extractParameter(request, "connection_credential_provided"), false))
                             .build();
    }

    /**
     * method to get a single parameter and HTML escape that parameter
     */
    protected String extractParameter(MultipartHttpServletRequest request, String param)
    {
        final String val = request.getParameter(param);
        // Null stays null rather than being escaped. Otherwise markup characters become entities,
        // e.g. "a<b" becomes "a&lt;b".
        return val == null ? null : HtmlUtils.htmlEscape(val); // return the escaped text
    }

    /**
     * Returns the raw value, or null when absent. Use only where the value must keep characters
     * that escaping would change.
     */
    protected String extractParameterWithoutEscape(MultipartHttpServletRequest request, String param)
    {
        return request.getParameter(param);
    }

    /**
     * method to get the host name from the http request
     */
    protected String extractHost(MultipartHttpServletRequest request)
    {
        String host = m_remoteIP.getHostAndPort(request);
        // Cuts at the first colon, so "server01:8000" becomes "server01". A value without a colon
        // is returned unchanged.
        int pos = host.indexOf(":");
        if  (pos != -1)
        {
            host = host.substring(0, pos);
        }
        return host;
    }

    /**
     * Adds oauth username and flag if properly set
     */
    void addOAuthToParams(Map<String, String> params, String oAuthUsername, boolean embedOAuthCredential)
    {
        // Only a null username skips this. An empty string is still added. The embed flag is
        // written only together with a username, as "true" or "false".
        if (oAuthUsername != null)
        {
            m_logger.debug(String.format("Adding oAuth username '%s' to parameters", oAuthUsername));
            params.put("oauth_username", oAuthUsername);
            params.put("embed_oauth_credential", Boolean.toString(embedOAuthCredential));
        }
    }

    /**
     * When the client sends no intent, "open" is used.
     */
    @ApiRegistry(teamAlias="contentspaces",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "? Not sure if it is used")
    @ClientXmlApiMethod(value = "ListProjectsUrlT", url = "/projects?intent=%s", addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
    @RequestMapping(value = "/projects", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.getProjectList")
    public JAXBElement<ProjectViewModelList> getProjectList(
            IAuthenticatedUser user,
            @RequestParam(value = "intent", required = false, defaultValue = "open")  Intent intent,
            @RequestParam(value = "parentProjectId", required = false) Integer parentProjectId,
            @PagingParam ClientXmlPagingParams pagingParams,
            @LanguageCodeParam LanguageCode languageCode) throws Exception
    {
        return null;
    }

    /**
     * Lists projects, optionally under a parent project and paged by the client's paging
     * parameters.
     */
    @ApiRegistry(teamAlias="contentspaces",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "? Not sure if it is used")
    @ClientXmlApiMethod(value = "ListDestinationProjectsUrl", url = "/destinationProjects", addedIn = ApiVersion.V031, clients = ClientType.DESKTOP)
    @RequestMapping(value = "/destinationProjects", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.ListDestinationProjects")
    public JAXBElement<ProjectViewModelList> getDestinationProjects(
            IAuthenticatedUser user,
            @RequestParam(value = "parentProjectId", required = false) Integer parentProjectId,
            @PagingParam ClientXmlPagingParams pagingParams,
            @LanguageCodeParam LanguageCode languageCode) throws Exception
    {
        return null;
    }

    @ApiRegistry(teamAlias="contentspaces",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "? Not sure if it is used")
    @ClientXmlApiMethod(value = "GetFirstDestinationProjectUrl", url = "/firstDestinationProject", addedIn = ApiVersion.V031, clients = ClientType.DESKTOP)
    @RequestMapping(value = "/firstDestinationProject", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.firstDestinationProject")
    public JAXBElement<ProjectViewModel> getFirstDestinationProject(
            IAuthenticatedUser user,
            @LanguageCodeParam LanguageCode languageCode) throws Exception
    {
        return null;
    }
}
