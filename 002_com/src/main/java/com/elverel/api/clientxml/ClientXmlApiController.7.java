package com.elverel.api.clientxml;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.viewmodels.CreatedJobViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookPublishCheckViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.shared.Throttled;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import javax.servlet.http.HttpServletRequest;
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
 * Every endpoint here sits under /api/clientxml and answers as UTF-8 XML, so each method returns a
 * JAXBElement that is marshalled straight into the response body.
 */
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@ApiRegistry(teamAlias = "devplat")
@Controller
@RequestMapping(value = {"/api/clientxml"}, produces="application/xml;charset=utf-8")
public class ClientXmlApiController
{
    /**
     * TDS and TDE are sent as file upload fields.
     *
     * include-files: bool, optional flag to indicate whether you are including all of the files
     *     directly in the request (true) or including file upload IDs (false).
     *     Default is false.
     */
    @ApiRegistry(teamAlias = "publishing",
        criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
        supports = {"PublishToOnline"},
        dependencies = {"FileServer"})
    @ClientXmlApiMethod(value = "CreateDatasourceJobUrl", url = "/create/datasource/job", addedIn = ApiVersion.V031, clients = { ClientType.DESKTOP, ClientType.TABCMD } )
    @RequestMapping(value = "/create/datasource/job", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.ACCEPTED)
    @ResponseBody
    @Throttled("api.client.publish")
    @Instrumented(value = "api.clientXmlApi.createDatasourceJob")
    public JAXBElement<CreatedJobViewModel> createDatasourceJob(IAuthenticatedUser user,
                                                             @RequestParam(value = "name") String name,
                                                             @RequestParam(value = "caption", required = false,
                                                                                              defaultValue = "") String caption,
                                                             @RequestParam(value = "include-files", required = false,
                                                                                                    defaultValue = "false")
                                                                 boolean includeFiles,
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

        // The password is always passed to the site manager as null below, so the fixed
        // "password=false" text stays accurate. The file arguments are logged as objects, not
        // their contents.
        LOG.debug(String.format("createJob called with tdeFile=%s, tdsFile=%s, password=false, name=%s, caption=%s",
                tdeFile, tdsFile, name, caption));
        // encryptExtracts is a nullable Boolean, and null means the client did not ask. The null
        // test must come first, because unboxing null would throw a NullPointerException. Because
        // of short-circuiting, the licence is only looked up when encryption is explicitly
        // requested.
        if (encryptExtracts != null && encryptExtracts && !licenseFeatureManager.getValue("encryption_at_rest")) {
            // This is checked before any job is created, so a rejected request leaves nothing
            // behind on the site.
            throw new VizportalException("encryption-at-rest-not-enabled");
        }
        // Arguments are positional, so the order must match createDatasourceJobInternal exactly.
        // This endpoint always passes embed=false, a null password and refreshable_extracts=false.
        // Either tdsFile/tdeFile or tdsUploadId/tdeUploadId carry the content, as the
        // include-files flag describes. no_overwrite has no defaultValue, but Spring binds a
        // missing primitive boolean as false.
        CreatedJob createdJob = this.siteManager.createDatasourceJobInternal(user,
                name,
                caption,
                includeFiles,
                languageCode,
                projectId,
                projectName,
                parentProjectPath,
                tags,
                false, /* embed */
                null, /* password */
                noOverwrite,
                computeMetadata,
                permissionsFile,
                scheduleIds,
                incrementalScheduleIds,
                tdsUploadId,
                userAgent,
                tdsFile,
                tdeUploadId,
                tdeFile,
                false, /* refreshable_extracts */
                description,
                oAuthUsername,
                embedOAuthCredential,
                checkConnection,
                connectionCheckRequiredConnections,
                useRemoteQueryAgent,
                keyId,
                encryptExtracts,
                request);

        // Only the job is returned, not the whole CreatedJob. The request answers 202 Accepted
        // because the datasource is finished asynchronously by that job.
        return elementFactory.createCreatedJob(createdJob.getJob());
    }

    /**
     * Checks an uploaded workbook before it is published.
     */
    @ApiRegistry(teamAlias = "publishing",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.SLOW,
                 supports = {"PublishToOnline"})
    @ClientXmlApiMethod(value = "WorkbookPublishCheckUrl",
                        url = "/workbook/publish/check",
                        addedIn = ApiVersion.V031,
                        clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/workbook/publish/check",
                    method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    @Instrumented(value = "api.clientXmlApi.workbookPublishCheck")
    public JAXBElement<WorkbookPublishCheckViewModel> workbookPublishCheck(IAuthenticatedUser user,
                                                                           @RequestParam(value = "twb") MultipartFile twbFile,
                                                                           @LanguageCodeParam LanguageCode languageCode,
                                                                           HttpServletRequest request) throws Exception {

        // This is a read-only check that does not create a job, so it answers 200 OK rather than
        // 202 or 201, and it is not throttled like the publish endpoints.
        return elementFactory.createWorkbookPublishCheck(siteManager.workbookPublishCheck(user, twbFile, request));
    }

    /**
     * The workbook is sent as a file upload field.
     *
     * include-files: bool, optional flag to indicate whether you are including all of the files
     *     directly in the request (true) or including file upload IDs (false).
     *     Default is false.
     */
    @ApiRegistry(teamAlias = "publishing",
                 criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
                 latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
                 supports = {"PublishToOnline"},
                 dependencies = {"FileServer", "Hyper", "DataServer"})
    @ClientXmlApiMethod(value = "CreateWorkbooksUrl", url = "/create/workbooks", addedIn = ApiVersion.V026, clients = { ClientType.DESKTOP, ClientType.TABCMD } )
    @RequestMapping(value = "/create/workbooks", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @ResponseBody
    @Instrumented(value = "api.clientXmlApi.createWorkbook")
    @Throttled("api.client.publish")
    public JAXBElement<WorkbookViewModel> createWorkbook(IAuthenticatedUser user,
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
                                                         @RequestParam(value = "permissions", required = false) MultipartFile permissionsFile,
                                                         @RequestParam(value = "schedule_ids", required = false) String scheduleIds,
                                                         @RequestParam(value = "incremental_schedule_ids", required = false) String incrementalScheduleIds,
                                                         @RequestParam(value = "twb_upload_id", required = false) String twbUploadId,
                                                         @RequestParam(value = "twb", required = false) MultipartFile twbFile,
                                                         @RequestParam(value = "description", required = false) String description,
                                                         @RequestParam(value = "oauth_username", required = false) String oAuthUsername,
                                                         @RequestParam(value = "embed_oauth_credential", required = false, defaultValue = "false") boolean embedOAuthCredential,
                                                         @RequestParam(value = "auto_refresh", required = false, defaultValue = "false") boolean autoRefresh,
                                                         @RequestParam(value = "connection_check_required_connections", required = false, defaultValue = "") String connectionCheckRequiredConnections,
                                                         @RequestParam(value = "published_all_sheets", required = false, defaultValue = "false") boolean publishedAllSheets,
                                                         @RequestParam(value = "key_id", required = false) String keyId,
                                                         @RequestParam(value = "encrypt_extracts", required = false) Boolean encryptExtracts,
                                                         @UserAgentParam String userAgent,
                                                         MultipartHttpServletRequest request) throws Exception {

        // The workbook password is always passed as null below, so "password=false" in this
        // message stays accurate.
        LOG.debug(String.format("createJob called with twbFile=%s, password=false, name=%s",
                twbFile, name));

        // This is the same rule as for datasource jobs. Null means encryption was not requested.
        // The null test guards the unboxing, and the licence flag is read only when encryption was
        // explicitly requested.
        if (encryptExtracts != null && encryptExtracts && !licenseFeatureManager.getValue("encryption_at_rest")) {
            // The request is rejected before createWorkbookInternal runs, so nothing is published
            // when the licence lacks encryption at rest.
            throw new VizportalException("encryption-at-rest-not-enabled");
        }

        // The workbook is created within this request, which is why the method answers 201 Created
        // instead of 202. The arguments are positional and differ in order from the datasource
        // call: userAgent sits between twbUploadId and twbFile, and includeFiles comes after
        // parentProjectPath. Keep them aligned with createWorkbookInternal. embed is always false
        // and workbookPassword is always null here.
        return elementFactory.createWorkbook(
                siteManager.createWorkbookInternal(
                        user,
                        name,
                        languageCode,
                        projectId,
                        projectName,
                        parentProjectPath,
                        includeFiles,
                        tags,
                        impersonateUserName,
                        impersonateGroupName,
                        false, /* embed */
                        null, /* workbookPassword */
                        noOverwrite,
                        computeMetadata,
                        tabsAllowed,
                        denyRawAccess,
                        permissionsFile,
                        scheduleIds,
                        incrementalScheduleIds,
                        twbUploadId,
                        userAgent,
                        twbFile,
                        description,
                        oAuthUsername,
                        embedOAuthCredential,
                        autoRefresh,
                        connectionCheckRequiredConnections,
                        publishedAllSheets,
                        keyId,
                        encryptExtracts,
                        request)
        );
    }
}
