package com.elverel.api.clientxml;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.viewmodels.LoginResponseViewModel;
import com.elverel.api.clientxml.viewmodels.QuotaViewModel;
import com.elverel.api.clientxml.viewmodels.ScheduleViewModelList;
import com.elverel.api.clientxml.viewmodels.SessionInfoViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModelList;
import com.elverel.api.clientxml.viewmodels.SystemStatusViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookValidationViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@ApiRegistry(teamAlias = "devplat")
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@Controller
@RequestMapping(value = "/api/clientxml", produces = "application/xml;charset=utf-8")
public class ClientXmlApiController {

    @ClientXmlApiMethod(value = "ResetPassword", url = "/auth/send_reset_link", addedIn = ApiVersion.V026, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/auth/send_reset_link", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.resetPassword")
    public JAXBElement<ScheduleViewModelList> resetPassword(
            final IAuthenticatedUser authUser,
            @LanguageCodeParam LanguageCode languageCode)
            {
        // Does nothing.
        return null;
    }

    @ClientXmlApiMethod(value = "MyFileQuota", url = "/my_file_quota", addedIn = ApiVersion.V026, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/my_file_quota", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.getQuota")
    @ApiRegistry(teamAlias = "brewpub")
    public JAXBElement<QuotaViewModel> getQuota(
            final IAuthenticatedUser authUser,
            @RequestParam(value = "full_keychain_key", required = false) String fullKeychainKey,
            @RequestParam(value = "datetime", required = false) String datetime) throws Exception {
        // The parameters are ignored; the quota is always reported as -1.
        return VizportalModelConverter.getXmlQuota(-1L);
    }

    @ClientXmlApiMethod(value = "WorkbookValidateUrlV2", url = "/workbook_validate_url_v2", addedIn = ApiVersion.V031, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/workbook_validate_url_v2", method = RequestMethod.GET)
    @ResponseBody
    @WithAuthenticatedUser(allowGuest = true)
    @Instrumented("api.clientXmlApi.validateWorkbookUrlV2")
    @ApiRegistry(teamAlias = "brewpub")
    public JAXBElement<WorkbookValidationViewModel> validatePublicWorkbookUrl(
            final IAuthenticatedUser authUser,
            @RequestParam("session_id") String sessionIdForPrivateKey,
            @RequestParam("repo_url") String workbookRepoUrl,
            @RequestParam("checksum_key") String checksumKey,
            @RequestParam("encrypted_checksum") String encryptedChecksum) throws Exception {
        // Public workbook URLs are not validated here; the result is always a failed authorization.
        return new JAXBElement<WorkbookValidationViewModel>(new QName("workbook_validation"),
          WorkbookValidationViewModel.class, null,
          new WorkbookValidationViewModel(false, null));
    }

    @ClientXmlApiMethod(value = "SystemStatusUrl", url = "/auth/system_status", addedIn = ApiVersion.V026, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/auth/system_status", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.getSystemStatus")
    public JAXBElement<SystemStatusViewModel> getSystemStatus(
            @RequestParam(value = "full_keychain_key", required = false) String fullKeychainKey,
            @RequestParam(value = "datetime", required = false) String datetime) throws Exception {
    	// The parameters are ignored; a fixed status is returned.
    	return new JAXBElement<SystemStatusViewModel>(new QName("system_status"),
    			SystemStatusViewModel.class,
    			null,
    			new SystemStatusViewModel(true, true, null));
    }

    @ApiRegistry(
        teamAlias = "usrgrplicensemgmt",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "(?) unclear if ClientXML API is used in Desktop, Mobile or some other client")
    @ClientXmlApiMethod(value = "MemberOfUrl", url = "/member_of/users", addedIn = ApiVersion.V026, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/member_of/users", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.checkUserGroupMembership")
    public String checkUserGroupMembership(
            final IAuthenticatedUser authUser,
            @RequestParam("group") String groupName,
            // nonstandard default value signifies that the current user is to be used
            @RequestParam(value = "user", required = false, defaultValue = "") String userName) throws Exception {
        final Long groupId = TsRoutingService.getUserGroupService(authUser).getUserGroupIdByName(groupName);
        if (groupId == null || groupId.longValue() == -1L) {
            throw new ResourceNotFoundException("Could not find group: " + groupName);
        }

        final String usernameToTest = (userName.isEmpty()) ? authUser.getUsername() : userName;
        final long userId = TsRoutingService.getUserService(authUser).getUserIdByName(usernameToTest);
        return (TsRoutingService.getUserGroupService(authUser).getUserGroupMembershipIds(userId).contains(groupId)) ? "1" : "0";
    }

    @ApiRegistry(
        teamAlias = "vizportal-ops",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = { "SiteSAML", "MIDS", "Redis" },
        supports = "ClientXML")
    @ClientXmlApiMethod(value = "SessionInfoUrl", url = "/auth/session_info", addedIn = ApiVersion.V031, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/auth/session_info", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.getSessionInfo")
    public JAXBElement<SessionInfoViewModel> getSessionInfo(
            final IAuthenticatedUser authUser,
            @RequestParam(value = "full_keychain_key", required = false) String fullKeychainKey,
            @RequestParam(value = "datetime", required = false) String datetime) throws Exception {
        // The parameters are ignored.
        QName qName = new QName("session_info");
        SessionInfoViewModel si = new SessionInfoViewModel(authUser.getSession().getId(), 1440);
        return new JAXBElement<SessionInfoViewModel>(qName, SessionInfoViewModel.class, null, si);
    }

    @ApiRegistry(
        teamAlias = "serversitemgmt",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "(?) unclear if ClientXML API is used in Desktop, Mobile or some other client")
    @ClientXmlApiMethod(value = "SwitchSiteUrl", url = "/switch_site", addedIn = ApiVersion.V031, clients = { ClientType.DESKTOP, ClientType.MOBILE })
    @RequestMapping(value = "/switch_site", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.switchSite")
    public JAXBElement<LoginResponseViewModel> switchSite(
            final IAuthenticatedUser authUser,
            @RequestParam("target_site") String urlNamespace,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        return TsRoutingService.getUserSettingsService(authUser).switchUserToSite(authUser, urlNamespace, request, response);
    }

    @ClientXmlApiMethod(value = "isRefreshTokenEnabledUrl", url = "/refresh_token_enabled", addedIn = ApiVersion.V031, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/refresh_token_enabled", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.isRefreshTokenEnabled")
    public String isRefreshTokenEnabled(@RequestParam("site") String siteUrlNamespace) {
        // Always reports that refresh tokens are disabled.
        return "false";
    }

    ///////////////////////////////////////////////////////////////////////
    /// ClientXML Partitioning APIs

    @ApiRegistry(
        teamAlias = "serversitemgmt",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "(?) unclear if ClientXML API is used in Desktop, Mobile or some other client")
    @ClientXmlApiMethod(value = "ListSitesUrl", url = "/list/sites", addedIn = ApiVersion.V031, clients = { ClientType.DESKTOP, ClientType.TABCMD })
    @RequestMapping(value = "/list/sites", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.listSites")
    public JAXBElement<SiteViewModelList> listSites(final IAuthenticatedUser authUser, @LanguageCodeParam LanguageCode languageCode) {
        final ICollection<Site> siteList = TsRoutingService.getSiteService(authUser).findAllSites();
        return new JAXBElement<SiteViewModelList>(new QName("sites"),
                SiteViewModelList.class,
                null,
                VizportalModelConverter.getXmlFromSiteViewModelList(siteList, languageCode));
    }

    @ApiRegistry(
        teamAlias = "slap")
    @ClientXmlApiMethod(value = "FindSiteByLuidUrl", url = "/byluid/site", addedIn = ApiVersion.V031, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/byluid/site", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.findSiteByLuid")
    public JAXBElement<SiteViewModel> findSiteByLuid(
            @RequestParam("site_luid") String siteLuid,
            @LanguageCodeParam LanguageCode languageCode) throws Exception {
        Site site = TsRoutingService.getSiteService(siteLuid).findSiteByExternalId(siteLuid);
        if (site == null) {
            throw new ResourceNotFoundException("Site not found with luid:" + siteLuid);
        }
        return VizportalModelConverter.getXmlFromSiteViewModel(site, languageCode);
    }

    private void validateXSRF(final IAuthenticatedUser authUser, String authenticityToken) {
        if (authUser != null) {
        	final String savedAuthenticityToken = authUser.getSession().getAuthenticityToken();
            if (authenticityToken == null || savedAuthenticityToken.compareToIgnoreCase(authenticityToken) != 0) {
                throw new InvalidSessionException("Session not found.");
            }
        }
    }
}
