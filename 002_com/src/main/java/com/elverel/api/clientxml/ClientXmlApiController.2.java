package com.elverel.api.clientxml;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.util.PagingParam;
import com.elverel.api.clientxml.util.SortOrderClause;
import com.elverel.api.clientxml.util.SortingParam;
import com.elverel.api.clientxml.viewmodels.CreatedJobViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelList;
import com.elverel.api.clientxml.viewmodels.FileUploadResultViewModel;
import com.elverel.api.clientxml.viewmodels.KeyInfoViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.shared.Throttled;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.io.InputStream;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBElement;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Handles actions for the Client XML API.
 */
@Controller
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@RequestMapping(value = "/api/clientxml", produces = "application/xml;charset=utf-8")
@ApiRegistry(teamAlias = "devplat")
public class ClientXmlApiController
{

    /**
     * Only this handler marks the authenticated user as not required, so it must accept requests
     * where no user is resolved. getPublicKeyEx requires one.
     */
    @ClientXmlApiMethod(
            value = "GetPublicKeyUrl",
        url = "/auth/pubkey",
        addedIn = ApiVersion.V030,
        clients = {ClientType.DESKTOP, ClientType.TABCMD}
    )
    @RequestMapping(value = "/auth/pubkey", method = RequestMethod.GET)
    @ResponseBody
    @WithAuthenticatedUser(required = false)
    @Instrumented("api.clientXmlApi.getPublicKey")
    public JAXBElement<KeyInfoViewModel> getPublicKey(IAuthenticatedUser user, HttpServletRequest request) throws Exception
    {
        return null;
    }

    /**
     * This handler is mapped at its own path, /auth/pubkey31, so it can change independently of
     * /auth/pubkey.
     */
    @ClientXmlApiMethod(
            value = "GetPublicKeyWithIdUrl",
        url = "/auth/pubkey31",
        addedIn = ApiVersion.V031,
        clients = {ClientType.DESKTOP, ClientType.TABCMD}
    )
    @RequestMapping(value = "/auth/pubkey31", method = RequestMethod.GET)
    @ResponseBody
    @WithAuthenticatedUser
    @Instrumented("api.clientXmlApi.GetPublicKeyWithId")
    public JAXBElement<KeyInfoViewModel> getPublicKeyEx(IAuthenticatedUser user, HttpServletRequest request) throws Exception
    {
        return null;
    }

    @ClientXmlApiMethod(
            value = "GetWBPublishKeyUrl",
            url = "/auth/pubkey",
            addedIn = ApiVersion.V026,
            clients = {ClientType.DESKTOP}
    )
    public void getLegacyPublicKey()
    {
    }

    @ApiRegistry(teamAlias = "publishing", supports = {"PublishToOnline"}, dependencies = { "FileServer" }, criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @ClientXmlApiMethod(
        value = "FileUploadCreateUrl",
        url = "/file_uploads/create",
        addedIn = ApiVersion.V031,
        clients = {ClientType.DESKTOP, ClientType.TABCMD}
    )
    @RequestMapping(value = "/file_uploads/create", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlApi.fileUploadCreate")
    public JAXBElement<FileUploadResultViewModel> fileUploadCreate(IAuthenticatedUser user) throws Exception
    {
        return null;
    }

    @ApiRegistry(teamAlias = "publishing", supports = {"PublishToOnline"}, dependencies = { "FileServer" }, criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @ClientXmlApiMethod(
            value = "FileUploadAppendUrl",
            url = "/file_uploads/%s/write",
            addedIn = ApiVersion.V031,
            clients = {ClientType.DESKTOP, ClientType.TABCMD}
    )
    @RequestMapping(value = "/file_uploads/{uploadId}/write", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlApi.fileUploadAppend")
    public JAXBElement<FileUploadResultViewModel> fileUploadAppend(
            InputStream inputStream,
            IAuthenticatedUser user,
            @PathVariable String uploadId,
            @RequestParam(value = "offset") long offset,
            @RequestParam(value = "md5", required = false) String md5Checksum,
            @RequestParam(value = "checksum", required = false) String checksum) throws Exception
    {
        return null;
    }

    /**
     * Unlike create and write, this entry lists only TABCMD clients and declares no FileServer
     * dependency.
     */
    @ApiRegistry(teamAlias = "publishing", supports = {"PublishToOnline"}, criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW)
    @ClientXmlApiMethod(
            value = "FileUploadStatusUrl",
            url = "/file_uploads/%s/status",
            addedIn = ApiVersion.V031,
            clients = {ClientType.TABCMD}
    )
    @RequestMapping(value = "/file_uploads/{uploadId}/status", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.fileUploadStatus")
    public JAXBElement<FileUploadResultViewModel> fileUploadStatus(IAuthenticatedUser user, @PathVariable String uploadId) throws Exception
    {
        return null;
    }


    /**
     * This endpoint and updateDatasourceJob share the throttle key api.client.publish.
     * tde_upload_id takes Spring's default required=true, and update_mode is required explicitly,
     * so a request without either is rejected before the method runs. A successful call answers
     * 201 Created instead of 200.
     */
    @ApiRegistry(teamAlias = "publishing", supports = {"PublishToOnline"}, dependencies = { "FileServer" }, criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT, latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED)
    @ClientXmlApiMethod(value = "UpdateDSPublishUrl", url = "/update/datasources", addedIn = ApiVersion.V031, clients = { ClientType.DESKTOP, ClientType.TABCMD })
    @RequestMapping(value = "/update/datasources", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @ResponseBody
    @Throttled("api.client.publish")
    @Instrumented("api.clientXmlApi.updateDSPublish")
    public JAXBElement<DatasourceViewModel> updateDSPublish(
            IAuthenticatedUser user,
            @RequestParam(value = "name", required = false) String datasourceName,
            @RequestParam(value = "project_name", required = false) String projectName,
            @RequestParam(value = "parent_project_path", required = false) String parentProjectPath,
            @RequestParam(value = "tde_upload_id") String tdeUploadId,
            @RequestParam(value = "repository_url", required = false) String repositoryUrl,
            @RequestParam(value = "update_mode", required = true) String updateMode,
            @RequestParam(value = "publish_start_time", required = false) String publishStartTime,
            @RequestParam(value = "encrypt_extracts", required = false) Boolean encryptExtracts,
            @UserAgentParam String userAgent,
            @ClientTypeParam ClientType clientType,
            @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request) throws Exception
    {
        return null;
    }

    /**
     * This takes the same request parameters as updateDSPublish and answers with a created job,
     * not the datasource. Parameters bind by name, so their order here differs from
     * updateDSPublish without effect.
     */
    @ApiRegistry(teamAlias = "publishing", supports = {"PublishToOnline"},
                 dependencies = {"FileServer"}, criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
                 latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED)
    @ClientXmlApiMethod(value = "UpdateDatasourceJobUrl", url = "/update/datasource/job", addedIn = ApiVersion.V031,
                        clients = {ClientType.DESKTOP, ClientType.TABCMD})
    @RequestMapping(value = "/update/datasource/job", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @ResponseBody
    @Throttled("api.client.publish")
    @Instrumented("api.clientXmlApi.updateDatasourceJob")
    public JAXBElement<CreatedJobViewModel> updateDatasourceJob(
            IAuthenticatedUser user,
            @RequestParam(value = "name", required = false) String datasourceName,
            @RequestParam(value = "project_name", required = false) String projectName,
            @RequestParam(value = "parent_project_path", required = false) String parentProjectPath,
            @RequestParam(value = "tde_upload_id") String tdeUploadId,
            @RequestParam(value = "repository_url", required = false) String repositoryUrl,
            @RequestParam(value = "update_mode", required = true) String updateMode,
            @RequestParam(value = "encrypt_extracts", required = false) Boolean encryptExtracts,
            @RequestParam(value = "publish_start_time", required = false) String publishStartTime,
            @UserAgentParam String userAgent,
            @ClientTypeParam ClientType clientType,
            @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request) throws Exception
    {
        return null;
    }

    /**
     * Only DESKTOP clients are listed here. query is optional. Paging, sort clauses and language
     * are built from the request by the custom parameter annotations rather than plain request
     * parameters.
     */
    @ClientXmlApiMethod(
        value = "PublishedDSUrl",
        url = "/published/datasources",
        addedIn = ApiVersion.V030,
        clients = {ClientType.DESKTOP}
    )
    @RequestMapping(value = "/published/datasources", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.getPublishedDS")
    public JAXBElement<DatasourceViewModelList> getPublishedDS(
            IAuthenticatedUser user,
            @RequestParam(value = "query", required = false) String query,
            @PagingParam ClientXmlPagingParams pagingParams,
            @SortingParam List<SortOrderClause> sortClauses,
            @LanguageCodeParam LanguageCode languageCode) throws Exception
    {
        return null;
    }
}
