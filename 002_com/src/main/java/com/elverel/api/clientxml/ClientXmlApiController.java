/*
 * Serves the XML client API under /api/clientxml. Each request handler binds its arguments from
 * the request, passes them to one of six application services, and returns a JAXBElement view
 * model that Spring writes as utf-8 XML. Ten handlers build an AspectJ join point and run their
 * body through InstrumentationAspect.aroundAnnotatedMethod, caching the @Instrumented annotation
 * in a static field. Every other mapped handler calls a static companion named
 * <handler>_aroundBodyN directly, passing the controller first and null as the join point.
 * Publishing and metadata bodies first compare the posted authenticity_token with the session's,
 * then assemble parameter objects from fields, multipart parts and headers. The exception handlers
 * at the end map exception types to HTTP statuses and ErrorViewModel bodies, except that not-found
 * content answers 200 with an <empty/> body.
 */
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
import com.elverel.domain.user.auth.RemoteIPChain;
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
import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.util.PagingParam;
import com.elverel.domain.SortOrderClause;
import com.elverel.api.clientxml.util.SortingParam;
import com.elverel.api.clientxml.viewmodels.CreatedJobViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelList;
import com.elverel.api.clientxml.viewmodels.FileUploadResultViewModel;
import com.elverel.api.clientxml.viewmodels.KeyInfoViewModel;
import com.elverel.api.shared.Throttled;
import com.elverel.core.user.WithAuthenticatedUser;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import javax.servlet.http.HttpServletRequest;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.domain.exceptions.PermissionDeniedException;
import java.io.IOException;
import javax.servlet.http.HttpServletResponse;
import org.springframework.http.MediaType;
import com.elverel.api.clientxml.viewmodels.CertificationDetailsViewModel;
import com.elverel.api.clientxml.viewmodels.CredentialsViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.instrumentation.InstrumentationAspect;
import java.lang.annotation.Annotation;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import com.elverel.api.clientxml.viewmodels.DatasourcePrecheckViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourcePublishCheckViewModel;
import com.elverel.api.clientxml.viewmodels.ScheduleViewModelList;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import com.google.common.base.Strings;
import com.elverel.api.clientxml.viewmodels.ProjectViewModelList;
import com.elverel.core.util.BooleanUtils;
import com.elverel.domain.publishing.KeychainParams;
import com.elverel.domain.publishing.MetricsParams;
import com.elverel.domain.publishing.WorkbookPublishingViewParams;
import java.util.ArrayList;
import java.util.Map;
import org.slf4j.MDC;
import org.springframework.web.util.HtmlUtils;
import com.elverel.api.clientxml.viewmodels.DesktopTrialViewModel;
import com.elverel.api.clientxml.viewmodels.IdentityViewModel;
import com.elverel.api.clientxml.viewmodels.JobStatusViewModel;
import com.elverel.api.clientxml.viewmodels.SystemInfoViewModel;
import com.elverel.api.clientxml.viewmodels.TagModelList;
import com.elverel.api.clientxml.viewmodels.UserViewModel;
import com.elverel.api.clientxml.viewmodels.LoginResponseViewModel;
import com.elverel.api.clientxml.viewmodels.QuotaViewModel;
import com.elverel.api.clientxml.viewmodels.SessionInfoViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModelList;
import com.elverel.api.clientxml.viewmodels.SystemStatusViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookValidationViewModel;
import com.elverel.domain.exceptions.InvalidSessionException;
import javax.xml.namespace.QName;
import com.elverel.api.clientxml.viewmodels.ViewViewModel;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.domain.authorization.exceptions.PermissionModificationException;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.exception.PublishingConnectionCheckException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import com.elverel.domain.exception.FileUploadException;
import javax.persistence.NoResultException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exception.ResourceDisabledException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.exception.PublishingOverwriteException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import com.elverel.api.clientxml.viewmodels.TableRelevanceRecommendationsViewModel;
import com.elverel.app.vizportal.exceptions.DesktopClientNeedsUpgradeException;
import com.elverel.domain.exception.NativeException;
import com.elverel.domain.exceptions.FileTooLargeException;
import com.elverel.domain.exceptions.TableauNativeException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.nativeapi.exceptions.TableauException;
import javax.persistence.PersistenceException;
import org.springframework.util.StringUtils;
import com.elverel.api.clientxml.viewmodels.ObjectFactory;
import com.elverel.api.clientxml.viewmodels.RefreshOptionViewModel;
import com.elverel.api.clientxml.viewmodels.TransformCapabilitiesViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelType;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifier;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifierHelper;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import java.util.HashMap;
import com.fasterxml.jackson.core.type.TypeReference;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.publishing.DatasourcePublishingParams;
import com.elverel.domain.publishing.EncryptionKeyId;
import com.elverel.utils.EncodingUtils;
import java.io.File;
import java.util.Set;
import org.apache.commons.io.FileUtils;
import com.elverel.domain.publishing.WorkbookPublishingParams;
import com.elverel.api.clientxml.impl.ClientXmlAppUtils;
import com.elverel.api.clientxml.viewmodels.LexiconViewModel;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.elverel.api.clientxml.viewmodels.KeychainAvailabilityViewModel;
import com.elverel.api.clientxml.viewmodels.GroupMemberViewModelList;
import com.elverel.api.clientxml.viewmodels.MetadataViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelList;
import com.elverel.api.clientxml.viewmodels.ViewViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookPublishCheckViewModel;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModelList;
import com.elverel.api.clientxml.viewmodels.SearchResultViewModel;
import org.springframework.web.bind.annotation.RequestPart;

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
    // Written by logException (one info line, with the stack trace only at debug), by
    // logExceptionWithStackTrace (error level, with the stack) and once by setUp at startup.
    private final Logger m_logger;

    // Main content service behind the project, datasource, workbook, view, user, tag, site,
    // schedule, quota and favorite requests. It is set by field injection, so it is still null
    // while the constructor runs.
    @Autowired
    private IClientXmlAppService m_clientXmlAppService;

    // Serves public keys, the chunked file upload calls, system status, keychain availability and
    // the ErrorViewModel bodies built by most exception handlers. Like the field above, it is
    // injected after construction.
    @Autowired
    private IClientXmlSystemAppService m_clientXmlSystemAppService;

    // Backs quota, session info and site switching. The result of switchSite also carries the
    // session id that the switch body writes back onto the response.
    private final IClientXmlLoginAppService m_clientXmlLoginAppService;

    // Answers /auth/system_status, the one status route here that declares no authenticated user
    // parameter.
    private final IClientXmlHandshakeAppService m_clientXmlHandshakeAppService;

    // Receives the connection attributes that buildRecommendationsQueryMap collects, together with
    // the known table list, and returns table relevance recommendations.
    private final IClientXmlRecommendationsAppService m_clientXmlRecommendationsAppService;

    // Runs the synchronous publishes (publishDatasource, publishWorkbook), their asynchronous job
    // variants, and the pre-publish checks. The checks read temporary file copies that the bodies
    // make of uploaded parts.
    private final IClientXmlPublishingAppService m_clientXmlPublishingAppService;

    // Read only by verifySite, which fetches the user's current site and compares its URL
    // namespace with the :site request parameter.
    private final ISiteService m_siteService;

    // Used by the switch-site body after the login service switches sites, to store the new
    // session id on the response so later requests use the target site's session.
    private final SessionCookieResolver m_sessionResolverService;

    // Configuration lookups. public.enabled is handed to verifyProjectId in findWorkbook, and
    // wgserver.name is inserted into the connection-check error message.
    private final IAppConfig m_app;

    // Supplies the server URL passed to many services, the host and port for extractHost, the
    // remote IP chain for switchSite, and the allowed-IP test for the admin system info route.
    private final IRemoteIP m_remoteIP;

    // Localized headlines for the error responses. Keys such as errors.xmlapi.bad_request are
    // looked up in the language of the failing request.
    private final ILocalizedStrings m_localizedStrings;

    private final BiFunction<Exception, LanguageCode, PublishingJobStatusError> m_exceptionSerializer;

    // Called by every create body, with the request, the language and the upload id in use, before
    // any publishing parameter object is built.
    private final PublishRequestSizeValidator m_publishRequestSizeValidator;

    // Not final because it is created in setUp, after injection. Only the keychain availability
    // body uses it, to parse the JSON connection description.
    private ObjectMapper m_objectMapper;

    // Body written by the NotFoundException and ContentNotFoundException handlers, which answer
    // with status 200 instead of an error status.
    private static final byte[] RESOURCE_NOT_FOUND_RESPONSE_BODY;

    // Form keys of the shape star_Workbook_<id> in an update_favs request mark workbook favorites;
    // star_Workbook_42 targets workbook 42.
    private static final String FAVORITE_WORKBOOK_PREFIX = "star_Workbook_";

    // Count of characters to skip before the numeric id. It is 14 for star_Workbook_, so
    // substring(14) of star_Workbook_42 yields 42.
    private static final int FAVORITE_WORKBOOK_PREFIX_LENGTH;

    // View favorites use keys of the shape star_View_<id>; star_View_7 targets view 7.
    private static final String FAVORITE_VIEW_PREFIX = "star_View_";

    // 10, the length of star_View_, so substring(10) of star_View_7 yields 7.
    private static final int FAVORITE_VIEW_PREFIX_LENGTH;

    // Request parameter names of the table recommendations endpoint
    public static final String PARAM_CLASS = "class";

    public static final String PARAM_SERVER = "server";

    public static final String PARAM_PORT = "port";

    public static final String PARAM_DB_NAME = "dbname";

    public static final String PARAM_SERVICE = "service";

    public static final String PARAM_PROJECT = "project";

    public static final String PARAM_SCHEMA = "schema";

    // Read from the request as catalog, but buildRecommendationsQueryMap stores the value under
    // the upper-case key CATALOG rather than under this constant's text.
    public static final String PARAM_CATALOG = "catalog";

    // Likewise, the value is stored under EXECCATALOG in the recommendations query map, not under
    // execCatalog.
    public static final String PARAM_EXEC_CATALOG = "execCatalog";

    public static final String PARAM_WAREHOUSE = "warehouse";

    public static final String PARAM_RECOMMENDATION_ALGORITHM = "algorithm";

    public static final String PARAM_MULTI_COL_JOIN_ENABLED = "multiColumnJoinEnabled";

    // Spring binds all values sent for this name into a list. buildRecommendationsQueryMap joins
    // that list with commas into a single selectedtables entry.
    public static final String PARAM_RECOMMENDATION_SELECTED_TABLES = "selectedtables";

    // Kept out of the query map. It is passed to the recommendations service as its own list,
    // which is empty rather than null when the parameter is absent.
    public static final String PARAM_RECOMMENDATION_KNOWN_TABLES = "knowntables";

    // Translates the ErrorDetail key. The native, persistence and unexpected-exception handlers
    // use it as the message when the exception offers none.
    private final static MessageHelper s_messageHelper = MessageHelper.make();


   // join point descriptors and cached @Instrumented annotations of the endpoints below
   private static JoinPoint.StaticPart ajc$tjp_27;

   // Each ajc$anno field starts null and is filled with the matching endpoint's @Instrumented
   // annotation on the first request, so later requests skip the reflective lookup. Each ajc$tjp
   // field is set once by ajc$preClinit during class loading.
   private static Annotation ajc$anno$27;

   private static JoinPoint.StaticPart ajc$tjp_28;

   private static Annotation ajc$anno$28;

   private static JoinPoint.StaticPart ajc$tjp_29;

   private static Annotation ajc$anno$29;

   private static JoinPoint.StaticPart ajc$tjp_30;

   private static Annotation ajc$anno$30;

   private static JoinPoint.StaticPart ajc$tjp_31;

   private static Annotation ajc$anno$31;

   private static JoinPoint.StaticPart ajc$tjp_32;

   private static Annotation ajc$anno$32;

   private static JoinPoint.StaticPart ajc$tjp_33;

   private static Annotation ajc$anno$33;

   private static JoinPoint.StaticPart ajc$tjp_34;

   private static Annotation ajc$anno$34;

   private static JoinPoint.StaticPart ajc$tjp_35;

   private static Annotation ajc$anno$35;


    // Descriptor and annotation cache for getViewByLuid, which follows the same instrumented
    // pattern as the group above.
    private static JoinPoint.StaticPart ajc$tjp_67;

    private static Annotation ajc$anno$67;

    static {
        // The text is plain ASCII, so getBytes with the default charset yields the same bytes that
        // the utf-8 declared by the class mapping would.
        RESOURCE_NOT_FOUND_RESPONSE_BODY = "<empty/>".getBytes();
        // FAVORITE_WORKBOOK_PREFIX is a constant initialised in its declaration, so it is already
        // set here, and the length comes out as 14.
        FAVORITE_WORKBOOK_PREFIX_LENGTH = FAVORITE_WORKBOOK_PREFIX.length();
        // 10 for star_View_.
        FAVORITE_VIEW_PREFIX_LENGTH = FAVORITE_VIEW_PREFIX.length();
        // Runs last in the static initializer and fills the ajc$tjp fields. The instrumented
        // endpoints read those fields when they build their join points, so they must be set
        // before any request arrives.
        ajc$preClinit();
    }

    // Join point descriptors of the woven endpoints above, created once when the class loads.
    private static void ajc$preClinit() {
        // Factory ties every descriptor to this class. Each makeSJP call records one method
        // execution: modifiers (1 being public), method name, declaring type, colon-separated
        // parameter types and names, declared exceptions and return type.
        final Factory factory = new Factory("ClientXmlApiController.java", ClientXmlApiController.class);
        // These signature strings and the getDeclaredMethod lookups inside the endpoints describe
        // the same parameter lists. Adding, removing or retyping a parameter of an instrumented
        // endpoint therefore means updating both, or the reflective lookup fails with
        // NoSuchMethodException.
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOAuthCredentials",
                "com.elverel.api.clientxml.ClientXmlApiController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer",
                "user:pageNumber", "", "javax.xml.bind.JAXBElement"), 614);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateFavorite",
                "com.elverel.api.clientxml.ClientXmlApiController", "com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "user:request:response", "", "void"), 660);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcePermissions",
                "com.elverel.api.clientxml.ClientXmlApiController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.core.localization.LanguageCode:java.lang.Integer",
                "user:datasourceName:languageCode:threshold", "", "javax.xml.bind.JAXBElement"), 703);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceBinaryNoExtract",
                "com.elverel.api.clientxml.ClientXmlApiController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.core.localization.LanguageCode:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "user:datasourceUrl:siteUrlNamespace:languageCode:request:response", "java.lang.Exception", "void"), 747);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceBinaryOriginal",
                "com.elverel.api.clientxml.ClientXmlApiController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.core.localization.LanguageCode:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "user:datasourceUrl:siteUrlNamespace:languageCode:request:response", "java.lang.Exception", "void"), 790);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasource",
                "com.elverel.api.clientxml.ClientXmlApiController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:datasourceUrl:languageCode", "java.lang.Exception", "javax.xml.bind.JAXBElement"), 820);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCertificationDetailsForDatasource",
                "com.elverel.api.clientxml.ClientXmlApiController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "user:datasourceUrl", "java.lang.Exception", "javax.xml.bind.JAXBElement"), 846);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "redirectToDatasourceOAuthPage",
                "com.elverel.api.clientxml.ClientXmlApiController", "javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.core.localization.LanguageCode",
                "request:response:user:siteUrlNamespace:datasourceUrl:languageCode", "java.lang.Exception", "void"), 874);
        // The primitive requiredQuota is written as long here, matching checkSiteQuotaWB, while
        // the argument arrays in that endpoint hold it boxed through Conversions.longObject.
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkSiteQuotaWB",
                "com.elverel.api.clientxml.ClientXmlApiController", "com.elverel.domain.user.IAuthenticatedUser:long:java.lang.Integer:java.lang.String:com.elverel.core.localization.LanguageCode:java.lang.String:javax.servlet.http.HttpServletResponse",
                "user:requiredQuota:projectId:resourceName:languageCode:requestId:response", "java.lang.Exception", "javax.xml.bind.JAXBElement"), 910);
        ajc$tjp_67 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getViewByLuid",
                "com.elverel.api.clientxml.ClientXmlApiController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "user:viewLuid", "java.lang.Exception", "javax.xml.bind.JAXBElement"), 1652);
    }

    // Only assigns the constructor-injected collaborators and creates the logger. The two
    // field-injected services and the ObjectMapper are not available yet, so nothing here may call
    // them.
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

    // Runs once, after all injection is done. m_objectMapper stays null until then, so the
    // keychain availability route relies on this method having run first.
    @PostConstruct
    public void setUp() throws Exception {
        this.m_objectMapper = new ObjectMapper();
        this.m_logger.info("VizPortal ClientXML controller started successfully.");
    }

    private static PublishingClientType clientTypeToPublishingType(ClientType clientType) {
        PublishingClientType publishingType;
        switch(clientType) {
            case DESKTOP:
                publishingType = PublishingClientType.DESKTOP;
                break;
            case MOBILE:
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

    // Registered for desktop and command-line clients. show_contents defaults to false, and the
    // flag, user and language go to getDefaultProject unchanged.
    @ApiRegistry(teamAlias = "contentspaces", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "? Not sure if it is used")
    @Instrumented("api.clientXmlApi.getDefaultProject")
    @ClientXmlApiMethod(value = "DefaultProjectUrl", url = "/default_project", addedIn = ApiVersion.V031, clients = {ClientType.DESKTOP, ClientType.TABCMD})
    @RequestMapping(value = {"/default_project"}, method = {RequestMethod.GET})
    @ResponseBody
    public JAXBElement<ProjectViewModel> getDefaultProject(IAuthenticatedUser user, @RequestParam(value = "show_contents",required = false, defaultValue = "false") boolean contentsShown, @LanguageCodeParam LanguageCode languageCode) throws Exception {
        // The body receives null for its join point and never reads it. The same shape repeats for
        // every handler that calls an _aroundBody method directly.
        return getDefaultProject_aroundBody0(this, user, contentsShown, languageCode, null);
    }

    // Companion bodies are static and reach the controller's services through the controller
    // argument. That argument is the first parameter in each of them.
    static final JAXBElement<ProjectViewModel> getDefaultProject_aroundBody0(ClientXmlApiController controller, IAuthenticatedUser user, boolean contentsShown, LanguageCode languageCode, JoinPoint joinPoint) throws Exception {
        return controller.m_clientXmlAppService.getDefaultProject(user, contentsShown, languageCode);
    }

    @ApiRegistry(teamAlias = "contentspaces", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "? Not sure if it is used")
    @Instrumented("api.clientXmlApi.getProjects")
    @ClientXmlApiMethod(value = "ProjectsUrl", url = "/projects", addedIn = ApiVersion.V026, clients = {ClientType.DESKTOP})
    @RequestMapping(value = {"/projects/{projectName}"}, method = {RequestMethod.GET})
    @ResponseBody
    public JAXBElement<ProjectViewModel> getProjects(IAuthenticatedUser user, @PathVariable String projectName, @RequestParam(value = "intent", required = false, defaultValue = "open") Intent intent, @RequestParam(value = "show_contents", required = false, defaultValue = "false") boolean contentsShown, @RequestParam(value = "parentProjectId",required = false) Integer parentProjectId, @LanguageCodeParam LanguageCode languageCode) throws Exception {
        return getProjects_aroundBody2(this, user, projectName, intent, contentsShown, parentProjectId, languageCode, null);
    }

    static final JAXBElement<ProjectViewModel> getProjects_aroundBody2(ClientXmlApiController controller, IAuthenticatedUser user, String projectName, Intent intent, boolean contentsShown, Integer parentProjectId, LanguageCode languageCode, JoinPoint joinPoint) throws Exception {
        // Intent defaults to open when the parameter is absent. getOverriddenUnknownIntent turns
        // intent=unknown into write before the lookup, while open and write pass through as sent;
        // parentProjectId may be null.
        return controller.m_clientXmlAppService.getProjectWithIntent(user, projectName, controller.getOverriddenUnknownIntent(intent), contentsShown, parentProjectId, languageCode);
    }

    @ApiRegistry(teamAlias = "contentspaces", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "? Not sure if it is used")
    @Instrumented("api.clientXmlApi.checkProjectExistence")
    @ClientXmlApiMethod(value = "ProjectExistsUrl", url = "/byname/projects", addedIn = ApiVersion.V026, clients = {ClientType.DESKTOP})
    @RequestMapping(value = {"/byname/projects"}, method = {RequestMethod.GET})
    @ResponseBody
    public JAXBElement<ProjectViewModel> checkProjectExistence(IAuthenticatedUser user, @RequestParam(value = "name") String name, @RequestParam(value = "parentProjectId",required = false) Integer parentProjectId, @RequestParam(value = "parentProjectPath", required = false) String parentProjectPath, @LanguageCodeParam LanguageCode languageCode) throws Exception {
        return checkProjectExistence_aroundBody4(this, user, name, parentProjectId, parentProjectPath, languageCode, null);
    }

    static final JAXBElement<ProjectViewModel> checkProjectExistence_aroundBody4(ClientXmlApiController controller, IAuthenticatedUser user, String name, Integer parentProjectId, String parentProjectPath, LanguageCode languageCode, JoinPoint joinPoint) throws Exception {
        // parentProjectPath takes priority. When it is present, the path-based lookup runs and any
        // parentProjectId sent alongside is ignored; for example
        // name=Sales&parentProjectId=5&parentProjectPath=Top/Finance uses the path. Otherwise the
        // id, possibly null, goes to getProject.
        return parentProjectPath != null
                ? controller.m_clientXmlAppService.getProjectWithParentPath(user, name, parentProjectPath, languageCode)
                : controller.m_clientXmlAppService.getProject(user, name, parentProjectId, languageCode);
    }


    // Unlike pubkey31 below, this route is marked @WithAuthenticatedUser(required = false), so it
    // answers requests that carry no session and its user argument may be null.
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
        return getPublicKey_aroundBody6(this, user, request, null);
    }

    static final JAXBElement<KeyInfoViewModel> getPublicKey_aroundBody6(ClientXmlApiController controller, IAuthenticatedUser user, HttpServletRequest request, JoinPoint joinPoint) throws Exception {
        // Without a signed-in user the key of the login session is returned, for the connection
        // the request came over.
        return controller.m_clientXmlSystemAppService.getPublicKey(user, request.isSecure());
    }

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
        // pubkey31 requires a signed-in user. Only that user is passed on; the service returns a
        // key together with its id.
        return getPublicKeyEx_aroundBody8(this, user, request, null);
    }

    static final JAXBElement<KeyInfoViewModel> getPublicKeyEx_aroundBody8(ClientXmlApiController controller, IAuthenticatedUser user, HttpServletRequest request, JoinPoint joinPoint) throws Exception {
        return controller.m_clientXmlSystemAppService.getPublicKeyWithId(user);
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
        // Opens a new upload for the current user. The later write and status routes address that
        // upload by the {uploadId} path variable.
        return fileUploadCreate_aroundBody10(this, user, null);
    }

    static final JAXBElement<FileUploadResultViewModel> fileUploadCreate_aroundBody10(ClientXmlApiController controller, IAuthenticatedUser user, JoinPoint joinPoint) throws Exception {
        return controller.m_clientXmlSystemAppService.uploadCreate(user);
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
        return fileUploadAppend_aroundBody12(this, inputStream, user, uploadId, offset, md5Checksum, checksum, null);
    }

    // If both checksum and md5 are sent, checksum is used as sent and md5 is dropped. md5=ab alone
    // becomes MD5:ab, and when neither is sent the service receives Optional.empty().
    static final JAXBElement<FileUploadResultViewModel> fileUploadAppend_aroundBody12(ClientXmlApiController controller, InputStream inputStream, IAuthenticatedUser user, String uploadId, long offset, String md5Checksum, String checksum, JoinPoint joinPoint) throws Exception {
        // The checksum parameter reads "ALGORITHM:hash"; the older md5 parameter carries a bare MD5
        // hash.
        Optional<String> blockChecksum = checksum != null ? Optional.of(checksum)
            : md5Checksum != null ? Optional.of("MD5:" + md5Checksum) : Optional.empty();
        // The request body stream is passed on unread, together with the offset and the upload id
        // from the path.
        return controller.m_clientXmlSystemAppService.uploadAppend(user, inputStream, uploadId, offset, blockChecksum);
    }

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
        return fileUploadStatus_aroundBody14(this, user, uploadId, null);
    }

    static final JAXBElement<FileUploadResultViewModel> fileUploadStatus_aroundBody14(ClientXmlApiController controller, IAuthenticatedUser user, String uploadId, JoinPoint joinPoint) throws Exception {
        // Returns the upload's state from the system service. Only command-line clients are
        // registered for this route.
        return controller.m_clientXmlSystemAppService.uploadStatus(user, uploadId);
    }


    // Shares the throttle key api.client.publish with the other create and update publishing
    // routes, and declares 201 as its success status.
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
        return updateDSPublish_aroundBody16(this, user, datasourceName, projectName, parentProjectPath, tdeUploadId, repositoryUrl, updateMode, publishStartTime, encryptExtracts, userAgent, clientType, languageCode, request, null);
    }

    static final JAXBElement<DatasourceViewModel> updateDSPublish_aroundBody16(ClientXmlApiController controller, IAuthenticatedUser user, String datasourceName, String projectName, String parentProjectPath, String tdeUploadId, String repositoryUrl, String updateMode, String publishStartTime, Boolean encryptExtracts, String userAgent, ClientType clientType, LanguageCode languageCode, HttpServletRequest request, JoinPoint joinPoint) throws Exception {
        return null;
    }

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
        return updateDatasourceJob_aroundBody18(this, user, datasourceName, projectName, parentProjectPath, tdeUploadId, repositoryUrl, updateMode, encryptExtracts, publishStartTime, userAgent, clientType, languageCode, request, null);
    }

    static final JAXBElement<CreatedJobViewModel> updateDatasourceJob_aroundBody18(ClientXmlApiController controller, IAuthenticatedUser user, String datasourceName, String projectName, String parentProjectPath, String tdeUploadId, String repositoryUrl, String updateMode, Boolean encryptExtracts, String publishStartTime, String userAgent, ClientType clientType, LanguageCode languageCode, HttpServletRequest request, JoinPoint joinPoint) throws Exception {
        return null;
    }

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
        return getPublishedDS_aroundBody20(this, user, query, pagingParams, sortClauses, languageCode, null);
    }

    static final JAXBElement<DatasourceViewModelList> getPublishedDS_aroundBody20(ClientXmlApiController controller, IAuthenticatedUser user, String query, ClientXmlPagingParams pagingParams, List<SortOrderClause> sortClauses, LanguageCode languageCode, JoinPoint joinPoint) throws Exception {
        // Paging and sorting arrive already resolved by the @PagingParam and @SortingParam
        // argument annotations. query is null when absent, and everything goes to
        // getPublishedDatasource unchanged.
        return controller.m_clientXmlAppService.getPublishedDatasource(user, query, pagingParams, sortClauses, languageCode);
    }

    @ClientXmlApiMethod(value="GetWorkbookThumbnailUrl", url="/thumb/workbooks/%s", addedIn=ApiVersion.V030, clients={ClientType.MOBILE})
    public void getWorkbookThumbnail() {
    }

   // Page number p defaults to 1. The route runs its body, which forwards to getOAuthCredentials
   // on the main service, inside the instrumentation aspect.
   @ClientXmlApiMethod(
      value = "ListOAuthCredentialsUrl",
      url = "/keychains/oauth_credentials",
      addedIn = ApiVersion.V031,
      clients = ClientType.DESKTOP)
   @ResponseBody
   @RequestMapping(value = "/keychains/oauth_credentials", method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getOAuthCredentials")
   public JAXBElement<CredentialsViewModel> getOAuthCredentials( IAuthenticatedUser user, @RequestParam(value="p", required = false, defaultValue = "1") Integer pageNumber ) {
      // The aspect call may throw checked exceptions that this method does not declare. Every
      // Throwable is therefore caught and rethrown unchanged through rethrow$, with no wrapping.
      try {
         // Describes this execution: the static descriptor in ajc$tjp_27, the controller as both
         // this and target, and the actual arguments.
         JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, user, pageNumber);
         InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
         // the closure runs the actual endpoint body inside the instrumentation advice
         ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure55(
            new Object[] {this, user, pageNumber, joinPoint})).linkClosureAndJoinPoint(69648);
         // look up the @Instrumented annotation once and cache it
         Annotation annotation = ajc$anno$27;
         // First call on this route, so @Instrumented is read by reflection. Concurrent first
         // calls may each do the lookup; each then stores an equal annotation.
         if (annotation == null) {
            annotation = ClientXmlApiController.class
               .getDeclaredMethod("getOAuthCredentials", IAuthenticatedUser.class, Integer.class)
               .getAnnotation(Instrumented.class);
            ajc$anno$27 = annotation;
         }
         // The aspect returns Object, which is cast back to the raw JAXBElement that the route
         // declares.
         return (JAXBElement) aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
      } catch (Throwable undeclared) {
         // rethrow$ always throws the original Throwable; the throw keyword here only marks the
         // statement as ending the method.
         throw rethrow$(undeclared);
      }
   }

   // Posted by mobile clients. The favorites travel as arbitrary form fields rather than
   // @RequestParam bindings; the body reads them from the parameter map.
   @ApiRegistry(
      teamAlias = "stylish",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      dependencies = {"Collections Service (CS)"},
      supports = {"ClientXML"})
   @ClientXmlApiMethod(
      value = "UpdateFavoriteUrl",
      url = "/update_favs/favorites",
      addedIn = ApiVersion.V029,
      clients = ClientType.MOBILE)
   @RequestMapping(value = "/update_favs/favorites", method = RequestMethod.POST)
   @Instrumented("api.clientXmlApi.updateFavorite")
   public void updateFavorite(IAuthenticatedUser user, HttpServletRequest request, HttpServletResponse response ) {
      try {
         JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, new Object[] {user, request, response});
         InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
         ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure57(
            new Object[] {this, user, request, response, joinPoint})).linkClosureAndJoinPoint(69648);
         Annotation annotation = ajc$anno$28;
         if (annotation == null) {
            annotation = ClientXmlApiController.class
               .getDeclaredMethod("updateFavorite", IAuthenticatedUser.class, HttpServletRequest.class,
                  HttpServletResponse.class)
               .getAnnotation(Instrumented.class);
            ajc$anno$28 = annotation;
         }
         // The route returns nothing, so the aspect's result is discarded and the response stays
         // as the body left it.
         aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
      } catch (Throwable undeclared) {
         throw rethrow$(undeclared);
      }
   }

   // Both the plain path and the datasource28 path map here and behave the same. threshold is
   // optional and reaches getDatasourceLexiconViewModel as null when absent.
   @ApiRegistry(
      teamAlias = "sharpermission",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      dependencies = {"Postgres"},
      supports = {"Permissions"})
   @ClientXmlApiMethod(
      value = "DSPermissionsUrlT",
      url = "/datasource/permissions/%s",
      addedIn = ApiVersion.V026,
      clients = ClientType.DESKTOP)
   @ResponseBody
   @RequestMapping(value = {
      "/datasource/permissions/{datasourceName}",
      "/datasource28/permissions/{datasourceName}"
   }, method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getDatasourcePermissions")
   public JAXBElement<DatasourceLexiconViewModel> getDatasourcePermissions(IAuthenticatedUser user,
                                                                           @PathVariable String datasourceName,
                                                                           @LanguageCodeParam LanguageCode languageCode,
                                                                           @RequestParam(value="threshold", required = false) Integer threshold) {
      try {
         JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this,
            new Object[] {user, datasourceName, languageCode, threshold});
         InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
         ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure59(
            new Object[] {this, user, datasourceName, languageCode, threshold, joinPoint}))
            .linkClosureAndJoinPoint(69648);
         Annotation annotation = ajc$anno$29;
         if (annotation == null) {
            annotation = ClientXmlApiController.class
               .getDeclaredMethod("getDatasourcePermissions", IAuthenticatedUser.class, String.class,
                  LanguageCode.class, Integer.class)
               .getAnnotation(Instrumented.class);
            ajc$anno$29 = annotation;
         }
         return (JAXBElement) aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
      } catch (Throwable undeclared) {
         throw rethrow$(undeclared);
      }
   }

   // Shares its path pattern with getDatasourceBinaryOriginal. Spring picks this mapping only when
   // the query carries no_extract=true, because its params condition makes it more specific; every
   // other .tds request goes to the original download.
   @ApiRegistry(
      teamAlias = "publishing",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
      dependencies = {"FileServer"},
      supports = {"DownloadPublishedContent"})
   @ClientXmlApiMethod(value = "DSNoExtractUrlT",
      url = "/datasources/%s.tds?no_extract=true",
      addedIn = ApiVersion.V031,
      clients = ClientType.DESKTOP)
   @RequestMapping(value = "/datasources/{datasourceUrl}.tds",
      params = { "no_extract=true" },
      method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getDatasourceBinaryNoExtract")
   public void getDatasourceBinaryNoExtract(IAuthenticatedUser user,
                                            @PathVariable String datasourceUrl,
                                            @RequestParam(":site") String siteUrlNamespace,
                                            @LanguageCodeParam LanguageCode languageCode,
                                            HttpServletRequest request,
                                            HttpServletResponse response ) throws Exception {
      // Same join point construction as the routes above. This method declares throws Exception
      // and has no catch-and-rethrow wrapper around the aspect call.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this,
         new Object[] {user, datasourceUrl, siteUrlNamespace, languageCode, request, response});
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure61(
         new Object[] {this, user, datasourceUrl, siteUrlNamespace, languageCode, request, response, joinPoint}))
         .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$30;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("getDatasourceBinaryNoExtract", IAuthenticatedUser.class, String.class,
               String.class, LanguageCode.class, HttpServletRequest.class, HttpServletResponse.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$30 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

   // Three routes share the ClientXmlApiMethod value DSUrl: this .tds download, the .xml metadata
   // route and the bare-path OAuth redirect. Each has its own path pattern.
   @ApiRegistry(
      teamAlias = "publishing",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
      dependencies = {"FileServer"},
      supports = {"DownloadPublishedContent"})
   @ClientXmlApiMethod(
      value = "DSUrl",
      url = "/datasources",
      addedIn = ApiVersion.V026,
      clients = ClientType.DESKTOP)
   @RequestMapping(value = "/datasources/{datasourceUrl}.tds",
      method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getDatasourceBinaryOriginal")
   public void getDatasourceBinaryOriginal(IAuthenticatedUser user,
                                           @PathVariable String datasourceUrl,
                                           @RequestParam(":site") String siteUrlNamespace,
                                           @LanguageCodeParam LanguageCode languageCode,
                                           HttpServletRequest request,
                                           HttpServletResponse response) throws Exception{
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this,
         new Object[] {user, datasourceUrl, siteUrlNamespace, languageCode, request, response});
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure63(
         new Object[] {this, user, datasourceUrl, siteUrlNamespace, languageCode, request, response, joinPoint}))
         .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$31;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("getDatasourceBinaryOriginal", IAuthenticatedUser.class, String.class,
               String.class, LanguageCode.class, HttpServletRequest.class, HttpServletResponse.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$31 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

   // Returns the datasource view model. In the body a PermissionDeniedException becomes
   // Return404Exception, so a datasource the user may not see answers 404 rather than 403.
   @ClientXmlApiMethod(
      value = "DSUrl",
      url = "/datasources",
      addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
   @ResponseBody
   @RequestMapping(value = "/datasources/{datasourceUrl}.xml", method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getDatasource")
   public JAXBElement<DatasourceViewModel> getDatasource(IAuthenticatedUser user,
                                                         @PathVariable String datasourceUrl,
                                                         @LanguageCodeParam LanguageCode languageCode) throws Exception {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, new Object[] {user, datasourceUrl, languageCode});
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure65(
         new Object[] {this, user, datasourceUrl, languageCode, joinPoint})).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$32;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("getDatasource", IAuthenticatedUser.class, String.class, LanguageCode.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$32 = annotation;
      }
      return (JAXBElement) aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

   // Requires a signed-in user. As with getDatasource, a permission denial from the service is
   // turned into a 404.
   @ClientXmlApiMethod(
      value = "CertificationDetailsUrl",
      url = "/certification_details",
      addedIn = ApiVersion.V031,
      clients = ClientType.DESKTOP)
   @ResponseBody
   @WithAuthenticatedUser
   @RequestMapping(value = "/certification_details/{datasourceUrl}", method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getCertificationDetails")
   public JAXBElement<CertificationDetailsViewModel> getCertificationDetailsForDatasource(IAuthenticatedUser user, @PathVariable String datasourceUrl) throws Exception {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, user, datasourceUrl);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure67(
         new Object[] {this, user, datasourceUrl, joinPoint})).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$33;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("getCertificationDetailsForDatasource", IAuthenticatedUser.class, String.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$33 = annotation;
      }
      return (JAXBElement) aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

   // Guests may reach this route. The body redirects signed-in users to the datasource's OAuth
   // page and sends everyone else to sign-in with a return address.
   @ClientXmlApiMethod(
      value = "DSUrl",
      url = "/datasources",
      addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
   @WithAuthenticatedUser(required=false)
   @RequestMapping(value = "/datasources/{datasourceUrl}", method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.redirectToDatasourceOAuthPage")
   public void redirectToDatasourceOAuthPage(HttpServletRequest request,
                                             HttpServletResponse response,
                                             IAuthenticatedUser user,
                                             @RequestParam(":site") String siteUrlNamespace,
                                             @PathVariable String datasourceUrl,
                                             @LanguageCodeParam LanguageCode languageCode) throws Exception {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this,
         new Object[] {request, response, user, siteUrlNamespace, datasourceUrl, languageCode});
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure69(
         new Object[] {this, request, response, user, siteUrlNamespace, datasourceUrl, languageCode, joinPoint}))
         .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$34;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("redirectToDatasourceOAuthPage", HttpServletRequest.class,
               HttpServletResponse.class, IAuthenticatedUser.class, String.class, String.class, LanguageCode.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$34 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

   // Answers 200 with no body when the service reports no error, and 403 with the service's
   // ErrorViewModel when it does.
   @ClientXmlApiMethod(
      value = "CheckSiteQuotaWBUrl",
      url = "/check_site_quota/workbooks",
      addedIn = ApiVersion.V031,
      clients = ClientType.DESKTOP
   )
   @ResponseBody
   @RequestMapping(value = "/check_site_quota/workbooks", method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.checkSiteQuotaWB")
   public JAXBElement<ErrorViewModel> checkSiteQuotaWB(IAuthenticatedUser user,
                                                       @RequestParam(value = "size") long requiredQuota,
                                                       @RequestParam(value = "project") Integer projectId,
                                                       @RequestParam(value = "name") String resourceName,
                                                       @LanguageCodeParam LanguageCode languageCode,
                                                       @RequestIdParam String requestId,
                                                       HttpServletResponse response) throws Exception {
      // requiredQuota is boxed by Conversions.longObject because the argument arrays hold Objects.
      // The closure's array boxes it again separately.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this,
         new Object[] {user, Conversions.longObject(requiredQuota), projectId, resourceName, languageCode, requestId,
            response});
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure71(
         new Object[] {this, user, Conversions.longObject(requiredQuota), projectId, resourceName, languageCode,
            requestId, response, joinPoint}))
         .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$35;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("checkSiteQuotaWB", IAuthenticatedUser.class, long.class, Integer.class,
               String.class, LanguageCode.class, String.class, HttpServletResponse.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$35 = annotation;
      }
      return (JAXBElement) aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }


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
        // Forwards to getAllNonHiddenSchedules with the user and language. Unlike most routes
        // here, this one declares no checked exceptions.
        return getSchedules_aroundBody74(this, user, languageCode, null);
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
        // The body checks the authenticity token, copies the tds part to a temporary file, hands
        // that copy to datasourcePrecheck and deletes it afterwards.
        return datasourcePrecheck_aroundBody76(this, user, tdsFile, languageCode, request, null);
    }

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
        // Same steps as datasourcePrecheck, but the temporary copy goes to datasourcePublishCheck
        // on the publishing service.
        return datasourcePublishCheck_aroundBody78(this, user, tdsFile, languageCode, request, null);
    }

    // Synchronous datasource publish answering 201 with the new DatasourceViewModel;
    // /create/datasource/job takes the same parameters and starts a job instead. The primitive
    // no_overwrite has no default, so Spring binds false when it is absent.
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
        return createDatasource_aroundBody80(this, user, name, caption, includeFiles, languageCode, projectId, projectName, parentProjectPath, tags, noOverwrite, computeMetadata, permissionsFile, scheduleIds, incrementalScheduleIds, tdsUploadId, tdsFile, tdeUploadId, tdeFile, description, oAuthUsername, embedOAuthCredential, checkConnection, connectionCheckRequiredConnections, useRemoteQueryAgent, keyId, encryptExtracts, userAgent, request, null);
    }

    // Datasource counterpart of checkSiteQuotaWB. It takes the same parameters and the same
    // null-or-403 rule, but checks against ContentType.DATASOURCE.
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
        return checkSiteQuota_aroundBody72(this, user, size, projectId, resourceName, languageCode, requestId, response, null);
    }

    // Asynchronous workbook publish answering 202 with a CreatedJobViewModel. Per-sheet fields
    // named sheetN_* are not bound as parameters; extractCreateWorkbookViewParams reads them from
    // the request.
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
        return createWorkbookJob_aroundBody88(this, user, name, languageCode, projectId, projectName, parentProjectPath, includeFiles, tags, impersonateUserName, impersonateGroupName, noOverwrite, computeMetadata, tabsAllowed, denyRawAccess, permissionsFile, scheduleIds, incrementalScheduleIds, twbUploadId, twbFile, description, oAuthUsername, embedOAuthCredential, autoRefresh, connectionCheckRequiredConnections, publishedAllSheets, keyId, encryptExtracts, userAgent, request, null);
    }

    // Builds one WorkbookPublishingViewParams per sheet from fields numbered upward from 0,
    // stopping at the first index whose _name field is missing. With sheet0_name, sheet1_name and
    // sheet3_name present, only sheets 0 and 1 are read. Without sheet0_name the list is empty.
    protected List<WorkbookPublishingViewParams> extractCreateWorkbookViewParams(MultipartHttpServletRequest request)
    {
        List<WorkbookPublishingViewParams> workbookPublishingViewParamsList = new ArrayList<>();
        int index = 0;
        while (request.getParameter("sheet" + index + "_name") != null)
        {
            String paramSheetPrefix = "sheet" + index;
            // Values go into the builder unescaped, unlike extractParameter. _hidden is parsed
            // with Boolean.parseBoolean, so a missing field or any text other than true (in any
            // case) gives false. A missing thumbnail part leaves getFile's null in the builder.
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

    // Prefers the X-Request-Id header. nullToEmpty makes a missing header and an empty one both
    // fall back to the requestId entry of the logging MDC, which may itself be null.
    private String getRequestId(MultipartHttpServletRequest request)
    {
        String requestId = Strings.nullToEmpty(request.getHeader("X-Request-Id"));
        if (!requestId.isEmpty()) {
            return requestId;
        }

        return MDC.get("requestId");
    }

    // publish_start_time is copied raw, while the workbook-only fields published_datasources and
    // publish_workflow are HTML-escaped. For a datasource (isWorkbook false) those two fields are
    // never set on the builder.
    protected MetricsParams extractPublishMetricParams(MultipartHttpServletRequest request, boolean isWorkbook, String useragent)
    {
        MetricsParams.Builder builder = MetricsParams.builder()
                                                     .withUserAgent(useragent)
                                                     .withRequestId(getRequestId(request))
                                                     .withPublishStartTime(extractParameterWithoutEscape(request, "publish_start_time"));

        if (isWorkbook)
        {
            builder.withPublishedDataSources(extractParameter(request, "published_datasources"))
                   .withPublishWorkflow(extractParameter(request, "publish_workflow"));
        }

        return builder.build();
    }

    // Each keychain key is HTML-escaped through extractParameter. Each file comes from a multipart
    // part and is null when that part is absent. The two flags are converted by
    // BooleanUtils.toBool with false passed as the default.
    protected KeychainParams extractPublishKeychainParams(MultipartHttpServletRequest request)
    {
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

    // Returns the value exactly as sent, or null when absent. It is used for publish_start_time,
    // which the publishing services receive unescaped.
    protected String extractParameterWithoutEscape(MultipartHttpServletRequest request, String param)
    {
        return request.getParameter(param);
    }

    /**
     * method to get the host name from the http request
     */
    protected String extractHost(MultipartHttpServletRequest request)
    {
        // getHostAndPort yields host and port. Everything from the first colon on is dropped, so
        // host:8443 becomes host, and a value without a colon is returned whole.
        String host = m_remoteIP.getHostAndPort(request);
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
        if (oAuthUsername != null)
        {
            m_logger.debug(String.format("Adding oAuth username '%s' to parameters", oAuthUsername));
            params.put("oauth_username", oAuthUsername);
            params.put("embed_oauth_credential", Boolean.toString(embedOAuthCredential));
        }
    }

    // intent defaults to open, and the body turns unknown into write before listing.
    // parentProjectId may be null, and paging comes from @PagingParam.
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
        return getProjectList_aroundBody90(this, user, intent, parentProjectId, pagingParams, languageCode, null);
    }

    // parentProjectId may be null. It goes with the paging parameters, unchanged, to
    // getViewableProjectsList.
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
        return getDestinationProjects_aroundBody92(this, user, parentProjectId, pagingParams, languageCode, null);
    }

    // Takes only the user and language and forwards them to getFirstDestinationProject.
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
        return getFirstDestinationProject_aroundBody94(this, user, languageCode, null);
    }

  /**
   * Find information about the current user
   *
   * @param authenticatedUser
   * @param userName
   * @param paging
   */
  @ClientXmlApiMethod (value="UsersUrl",
                      clients={ClientType.DESKTOP},
                      addedIn= ApiVersion.V026,
                      url="/users")
  @RequestMapping(value="/users/{userName}", method= RequestMethod.GET)
  @ResponseBody
  @ApiRegistry(
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    teamAlias="usrgrplicensemgmt",
    supports = "(?) unclear if ClientXML API is used in Desktop, Mobile or some other client"
  )
  @Instrumented ("api.clientXmlApi.getUserInfo")
  public JAXBElement<UserViewModel> getUserInfo(IAuthenticatedUser authenticatedUser,
                                                @PathVariable (value = "userName") String userName,
                                                @PagingParam ClientXmlPagingParams paging,
                                                @LanguageCodeParam LanguageCode lc,
                                                HttpServletRequest request)
    throws Exception
  {
        // The body URL-decodes the userName path segment through EncodingUtils.urlDecode before
        // getUserInfo is called with the paging parameters.
        return getUserInfo_aroundBody96(this, authenticatedUser, userName, paging, lc, request, null);
    }


  /**
   * Request for trial for desktop
   */
  @ClientXmlApiMethod (value="RequestTrialUrl",
                      clients={ClientType.DESKTOP},
                      addedIn= ApiVersion.V031,
                      url="/request_trial")
  @RequestMapping(value = "/request_trial", method = RequestMethod.GET)
  @ResponseBody
  @ApiRegistry(
    latencyProfile = ApiRegistry.LatencyProfile.SLOW,
    teamAlias="Licensing"
  )
  @Instrumented ("api.clientXmlApi.requestTrial")
  public JAXBElement<DesktopTrialViewModel> requestTrial(
    IAuthenticatedUser authenticatedUser,
    @LanguageCodeParam LanguageCode lc,
    HttpServletRequest request) throws Exception {
        // Asks the main service for a desktop trial. The body passes only the authenticated user
        // to requestDesktopTrial.
        return requestTrial_aroundBody98(this, authenticatedUser, lc, request, null);
    }

  
  /**
   * Get recently touched tags, between users and groups.
   */
  @ClientXmlApiMethod(value = "TagsUrl",
                     clients={ClientType.DESKTOP},
                     addedIn= ApiVersion.V026,
                     url = "/recents/tags")
  @RequestMapping(value = "/recents/tags", method = RequestMethod.GET)
  @ResponseBody
  @ApiRegistry(
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    teamAlias="stylish",
    supports = "ClientXML"
  )
  @Instrumented ("api.clientXmlApi.getRecentTags")
  public JAXBElement<TagModelList> getRecentTags(IAuthenticatedUser authenticatedUser, @LanguageCodeParam LanguageCode lc) throws Exception
  {
        // Forwards the user and language to getRecentTags and returns the resulting tag list.
        return getRecentTags_aroundBody100(this, authenticatedUser, lc, null);
    }

  /**
   * Get information about the current job.
   */
  @ClientXmlApiMethod (value="GetJobStatusUrl",
                      clients={ClientType.DESKTOP, ClientType.TABCMD},
                      addedIn= ApiVersion.V031,
                      url="/get_job_status")
  @RequestMapping(value = "/get_job_status", method = RequestMethod.GET)
  @ResponseBody
  @ApiRegistry(
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    teamAlias="schedules-team",
    supports = "BackgroundJob"
  )
  @Instrumented ("api.clientXmlApi.getJobStatus")
  public JAXBElement<JobStatusViewModel> getJobStatus(IAuthenticatedUser authenticatedUser,
                                                      @RequestParam(value = "job_id", required = false) String id,
                                                      @RequestParam(value = "job_luid", required = false) String luid,
                                                      @RequestParam(value = "job_type", required = true) String type,
                                                      @LanguageCodeParam LanguageCode lc)
          throws Exception
  {
        // job_type is required, while job_id and job_luid are optional strings. The body converts
        // job_id to an int with 0 as the fallback before calling monitorJob.
        return getJobStatus_aroundBody104(this, authenticatedUser, id, luid, type, lc, null);
    }

  /**
   * Get status of server.
   *
   * @param authenticatedUser
   * @param request
   * @throws Exception
   */
  @ApiRegistry(teamAlias="vpmon")
  @RequestMapping(value = "/admin/systeminfo", method = RequestMethod.GET)
  @ResponseBody
  @WithAuthenticatedUser (required=false)
  @Instrumented ("api.clientXmlApi.getSystemInfo")
  public JAXBElement<SystemInfoViewModel> getSystemStatus(
    IAuthenticatedUser authenticatedUser,
    HttpServletRequest request) throws Exception
  {
        // Mapped at /admin/systeminfo without a ClientXmlApiMethod registration, and the user may
        // be absent. It overloads getSystemStatus with the /auth/system_status route further down,
        // which takes keychain parameters instead of a user.
        return getSystemStatus_aroundBody108(this, authenticatedUser, request, null);
    }

  /**
   * Search for groups and users.
   *
   * @param authenticatedUser
   * @param lookup
   * @param noguest
   * @param lc
   */
  @ClientXmlApiMethod (value = "SearchIdentitiesUrlT",
                      clients={ClientType.DESKTOP},
                      addedIn= ApiVersion.V028,
                      url="/groupsandusers?s=%s")
  @RequestMapping(value = "/groupsandusers", method = RequestMethod.GET)
  @ResponseBody
  @ApiRegistry(
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = "SearchService",
    teamAlias="usrgrplicensemgmt",
    supports = "(?) unclear if ClientXML API is used in Desktop, Mobile or some other client"
  )
  @Instrumented ("api.clientXmlApi.searchIdentities")
  public JAXBElement<IdentityViewModel> searchIdentities(
    IAuthenticatedUser authenticatedUser,
    @RequestParam("s") String lookup,
    @RequestParam(value = "noguest", defaultValue = "false", required = false) boolean noguest,
    @LanguageCodeParam LanguageCode lc) throws Exception {
        // noguest defaults to false. The body inverts it, so guests are included unless the
        // request says noguest=true.
        return searchIdentities_aroundBody110(this, authenticatedUser, lookup, noguest, lc, null);
    }


    @ClientXmlApiMethod(value = "ResetPassword", url = "/auth/send_reset_link", addedIn = ApiVersion.V026, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/auth/send_reset_link", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.resetPassword")
    public JAXBElement<ScheduleViewModelList> resetPassword(
            final IAuthenticatedUser authUser,
            @LanguageCodeParam LanguageCode languageCode)
            {
        // The body throws Return404Exception on every call. handleTypeMismatchException then
        // answers 404 with the localized not_found headline.
        return resetPassword_aroundBody114(this, authUser, languageCode, null);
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
        // Quota comes from the login service rather than the main content service. Both parameters
        // are optional and reach getQuota as null when missing.
        return getQuota_aroundBody116(this, authUser, fullKeychainKey, datetime, null);
    }

    // Guests are allowed. All four parameters are required, so a missing one answers 400 through
    // MissingServletRequestParameterException; the four go to validatePublicWorkbookUrl unchanged.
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
        return validatePublicWorkbookUrl_aroundBody118(this, authUser, sessionIdForPrivateKey, workbookRepoUrl, checksumKey, encryptedChecksum, null);
    }

    // No user parameter. The status comes from the handshake service, using only the optional
    // keychain key and datetime.
    @ClientXmlApiMethod(value = "SystemStatusUrl", url = "/auth/system_status", addedIn = ApiVersion.V026, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/auth/system_status", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.getSystemStatus")
    public JAXBElement<SystemStatusViewModel> getSystemStatus(
            @RequestParam(value = "full_keychain_key", required = false) String fullKeychainKey,
            @RequestParam(value = "datetime", required = false) String datetime) throws Exception {
        return getSystemStatus_aroundBody120(this, fullKeychainKey, datetime, null);
    }

    // Answers the plain strings true or false rather than a view model. The user parameter's empty
    // default is URL-decoded and passed on like any other name.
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
        return checkUserGroupMembership_aroundBody122(this, authUser, groupName, userName, null);
    }

    // Returns session details from the login service. Like getQuota, it passes the optional
    // keychain key and datetime through untouched.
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
        return getSessionInfo_aroundBody124(this, authUser, fullKeychainKey, datetime, null);
    }

    // Switches the signed-in user to the site named by target_site. The returned login response's
    // session id is written onto the response by the body.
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
        return switchSite_aroundBody126(this, authUser, urlNamespace, request, response, null);
    }

    // Declares no IAuthenticatedUser parameter. The site is identified only by the required site
    // parameter, and the reply is a plain string.
    @ClientXmlApiMethod(value = "isRefreshTokenEnabledUrl", url = "/refresh_token_enabled", addedIn = ApiVersion.V031, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/refresh_token_enabled", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.isRefreshTokenEnabled")
    public String isRefreshTokenEnabled(@RequestParam("site") String siteUrlNamespace) {
        return isRefreshTokenEnabled_aroundBody128(this, siteUrlNamespace, null);
    }

    static final String isRefreshTokenEnabled_aroundBody128(ClientXmlApiController controller, String siteUrlNamespace, JoinPoint joinPoint) {
        // The answer is the text "true" or "false" for the named site.
        return Boolean.toString(controller.m_clientXmlAppService.isRefreshTokenEnabled(siteUrlNamespace));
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
        return listSites_aroundBody130(this, authUser, languageCode, null);
    }

    static final JAXBElement<SiteViewModelList> listSites_aroundBody130(ClientXmlApiController controller, IAuthenticatedUser authUser, LanguageCode languageCode, JoinPoint joinPoint) {
        // Forwards the user and language to listSites on the main service.
        return controller.m_clientXmlAppService.listSites(authUser, languageCode);
    }

    // Looks a site up by site_luid without an IAuthenticatedUser argument; the language only
    // shapes the view model.
    @ApiRegistry(
        teamAlias = "slap")
    @ClientXmlApiMethod(value = "FindSiteByLuidUrl", url = "/byluid/site", addedIn = ApiVersion.V031, clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/byluid/site", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlApi.findSiteByLuid")
    public JAXBElement<SiteViewModel> findSiteByLuid(
            @RequestParam("site_luid") String siteLuid,
            @LanguageCodeParam LanguageCode languageCode) throws Exception {
        return findSiteByLuid_aroundBody132(this, siteLuid, languageCode, null);
    }

    static final JAXBElement<SiteViewModel> findSiteByLuid_aroundBody132(ClientXmlApiController controller, String siteLuid, LanguageCode languageCode, JoinPoint joinPoint) throws Exception {
        return controller.m_clientXmlAppService.findSiteByLuid(siteLuid, languageCode);
    }

    // Compares the posted token with the one stored on the user's session, ignoring case, so AbC1
    // matches abc1. A null user skips the comparison. A null posted token or any mismatch throws
    // InvalidSessionException. A null stored token throws NullPointerException at
    // compareToIgnoreCase, which each caller's catch turns into InvalidSessionException as well.
    private void validateXSRF(final IAuthenticatedUser authUser, String authenticityToken) {
        if (authUser != null) {
        	final String savedAuthenticityToken = authUser.getSession().getAuthenticityToken();
            if (authenticityToken == null || savedAuthenticityToken.compareToIgnoreCase(authenticityToken) != 0) {
                throw new InvalidSessionException("Session not found.");
            }
        }
    }

    // view_luid is required. The body forwards it to getViewByLuid on the main service, and any
    // failure is rethrown unchanged.
    @ClientXmlApiMethod(value = "GetViewByLuidUrl", url = "/byluid/view", addedIn = ApiVersion.V031, clients = ClientType.DESKTOP)
    @RequestMapping(method = RequestMethod.GET, value = "/byluid/view")
    @ResponseBody
    @Instrumented("api.clientXmlApi.getViewByLuid")
    public JAXBElement<ViewViewModel> getViewByLuid(IAuthenticatedUser user, @RequestParam("view_luid") String viewLuid) throws Exception {
        IAuthenticatedUser currentUser = user;
        String luid = viewLuid;
        // Same steps as the other instrumented routes, with the closure's argument array filled
        // one slot at a time: controller first, then the user and luid, join point last.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_67, this, this, currentUser, luid);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = currentUser;
        closureArgs[2] = luid;
        closureArgs[3] = joinPoint;
        ClientXmlApiController$AjcClosure135 closure;
        ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure135(closureArgs)))
                .linkClosureAndJoinPoint(69648);
        // the @Instrumented annotation is looked up once and cached
        Annotation annotation = ajc$anno$67;
        if (annotation == null) {
            annotation = ClientXmlApiController.class
                    .getDeclaredMethod("getViewByLuid", IAuthenticatedUser.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$67 = annotation;
        }
        return (JAXBElement) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    //
    // Exception handlers
    //

    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler({
        MissingServletRequestParameterException.class,
        MissingServletRequestPartException.class,
        FileUploadException.class,
        NoResultException.class,
        PublishingException.class,
        InvalidParameterException.class,
    })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.User")
    JAXBElement<ErrorViewModel> handleUserException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handleUserException_aroundBody136(this, exc, requestId, languageCode, null);
    }

    // Answers 400 for missing parameters or parts, upload failures, JPA NoResultException,
    // publishing failures and invalid parameters. The code comes from
    // ClientXmlAppUtils.getErrorCode with 100 as its second argument, the headline is the
    // localized bad_request text, and the detail is the root cause's message. The request id is
    // echoed back.
    static final JAXBElement<ErrorViewModel> handleUserException_aroundBody136(ClientXmlApiController controller, Exception exc, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(exc, 100),
                controller.m_localizedStrings.get("errors.xmlapi.bad_request", languageCode),
                ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    // Same 400 response shape as handleUserException, using the permission_modification headline
    // instead.
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler({ PermissionModificationException.class })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.PermissionModification")
    JAXBElement<ErrorViewModel> handlePermissionModificationException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handlePermissionModificationException_aroundBody138(this, exc, requestId, languageCode, null);
    }

    static final JAXBElement<ErrorViewModel> handlePermissionModificationException_aroundBody138(ClientXmlApiController controller, Exception exc, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            controller.m_localizedStrings.get("errors.xmlapi.permission_modification", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
         );
    }

    // 401 for session, login and missing-data failures. validateXSRF, the token checks in the
    // publishing bodies, and verifySite all arrive here through InvalidSessionException.
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ExceptionHandler({
        InvalidSessionException.class,
        LoginFailedException.class,
        MissingDataException.class,
    })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.Authentication")
    JAXBElement<ErrorViewModel> handleAuthenticationException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handleAuthenticationException_aroundBody140(this, exc, requestId, languageCode, null);
    }

    static final JAXBElement<ErrorViewModel> handleAuthenticationException_aroundBody140(ClientXmlApiController controller, Exception exc, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            controller.m_localizedStrings.get("errors.xmlapi.unauthorized", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    // 403 for permission, disabled-resource and publishing-permission failures. Routes that
    // convert PermissionDeniedException into Return404Exception (getWorkbook, getDatasource,
    // certification details) never reach this handler for that exception.
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ExceptionHandler({
            PermissionDeniedException.class,
            ResourceDisabledException.class,
            PublishingPermissionDeniedException.class
    })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.PermissionDenied")
    JAXBElement<ErrorViewModel> handlePermissionDeniedException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handlePermissionDeniedException_aroundBody142(this, exc, requestId, languageCode, null);
    }

    static final JAXBElement<ErrorViewModel> handlePermissionDeniedException_aroundBody142(ClientXmlApiController controller, Exception exc, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            controller.m_localizedStrings.get("errors.xmlapi.forbidden", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    /**
     * Overwrite refusals share the forbidden message with the permission denied handler.
     */
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ExceptionHandler(PublishingOverwriteException.class)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.PublishingOverwriteException")
    JAXBElement<ErrorViewModel> handlePublishingOverwriteException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handlePublishingOverwriteException_aroundBody144(this, exc, requestId, languageCode, null);
    }

    static final JAXBElement<ErrorViewModel> handlePublishingOverwriteException_aroundBody144(ClientXmlApiController controller, Exception exc, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            controller.m_localizedStrings.get("errors.xmlapi.forbidden", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ExceptionHandler(PublishingConnectionCheckException.class)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.PublishingConnectionCheck")
    JAXBElement<ErrorViewModel> handlePublishingConnectionCheckException(PublishingConnectionCheckException exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handlePublishingConnectionCheckException_aroundBody146(this, exc, requestId, languageCode, null);
    }

    // The only 403 that carries connection names. getPublishingError receives the exception's
    // code, details and connection names, plus a message filled with the configured wgserver.name.
    // Unlike most handlers, it does not log.
    static final JAXBElement<ErrorViewModel> handlePublishingConnectionCheckException_aroundBody146(ClientXmlApiController controller, PublishingConnectionCheckException exc, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        return controller.m_clientXmlAppService.getPublishingError(
            exc.getErrorCode(),
            controller.m_localizedStrings.get("errors.publish.datasource.connection_check",
                    languageCode, controller.m_app.getString("wgserver.name")),
            exc.getDetails(),
            requestId,
            exc.getConnectionNames()
        );
    }

    // Turns NotFoundException into status 200 with the <empty/> body written straight to the
    // output stream. The method is void and takes the response, so Spring renders nothing further.
    // If the write fails, the IOException is logged with its stack and the status becomes 500.
    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(NotFoundException.class)
    @Instrumented("api.clientXmlApi.exception.NotFound")
    void handleNotFoundException(NotFoundException ex, HttpServletResponse response) {
        handleNotFoundException_aroundBody148(this, ex, response, null);
    }

    static final void handleNotFoundException_aroundBody148(ClientXmlApiController controller, NotFoundException ex, HttpServletResponse response, JoinPoint joinPoint) {
        controller.logException(ex);
        try {
            response.getOutputStream().write(RESOURCE_NOT_FOUND_RESPONSE_BODY);
        } catch (IOException exc) {
            controller.logExceptionWithStackTrace(exc);
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    // Gives the same 200 <empty/> answer for ContentNotFoundException, with the same 500 fallback
    // when the write fails.
    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(ContentNotFoundException.class)
    @Instrumented("api.clientXmlApi.exception.ResourceNotFound")
    void handleResourceNotFoundException(ContentNotFoundException ex, HttpServletResponse response) {
        handleResourceNotFoundException_aroundBody150(this, ex, response, null);
    }

    static final void handleResourceNotFoundException_aroundBody150(ClientXmlApiController controller, ContentNotFoundException ex, HttpServletResponse response, JoinPoint joinPoint) {
        controller.logException(ex);
        try {
            response.getOutputStream().write(RESOURCE_NOT_FOUND_RESPONSE_BODY);
        } catch (IOException exc) {
            controller.logExceptionWithStackTrace(exc);
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    // 404 for values that cannot be converted and for every Return404Exception thrown by the
    // routes here. For example, a non-numeric groupId in /get_members/groups/abc arrives as a
    // TypeMismatchException, and the body's headline is the not_found text.
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ExceptionHandler({ TypeMismatchException.class, Return404Exception.class })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.TypeMismatch")
    JAXBElement<ErrorViewModel> handleTypeMismatchException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handleTypeMismatchException_aroundBody152(this, exc, requestId, languageCode, null);
    }

    static final JAXBElement<ErrorViewModel> handleTypeMismatchException_aroundBody152(ClientXmlApiController controller, Exception exc, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            controller.m_localizedStrings.get("errors.xmlapi.not_found", languageCode),
                ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    // 409 with the concurrent_update headline. The code and detail are derived the same way as in
    // the 400 handlers.
    @ResponseStatus(HttpStatus.CONFLICT)
    @ExceptionHandler({ ConcurrentUpdateException.class, PublishingConcurrentUpdateException.class })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.Concurrent")
    JAXBElement<ErrorViewModel> handleConcurrentException(ConcurrentUpdateException exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handleConcurrentException_aroundBody154(this, exc, requestId, languageCode, null);
    }

    static final JAXBElement<ErrorViewModel> handleConcurrentException_aroundBody154(ClientXmlApiController controller, ConcurrentUpdateException exc, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            controller.m_localizedStrings.get("errors.xmlapi.concurrent_update", languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId
        );
    }

    @Instrumented("api.clientXmlApi.exception.ThrottledApi")
    @ExceptionHandler(ThrottledApiException.class) @ResponseBody
    @ResponseStatus(HttpStatus.TOO_MANY_REQUESTS)
    JAXBElement<ErrorViewModel> handleThrottledApiException(ThrottledApiException exc, HttpServletResponse response,
        @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handleThrottledApiException_aroundBody156(this, exc, response, requestId, languageCode, null);
    }

    // 429 body built by ClientXmlApiExceptionViewBuilder with the fixed code ApiException, the
    // summary RequestsPerDayLimitThrottled and the text for the ThrottledApiException translation
    // key. Nothing is logged and the response argument is not touched.
    static final JAXBElement<ErrorViewModel> handleThrottledApiException_aroundBody156(ClientXmlApiController controller, ThrottledApiException exc, HttpServletResponse response, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
      return new ClientXmlApiExceptionViewBuilder()
          .exceptionView(exc, "ApiException", "RequestsPerDayLimitThrottled", requestId)
          .messageUsingTranslationKey(languageCode, "ThrottledApiException")
          .build();
    }

    @Instrumented("api.clientXmlApi.exception.Native")
    @ExceptionHandler(value = { NativeException.class, TableauException.class })
    @ResponseBody()
    public JAXBElement<ErrorViewModel> handleNativeException(final Exception e,
                                                             @RequestIdParam String requestId,
                                                             @LanguageCodeParam LanguageCode languageCode,
                                                             HttpServletResponse response) {
        return handleNativeException_aroundBody158(this, e, requestId, languageCode, response, null);
    }

    // There is no @ResponseStatus on this handler, so the status is set on the response itself and
    // is always 500. A NativeException contributes its numeric error code and keeps the translated
    // ErrorDetail text. Any other exception keeps code 500000 and, when it has a message, prefixes
    // that message to the detail.
    static final JAXBElement<ErrorViewModel> handleNativeException_aroundBody158(ClientXmlApiController controller, Exception e, String requestId, LanguageCode languageCode, HttpServletResponse response, JoinPoint joinPoint) {
        int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        String code = "500000";
        String summary = "Internal Server Error";
        String dynamicMessage = s_messageHelper.translate(languageCode, "ErrorDetail");

        if (e instanceof NativeException) {
            NativeException nativeException = (NativeException)e;
            code = String.valueOf(nativeException.getErrorCode());
        } else if (e.getMessage() != null) {
            // A message of disk full yields [[translate:disk full]]
            // [[translate:dynamicStaticSplitString]] followed by the translated ErrorDetail, and
            // the whole string is handed to messageUsingTranslatableString.
            dynamicMessage = "[[translate:" + e.getMessage() + "]] [[translate:dynamicStaticSplitString]] " + dynamicMessage;
        }

        response.setStatus(status);

        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(e, code, summary, requestId)
                   .messageUsingTranslatableString(languageCode, dynamicMessage)
                   .build();
    }

    @Instrumented("api.clientXmlApi.exception.TableauNative")
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(value = { TableauNativeException.class})
    @ResponseBody
    JAXBElement<ErrorViewModel> handleTableauNativeException(
        final Exception e, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handleTableauNativeException_aroundBody160(this, e, requestId, languageCode, null);
    }

    // 400 with code 400000 and summary Generic Error, built without logging. The message is the
    // exception's own unless it is null or empty.
    static final JAXBElement<ErrorViewModel> handleTableauNativeException_aroundBody160(ClientXmlApiController controller, Exception e, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {

        final String code = "400000";
        final String summary = "Generic Error";
        // Fall back to a generic error detail if the exception has no message of its own
        final String exceptionMessage = StringUtils.isEmpty(e.getMessage()) ? s_messageHelper.translate(languageCode, "ErrorDetail") : e.getMessage();
        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(e, code, summary, requestId)
                   .message(languageCode, exceptionMessage)
                   .build();
    }

    // No exception types are listed, so Spring takes the type from the Exception parameter. This
    // handler therefore receives whatever no more specific handler here matches, and Spring
    // prefers the closest type, answering 500 with code 500000.
    @Instrumented("api.clientXmlApi.exception.Unexpected")
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ExceptionHandler
    @ResponseBody
    JAXBElement<ErrorViewModel> handleUnexpectedException(Exception e, @RequestIdParam String requestId,
                                                          @LanguageCodeParam LanguageCode languageCode) {
        return handleUnexpectedException_aroundBody162(this, e, requestId, languageCode, null);
    }

    static final JAXBElement<ErrorViewModel> handleUnexpectedException_aroundBody162(ClientXmlApiController controller, Exception e, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        final String code = "500000";
        final String summary = "Internal Server Error";
        // An empty or null exception message is replaced by the translated ErrorDetail text.
        final String exceptionMessage = StringUtils.isEmpty(e.getMessage()) ? s_messageHelper.translate(languageCode, "ErrorDetail") : e.getMessage();
        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(e, code, summary, requestId)
                   .message(languageCode, exceptionMessage)
                   .build();
    }

    @Instrumented("api.clientXmlApi.exception.RedirectToOtherPod")
    @ExceptionHandler(RedirectToOtherPodException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.MOVED_PERMANENTLY)
    void handleRedirectToOtherPodException(RedirectToOtherPodException ex,
                                                             HttpServletRequest request,
                                                             HttpServletResponse response) {
        handleRedirectToOtherPodException_aroundBody164(this, ex, request, response, null);
    }

    // 301 with Location built as redirect URL, then request URI, then ? and query. Base B, URI
    // /api/clientxml/projects and query p=2 give B/api/clientxml/projects?p=2, and with no query
    // the ? is left out. Expires is set 30 days from now and the body stays empty.
    static final void handleRedirectToOtherPodException_aroundBody164(ClientXmlApiController controller, RedirectToOtherPodException ex, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint) {
        controller.logException(ex);

        final String location = String.format("%s%s%s", ex.getRedirectURL(), request.getRequestURI(),
                request.getQueryString() == null ? "" : "?" + request.getQueryString());
        response.setHeader("Location", location);
        response.setDateHeader("Expires", org.joda.time.DateTime.now().plusDays(30).getMillis());
    }

    @Instrumented("api.clientXmlApi.exception.Persistence")
    @ExceptionHandler(PersistenceException.class) @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    JAXBElement<ErrorViewModel> handlePersistenceException(Exception exc, @RequestIdParam String requestId,
                                                           @LanguageCodeParam LanguageCode languageCode) {
        return handlePersistenceException_aroundBody166(this, exc, requestId, languageCode, null);
    }

    // 500 for JPA persistence failures, with the same body as the unexpected-exception handler.
    // NoResultException, a PersistenceException subtype, is listed in handleUserException, so
    // Spring's closest-match rule answers it with 400 there instead.
    static final JAXBElement<ErrorViewModel> handlePersistenceException_aroundBody166(ClientXmlApiController controller, Exception exc, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        final String code = "500000";
        final String summary = "Internal Server Error";
        final String exceptionMessage = StringUtils.isEmpty(exc.getMessage()) ? s_messageHelper.translate(languageCode, "ErrorDetail") : exc.getMessage();
        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(exc, code, summary, requestId)
                   .message(languageCode, exceptionMessage)
                   .build();
    }

    @Instrumented("api.clientXmlApi.exception.DesktopClientNeedsUpgrade")
    @ExceptionHandler(DesktopClientNeedsUpgradeException.class) @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    JAXBElement<ErrorViewModel> handleDesktopClientNeedsUpgradeException(
            DesktopClientNeedsUpgradeException exception, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        return handleDesktopClientNeedsUpgradeException_aroundBody168(this, exception, requestId, languageCode, null);
    }

    // Answers 200, not an error status, with the exception's own error code and message under the
    // update_desktop headline. The failure is logged at error level with its stack trace.
    static final JAXBElement<ErrorViewModel> handleDesktopClientNeedsUpgradeException_aroundBody168(ClientXmlApiController controller, DesktopClientNeedsUpgradeException exception, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        controller.logExceptionWithStackTrace(exception);
        return controller.m_clientXmlSystemAppService.createErrorResponse(
            exception.getErrorCode().getErrorCode(),
            controller.m_localizedStrings.get("errors.xmlapi.update_desktop", languageCode),
            exception.getMessage(),
            requestId
        );
    }

    @Instrumented("api.clientXmlApi.exception.FileTooLargeException")
    @ExceptionHandler(FileTooLargeException.class) @ResponseBody
    @ResponseStatus(HttpStatus.PAYLOAD_TOO_LARGE)
    JAXBElement<ErrorViewModel> handleFileTooLargeException(FileTooLargeException exc, @RequestIdParam String requestId,
                                                                   @LanguageCodeParam LanguageCode languageCode) {
        return handleFileTooLargeException_aroundBody170(this, exc, requestId, languageCode, null);
    }

    // 413 whose code, summary and message all come from the exception itself. Nothing is logged.
    static final JAXBElement<ErrorViewModel> handleFileTooLargeException_aroundBody170(ClientXmlApiController controller, FileTooLargeException exc, String requestId, LanguageCode languageCode, JoinPoint joinPoint) {
        return new ClientXmlApiExceptionViewBuilder()
                   .exceptionView(exc, exc.getCode(), exc.getSummary(), requestId)
                   .message(languageCode, exc.getMessage())
                   .build();
    }

    @Instrumented("api.clientXmlApi.recommendationsTables")
    @ApiRegistry(
            teamAlias = "ai-recommendations",
            supports = "Recommendations",
            dependencies = "monolith services (authorization, workbooks, favorites, ...)",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @ClientXmlApiMethod(
            value = "RecommendationsTablesUrl", url = "/recommendations/table-relevance", addedIn = ApiVersion.V031,
            clients = { ClientType.DESKTOP })
    @RequestMapping(value = "/recommendations/table-relevance", method = RequestMethod.POST)
    @ResponseBody
    public JAXBElement<TableRelevanceRecommendationsViewModel> recommendationsTables(IAuthenticatedUser creds,
                                                                                     @RequestParam(value = PARAM_CLASS, required = false) final String clazz,
                                                                                     @RequestParam(value = PARAM_SERVER, required = false) String server,
                                                                                     @RequestParam(value = PARAM_PORT, required = false) String port,
                                                                                     @RequestParam(value = PARAM_DB_NAME, required = false) String dbName,
                                                                                     @RequestParam(value = PARAM_SERVICE, required = false) String service,
                                                                                     @RequestParam(value = PARAM_SCHEMA, required = false) String schema,
                                                                                     @RequestParam(value = PARAM_CATALOG, required = false) String catalog,
                                                                                     @RequestParam(value = PARAM_EXEC_CATALOG, required = false) String execCatalog,
                                                                                     @RequestParam(value = PARAM_PROJECT, required = false) String project,
                                                                                     @RequestParam(value = PARAM_WAREHOUSE, required = false) String warehouse,
                                                                                     @RequestParam(value = PARAM_RECOMMENDATION_ALGORITHM, required = false) String algorithm,
                                                                                     @RequestParam(value = PARAM_MULTI_COL_JOIN_ENABLED, required = false) String multiColumnJoinEnabled,
                                                                                     @RequestParam(value = PARAM_RECOMMENDATION_SELECTED_TABLES, required = false) List<String> selectedTables,
                                                                                     @RequestParam(value = PARAM_RECOMMENDATION_KNOWN_TABLES, required = false) List<String> knownTables)
    {
        return recommendationsTables_aroundBody172(this, creds, clazz, server, port, dbName, service, schema, catalog, execCatalog, project, warehouse, algorithm, multiColumnJoinEnabled, selectedTables, knownTables, null);
    }

    // The connection attributes become the query map, and knownTables stays a separate argument.
    // When knownTables is absent it is replaced by an empty list, so the service never receives
    // null for it.
    static final JAXBElement<TableRelevanceRecommendationsViewModel> recommendationsTables_aroundBody172(ClientXmlApiController controller, IAuthenticatedUser creds, String clazz, String server, String port, String dbName, String service, String schema, String catalog, String execCatalog, String project, String warehouse, String algorithm, String multiColumnJoinEnabled, List<String> selectedTables, List<String> knownTables, JoinPoint joinPoint) {
        Map<String, String> queryValuesMap = controller.buildRecommendationsQueryMap(clazz, server, port, dbName, service, schema,
            catalog, execCatalog, project, warehouse, multiColumnJoinEnabled, selectedTables);
        return controller.m_clientXmlRecommendationsAppService.getTableRelevanceRecommendations(creds, queryValuesMap,
            knownTables == null ? new ArrayList<>() : knownTables);
    }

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
        recommendationsTelemetry_aroundBody174(this, user, commandName, commandParams, workbookID, context, null);
    }

    static final void recommendationsTelemetry_aroundBody174(ClientXmlApiController controller, IAuthenticatedUser user, String commandName, String commandParams, String workbookID, String context, JoinPoint joinPoint) {
    }

    // Answers 201 as declared when the service finds an option. A missing one becomes a 404
    // through Return404Exception in the body.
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
        return getPreferredRefreshOption_aroundBody176(this, user, repositoryUrl, null);
    }

    static final JAXBElement<RefreshOptionViewModel> getPreferredRefreshOption_aroundBody176(ClientXmlApiController controller, IAuthenticatedUser user, String repositoryUrl, JoinPoint joinPoint) {
        JAXBElement<RefreshOptionViewModel> preferredRefreshOption = controller.m_clientXmlAppService.getPreferredRefreshOption(user, repositoryUrl);
        // Both a null element and an element holding a null value count as missing, and
        // handleTypeMismatchException answers the Return404Exception with 404.
        if (preferredRefreshOption != null && preferredRefreshOption.getValue() != null) {
            return preferredRefreshOption;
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
        // A null identifier is an InvalidParameterException, answered 400 by handleUserException.
        // Otherwise verifyProjectId checks the identifier's project id, with the public.enabled
        // setting passed in.
        if (workbookIdentifier == null) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "A workbook identifier is required");
        } else {
            WorkbookIdentifierHelper.verifyProjectId(workbookIdentifier, m_app.getBool("public.enabled"));
        }

        // A null or false hasNoChildren keeps FULL; only true selects WORKBOOK_NO_CHILDREN.
        WorkbookViewModelType wbViewModelType = WorkbookViewModelType.FULL;
        if (hasNoChildren != null && hasNoChildren) {
            wbViewModelType = WorkbookViewModelType.WORKBOOK_NO_CHILDREN;
        }

        // The server URL derived from the request goes along with the identifier and view model
        // type, as it does for the file download routes.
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
        // Only non-null values become entries, and empty strings are kept. Keys are lower-case
        // except CATALOG and EXECCATALOG. catalog=c1 with selected tables a and b gives
        // {CATALOG=c1, selectedtables=a,b}, and an empty table list gives an empty selectedtables
        // value.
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

    // Compares the user's current site namespace with :site exactly, case included, and a mismatch
    // throws InvalidSessionException (401). An empty :site passes only when the user's namespace
    // is itself empty. The caller's user must not be null, since getSiteId is read first.
    private void verifySite(IAuthenticatedUser user, String siteUrlNamespace) {
        ISite userSite = m_siteService.getSite(user, user.getSiteId());
        if (!userSite.getUrlNamespace().equals(siteUrlNamespace)) {
            throw new InvalidSessionException("Session not found.");
        }
    }

    // Writes one info line per handled exception. The stack trace appears only when debug logging
    // is enabled.
    private void logException(Exception exc) {
        m_logger.info(exc.getClass().getName() + ": " + exc.getMessage());
        m_logger.debug("Client XML API failed", exc);
    }

    // Used where the stack trace is wanted at error level: for upgrade-required answers and when
    // writing the not-found body fails.
    private void logExceptionWithStackTrace(Exception exc) {
        m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
    }

    // A non-empty tds upload id wins, then a non-empty tde id, otherwise the empty string. (null,
    // t2) gives t2, (t1, t2) gives t1 and ("", "") gives "".
    private String getDatasourceFileUploadId(String tdsUploadId, String tdeUploadId) {
        if (tdsUploadId != null && !tdsUploadId.isEmpty()) {
            return tdsUploadId;
        } else if (tdeUploadId != null && !tdeUploadId.isEmpty()) {
            return tdeUploadId;
        }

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
        return getCurrentTransformCapabilities_aroundBody178(this, null);
    }

    static final JAXBElement<TransformCapabilitiesViewModel> getCurrentTransformCapabilities_aroundBody178(ClientXmlApiController controller, JoinPoint joinPoint) {
        // The transforms are the ones the document engine currently supports.
        return controller.m_clientXmlAppService.getCurrentTransformCapabilities();

    }

    // Parses connection as a JSON object into a string map. Malformed or non-object JSON makes
    // Jackson throw, and since no handler here lists those types, handleUnexpectedException
    // answers 500.
    static final JAXBElement getKeychainAvailability_aroundBody30(ClientXmlApiController controller,
            IAuthenticatedUser user, String connectionStr, JoinPoint point) throws IOException
    {
        // The anonymous subclass keeps HashMap<String, String> as its generic supertype, which is
        // how Jackson learns the target type despite erasure.
        TypeReference typeRef1 = new TypeReference<HashMap<String, String>>() {};
        HashMap connection = (HashMap) controller.m_objectMapper.readValue(connectionStr,typeRef1);
        return controller.m_clientXmlSystemAppService.getKeychainAvailability(user, connection);
    }

    static final JAXBElement getGroupMembers_aroundBody32(ClientXmlApiController controller,
            IAuthenticatedUser user, Integer groupId, Integer page, LanguageCode languageCode,
            JoinPoint point)
    {
        // page may be null, and the body passes it on unchanged with the group id and language.
        return controller.m_clientXmlAppService.getGroupMembers(user, groupId, page, languageCode);
    }

    static final JAXBElement getMetadata_aroundBody34(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceUrl, String workbookUrl, String viewUrl,
            LanguageCode languageCode, HttpServletRequest request, JoinPoint point)
    {
        // The token check comes first. A missing authenticity_token makes getParameterValues
        // return null and the index throw; that, like any validateXSRF failure, surfaces as
        // InvalidSessionException (401).
        try
        {
            String authenticityToken = request.getParameterValues("authenticity_token")[0];

            // validate the token
            controller.validateXSRF(user, authenticityToken);
        }
        catch (Exception exp)
        {
            throw new InvalidSessionException("Session not found.");
        }

        String repositoryUrl = null;
        ContentType contentType = null;
        // The first non-empty id wins, in the order workbook, datasource, view. An empty
        // workbook_id with datasource_id=ds1 selects DATASOURCE for ds1.
        if (workbookUrl != null && !workbookUrl.isEmpty())
        {
            repositoryUrl = workbookUrl;
            contentType = ContentType.WORKBOOK;
        }
        else if (datasourceUrl != null && !datasourceUrl.isEmpty())
        {
            repositoryUrl = datasourceUrl;
            contentType = ContentType.DATASOURCE;
        }
        else if (viewUrl != null && !viewUrl.isEmpty())
        {
            repositoryUrl = viewUrl;
            contentType = ContentType.VIEW;
        }

        // Reached only when all three ids are null or empty. InvalidParameterException then
        // answers 400 through handleUserException.
        if (contentType == null || repositoryUrl == null)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "datasource_id, workbook_id, or view_id must be specified.");
        }

        // Return detailed metadata.
        return controller.m_clientXmlAppService.getMetadata(user, contentType, repositoryUrl);
    }

    static final JAXBElement getProjectPermissions_aroundBody36(ClientXmlApiController controller,
            IAuthenticatedUser user, String projectName, LanguageCode languageCode, Integer threshold,
            String objectType, Integer parentProjectId, JoinPoint point)
    {
        // The path segment goes through EncodingUtils.urlDecode before the lookup, as the user and
        // group names do in getUserInfo and checkUserGroupMembership.
        projectName = EncodingUtils.urlDecode(projectName);
        return controller.m_clientXmlAppService.getProjectLexiconViewModel(user, projectName, threshold, objectType,
                parentProjectId, languageCode);
    }

    static final JAXBElement getWorkbookPermissions_aroundBody38(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookName, LanguageCode languageCode, Integer threshold,
            ClientType clientType, HttpServletRequest request, JoinPoint point)
    {
        // Only ClientType.MOBILE sets isMobile; every other client type passes false together with
        // the server URL.
        boolean isMobile = clientType == ClientType.MOBILE;
        return controller.m_clientXmlAppService.getWorkbookLexiconViewModel(user, workbookName, threshold,
                controller.m_remoteIP.getServerUrl(request), isMobile, languageCode);
    }

    static final void getViewThumbnail_aroundBody42(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookRepositoryUrl, String sheetId, HttpServletResponse response,
            JoinPoint point) throws IOException
    {
        // The content type is set before the first write, because headers can no longer change
        // once writing to the output stream commits the response.
        byte thumbnail[] = controller.m_clientXmlAppService.getViewThumbnail(user, workbookRepositoryUrl, sheetId);
        response.setContentType(MediaType.IMAGE_PNG_VALUE);
        response.getOutputStream().write(thumbnail);
    }

    static final void getWorkbookTWB_aroundBody44(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace, Boolean noExtract,
            LanguageCode languageCode, ClientType clientType,
            HttpServletRequest request, HttpServletResponse response, JoinPoint point)
    {
        // verifySite runs outside the inner try, so its InvalidSessionException reaches the 401
        // handler unchanged. Only a NotFoundException from the download lookup becomes
        // Return404Exception.
        try
        {
            controller.verifySite(user, siteUrlNamespace);

            try
            {
                boolean isMobile = clientType == ClientType.MOBILE;
                // noExtract defaults to false when the parameter is absent, so withExtract is true
                // unless no_extract=true was sent.
                boolean withExtract = !noExtract;
                String requestUrl = controller.m_remoteIP.getServerUrl(request);
                File file = controller.m_clientXmlAppService.getWorkbookFileDownload(user, workbookUrl, withExtract,
                        requestUrl, isMobile, languageCode);
                // No bytes are written here. The file's absolute path goes in the X-SENDFILE
                // header, and the response body is left empty.
                response.addHeader("X-SENDFILE", file.getAbsolutePath());
                response.setContentType("application/x-twb");
            }
            catch (NotFoundException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final void getWorkbookTWBX_aroundBody46(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace, Boolean noExtract,
            ClientType clientType, LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response, JoinPoint point)
    {
        // Same steps as the .twb body: site check, download lookup with the extract flag, then the
        // X-SENDFILE header.
        try
        {
            controller.verifySite(user, siteUrlNamespace);

            try
            {
                boolean isMobile = clientType == ClientType.MOBILE;
                boolean withExtract = !noExtract;
                String requestUrl = controller.m_remoteIP.getServerUrl(request);
                File file = controller.m_clientXmlAppService.getWorkbookFileDownload(user, workbookUrl, withExtract,
                        requestUrl, isMobile, languageCode);
                response.addHeader("X-SENDFILE", file.getAbsolutePath());
                response.setContentType("application/x-twb");
            }
            catch (NotFoundException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement getWorkbook_aroundBody48(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookUrl, ClientType clientType, LanguageCode languageCode,
            HttpServletRequest request, JoinPoint point)
    {
        // Looks the workbook up by name. A PermissionDeniedException becomes Return404Exception,
        // so the client sees 404 rather than 403.
        try
        {
            boolean isMobile = clientType == ClientType.MOBILE;

            try
            {
                WorkbookIdentifier workbookIdentifier = WorkbookIdentifier.createNameIdentifier(workbookUrl);
                return controller.m_clientXmlAppService.getWorkbook(user, workbookIdentifier, isMobile, languageCode);
            }
            catch (PermissionDeniedException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement getWorkbookList_aroundBody50(ClientXmlApiController controller,
            IAuthenticatedUser user, Boolean idOnly, String favorites, String recents, String projectId,
            Integer pageNumber, String sort1, String order1, String sort2, String order2, String sort3,
            String order3, LanguageCode languageCode, HttpServletRequest request, JoinPoint point)
    {
        // A null idOnly counts as false. The three sort and order pairs go through as sent, null
        // where absent.
        return controller.m_clientXmlAppService.getWorkbooks(user, idOnly != null && idOnly, favorites, recents,
                projectId, pageNumber, sort1, order1, sort2, order2, sort3, order3, languageCode);
    }

    static final JAXBElement getViewList_aroundBody52(ClientXmlApiController controller,
            IAuthenticatedUser user, String favorites, String recents, Integer pageNumber, LanguageCode languageCode,
            HttpServletRequest request, JoinPoint point)
    {
        // Forwards favorites, recents and the page number, which defaults to 1, to getViews.
        return controller.m_clientXmlAppService.getViews(user, favorites, recents, pageNumber, languageCode);
    }

    /**
     * Starts an asynchronous job that publishes a new datasource from the given file.
     */
    static final JAXBElement createDatasourceJob_aroundBody82(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String name,
            String caption,
            boolean includeFiles,
            LanguageCode languageCode,
            Integer projectId,
            String projectName,
            String parentProjectPath,
            String tags,
            boolean noOverwrite,
            boolean computeMetadata,
            MultipartFile permissionsFile,
            String scheduleIds,
            String incrementalScheduleIds,
            String tdsUploadId,
            MultipartFile tdsFile,
            String tdeUploadId,
            MultipartFile tdeFile,
            String description,
            String oAuthUsername,
            boolean embedOAuthCredential,
            boolean checkConnection,
            String connectionCheckRequiredConnections,
            boolean useRemoteQueryAgent,
            String keyId,
            Boolean encryptExtracts,
            String userAgent,
            MultipartHttpServletRequest request,
            JoinPoint point) {
        // Runs token check, key choice, size check, parameter assembly, then
        // publishDatasourceAsync. Unlike the synchronous create body, this builder also receives
        // publish_start_time as publishing client metrics.
        try {
            try {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];
                controller.validateXSRF(currentUser, authenticityToken);
            } catch (Exception exp) {
                // Missing or invalid authenticity token
                throw new InvalidSessionException("Session not found.");
            }

            // Get full_keychain to use with publishing operations
            if (keyId == null || keyId.isEmpty()) {
                // An absent or empty key_id falls back to the session token, which becomes the
                // EncryptionKeyId value.
                keyId = currentUser.getSessionToken();
            }

            // Runs before the builder touches any file or keychain part. The upload id given is
            // the tds one if non-empty, else the tde one, else empty.
            controller.m_publishRequestSizeValidator.validateRequestSize(request, languageCode, controller.getDatasourceFileUploadId(tdsUploadId, tdeUploadId));

            DatasourcePublishingParams datasourcePublishingParams = DatasourcePublishingParams.builder()
                    .withCaption(caption)
                    .withProjectId(projectId)
                    .withProjectName(projectName)
                    .withParentProjectPath(parentProjectPath)
                    .withDescription(description)
                    .withComputeMetadata(computeMetadata)
                    .withIncludeFiles(includeFiles)
                    .withTags(tags)
                    .withNoOverwrite(noOverwrite)
                    .withScheduleIds(scheduleIds)
                    .withIncrementalScheduleIds(incrementalScheduleIds)
                    .withCheckConnection(checkConnection)
                    .withConnectionCheckRequiredConnections(connectionCheckRequiredConnections)
                    .withUseRemoteQueryAgent(useRemoteQueryAgent)
                    .withOAuthUsername(oAuthUsername)
                    .withEmbedOauthCredential(embedOAuthCredential)
                    .withTdsUploadId(tdsUploadId)
                    .withTdsFile(tdsFile)
                    .withTdeUploadId(tdeUploadId)
                    .withTdeFile(tdeFile)
                    .withPermissionsFile(permissionsFile)
                    .withRequestUrl(controller.m_remoteIP.getServerUrl(request))
                    .withKeychainParams(controller.extractPublishKeychainParams(request))
                    .withMetricParams(controller.extractPublishMetricParams(request, false/*isWorkbook*/, userAgent))
                    .withEncryptionKeyId(new EncryptionKeyId(keyId))
                    .withEncryptExtracts(encryptExtracts)
                    .withPublishingClientMetrics(controller.extractParameterWithoutEscape(request, "publish_start_time"))
                    .build(name);

            return controller.m_clientXmlPublishingAppService.publishDatasourceAsync(currentUser, datasourcePublishingParams, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement workbookPublishCheck_aroundBody84(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            MultipartFile twbFile,
            LanguageCode languageCode,
            HttpServletRequest request,
            JoinPoint point) {
        // Checks the token, then copies the twb part to a temporary file, since the publishing
        // service's check takes a File.
        try {
            try {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];
                controller.validateXSRF(currentUser, authenticityToken);
            } catch (Exception exp) {
                // Missing or invalid authenticity token
                throw new InvalidSessionException("Session not found.");
            }

            // Temporary copy of the uploaded workbook
            File twbTempFile = null;

            try {
                twbTempFile = File.createTempFile("workbookPublishCheck", "-twb.tmp");
                twbFile.transferTo(twbTempFile);

                return controller.m_clientXmlPublishingAppService.workbookPublishCheck(currentUser, twbTempFile, languageCode);
            } finally {
                // Runs whether the check returns or throws. deleteQuietly ignores a null file,
                // which covers createTempFile failing before the variable is assigned.
                FileUtils.deleteQuietly(twbTempFile);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement createWorkbook_aroundBody86(ClientXmlApiController controller,
                                                         IAuthenticatedUser currentUser,
                                                         String name,
                                                         LanguageCode languageCode,
                                                         Integer projectId,
                                                         String projectName,
                                                         String parentProjectPath,
                                                         boolean includeFiles,
                                                         String tags,
                                                         String impersonateUserName,
                                                         String impersonateGroupName,
                                                         boolean noOverwrite,
                                                         boolean computeMetadata,
                                                         boolean tabsAllowed,
                                                         boolean denyRawAccess,
                                                         MultipartFile permissionsFile,
                                                         String scheduleIds,
                                                         String incrementalScheduleIds,
                                                         String twbUploadId,
                                                         MultipartFile twbFile,
                                                         String description,
                                                         String oAuthUsername,
                                                         boolean embedOAuthCredential,
                                                         boolean autoRefresh,
                                                         String connectionCheckRequiredConnections,
                                                         boolean publishedAllSheets,
                                                         String keyId,
                                                         Boolean encryptExtracts,
                                                         String userAgent,
                                                         MultipartHttpServletRequest request,
                                                         JoinPoint point) {
        // Synchronous workbook publish. It takes the same steps as the job body but ends in
        // publishWorkbook and sets no publishing client metrics.
        try {
            try {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];
                controller.validateXSRF(currentUser, authenticityToken);
            } catch (Exception exp) {
                // Missing or invalid authenticity token
                throw new InvalidSessionException("Session not found.");
            }

            // Get full_keychain to use with publishing operations
            if (keyId == null || keyId.isEmpty()) {
                keyId = currentUser.getSessionToken();
            }

            // Only twbUploadId is handed to the size validator, and it is null when the workbook
            // arrives as a twb part instead.
            controller.m_publishRequestSizeValidator.validateRequestSize(request, languageCode, twbUploadId);

            // Host comes from extractHost without its port, and the sheet definitions come from
            // the numbered sheetN_ fields.
            WorkbookPublishingParams workbookPublishingParams = WorkbookPublishingParams.builder()
                    .withAutoRefresh(autoRefresh)
                    .withComputeMetadata(computeMetadata)
                    .withConnectionCheckRequiredConnections(connectionCheckRequiredConnections)
                    .withCreateWorkbookViewParams(controller.extractCreateWorkbookViewParams(request))
                    .withDenyRawAccess(denyRawAccess)
                    .withDescription(description)
                    .withEmbedOauthCredential(embedOAuthCredential)
                    .withHost(controller.extractHost(request))
                    .withImpersonateUserName(impersonateUserName)
                    .withImpersonateGroupName(impersonateGroupName)
                    .withIncrementalScheduleIds(incrementalScheduleIds)
                    .withIncludeFiles(includeFiles)
                    .withNoOverwrite(noOverwrite)
                    .withOAuthUsername(oAuthUsername)
                    .withPermissionsFile(permissionsFile)
                    .withProjectId(projectId)
                    .withProjectName(projectName)
                    .withParentProjectPath(parentProjectPath)
                    .withPublishedAllSheets(publishedAllSheets)
                    .withRequestUrl(controller.m_remoteIP.getServerUrl(request))
                    .withScheduleIds(scheduleIds)
                    .withTabsAllowed(tabsAllowed)
                    .withTags(tags)
                    .withTwbFile(twbFile)
                    .withTwbUploadId(twbUploadId)
                    .withKeychainParams(controller.extractPublishKeychainParams(request))
                    .withMetricsParams(controller.extractPublishMetricParams(request, true /*isWorkbook*/, userAgent))
                    .withEncryptionKeyId(new EncryptionKeyId(keyId))
                    .withEncryptExtracts(encryptExtracts)
                    .build(name);

            return controller.m_clientXmlPublishingAppService.publishWorkbook(currentUser, workbookPublishingParams, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Find all workbook publishers currently available for the user.
     */
    static final JAXBElement getWorkbookPublishers_aroundBody102(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            ClientXmlPagingParams clientXmlPagingParams,
            LanguageCode languageCode,
            JoinPoint point) {
        try {
            // Forwards the paging parameters and language to getViewableWorkbookPublishers and
            // rethrows any failure unchanged.
            return controller.m_clientXmlAppService.getViewableWorkbookPublishers(currentUser, clientXmlPagingParams, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement searchWorkbooksOrDatasources_aroundBody106(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            Intent intent,
            String query,
            ClientXmlPagingParams clientXmlPagingParams,
            List sortClauses,
            LanguageCode languageCode,
            JoinPoint point) {

        // A trailing " and type:workbook" is stripped, so "sales and type:workbook" searches for
        // "sales", while "sales" alone is logged and searched as sent. Only intent=open is
        // accepted, and any other intent is a 400 InvalidParameterException. Either way only
        // searchWorkbooks is called.
        String workbookTypeSuffix = " and type:workbook";
        String criteria = query;

        if (query.endsWith(workbookTypeSuffix)) {
            criteria = query.substring(0, query.length() - workbookTypeSuffix.length());
        } else {
            controller.m_logger.info("Not found expected type attribute in search query: [" + query + "] assuming 'workbooks' anyway");
        }

        if (intent == Intent.open) {
            return controller.m_clientXmlAppService.searchWorkbooks(currentUser, criteria, clientXmlPagingParams, sortClauses, languageCode);
        } else {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Got unexpected intent with SearchUrlT: " + intent);
        }
    }

    /**
     * Looks up whether the given groups and users exist.
     */
    static final JAXBElement lookupIdentities_aroundBody112(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            JAXBElement<IdentityViewModel> identitiesPart,
            LanguageCode languageCode,
            JoinPoint point) {
        // The identities part arrives already converted to a JAXBElement. Its group and user name
        // lists go to lookupGroupsAndUsers as they are.
        IdentityViewModel identities = identitiesPart.getValue();
        List groupNames = identities.getGroup();
        List userNames = identities.getUser();

        return controller.m_clientXmlAppService.lookupGroupsAndUsers(currentUser, groupNames, userNames, languageCode);
    }

    static final JAXBElement getOAuthCredentials_aroundBody54(ClientXmlApiController controller,
            IAuthenticatedUser user, Integer pageNumber, JoinPoint point)
    {
        return controller.m_clientXmlAppService.getOAuthCredentials(user, pageNumber);
    }

    static final void updateFavorite_aroundBody56(ClientXmlApiController controller,
            IAuthenticatedUser user, HttpServletRequest request,
            HttpServletResponse response, JoinPoint point)
    {
        // Every form key is examined, and keys with neither prefix are ignored. star_Workbook_42=v
        // calls setFavorite(user, 42, v, true), and star_View_7=v passes 7 and false. Only the
        // first value of a repeated key is used. A non-numeric suffix throws
        // NumberFormatException, which handleUnexpectedException answers with 500.
        Map formParameters = request.getParameterMap();
        Set<String> formKeys = formParameters.keySet();

        for (String key : formKeys)
        {
            if (key.startsWith("star_Workbook_"))
            {
                int id = Integer.parseInt(key.substring(FAVORITE_WORKBOOK_PREFIX_LENGTH));
                String value = ((String[]) formParameters.get(key))[0];
                controller.m_clientXmlAppService.setFavorite(user, id, value, true);
            }
            else if (key.startsWith("star_View_"))
            {
                int id = Integer.parseInt(key.substring(FAVORITE_VIEW_PREFIX_LENGTH));
                String value = ((String[]) formParameters.get(key))[0];
                controller.m_clientXmlAppService.setFavorite(user, id, value, false);
            }
        }
    }

    static final JAXBElement getDatasourcePermissions_aroundBody58(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceName, LanguageCode languageCode, Integer threshold,
            JoinPoint point)
    {
        return controller.m_clientXmlAppService.getDatasourceLexiconViewModel(user, datasourceName, threshold,
                languageCode);
    }

    static final void getDatasourceBinaryNoExtract_aroundBody60(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceUrl, String siteUrlNamespace,
            LanguageCode languageCode, HttpServletRequest request, HttpServletResponse response,
            JoinPoint point)
    {
        // Site check first, then the download with false as the third argument, where the
        // original-file body passes true. A NotFoundException from the download becomes a 404.
        try
        {
            controller.verifySite(user, siteUrlNamespace);

            try
            {
                String requestUrl = controller.m_remoteIP.getServerUrl(request);
                File file = controller.m_clientXmlAppService.getDatasourceFileDownload(user, datasourceUrl, false,
                        requestUrl);
                response.addHeader("X-SENDFILE", file.getAbsolutePath());
                response.setContentType("application/x-tds");
            }
            catch (NotFoundException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    // Differs from the no-extract body only in passing true to getDatasourceFileDownload.
    static final void getDatasourceBinaryOriginal_aroundBody62(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceUrl, String siteUrlNamespace,
            LanguageCode languageCode, HttpServletRequest request,
            HttpServletResponse response, JoinPoint point)
    {
        try
        {
            controller.verifySite(user, siteUrlNamespace);

            try
            {
                String requestUrl = controller.m_remoteIP.getServerUrl(request);
                File file = controller.m_clientXmlAppService.getDatasourceFileDownload(user, datasourceUrl, true,
                        requestUrl);
                response.addHeader("X-SENDFILE", file.getAbsolutePath());
                response.setContentType("application/x-tds");
            }
            catch (NotFoundException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement getDatasource_aroundBody64(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceUrl, LanguageCode languageCode,
            JoinPoint point)
    {
        // PermissionDeniedException becomes Return404Exception (404), and the outer catch rethrows
        // everything else unchanged.
        try
        {
            try
            {
                return controller.m_clientXmlAppService.getDatasource(user, datasourceUrl, languageCode);
            }
            catch (PermissionDeniedException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement getViewByLuid_aroundBody134(ClientXmlApiController controller,
            IAuthenticatedUser user, String viewLuid, JoinPoint point)
    {
        try
        {
            return controller.m_clientXmlAppService.getViewByLuid(user, viewLuid);
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement getCertificationDetailsForDatasource_aroundBody66(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceUrl, JoinPoint point)
    {
        try
        {
            try
            {
                return controller.m_clientXmlAppService.getCertificationDetailsForDatasource(user, datasourceUrl);
            }
            catch (PermissionDeniedException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final void redirectToDatasourceOAuthPage_aroundBody68(ClientXmlApiController controller,
            HttpServletRequest request, HttpServletResponse response,
            IAuthenticatedUser user, String siteUrlNamespace,
            String datasourceUrl, LanguageCode languageCode, JoinPoint point)
    {
        // A signed-in user is redirected to the OAuth page URL that the service builds for this
        // datasource and language.
        try
        {
            if (user != null)
            {
                String datasourcePageUrl = controller.m_clientXmlAppService.getDatasourceOAuthPageUrl(user, languageCode,
                        datasourceUrl);
                response.sendRedirect(datasourcePageUrl);
            }
            else
            {
                // Not logged in. Redirect to the signin page.
                // Set the externalRedirect parameter to this page so that once
                // the user logs in, we can redirect them back to this page.
                String originalUrl = String.format("%s%s", (siteUrlNamespace.isEmpty()) ? "" : "/t/" + siteUrlNamespace,
                        request.getRequestURI());
                // With site sales and URI /api/clientxml/datasources/ds1, originalUrl is
                // /t/sales/api/clientxml/datasources/ds1, and the redirect is
                // /#/signin?site=sales&externalRedirect= followed by that path. An empty site
                // drops the /t/ prefix and leaves site= empty. getRequestURI excludes the query
                // string, so the query is not carried over.
                String redirectUrl = String.format("/#/signin?site=%s&externalRedirect=%s", siteUrlNamespace, originalUrl);

                response.sendRedirect(redirectUrl);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement checkSiteQuotaWB_aroundBody70(ClientXmlApiController controller,
            IAuthenticatedUser user, long size, Integer projectId, String resourceName, LanguageCode languageCode,
            String requestId, HttpServletResponse response, JoinPoint point)
    {
        // A null result leaves status 200 and no body. Any other result goes out with status 403,
        // set before returning so the converter writes the error body under it.
        JAXBElement errorViewModel = controller.m_clientXmlAppService.checkSiteQuota(user, ContentType.WORKBOOK,
                projectId, resourceName, size, requestId, languageCode);

        if (errorViewModel != null)
        {
            response.setStatus(HttpStatus.FORBIDDEN.value());
        }

        return errorViewModel;
    }

    static final JAXBElement checkSiteQuota_aroundBody72(ClientXmlApiController controller,
            IAuthenticatedUser user, long size, Integer projectId, String resourceName, LanguageCode languageCode,
            String requestId, HttpServletResponse response, JoinPoint point)
    {
        // Datasource variant, with the same null-or-403 rule.
        JAXBElement errorViewModel = controller.m_clientXmlAppService.checkSiteQuota(user, ContentType.DATASOURCE,
                projectId, resourceName, size, requestId, languageCode);

        if (errorViewModel != null)
        {
            response.setStatus(HttpStatus.FORBIDDEN.value());
        }

        return errorViewModel;
    }

    static final JAXBElement getSchedules_aroundBody74(ClientXmlApiController controller,
            IAuthenticatedUser user, LanguageCode languageCode, JoinPoint point)
    {
        return controller.m_clientXmlAppService.getAllNonHiddenSchedules(user, languageCode);
    }

    static final JAXBElement datasourcePrecheck_aroundBody76(ClientXmlApiController controller,
            IAuthenticatedUser user, MultipartFile tdsFile,
            LanguageCode languageCode, HttpServletRequest request, JoinPoint point)
    {
        // Token check, then the tds part is copied to a temporary file that finally deletes
        // whether the precheck returns or throws.
        try
        {
            try
            {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];

                // validate the token
                controller.validateXSRF(user, authenticityToken);
            }
            catch (Exception exp)
            {
                throw new InvalidSessionException("Session not found.");
            }

            File tdsTempFile = null;
            try
            {
                tdsTempFile = File.createTempFile("datasourcePrecheck", "-tds.tmp");
                tdsFile.transferTo(tdsTempFile);

                return controller.m_clientXmlPublishingAppService.datasourcePrecheck(user, tdsTempFile, languageCode);
            }
            finally
            {
                FileUtils.deleteQuietly(tdsTempFile);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    // Same token check and temporary-copy cleanup as the precheck body, ending in
    // datasourcePublishCheck.
    static final JAXBElement datasourcePublishCheck_aroundBody78(ClientXmlApiController controller,
            IAuthenticatedUser user, MultipartFile tdsFile,
            LanguageCode languageCode, HttpServletRequest request, JoinPoint point)
    {
        try
        {
            try
            {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];

                // validate the token
                controller.validateXSRF(user, authenticityToken);
            }
            catch (Exception exp)
            {
                throw new InvalidSessionException("Session not found.");
            }

            File tdsTempFile = null;
            try
            {
                tdsTempFile = File.createTempFile("datasourcePublishCheck", "-tds.tmp");
                tdsFile.transferTo(tdsTempFile);

                return controller.m_clientXmlPublishingAppService.datasourcePublishCheck(user, tdsTempFile, languageCode);
            }
            finally
            {
                FileUtils.deleteQuietly(tdsTempFile);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    // Synchronous datasource publish. This builder sets no publishing client metrics, unlike the
    // job variant, and the result returns with 201.
    static final JAXBElement createDatasource_aroundBody80(ClientXmlApiController controller,
            IAuthenticatedUser user, String name, String caption, boolean includeFiles,
            LanguageCode languageCode, Integer projectId, String projectName, String parentProjectPath,
            String tags, boolean noOverwrite, boolean computeMetadata, MultipartFile permissionsFile,
            String scheduleIds, String incrementalScheduleIds, String tdsUploadId, MultipartFile tdsFile,
            String tdeUploadId, MultipartFile tdeFile, String description, String oAuthUsername,
            boolean embedOAuthCredential, boolean checkConnection, String connectionCheckRequiredConnections,
            boolean useRemoteQueryAgent, String keyId, Boolean encryptExtracts, String userAgent,
            MultipartHttpServletRequest request, JoinPoint point)
    {
        try
        {
            try
            {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];

                // validate the token
                controller.validateXSRF(user, authenticityToken);
            }
            catch (Exception exp)
            {
                // Convert exceptions into invalid session
                // (this catches getParameterValues null errors
                // and validateToken permission denied errors)
                throw new InvalidSessionException("Session not found.");
            }

            // Same key_id fallback to the session token as in the job variants.
            if (keyId == null || keyId.isEmpty())
            {
                keyId = user.getSessionToken();
            }

            controller.m_publishRequestSizeValidator.validateRequestSize(request, languageCode,
                    controller.getDatasourceFileUploadId(tdsUploadId, tdeUploadId));

            DatasourcePublishingParams datasourcePublishingParams = DatasourcePublishingParams.builder()
                    .withCaption(caption)
                    .withProjectId(projectId)
                    .withProjectName(projectName)
                    .withParentProjectPath(parentProjectPath)
                    .withDescription(description)
                    .withComputeMetadata(computeMetadata)
                    .withIncludeFiles(includeFiles)
                    .withTags(tags)
                    .withNoOverwrite(noOverwrite)
                    .withScheduleIds(scheduleIds)
                    .withIncrementalScheduleIds(incrementalScheduleIds)
                    .withCheckConnection(checkConnection)
                    .withConnectionCheckRequiredConnections(connectionCheckRequiredConnections)
                    .withUseRemoteQueryAgent(useRemoteQueryAgent)
                    .withOAuthUsername(oAuthUsername)
                    .withEmbedOauthCredential(embedOAuthCredential)
                    .withTdsUploadId(tdsUploadId)
                    .withTdsFile(tdsFile)
                    .withTdeUploadId(tdeUploadId)
                    .withTdeFile(tdeFile)
                    .withPermissionsFile(permissionsFile)
                    .withRequestUrl(controller.m_remoteIP.getServerUrl(request))
                    .withKeychainParams(controller.extractPublishKeychainParams(request))
                    .withMetricParams(controller.extractPublishMetricParams(request, false, userAgent))
                    .withEncryptionKeyId(new EncryptionKeyId(keyId))
                    .withEncryptExtracts(encryptExtracts)
                    .build(name);

            // The DatasourceViewModel from publishDatasource is returned directly, with the 201
            // status the route declares.
            return controller.m_clientXmlPublishingAppService.publishDatasource(user, datasourcePublishingParams, languageCode);
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    /**
     * Starts an asynchronous job that publishes a new workbook from the given file.
     */
    static final JAXBElement createWorkbookJob_aroundBody88(ClientXmlApiController controller,
                                                            IAuthenticatedUser currentUser,
                                                            String name,
                                                            LanguageCode languageCode,
                                                            Integer projectId,
                                                            String projectName,
                                                            String parentProjectPath,
                                                            boolean includeFiles,
                                                            String tags,
                                                            String impersonateUserName,
                                                            String impersonateGroupName,
                                                            boolean noOverwrite,
                                                            boolean computeMetadata,
                                                            boolean tabsAllowed,
                                                            boolean denyRawAccess,
                                                            MultipartFile permissionsFile,
                                                            String scheduleIds,
                                                            String incrementalScheduleIds,
                                                            String twbUploadId,
                                                            MultipartFile twbFile,
                                                            String description,
                                                            String oAuthUsername,
                                                            boolean embedOAuthCredential,
                                                            boolean autoRefresh,
                                                            String connectionCheckRequiredConnections,
                                                            boolean publishedAllSheets,
                                                            String keyId,
                                                            Boolean encryptExtracts,
                                                            String userAgent,
                                                            MultipartHttpServletRequest request,
                                                            JoinPoint point) {
        // Token check, key fallback, size check against twbUploadId, then publishWorkbookAsync.
        // The parameters carry the sheet list, the host without its port, and publish_start_time
        // as client metrics.
        try {
            try {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];
                controller.validateXSRF(currentUser, authenticityToken);
            } catch (Exception exp) {
                // Missing or invalid authenticity token
                throw new InvalidSessionException("Session not found.");
            }

            // Get full_keychain to use with publishing operations
            if (keyId == null || keyId.isEmpty()) {
                keyId = currentUser.getSessionToken();
            }

            controller.m_publishRequestSizeValidator.validateRequestSize(request, languageCode, twbUploadId);

            WorkbookPublishingParams workbookPublishingParams = WorkbookPublishingParams.builder()
                    .withAutoRefresh(autoRefresh)
                    .withComputeMetadata(computeMetadata)
                    .withConnectionCheckRequiredConnections(connectionCheckRequiredConnections)
                    .withCreateWorkbookViewParams(controller.extractCreateWorkbookViewParams(request))
                    .withDenyRawAccess(denyRawAccess)
                    .withDescription(description)
                    .withEmbedOauthCredential(embedOAuthCredential)
                    .withHost(controller.extractHost(request))
                    .withImpersonateUserName(impersonateUserName)
                    .withImpersonateGroupName(impersonateGroupName)
                    .withIncrementalScheduleIds(incrementalScheduleIds)
                    .withIncludeFiles(includeFiles)
                    .withNoOverwrite(noOverwrite)
                    .withOAuthUsername(oAuthUsername)
                    .withPermissionsFile(permissionsFile)
                    .withProjectId(projectId)
                    .withProjectName(projectName)
                    .withParentProjectPath(parentProjectPath)
                    .withPublishedAllSheets(publishedAllSheets)
                    .withRequestUrl(controller.m_remoteIP.getServerUrl(request))
                    .withScheduleIds(scheduleIds)
                    .withTabsAllowed(tabsAllowed)
                    .withTags(tags)
                    .withTwbFile(twbFile)
                    .withTwbUploadId(twbUploadId)
                    .withKeychainParams(controller.extractPublishKeychainParams(request))
                    .withMetricsParams(controller.extractPublishMetricParams(request, true /*isWorkbook*/, userAgent))
                    .withEncryptionKeyId(new EncryptionKeyId(keyId))
                    .withEncryptExtracts(encryptExtracts)
                    .withPublishingClientMetrics(controller.extractParameterWithoutEscape(request, "publish_start_time"))
                    .build(name);

            return controller.m_clientXmlPublishingAppService.publishWorkbookAsync(currentUser, workbookPublishingParams, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement getProjectList_aroundBody90(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            Intent intent,
            Integer parentProjectId,
            ClientXmlPagingParams pagingParams,
            LanguageCode languageCode,
            JoinPoint point) {
        // Replaces unknown with write before listing, and any other intent passes through as sent.
        intent = controller.getOverriddenUnknownIntent(intent);
        return controller.m_clientXmlAppService.getProjectList(currentUser, intent, parentProjectId, pagingParams, languageCode);
    }

    /**
     * Lists the projects the user can view below the given parent project.
     */
    static final JAXBElement getDestinationProjects_aroundBody92(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            Integer parentProjectId,
            ClientXmlPagingParams pagingParams,
            LanguageCode languageCode,
            JoinPoint point) {

        // The destination project list is exactly what getViewableProjectsList returns for the
        // user and parent project.
        return controller.m_clientXmlAppService.getViewableProjectsList(currentUser, parentProjectId, pagingParams, languageCode);
    }

    /**
     * Gets the first project that we can publish into.
     */
    static final JAXBElement getFirstDestinationProject_aroundBody94(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            LanguageCode languageCode,
            JoinPoint point) {

        return controller.m_clientXmlAppService.getFirstDestinationProject(currentUser, languageCode);
    }

    static final JAXBElement getUserInfo_aroundBody96(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String userName,
            ClientXmlPagingParams clientXmlPagingParams,
            LanguageCode languageCode,
            HttpServletRequest request,
            JoinPoint point) {
        try {
            // The userName path segment is URL-decoded before the lookup, and any failure is
            // rethrown unchanged.
            userName = EncodingUtils.urlDecode(userName);

            return controller.m_clientXmlAppService.getUserInfo(currentUser, userName, clientXmlPagingParams, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement requestTrial_aroundBody98(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            LanguageCode languageCode,
            HttpServletRequest request,
            JoinPoint point) {
        try {
            return controller.m_clientXmlAppService.requestDesktopTrial(currentUser);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement getRecentTags_aroundBody100(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            LanguageCode languageCode,
            JoinPoint point) {
        try {
            return controller.m_clientXmlAppService.getRecentTags(currentUser, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement getJobStatus_aroundBody104(ClientXmlApiController controller,
                                                       IAuthenticatedUser currentUser,
                                                       String jobId,
                                                       String jobLuid,
                                                       String jobType,
                                                       LanguageCode languageCode,
                                                       JoinPoint point) {
        // A blank or missing job_id stays 0, and job_id=12 gives 12. job_id=abc is logged at error
        // level and also stays 0. jobLuid and jobType go to monitorJob unchanged.
        int intJobId = 0;
        if (org.apache.commons.lang.StringUtils.isNotBlank(jobId)) {
            try {
                intJobId = Integer.parseInt(jobId);
            } catch (Exception e) {
                controller.m_logger.error("Invalid jobId: {}. Defaulting to {}", jobId, intJobId);
            }
        }

        return controller.m_clientXmlAppService.monitorJob(currentUser, intJobId, jobLuid, jobType);
    }

    /**
     * Get system status; the full status is only provided if the HTTP request comes from an allowed IP.
     */
    static final JAXBElement getSystemStatus_aroundBody108(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            HttpServletRequest request,
            JoinPoint point) {
        try {
            // currentUser may be null, since the route does not require a session. The allowed-IP
            // test is made per request and passed on as a flag.
            boolean allowedIP = controller.m_remoteIP.requestIsFromSysteminfoAllowedIP(request);
            return controller.m_clientXmlSystemAppService.getSystemStatus(currentUser, allowedIP);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement searchIdentities_aroundBody110(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String query,
            boolean noGuest,
            LanguageCode languageCode,
            JoinPoint point) {
        try {
            // noGuest=true passes false, and the default noGuest=false passes true to
            // searchIdentities.
            return controller.m_clientXmlAppService.searchIdentities(currentUser, query, !noGuest, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement resetPassword_aroundBody114(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            LanguageCode languageCode,
            JoinPoint point) {
        // Password reset is not offered here; the request always answers 404
        throw new Return404Exception(new RuntimeException());
    }

    static final JAXBElement getQuota_aroundBody116(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String fullKeychainKey,
            String datetime,
            JoinPoint point) {
        try {
            // Quota is read through the login service with both optional parameters passed as
            // received.
            return controller.m_clientXmlLoginAppService.getQuota(currentUser, fullKeychainKey, datetime);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement validatePublicWorkbookUrl_aroundBody118(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String sessionIdForPrivateKey,
            String workbookRepoUrl,
            String checksumKey,
            String encryptedChecksum,
            JoinPoint point) {
        try {
            return controller.m_clientXmlAppService.validatePublicWorkbookUrl(currentUser, sessionIdForPrivateKey,
                    workbookRepoUrl, checksumKey, encryptedChecksum);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement getSystemStatus_aroundBody120(
            ClientXmlApiController controller,
            String fullKeychainKey,
            String datetime,
            JoinPoint point) {
        try {
            // Only the keychain key and datetime reach the handshake service; there is no user to
            // pass.
            return controller.m_clientXmlHandshakeAppService.getSystemStatus(fullKeychainKey, datetime);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final String checkUserGroupMembership_aroundBody122(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String groupName,
            String userName,
            JoinPoint point) {

        // Both names are URL-decoded before the membership check, and the boolean result is
        // answered as the string true or false.
        userName = EncodingUtils.urlDecode(userName);
        groupName = EncodingUtils.urlDecode(groupName);

        boolean ret = controller.m_clientXmlAppService.checkGroupMembership(currentUser, groupName, userName);
        return Boolean.toString(ret);
    }

    static final JAXBElement getSessionInfo_aroundBody124(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String fullKeychainKey,
            String datetime,
            JoinPoint point) {
        try {
            return controller.m_clientXmlLoginAppService.getSessionInfo(currentUser, fullKeychainKey, datetime);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement switchSite_aroundBody126(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String urlNamespace,
            HttpServletRequest request,
            HttpServletResponse response,
            JoinPoint point) {
        try {
            // Order matters here. The remote IP chain is captured from this request, the login
            // service switches sites, and only then is the new session id written onto the
            // response.
            RemoteIPChain remoteIpChain = controller.m_remoteIP.createRemoteIPChain(request);

            JAXBElement<LoginResponseViewModel> loginResponseViewModel = controller.m_clientXmlLoginAppService.switchSite(currentUser, urlNamespace, remoteIpChain);

            // getValue() is read without a null check, so the service's result must hold a view
            // model.
            String sessionId = loginResponseViewModel.getValue().getWorkgroupSessionId();
            // Hand the session of the user on the new site back to the client
            controller.m_sessionResolverService.setAuthenticatedUserInResponse(request, response, sessionId);

            return loginResponseViewModel;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final void getWorkbookThumbnail_aroundBody40(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookName, HttpServletResponse response,
            JoinPoint point) throws IOException
    {
        // Same PNG write as the view thumbnail body, here for a whole workbook looked up by name.
        byte thumbnail[] = controller.m_clientXmlAppService.getWorkbookThumbnail(user, workbookName);
        response.setContentType(MediaType.IMAGE_PNG_VALUE);
        response.getOutputStream().write(thumbnail);
    }

    // Rethrows any throwable without declaring it as checked, for the woven methods above.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Checks for datasource by name and return basic check specific info.
     */
    @RequestMapping(value = "/byname/datasources", method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "DSExistsUrl", url = "/byname/datasources", addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
    @Instrumented("api.clientXmlApi.checkDatasourceExistence")
    public @ResponseBody JAXBElement<DatasourceViewModel> checkDatasourceExistence(IAuthenticatedUser user, @RequestParam(value = "name", required = true) String datasourceName, @RequestParam(value = "project_id", required = true) int projectId, @LanguageCodeParam LanguageCode languageCode) throws Exception {
        // project_id is a required int. A missing value answers 400 through
        // MissingServletRequestParameterException, and a non-numeric one answers 404 through
        // TypeMismatchException.
        return checkDatasourceExistence_aroundBody22(this, user, datasourceName, projectId, languageCode, null);
    }

    static final @ResponseBody JAXBElement<DatasourceViewModel> checkDatasourceExistence_aroundBody22(ClientXmlApiController controller, IAuthenticatedUser user, String datasourceName, int projectId, LanguageCode languageCode, JoinPoint joinPoint) throws Exception {
        // The arguments are reordered for the service, with the project id before the name.
        return controller.m_clientXmlAppService.getDatasourceByProjectIdAndName(user, projectId, datasourceName, languageCode);
    }

    /**
     * Checks for workbook by LUID and returns basic check specific info.
     */
    @RequestMapping(value = "/byluid/workbooks", method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "WorkbookExistsLuidUrl", url = "/byluid/workbooks", clients = ClientType.DESKTOP, addedIn = ApiVersion.V031)
    @Instrumented("api.clientXmlApi.checkDownloadableWorkbookByLuid")
    public @ResponseBody JAXBElement<WorkbookViewModel> checkDownloadableWorkbookByLuid(IAuthenticatedUser user, @RequestParam("workbook_luid") String workbookLuid, @RequestParam(value = "no_children", required = false) Boolean hasNoChildren, @LanguageCodeParam LanguageCode languageCode, HttpServletRequest request) throws Exception {
        return checkDownloadableWorkbookByLuid_aroundBody24(this, user, workbookLuid, hasNoChildren, languageCode, request, null);
    }

    static final @ResponseBody JAXBElement<WorkbookViewModel> checkDownloadableWorkbookByLuid_aroundBody24(ClientXmlApiController controller, IAuthenticatedUser user, String workbookLuid, Boolean hasNoChildren, LanguageCode languageCode, HttpServletRequest request, JoinPoint joinPoint) throws Exception {
        // Builds a luid identifier and shares findWorkbook, with its project id check, with the
        // by-name route.
        return controller.findWorkbook(user, WorkbookIdentifier.createLuidIdentifier(workbookLuid), hasNoChildren, languageCode, request);
    }

    /**
     * Checks for workbook by name, optionally within a project, and return basic check specific info.
     */
    @RequestMapping(value = "/byname/workbooks", method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "WorkbookExistsUrl", url = "/byname/workbooks", addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
    @Instrumented("api.clientXmlApi.checkDownloadableWorkbookExistence")
    public @ResponseBody JAXBElement<WorkbookViewModel> checkDownloadableWorkbookExistence(IAuthenticatedUser user, @RequestParam("name") String workbookName, @RequestParam(value = "project_id", required = false) Integer projectId, @RequestParam(value = "no_children", required = false) Boolean hasNoChildren, @LanguageCodeParam LanguageCode languageCode, HttpServletRequest request) throws Exception {
        return checkDownloadableWorkbookExistence_aroundBody26(this, user, workbookName, projectId, hasNoChildren, languageCode, request, null);
    }

    static final @ResponseBody JAXBElement<WorkbookViewModel> checkDownloadableWorkbookExistence_aroundBody26(ClientXmlApiController controller, IAuthenticatedUser user, String workbookName, Integer projectId, Boolean hasNoChildren, LanguageCode languageCode, HttpServletRequest request, JoinPoint joinPoint) throws Exception {
        // project_id may be null, and the name identifier is built with it as given before
        // findWorkbook verifies it.
        return controller.findWorkbook(user, WorkbookIdentifier.createNameIdentifier(workbookName, projectId), hasNoChildren,
                languageCode, request);
    }

    /**
     * Obtains a lexicon of permission objects.
     */
    @RequestMapping(value = {"/lexicon/permissions", "/lexicon28/permissions"}, method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "LexiconUrl", url = "/lexicon/permissions", addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
    @ApiRegistry(teamAlias = "sharpermission", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @Instrumented("api.clientXmlApi.getLexicon")
    public @ResponseBody JAXBElement<LexiconViewModel> getLexicon(IAuthenticatedUser user, @LanguageCodeParam LanguageCode languageCode, @RequestParam(value = "threshold", required = false) Integer threshold) throws Exception {
        return getLexicon_aroundBody28(this, user, languageCode, threshold, null);
    }

    static final @ResponseBody JAXBElement<LexiconViewModel> getLexicon_aroundBody28(ClientXmlApiController controller, IAuthenticatedUser user, LanguageCode languageCode, Integer threshold, JoinPoint joinPoint) throws Exception {
        // threshold may be null, and it is passed before the language code.
        return controller.m_clientXmlAppService.getLexicon(user, threshold, languageCode);
    }

    /**
     * Get Managed Keychain availability info.
     */
    @RequestMapping(value = "/auth/keychains", method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "ManagedMetadataUrl", url = "/auth/keychains", addedIn = ApiVersion.V031, clients = ClientType.DESKTOP)
    @Instrumented("api.clientXmlApi.getKeychainAvailability")
    public @ResponseBody JAXBElement<KeychainAvailabilityViewModel> getKeychainAvailability(IAuthenticatedUser user, @RequestParam(value = "connection", required = true) String connectionStr) throws PermissionDeniedException, JsonParseException, JsonMappingException, IOException {
        // The connection parameter is required JSON text. The body parses it with m_objectMapper.
        return getKeychainAvailability_aroundBody30(this, user, connectionStr, null);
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
        // groupId must convert to Integer, otherwise the type mismatch handler answers 404. page
        // is optional.
        return getGroupMembers_aroundBody32(this, user, groupId, page, languageCode, null);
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
        // POST route. The body checks authenticity_token before choosing among the three ids.
        return getMetadata_aroundBody34(this, user, datasourceUrl, workbookUrl, viewUrl, languageCode, request, null);
    }

    /**
     * Get the list of permissions for a project.
     */
    @RequestMapping(value = {"/project_defaults/permissions/{projectName}", "/project_defaults28/permissions/{projectName}"}, method = RequestMethod.GET)
    @ClientXmlApiMethod(value = "ProjectPermissionsUrlT", url = "/project_defaults/permissions/%s", addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
    @ApiRegistry(teamAlias = "sharpermission", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "Postgres", supports = "Permissions")
    @Instrumented("api.clientXmlApi.getProjectPermissions")
    public @ResponseBody JAXBElement<ProjectLexiconViewModel>  getProjectPermissions(IAuthenticatedUser user, @PathVariable String projectName, @LanguageCodeParam LanguageCode languageCode, @RequestParam(value = "threshold", required = false) Integer threshold, @RequestParam(value = "object", required = false) String objectType, @RequestParam(value = "parentProjectId", required = false) Integer parentProjectId) throws Exception {
        // objectType and parentProjectId are optional and passed as null when absent. The project
        // name is URL-decoded in the body.
        return getProjectPermissions_aroundBody36(this, user, projectName, languageCode, threshold, objectType, parentProjectId, null);
    }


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
        // Guests are allowed. The client type decides isMobile in the body, and a permission
        // denial answers 404.
        return getWorkbook_aroundBody48(this, user, workbookUrl, clientType, languageCode, request, null);
    }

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
        // Guests may call, but the body still requires :site to match the user's current site
        // before the download lookup.
        getWorkbookTWB_aroundBody44(this, user, workbookUrl, siteUrlNamespace, noExtract, languageCode, clientType, request, response, null);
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
        // Serves .twbx paths with the same body steps as the .twb route.
        getWorkbookTWBX_aroundBody46(this, user, workbookUrl, siteUrlNamespace, noExtract, clientType, languageCode, request, response, null);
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
            @RequestParam(value = "order3", required = false) String order3,
            @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request
            ) {
        // p defaults to 1, and up to three sort and order pairs are forwarded.
        return getWorkbookList_aroundBody50(this, user, idOnly, favorites, recents, projectId, pageNumber, sort1, order1, sort2, order2, sort3, order3, languageCode, request, null);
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
        return getViewList_aroundBody52(this, user, favorites, recents, pageNumber, languageCode, request, null);
    }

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
        // threshold is bound as targetCount and passed as the lexicon threshold, together with the
        // client type and request.
        return getWorkbookPermissions_aroundBody38(this, user, workbookName, languageCode, targetCount, clientType, request, null);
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
        getWorkbookThumbnail_aroundBody40(this, user, workbookName, response, null);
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
        // Both path segments are required, and the PNG bytes are written directly to the response.
        getViewThumbnail_aroundBody42(this, user, workbookRepositoryUrl, sheetId, response, null);
    }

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
        return createDatasourceJob_aroundBody82(this, user, name, caption, includeFiles, languageCode, projectId, projectName, parentProjectPath, tags, noOverwrite, computeMetadata, permissionsFile, scheduleIds, incrementalScheduleIds, tdsUploadId, tdsFile, tdeUploadId, tdeFile, description, oAuthUsername, embedOAuthCredential, checkConnection, connectionCheckRequiredConnections, useRemoteQueryAgent, keyId, encryptExtracts, userAgent, request, null);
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
        return workbookPublishCheck_aroundBody84(this, user, twbFile, languageCode, request, null);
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
        return createWorkbook_aroundBody86(this, user, name, languageCode, projectId, projectName, parentProjectPath, includeFiles, tags, impersonateUserName, impersonateGroupName, noOverwrite, computeMetadata, tabsAllowed, denyRawAccess, permissionsFile, scheduleIds, incrementalScheduleIds, twbUploadId, twbFile, description, oAuthUsername, embedOAuthCredential, autoRefresh, connectionCheckRequiredConnections, publishedAllSheets, keyId, encryptExtracts, userAgent, request, null);
    }

  /**
   * Get the workbook owners, as user for filtering in the open dialog.
   *
   * @param authenticatedUser
   */
  @ClientXmlApiMethod(value = "ListUsersUrl",
                     clients={ClientType.DESKTOP},
                     addedIn= ApiVersion.V026,
                     url="/by_publisher/workbooks")
  @RequestMapping(value = "/by_publisher/workbooks", method = RequestMethod.GET)
  @ResponseBody
  @Instrumented ("api.clientXmlApi.getWorkbookPublishers")
  public JAXBElement<SimpleUserViewModelList> getWorkbookPublishers(IAuthenticatedUser authenticatedUser,
                                                                    @PagingParam ClientXmlPagingParams paging, @LanguageCodeParam LanguageCode lc)
          throws Exception
  {
        return getWorkbookPublishers_aroundBody102(this, authenticatedUser, paging, lc, null);
    }

  /**
   * Search for workbooks and datasources.
   *
   * @param authenticatedUser
   * @param intent
   * @param query text contained in the objects we are searching for
   * @param paging
   * @param sortClauses
   */
  @ClientXmlApiMethod (value="SearchUrlT",
                      clients={ClientType.DESKTOP},
                      addedIn= ApiVersion.V026,
                      url="/searches?&query=%s&intent=%s")
  @RequestMapping(value = "/searches", method = RequestMethod.GET)
  @ResponseBody
  @Instrumented ("api.clientXmlApi.searchWorkbooksOrDatasources")
  public JAXBElement<SearchResultViewModel> searchWorkbooksOrDatasources(
      IAuthenticatedUser authenticatedUser,
      @RequestParam Intent intent,
      @RequestParam String query,
      @PagingParam ClientXmlPagingParams paging,
      @SortingParam List<SortOrderClause> sortClauses, @LanguageCodeParam LanguageCode lc) throws Exception
  {
        // Both intent and query are required. intent must convert to an Intent value, otherwise
        // TypeMismatchException answers 404.
        return searchWorkbooksOrDatasources_aroundBody106(this, authenticatedUser, intent, query, paging, sortClauses, lc, null);
    }


  /**
   * Look up the given groups and users.
   *
   * @param authenticatedUser
   * @param models
   * @param lc
   */
  @ClientXmlApiMethod (value = "LookupIdentitiesUrl",
                      clients={ClientType.DESKTOP},
                      addedIn= ApiVersion.V028,
                      url="/lookupgroupsandusers")
  @RequestMapping(value = "/lookupgroupsandusers", method = RequestMethod.POST)
  @ResponseBody
  @ApiRegistry(
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    teamAlias="usrgrplicensemgmt",
    supports = "(?) unclear if ClientXML API is used in Desktop, Mobile or some other client"
  )
  @Instrumented ("api.clientXmlApi.lookupIdentities")
  public JAXBElement<IdentityViewModel> lookupIdentities(
    IAuthenticatedUser authenticatedUser,
    @RequestPart("identities") JAXBElement<IdentityViewModel> models,
    @LanguageCodeParam LanguageCode lc)
  {
        // identities is a multipart part holding an IdentityViewModel document, which the body
        // reads for group and user names.
        return lookupIdentities_aroundBody112(this, authenticatedUser, models, lc, null);
    }
}
