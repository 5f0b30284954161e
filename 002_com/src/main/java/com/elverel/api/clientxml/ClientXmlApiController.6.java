package com.elverel.api.clientxml;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.viewmodels.DatasourcePrecheckViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourcePublishCheckViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.ScheduleViewModelList;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.shared.Throttled;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * This class implements for the ClientXmlApi.
 */
@ApiRegistry(teamAlias = "devplat")
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@Controller
@RequestMapping(value = "/api/clientxml", produces = "application/xml;charset=utf-8")
public class ClientXmlApiController {

    //
    // Schedules
    //
    @ApiRegistry(teamAlias = "schedules-team", supports = "Schedules", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @ClientXmlApiMethod(
            value = "SchedulesUrl",
            url = "/schedules",
            addedIn = ApiVersion.V026,
            clients = {ClientType.DESKTOP})
    @RequestMapping(value = "/schedules", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.getSchedules")
    public JAXBElement<ScheduleViewModelList> getSchedules(
                                        IAuthenticatedUser user,
                                        @LanguageCodeParam LanguageCode languageCode) {
        // Always throws here. The GET mapping and FAST latency profile above describe the contract
        // an override must honour.
        throw new UnsupportedOperationException(
                "To be overridden by product-specific implementation.");
    }

	//
	// Publishing
	//

    @ApiRegistry(teamAlias = "publishing", supports = "PublishToOnline", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.SLOW)
	@ClientXmlApiMethod(
			value = "DatasourcePrecheckUrl",
			url = "/datasource/precheck",
			addedIn = ApiVersion.V031,
			clients = {ClientType.DESKTOP})
	@RequestMapping(value = "/datasource/precheck", method = RequestMethod.POST)
	@ResponseStatus(HttpStatus.OK)
	@ResponseBody
	@Instrumented("api.clientXmlApi.datasourcePrecheck")
	public JAXBElement<DatasourcePrecheckViewModel> datasourcePrecheck(IAuthenticatedUser user,
													@RequestParam("tds") MultipartFile tdsFile,
													@LanguageCodeParam LanguageCode languageCode,
													HttpServletRequest request) throws Exception {
        // Always throws here. The required "tds" part is bound before this line, so a request
        // without it fails during binding, not here.
        throw new UnsupportedOperationException(
                "To be overridden by product-specific implementation.");
	}

    /**
     * Takes exactly the same inputs as the precheck endpoint but is mapped to a separate URL and
     * view model. Keep the "tds" part name in step with that endpoint so desktop clients can send
     * the same file to both.
     */
    @ApiRegistry(teamAlias = "publishing", supports = "PublishToOnline", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @ClientXmlApiMethod(
        value = "DatasourcePublishCheckUrl",
        url = "/datasource/publish/check",
        addedIn = ApiVersion.V031,
        clients = {ClientType.DESKTOP})
    @RequestMapping(value = "/datasource/publish/check", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    @Instrumented("api.clientXmlApi.datasourcePublishCheck")
    public JAXBElement<DatasourcePublishCheckViewModel> datasourcePublishCheck(
               IAuthenticatedUser user,
               @RequestParam("tds") MultipartFile tdsFile,
               @LanguageCodeParam LanguageCode languageCode,
               HttpServletRequest request) throws Exception {
        // Always throws unless a subclass overrides this method.
        throw new UnsupportedOperationException(
               "To be overridden by product-specific implementation.");
    }

    /**
     * Creates a data source and answers 201 on success. Throttled under "api.client.publish", and
     * the only endpoint here also offered to TABCMD. Data source and extract content may each
     * arrive as a multipart part ("tds", "tde") or as an upload id ("tds_upload_id",
     * "tde_upload_id"). All four are optional, so an implementation has to decide which source
     * wins when both or neither are given. A missing "no_overwrite" binds as false because Spring
     * maps an absent primitive boolean to false. "encrypt_extracts" is a Boolean, so absent stays
     * null and is distinct from an explicit false. "project" is likewise null when absent.
     */
    @ApiRegistry(teamAlias = "publishing", supports = "PublishToOnline",
            criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT, latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED, dependencies = "FileServer")
    @ClientXmlApiMethod(
            value = "CreateDSPublishUrl",
            url = "/create/datasources",
            addedIn = ApiVersion.V026,
            clients = {ClientType.DESKTOP, ClientType.TABCMD})
    @RequestMapping(value = "/create/datasources", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @ResponseBody
    @Throttled("api.client.publish")
    @Instrumented("api.clientXmlApi.createDatasource")
    public JAXBElement<DatasourceViewModel> createDatasource(IAuthenticatedUser user,
                                                             @RequestParam("name") String name,
                                                             @RequestParam(value = "caption", required = false, defaultValue = "") String caption,
                                                             @RequestParam(value = "include-files", required = false, defaultValue = "false") boolean includeFiles,
                                                             @LanguageCodeParam LanguageCode languageCode,
                                                             @RequestParam(value = "project", required = false) Integer projectId,
                                                             @RequestParam(value = "project_name", required = false) String projectName,
                                                             @RequestParam(value = "parent_project_path", required = false) String parentProjectPath,
                                                             @RequestParam(value = "tags", required = false) String tags,
                                                             @RequestParam(value = "no_overwrite", required = false) boolean noOverwrite,
                                                             @RequestParam(value = "compute_metadata", required = false, defaultValue = "false") boolean computeMetadata,
                                                             @RequestParam(value = "permissions", required = false) MultipartFile permissionsFile,
                                                             @RequestParam(value = "schedule_ids", required = false) String scheduleIds,
                                                             @RequestParam(value = "incremental_schedule_ids", required = false) String incrementalScheduleIds,
                                                             @RequestParam(value = "tds_upload_id", required = false) String tdsUploadId,
                                                             @RequestParam(value = "tds", required = false) MultipartFile tdsFile,
                                                             @RequestParam(value = "tde_upload_id", required = false) String tdeUploadId,
                                                             @RequestParam(value = "tde", required = false) MultipartFile tdeFile,
                                                             @RequestParam(value = "description", required = false) String description,
                                                             @RequestParam(value = "oauth_username", required = false) String oAuthUsername,
                                                             @RequestParam(value = "embed_oauth_credential", required = false, defaultValue = "false") boolean embedOAuthCredential,
                                                             @RequestParam(value = "check_connection", required = false, defaultValue = "false") boolean checkConnection,
                                                             @RequestParam(value = "connection_check_required_connections", required = false, defaultValue = "") String connectionCheckRequiredConnections,
                                                             @RequestParam(value = "use_remote_query_agent", required = false, defaultValue = "false") boolean useRemoteQueryAgent,
                                                             @RequestParam(value = "key_id", required = false) String keyId,
                                                             @RequestParam(value = "encrypt_extracts", required = false) Boolean encryptExtracts,
                                                             @UserAgentParam String userAgent,
                                                             MultipartHttpServletRequest request) throws Exception {
        // This body always throws, so the endpoint answers with an error unless a subclass
        // overrides it. The mapping, throttling and instrumentation annotations above are what
        // define the wire contract, so changes there affect every client listed.
        throw new UnsupportedOperationException(
                "To be overridden by product-specific implementation.");
    }

    @ClientXmlApiMethod(
            value = "CheckSiteQuotaDSUrl",
            url = "/check_site_quota/datasources",
            addedIn = ApiVersion.V031,
            clients = {ClientType.DESKTOP})
    @RequestMapping(value = "/check_site_quota/datasources", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.checkSiteQuota")
    public JAXBElement<ErrorViewModel> checkSiteQuota(IAuthenticatedUser user,
                                                      @RequestParam("size") long size,
                                                      @RequestParam("project") Integer projectId,
                                                      @RequestParam("name") String resourceName,
                                                      @LanguageCodeParam LanguageCode languageCode,
                                                      @RequestIdParam String requestId,
                                                      HttpServletResponse response)
            throws Exception {
        // Always throws here. A working quota check exists only where a subclass overrides this
        // method.
        throw new UnsupportedOperationException(
                "To be overridden by product-specific implementation.");
    }
}
