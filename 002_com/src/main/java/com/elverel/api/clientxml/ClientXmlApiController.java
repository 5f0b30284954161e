package com.elverel.api.clientxml;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.impl.publishing.IClientXmlPublishingAppService;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.util.publishing.PublishRequestSizeValidator;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.publishing.shared.PublishingJobStatusError;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.util.function.BiFunction;

import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every handler here answers as UTF-8 XML, because produces is set at class level.
 */
@Controller
@RequestMapping(
        value = {"/api/clientxml"},
        produces = {"application/xml;charset=utf-8"}
)
@ApiRegistry(
        teamAlias = "devplat"
)
@ClientXmlApiMethodCollection(
        prefix = "vizportal.urlprefix"
)
public class ClientXmlApiController {
    private final Logger m_logger;
    // Field-injected, unlike the final constructor-injected services, so it is still null inside
    // the constructor and only set once Spring finishes wiring.
    @Autowired
    private IClientXmlAppService m_clientXmlAppService;
    // Field-injected like m_clientXmlAppService, so it must not be used from the constructor
    // either.
    @Autowired
    private IClientXmlSystemAppService m_clientXmlSystemAppService;
    private final IClientXmlLoginAppService m_clientXmlLoginAppService;
    private final IClientXmlHandshakeAppService m_clientXmlHandshakeAppService;
    private final IClientXmlRecommendationsAppService m_clientXmlRecommendationsAppService;
    private final IClientXmlPublishingAppService m_clientXmlPublishingAppService;
    private final ISiteService m_siteService;
    private final SessionCookieResolver m_sessionResolverService;
    private final IAppConfig m_app;
    private final IRemoteIP m_remoteIP;
    private final ILocalizedStrings m_localizedStrings;
    private final BiFunction<Exception, LanguageCode, PublishingJobStatusError> m_exceptionSerializer;
    private final PublishRequestSizeValidator m_publishRequestSizeValidator;
    // Not final because setUp creates it after construction. It stays null until the
    // @PostConstruct callback has run.
    private ObjectMapper m_objectMapper;
    private static final byte[] RESOURCE_NOT_FOUND_RESPONSE_BODY;
    private static final String FAVORITE_WORKBOOK_PREFIX = "star_Workbook_";
    private static final int FAVORITE_WORKBOOK_PREFIX_LENGTH;
    private static final String FAVORITE_VIEW_PREFIX = "star_View_";
    private static final int FAVORITE_VIEW_PREFIX_LENGTH;

    static {
        // The text is pure ASCII, so the platform default charset yields the same bytes as the
        // UTF-8 declared in produces.
        RESOURCE_NOT_FOUND_RESPONSE_BODY = "<empty/>".getBytes();
        // Computed once from the constant: "star_Workbook_" gives 14.
        FAVORITE_WORKBOOK_PREFIX_LENGTH = FAVORITE_WORKBOOK_PREFIX.length();
        // "star_View_" gives 10.
        FAVORITE_VIEW_PREFIX_LENGTH = FAVORITE_VIEW_PREFIX.length();
    }

    @Autowired
    public ClientXmlApiController(IClientXmlLoginAppService clientXmlLoginAppService, IClientXmlHandshakeAppService clientXmlHandshakeAppService, IClientXmlPublishingAppService clientXmlPublishingAppService, IRemoteIP remoteIP, ILocalizedStrings localizedStrings, SessionCookieResolver sessionResolverService, IAppConfig app, IClientXmlRecommendationsAppService clientXmlRecommendationsAppService, ISiteService siteService, BiFunction<Exception, LanguageCode, PublishingJobStatusError> exceptionSerializer, PublishRequestSizeValidator publishRequestSizeValidator) {
        this.m_logger = LoggerFactory.getLogger(ClientXmlApiController.class);
        this.m_clientXmlLoginAppService = clientXmlLoginAppService;
        this.m_clientXmlHandshakeAppService = clientXmlHandshakeAppService;
        this.m_clientXmlPublishingAppService = clientXmlPublishingAppService;
        this.m_remoteIP = remoteIP;
        this.m_localizedStrings = localizedStrings;
        this.m_sessionResolverService = sessionResolverService;
        this.m_app = app;
        this.m_clientXmlRecommendationsAppService = clientXmlRecommendationsAppService;
        this.m_siteService = siteService;
        this.m_exceptionSerializer = exceptionSerializer;
        this.m_publishRequestSizeValidator = publishRequestSizeValidator;
    }

    // Spring calls this once, after all injection. Anything needing the mapper must run after this
    // point.
    @PostConstruct
    public void setUp() throws Exception {
        this.m_objectMapper = new ObjectMapper();
        this.m_logger.info("VizPortal ClientXML controller started successfully.");
    }

    // Maps the API client type onto the type the publishing layer records. A null clientType
    // throws NullPointerException at the switch.
    private static PublishingClientType clientTypeToPublishingType(ClientType clientType) {
        PublishingClientType publishingType;
        switch(clientType) {
            case DESKTOP:
                publishingType = PublishingClientType.DESKTOP;
                break;
            case MOBILE:
                // MOBILE has no publishing type of its own, so it falls back to UNKNOWN, just like
                // any client type not listed here.
                publishingType = PublishingClientType.UNKNOWN;
                break;
            case TABCMD:
                publishingType = PublishingClientType.TAB_CMD;
                break;
            default:
                publishingType = PublishingClientType.UNKNOWN;
        }

        return publishingType;
    }

    @ApiRegistry(teamAlias = "contentspaces", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "? Not sure if it is used")
    @Instrumented("api.clientXmlApi.getDefaultProject")
    @ClientXmlApiMethod(value = "DefaultProjectUrl", url = "/default_project", addedIn = ApiVersion.V031, clients = {ClientType.DESKTOP, ClientType.TABCMD})
    @RequestMapping(value = {"/default_project"}, method = {RequestMethod.GET})
    @ResponseBody
    public JAXBElement<ProjectViewModel> getDefaultProject(IAuthenticatedUser user, @RequestParam(value = "show_contents",required = false, defaultValue = "false") boolean contentsShown, @LanguageCodeParam LanguageCode languageCode) throws Exception {
        return this.m_clientXmlAppService.getDefaultProject(user);
    }

    @ApiRegistry(teamAlias = "contentspaces", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "? Not sure if it is used")
    @Instrumented("api.clientXmlApi.getProjects")
    @ClientXmlApiMethod(value = "ProjectsUrl", url = "/projects", addedIn = ApiVersion.V026, clients = {ClientType.DESKTOP})
    @RequestMapping(value = {"/projects/{projectName}"}, method = {RequestMethod.GET})
    @ResponseBody
    public JAXBElement<ProjectViewModel> getProjects(IAuthenticatedUser user, @PathVariable String projectName, @RequestParam(value = "intent", required = false, defaultValue = "open") Intent intent, @RequestParam(value = "show_contents", required = false, defaultValue = "false") boolean contentsShown, @RequestParam(value = "parentProjectId",required = false) Integer parentProjectId, @LanguageCodeParam LanguageCode languageCode) throws Exception {
        // intent is "open" when the request omits it. parentProjectId is null when the request
        // omits it, and it is passed on as null.
        return this.m_clientXmlAppService.getProject(user, projectName, intent, contentsShown, parentProjectId);
    }

    @ApiRegistry(teamAlias = "contentspaces", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "? Not sure if it is used")
    @Instrumented("api.clientXmlApi.checkProjectExistence")
    @ClientXmlApiMethod(value = "ProjectExistsUrl", url = "/byname/projects", addedIn = ApiVersion.V026, clients = {ClientType.DESKTOP})
    @RequestMapping(value = {"/byname/projects"}, method = {RequestMethod.GET})
    @ResponseBody
    public JAXBElement<ProjectViewModel> checkProjectExistence(IAuthenticatedUser user, @RequestParam(value = "name") String name, @RequestParam(value = "parentProjectId",required = false) Integer parentProjectId, @RequestParam(value = "parentProjectPath", required = false) String parentProjectPath, @LanguageCodeParam LanguageCode languageCode) throws Exception {
        return this.m_clientXmlAppService.checkProjectExistsByname(user, name, parentProjectId, parentProjectPath);
    }
}
