package com.elverel.api.clientxml;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.GroupMemberViewModelList;
import com.elverel.api.clientxml.viewmodels.KeychainAvailabilityViewModel;
import com.elverel.api.clientxml.viewmodels.LexiconViewModel;
import com.elverel.api.clientxml.viewmodels.MetadataViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBElement;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every handler binds request parameters, hands them to bridge and wraps the result under a fixed
 * element name. The produces setting makes all responses XML in UTF-8. Each ClientXmlApiMethod url
 * matches its handler's mapping without the /api/clientxml prefix.
 */
@Controller
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@RequestMapping(value = "/api/clientxml", produces = "application/xml;charset=utf-8")
@ApiRegistry(teamAlias = "devplat")
public class ClientXmlApiController {

    /**
     * Checks for datasource by name and return basic check specific info.
     */
    @RequestMapping(value = "/byname/datasources", method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "DSExistsUrl", url = "/byname/datasources", addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
    @Instrumented("api.clientXmlApi.checkDatasourceExistence")
    public @ResponseBody JAXBElement<DatasourceViewModel> checkDatasourceExistence(IAuthenticatedUser user, @RequestParam(value = "name", required = true) String datasourceName, @RequestParam(value = "project_id", required = true) int projectId, @LanguageCodeParam LanguageCode languageCode) throws Exception {
        // name and project_id are both required, and projectId is a primitive int. A missing or
        // non-integer value makes Spring reject the request before this line.
        DatasourceViewModel datasource = bridge.checkDatasourceExistence(user, datasourceName, projectId, languageCode);
        // The name given to wrap becomes the element name of the returned JAXBElement, the tag
        // clients read. Renaming it changes the response shape.
        return clientXmlApiResponseBuilderFactory.wrap("datasource", datasource).build();
    }

    /**
     * Checks for workbook by LUID and returns basic check specific info.
     */
    @RequestMapping(value = "/byluid/workbooks", method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "WorkbookExistsLuidUrl", url = "/byluid/workbooks", clients = ClientType.DESKTOP, addedIn = ApiVersion.V031)
    @Instrumented("api.clientXmlApi.checkDownloadableWorkbookByLuid")
    public @ResponseBody JAXBElement<WorkbookViewModel> checkDownloadableWorkbookByLuid(IAuthenticatedUser user, @RequestParam("workbook_luid") String workbookLuid, @RequestParam(value = "no_children", required = false) Boolean hasNoChildren, @LanguageCodeParam LanguageCode languageCode, HttpServletRequest request) throws Exception {
        // hasNoChildren is null, not false, when no_children is omitted.
        WorkbookViewModel workbookViewModel = bridge.checkDownloadableWorkbookByLuid(user, workbookLuid, hasNoChildren, languageCode);
        return clientXmlApiResponseBuilderFactory.wrap("workbook", workbookViewModel).build();
    }

    /**
     * Checks for workbook by name, optionally within a project, and return basic check specific info.
     */
    @RequestMapping(value = "/byname/workbooks", method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "WorkbookExistsUrl", url = "/byname/workbooks", addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
    @Instrumented("api.clientXmlApi.checkDownloadableWorkbookExistence")
    public @ResponseBody JAXBElement<WorkbookViewModel> checkDownloadableWorkbookExistence(IAuthenticatedUser user, @RequestParam("name") String workbookName, @RequestParam(value = "project_id", required = false) Integer projectId, @RequestParam(value = "no_children", required = false) Boolean hasNoChildren, @LanguageCodeParam LanguageCode languageCode, HttpServletRequest request) throws Exception {
        // Unlike the datasource check, project_id is optional here. projectId and hasNoChildren
        // are boxed and passed on as null when absent, so a missing value stays distinct from 0 or
        // false.
        WorkbookViewModel workbookViewModel = bridge.checkDownloadableWorkbookExistence(user, workbookName, projectId, hasNoChildren, languageCode);
        return clientXmlApiResponseBuilderFactory.wrap("workbook", workbookViewModel).build();
    }

    /**
     * Obtains a lexicon of permission objects.
     */
    @RequestMapping(value = {"/lexicon/permissions", "/lexicon28/permissions"}, method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "LexiconUrl", url = "/lexicon/permissions", addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
    @ApiRegistry(teamAlias = "sharpermission", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @Instrumented("api.clientXmlApi.getLexicon")
    public @ResponseBody JAXBElement<LexiconViewModel> getLexicon(IAuthenticatedUser user, @LanguageCodeParam LanguageCode languageCode, @RequestParam(value = "threshold", required = false) Integer threshold) throws Exception {
        // lexicon28 is a second path to this same handler that ClientXmlApiMethod does not
        // publish. threshold is null when the caller omits it.
        LexiconViewModel lexicon = bridge.getLexicon(user, languageCode, threshold);
        return clientXmlApiResponseBuilderFactory.wrap("lexicon", lexicon).build();
    }

    /**
     * Get Managed Keychain availability info.
     */
    @RequestMapping(value = "/auth/keychains", method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "ManagedMetadataUrl", url = "/auth/keychains", addedIn = ApiVersion.V031, clients = ClientType.DESKTOP)
    @Instrumented("api.clientXmlApi.getKeychainAvailability")
    public @ResponseBody JAXBElement<KeychainAvailabilityViewModel> getKeychainAvailability(IAuthenticatedUser user, @RequestParam(value = "connection", required = true) String connectionStr) throws PermissionDeniedException, JsonParseException, JsonMappingException, IOException {
        // This handler declares PermissionDeniedException, the Jackson parse and mapping
        // exceptions and IOException instead of Exception, so only those checked failures can
        // leave it. connection is required, and a request without it is rejected before this runs.
        KeychainAvailabilityViewModel keychainAvailabilityViewModel = bridge.getKeychainAvailability(user, connectionStr);
        return clientXmlApiResponseBuilderFactory.wrap("availability", keychainAvailabilityViewModel).build();
    }

    /**
     * Get users belonging to a given group.
     */
    @RequestMapping(value = "/get_members/groups/{groupId}", method = RequestMethod.GET)
    @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Group Management")

    @ClientXmlApiMethod(value = "GetGroupMembers",
            url = "/get_members/groups/%s",
            clients = ClientType.DESKTOP,
            addedIn = ApiVersion.V031)
    @Instrumented("api.clientXmlApi.getGroupMembers")
    public @ResponseBody JAXBElement<GroupMemberViewModelList> getGroupMembers(IAuthenticatedUser user, @PathVariable Integer groupId, @RequestParam(value = "page", required = false) Integer page, @LanguageCodeParam LanguageCode languageCode) throws Exception {
        // groupId is the path segment that %s fills in the published url. page is optional and
        // null when absent.
        GroupMemberViewModelList groupMembers = bridge.getGroupMembers(user, groupId, page, languageCode);
        return clientXmlApiResponseBuilderFactory.wrap("members", groupMembers).build();
    }

    // Obtains metadata about an asset; served over POST.
    @RequestMapping(value = "/metadata", method = RequestMethod.POST)
    @ClientXmlApiMethod(value = "MetadataUrl", url = "/metadata", addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
    @Instrumented("api.clientXmlApi.getMetadata")
    public @ResponseBody
    JAXBElement<MetadataViewModel> getMetadata(
            IAuthenticatedUser user,
            @RequestParam(value = "datasource_id", required = false) String datasourceUrl,
            @RequestParam(value = "workbook_id", required = false) String workbookUrl,
            @RequestParam(value = "view_id", required = false) String viewUrl,
            @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request) {
        // All three identifiers are optional, so any combination of them, including none, reaches
        // the bridge with nulls for the absent ones. This is the only handler mapped to POST, and
        // it declares no checked exceptions.
        MetadataViewModel metadataView = bridge.getMetadata(user, datasourceUrl, workbookUrl, viewUrl, languageCode);
        return clientXmlApiResponseBuilderFactory.wrap("metadata", metadataView).build();
    }

    /**
     * Get the list of permissions for a project.
     */
    @RequestMapping(value = {"/project_defaults/permissions/{projectName}", "/project_defaults28/permissions/{projectName}"}, method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "ProjectPermissionsUrlT", url = "/project_defaults/permissions/%s", addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
    @ApiRegistry(teamAlias = "sharpermission", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "Postgres", supports = "Permissions")
    @Instrumented("api.clientXmlApi.getProjectPermissions")
    public @ResponseBody JAXBElement<ProjectLexiconViewModel>  getProjectPermissions(IAuthenticatedUser user, @PathVariable String projectName, @LanguageCodeParam LanguageCode languageCode, @RequestParam(value = "threshold", required = false) Integer threshold, @RequestParam(value = "object", required = false) String objectType, @RequestParam(value = "parentProjectId", required = false) Integer parentProjectId) throws Exception {
        // Both the project_defaults and project_defaults28 paths reach this handler, but
        // ClientXmlApiMethod publishes only the first, as a template whose %s takes the project
        // name. threshold, object and parentProjectId are optional and arrive as null when absent.
        ProjectLexiconViewModel projectLexicon = bridge.getProjectPermissions(user, projectName, languageCode, threshold, objectType, parentProjectId);
        return clientXmlApiResponseBuilderFactory.wrap("project_lexicon", projectLexicon).build();
    }

}
