package com.elverel.api.clientxml;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.viewmodels.ViewViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelList;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This class handles desktop and mobile clients requesting xml data
 */
@Controller
@RequestMapping(produces = MediaType.APPLICATION_XML_VALUE + ";charset=utf-8", value = "/api/clientxml")
@ApiRegistry(teamAlias = "devplat")
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
public class ClientXmlApiController {

    @ClientXmlApiMethod(value="WorkbooksUrl", url="/workbooks", addedIn=ApiVersion.V026, clients={ClientType.DESKTOP, ClientType.MOBILE})
    @ResponseBody
    @RequestMapping(value = "/workbooks/{workbookUrl}", method = RequestMethod.GET)
    @Instrumented("api.clientXmlApi.getWorkbook")
    @WithAuthenticatedUser(allowGuest = true)
    public JAXBElement<WorkbookViewModel> getWorkbook(
            IAuthenticatedUser user,
            @PathVariable("workbookUrl") String workbookUrl,
            @ClientTypeParam ClientType clientType,
            @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request
            ) throws Exception {
        // The raw parameter map goes to the service alongside the typed arguments, so request
        // parameters beyond the bound ones can still affect the result.
        return _clientXmlApiService.getWorkbook(user, workbookUrl, clientType, languageCode, request, request.getParameterMap());
    }

    /**
     * This method-level registry entry takes the place of the class-level team alias for the .twb
     * download only.
     */
    @ApiRegistry(teamAlias = "seamlessexperience")
    @RequestMapping(value = "/workbooks/{workbookUrl}.twb", method = RequestMethod.GET)
    @Instrumented("api.clientXmlApi.getWorkbookTWB")
    @WithAuthenticatedUser(allowGuest = true)
    public void getWorkbookTWB(
            IAuthenticatedUser user,
            @PathVariable("workbookUrl") String workbookUrl,
            @RequestParam(":site") String siteUrlNamespace,
            @RequestParam(value = "no_extract", required = false, defaultValue = "false") Boolean noExtract,
            @LanguageCodeParam LanguageCode languageCode,
            @ClientTypeParam ClientType clientType,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The handler returns void and has no @ResponseBody, so the service is responsible for
        // writing the status, headers and body to the response.
        _clientXmlApiService.getWorkbookTWB(user, workbookUrl, siteUrlNamespace, noExtract, languageCode, clientType, request, response);
    }

    @ApiRegistry(teamAlias = "seamlessexperience")
    @RequestMapping(value = "/workbooks/{workbookUrl}.twbx", method = RequestMethod.GET)
    @Instrumented("api.clientXmlApi.getWorkbookTWBX")
    @WithAuthenticatedUser(allowGuest = true)
    public void getWorkbookTWBX(
            IAuthenticatedUser user,
            @PathVariable("workbookUrl") String workbookUrl,
            @RequestParam(":site") String siteUrlNamespace,
            @RequestParam(value = "no_extract", required = false, defaultValue = "false") Boolean noExtract,
            @ClientTypeParam ClientType clientType,
            @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Same contract as the .twb download, but note that clientType and languageCode are passed
        // to the service in the opposite order here.
        _clientXmlApiService.getWorkbookTWBX(user, workbookUrl, siteUrlNamespace, noExtract, clientType, languageCode, request, response);
    }

    @ResponseBody
    @RequestMapping(value = "/workbooks", method = RequestMethod.GET)
    @Instrumented("api.clientXmlApi.getWorkbookList")
    public JAXBElement<WorkbookViewModelList> getWorkbookList(
            IAuthenticatedUser user,
            @RequestParam(value = ":id_only", required = false) Boolean idOnly,
            @RequestParam(value = "favorites", required = false) String favorites,
            @RequestParam(value = "recents", required = false) String recents,
            @RequestParam(value = "project", required = false) String projectId,
            @RequestParam(value = "p", required = false, defaultValue = "1") Integer pageNumber,
            @RequestParam(value = "sort", required = false) String sort1,
            @RequestParam(value = "order", required = false) String order1,
            @RequestParam(value = "sort2", required = false) String sort2,
            @RequestParam(value = "order2", required = false) String order2,
            @RequestParam(value = "sort3", required = false) String sort3,
            @RequestParam(value = "order4", required = false) String order3,
            @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request
            ) {
        // Null-safe unboxing, so an absent ":id_only" means full records rather than an unboxing
        // failure.
        Boolean onlyIds = (idOnly!=null && idOnly);
        // Any non-blank value turns the filter on, even "false" or "0". Only the flag reaches the
        // service, never the text.
        Boolean hasFavorites = !StringUtils.isBlank(favorites);
        Boolean hasRecents = !StringUtils.isBlank(recents);

        // A missing primary sort defaults to "name". An empty string is passed through unchanged.
        String sortField1 = (sort1 != null) ? sort1 : "name";
        // Only the exact lowercase "desc" is kept. Anything else, including "DESC" or
        // "descending", becomes "asc".
        String sortOrder1 = (order1 != null && "desc".equals(order1)) ? order1 : "asc";

        // Absent secondary and tertiary keys stay null, so the service receives no extra ordering
        // unless line 112 fills in field 2.
        String sortField2 = (sort2 != null) ? sort2 : null;
        String sortOrder2 = (order2 != null) ? order2 : null;
        String sortField3 = (sort3 != null) ? sort3 : null;
        String sortOrder3 = (order3 != null) ? order3 : null;
        // With no primary sort, or an empty one, the secondary key is forced to "name" in the
        // primary order, and any caller-supplied sort2/order2 is dropped. An empty "sort" stays ""
        // as field 1, because line 105 only replaces null. Example: "?sort=&order=desc" gives
        // field1 "", order1 "desc", field2 "name", order2 "desc".
        if (StringUtils.isEmpty(sort1)) {
            sortField2 = "name";
            sortOrder2 = sortOrder1;
        }
        return _clientXmlApiService.getWorkbookList(user, onlyIds, hasFavorites, hasRecents,
            projectId, pageNumber, sortField1, sortOrder1, sortField2, sortOrder2, sortField3, sortOrder3, languageCode, request, request.getParameterMap());
    }

    @ClientXmlApiMethod(value="ViewsUrl", url="/views", addedIn=ApiVersion.V026, clients={ClientType.DESKTOP, ClientType.MOBILE})
    @ResponseBody
    @RequestMapping(value = "/views", method = RequestMethod.GET)
    @Instrumented("api.clientXmlApi.getViewList")
    public JAXBElement<ViewViewModelList> getViewList(
            IAuthenticatedUser user,
            @RequestParam(value = "favorites", required = false) String favorites,
            @RequestParam(value = "recents", required = false) String recents,
            @RequestParam(value = "p", required = false, defaultValue = "1") Integer pageNumber,
            @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request
            ){
        // Same rule as the workbook list: any non-blank "favorites" or "recents" value enables
        // that mode.
        final Boolean favoriteMode = StringUtils.isNotBlank(favorites);
        final Boolean recentsMode = StringUtils.isNotBlank(recents);

        return _clientXmlApiService.getViewList(user, favoriteMode, recentsMode, pageNumber, languageCode, request);
    }

    /**
     * Both the "/workbook/" and "/workbook28/" prefixes reach this one handler, while the
     * advertised URL template names only "/workbook/permissions/%s".
     */
    @ApiRegistry(
        teamAlias = "sharpermission",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = { "Postgres" },
        supports = "Permissions"
    )
    @ClientXmlApiMethod(value="WBPermissionsUrlT", url="/workbook/permissions/%s", addedIn=ApiVersion.V026, clients=ClientType.DESKTOP)
    @ResponseBody
    @RequestMapping(value = { "/workbook/permissions/{workbookName}", "/workbook28/permissions/{workbookName}" }, method = RequestMethod.GET)
    @Instrumented("api.clientXmlApi.getWorkbookPermissions")
    public JAXBElement<WorkbookLexiconViewModel> getWorkbookPermissions(
            IAuthenticatedUser user,
            @PathVariable("workbookName") String workbookName,
            @LanguageCodeParam LanguageCode languageCode,
            @RequestParam(value = "threshold", required = false) Integer targetCount,
            @ClientTypeParam ClientType clientType,
            HttpServletRequest request
            ) {
        return _clientXmlApiService.getWorkbookPermissions(user, workbookName, targetCount, request);
    }

    @ClientXmlApiMethod(value="ThumbnailLocalUnkUrlT", url="/thumb/%s/%s", addedIn=ApiVersion.V026, clients=ClientType.DESKTOP)
    @RequestMapping(value = "/thumb/workbooks/{workbookName}", method = RequestMethod.GET)
    @Instrumented("api.clientXmlApi.getWorkbookThumbnail")
    @WithAuthenticatedUser(allowGuest = true)
    public void getWorkbookThumbnail(
            IAuthenticatedUser user,
            @PathVariable("workbookName") String workbookName,
            HttpServletResponse response
            ) throws IOException {
        // The thumbnail bytes go straight to the response; no view model is returned.
        _clientXmlApiService.getWorkbookThumbnail(user, workbookName, response);
    }

    @ClientXmlApiMethod(value="GetWorkbookThumbnailUrl", url="/thumb/workbooks/%s", addedIn=ApiVersion.V030, clients={ClientType.MOBILE})
    public void getWorkbookThumbnail() {
    }

    @ClientXmlApiMethod(value="GetViewThumbnailUrl", url="/thumb/views/%s/%s", addedIn=ApiVersion.V031, clients={ClientType.MOBILE})
    @RequestMapping(value = "/thumb/views/{workbookRepositoryUrl}/{sheetId}", method = RequestMethod.GET)
    @Instrumented("api.clientXmlApi.getViewThumbnail")
    @WithAuthenticatedUser(allowGuest = true)
    public void getViewThumbnail(
            IAuthenticatedUser user,
            @PathVariable("workbookRepositoryUrl") String workbookRepositoryUrl,
            @PathVariable("sheetId") String sheetId,
            HttpServletResponse response
            ) throws IOException {
        // The response is written by the service, and the sheet id is taken as a raw path segment
        // with no parsing here.
        _clientXmlApiService.getViewThumbnail(user, workbookRepositoryUrl, sheetId, response);
    }

}
