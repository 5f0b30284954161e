/*
 * Serves the command line client's administration requests under /api/clientxml and answers with
 * XML, or with plain text for operations that report a message or a count. Each public endpoint
 * only builds a join point from its arguments, caches its annotation and hands both to the
 * instrumentation advice. The static name_aroundBodyN methods below do the work by calling
 * IClientXmlAppService, mostly passing the request values straight through. Failures leave the
 * bodies unchanged through rethrow$ and land in the @ExceptionHandler methods, which log them and
 * build an error element through IClientXmlSystemAppService. The join point descriptors are set
 * once, from the static initializer.
 */
package com.elverel.api.clientxml;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.impl.ClientXmlAppUtils;
import com.elverel.api.clientxml.util.ClientXmlObjectMapper;
import com.elverel.api.clientxml.util.MessageWithDetails;
import com.elverel.api.clientxml.viewmodels.DomainViewModel;
import com.elverel.api.clientxml.viewmodels.DomainViewModelList;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.GroupViewModel;
import com.elverel.api.clientxml.viewmodels.JobStatusViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.clientxml.viewmodels.SiteUserViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModelList;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.api.throttling.ConcurrencyThrottledAspect;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.exception.NativeException;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.AuthenticationException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.BatchDatasourceOperationException;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.site.SiteAdminSiteParams;
import com.elverel.domain.site.SiteParams;
import com.elverel.domain.site.TimeZoneSetting;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.nativeapi.exceptions.TableauException;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Arrays;

import javax.annotation.PostConstruct;
import javax.persistence.PersistenceException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * The ClientXml APIs that the command line client uses to administer the server: initial user,
 * sites, domains, projects, groups, users, schedules, extracts and refreshes.
 *
 * Every endpoint is in its woven form: the public method hands its arguments to the
 * instrumentation advice, which runs the method body, {@code name_aroundBodyN}, through
 * {@code ClientXmlTabCmdController$AjcClosureN+1}. importUsersFromCsv and deleteUsers are also
 * concurrency throttled; for them the instrumentation runs the throttle, which runs the body.
 */
@Controller
@RequestMapping(value = "/api/clientxml", produces = "application/xml;charset=utf-8")
@ApiRegistry(teamAlias = "devplat")
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
public class ClientXmlTabCmdController {

    /**
     * A quota of 0 tells the site update to remove the quota.
     */
    private static final Integer REMOVE_USER_QUOTA = 0;

    /**
     * Passed by editSite as the storage quota when has_storage_quota is false, in the same way
     * REMOVE_USER_QUOTA is used for the user quota.
     */
    private static final Long REMOVE_STORAGE_QUOTA = 0L;

    /**
     * The fixed body written for a ContentNotFoundException instead of an error view; getBytes()
     * uses the platform default charset.
     */
    private static final byte[] RESOURCE_NOT_FOUND_RESPONSE_BODY = "<empty/>".getBytes();

    /**
     * One logger for the controller; the static bodies reach it through their controller argument,
     * as editSite and several exception handlers do.
     */
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlTabCmdController.class);

    /**
     * Does the work of every endpoint: the bodies call it and return its views, or turn its job
     * ids into status views.
     */
    private final IClientXmlAppService m_clientXmlAppService;

    /**
     * Used only to build error views: errorResponse and handleThrottledException call its
     * createErrorResponse.
     */
    private final IClientXmlSystemAppService m_clientXmlSystemAppService;

    /**
     * Turns the message keys of the exception handlers into text in the request's language.
     */
    private final ILocalizedStrings m_localizedStrings;

    // join point descriptors and cached annotations of the endpoints below, numbered per endpoint
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static Annotation ajc$anno$0;
    /**
     * Descriptor for resetOpenIdSub; like each ajc$tjp_N it is assigned once in ajc$preClinit and
     * only read afterwards.
     */
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static Annotation ajc$anno$1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static Annotation ajc$anno$2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static Annotation ajc$anno$3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static Annotation ajc$anno$4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static Annotation ajc$anno$5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static Annotation ajc$anno$6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static Annotation ajc$anno$7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static Annotation ajc$anno$8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static Annotation ajc$anno$9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static Annotation ajc$anno$10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static Annotation ajc$anno$11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static Annotation ajc$anno$12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static Annotation ajc$anno$13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static Annotation ajc$anno$14;
    private static Annotation ajc$anno$throttled$14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static Annotation ajc$anno$15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static Annotation ajc$anno$16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static Annotation ajc$anno$17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static Annotation ajc$anno$18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static Annotation ajc$anno$19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static Annotation ajc$anno$20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static Annotation ajc$anno$21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static Annotation ajc$anno$22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static Annotation ajc$anno$23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static Annotation ajc$anno$24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static Annotation ajc$anno$25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static Annotation ajc$anno$26;
    private static Annotation ajc$anno$throttled$26;
    private static JoinPoint.StaticPart ajc$tjp_27;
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
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static Annotation ajc$anno$36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static Annotation ajc$anno$37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static Annotation ajc$anno$38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static Annotation ajc$anno$39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static Annotation ajc$anno$40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static Annotation ajc$anno$41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static Annotation ajc$anno$42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static Annotation ajc$anno$43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static Annotation ajc$anno$44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static Annotation ajc$anno$45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static Annotation ajc$anno$46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static Annotation ajc$anno$47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static Annotation ajc$anno$48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static Annotation ajc$anno$49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static Annotation ajc$anno$50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static Annotation ajc$anno$51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static Annotation ajc$anno$52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static Annotation ajc$anno$53;

    static {
        // Must run before any request: the endpoints pass ajc$tjp_N to Factory.makeJP, and these
        // fields stay null until ajc$preClinit assigns them.
        ajc$preClinit();
    }

    /**
     * Spring injects the three services through this constructor. They are final and shared by all
     * requests, so the controller keeps no per-request state in its fields.
     */
    @Autowired
    public ClientXmlTabCmdController(IClientXmlAppService clientXmlAppService,
                                     IClientXmlSystemAppService clientXmlSystemAppService,
                                     ILocalizedStrings localizedStrings) {
        m_clientXmlAppService = clientXmlAppService;
        m_clientXmlSystemAppService = clientXmlSystemAppService;
        m_localizedStrings = localizedStrings;
    }

    /**
     * Runs once after construction and injection, and only logs that the controller is up.
     */
    @PostConstruct
    public void setUp() {
        m_logger.info("VizPortal ClientXML TabCmd controller started successfully.");
    }

    /**
     * Creates the first user. It takes the raw servlet request, the workgroup_session_id cookie if
     * there is one, the required username, and the optional friendly_name and crypted values. All
     * of these go unchanged to IClientXmlAppService.initialUser. It is the only endpoint here
     * without an IAuthenticatedUser parameter. It returns void, so a success is an empty response.
     */
    @ClientXmlApiMethod(value = "InitialUserUrl", url = "/initial_user", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/initial_user", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.initialUser")
    @ResponseBody
    public void initialUser(
            HttpServletRequest request,
            @CookieValue(value = "workgroup_session_id", required = false) String sessionId,
            @RequestParam(value = "username") String username,
            @RequestParam(value = "friendly_name", required = false) String displayName,
            @RequestParam(value = "crypted", required = false) String crypted,
            @LanguageCodeParam LanguageCode languageCode) {
        // Describes this call for the advice. ajc$tjp_0 supplies the static signature, this is
        // both the executing object and the target, and the array holds the arguments in
        // declaration order; the advice sees them as the join point's arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] {request, sessionId, username, displayName, crypted, languageCode});
        // State for the closure: the controller first, the join point last and the arguments in
        // between. This is the same order as the parameters of initialUser_aroundBody0, so the two
        // must change together.
        Object[] state = new Object[] {this, request, sessionId, username, displayName, crypted, languageCode, joinPoint};
        // Wraps the closure as the ProceedingJoinPoint the advice proceeds through; every endpoint
        // in this class passes the same flag value.
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure1(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$0;
        // The first request reads the annotation by reflection and stores it, and later requests
        // skip the lookup. Two concurrent first requests may both do the lookup, and each stores
        // what it read.
        if (annotation == null) {
            // The class list must be exactly initialUser's parameter types, in order; otherwise
            // lookUpAnnotation throws IllegalStateException on every request.
            annotation = lookUpAnnotation("initialUser", Instrumented.class,
                    HttpServletRequest.class, String.class, String.class, String.class, String.class, LanguageCode.class);
            ajc$anno$0 = annotation;
        }
        // The advice runs the body through the closure. initialUser returns void, so whatever the
        // advice returns is dropped; an exception from the body leaves through this call.
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Calls resetOpenIdSub for the user named by the required username parameter, on behalf of the
     * signed-in user. A success answers with an empty body.
     */
    @ClientXmlApiMethod(value = "ResetOpenIdSubUrl", url = "/reset_openid_sub", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/reset_openid_sub", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.resetOpenIdSub")
    @ResponseBody
    public void resetOpenIdSub(
            IAuthenticatedUser user,
            @RequestParam(value = "username") String username) {
        // ajc$tjp_1 must describe this method; the argument array mirrors the parameter list
        // (user, username).
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] {user, username});
        Object[] state = new Object[] {this, user, username, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure3(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$1;
        if (annotation == null) {
            annotation = lookUpAnnotation("resetOpenIdSub", Instrumented.class,
                    IAuthenticatedUser.class, String.class);
            ajc$anno$1 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Calls resetAllOpenIdSubs with nothing but the signed-in user, so the state holds just the
     * controller, the user and the join point.
     */
    @ClientXmlApiMethod(value = "ResetAllOpenIdSubsUrl", url = "/reset_all_openid_subs", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/reset_all_openid_subs", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.resetAllOpenIdSubs")
    @ResponseBody
    public void resetAllOpenIdSubs(IAuthenticatedUser user) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] {user});
        Object[] state = new Object[] {this, user, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure5(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$2;
        if (annotation == null) {
            annotation = lookUpAnnotation("resetAllOpenIdSubs", Instrumented.class,
                    IAuthenticatedUser.class);
            ajc$anno$2 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Returns a SiteUserViewModel element for the user named by the required username parameter. A
     * request without that parameter fails binding with MissingServletRequestParameterException,
     * which handleUserException answers with 400 before the advice runs.
     */
    @ClientXmlApiMethod(value = "UserDetailsUrl", url = "/user_details", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/user_details", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.getUser")
    public JAXBElement<SiteUserViewModel> getUser(
            IAuthenticatedUser user,
            @RequestParam(value = "username") String username) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] {user, username});
        Object[] state = new Object[] {this, user, username, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure7(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$3;
        if (annotation == null) {
            annotation = lookUpAnnotation("getUser", Instrumented.class,
                    IAuthenticatedUser.class, String.class);
            ajc$anno$3 = annotation;
        }
        // The advice returns Object, so the result is cast back to the element type. The cast is
        // unchecked: an object of another type would fail only where the element is used.
        return (JAXBElement<SiteUserViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Lists domains as one DomainViewModelList element. The language code is part of the join
     * point's arguments and of the body's parameters like every other argument.
     */
    @ClientXmlApiMethod(value = "ListDomainsUrl", url = "/domains", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/domains", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.listDomains")
    public JAXBElement<DomainViewModelList> listDomains(IAuthenticatedUser user, @LanguageCodeParam LanguageCode languageCode) {
        // Two arguments, so the join point array and the state differ only in that the state adds
        // the controller and the join point.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] {user, languageCode});
        Object[] state = new Object[] {this, user, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure9(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$4;
        if (annotation == null) {
            annotation = lookUpAnnotation("listDomains", Instrumented.class,
                    IAuthenticatedUser.class, LanguageCode.class);
            ajc$anno$4 = annotation;
        }
        return (JAXBElement<DomainViewModelList>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Updates the domain whose id is given. name and nickname are optional and reach the service
     * as null when absent. A non-numeric id fails conversion to Integer with a
     * TypeMismatchException, which handleUserException answers with 400.
     */
    @ClientXmlApiMethod(value = "EditDomainUrl", url = "/update/domain", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/update/domain", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.editDomain")
    public JAXBElement<DomainViewModel> editDomain(
            IAuthenticatedUser user,
            @RequestParam(value = "id") Integer domainId,
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "nickname", required = false) String nickname,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, new Object[] {user, domainId, name, nickname, languageCode});
        Object[] state = new Object[] {this, user, domainId, name, nickname, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure11(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$5;
        if (annotation == null) {
            // Integer.class, not int.class, because domainId is declared as Integer.
            annotation = lookUpAnnotation("editDomain", Instrumented.class,
                    IAuthenticatedUser.class, Integer.class, String.class, String.class, LanguageCode.class);
            ajc$anno$5 = annotation;
        }
        return (JAXBElement<DomainViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Creates a site. Only name and url_namespace are required. metrics_enabled defaults to false
     * and is the one primitive boolean; every other flag is a Boolean that stays null when absent,
     * and storage_quota binds directly to Long. createSite_aroundBody12 turns the values into
     * SiteParams and SiteAdminSiteParams.
     */
    @ClientXmlApiMethod(value = "CreateSiteUrl", url = "/create/site", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/create/site", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.createSite")
    public JAXBElement<SiteViewModel> createSite(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String siteName,
            @RequestParam(value = "url_namespace") String urlNamespace,
            @RequestParam(value = "user_quota", required = false) Integer userQuota,
            @RequestParam(value = "has_user_quota", required = false) Boolean hasUserQuota,
            @RequestParam(value = "content_admin_mode", required = false) Integer contentAdminMode,
            @RequestParam(value = "storage_quota", required = false) Long storageQuota,
            @RequestParam(value = "has_storage_quota", required = false) Boolean hasStorageQuota,
            @RequestParam(value = "tag_limit", required = false) Integer tagLimit,
            @RequestParam(value = "metrics_enabled", required = false, defaultValue = "false") boolean metricsEnabled,
            @RequestParam(value = "has_custom_email", required = false) Boolean hasCustomEmail,
            @RequestParam(value = "custom_email", required = false) String customEmail,
            @RequestParam(value = "has_custom_footer", required = false) Boolean hasCustomFooter,
            @RequestParam(value = "custom_footer", required = false) String customFooter,
            @RequestParam(value = "subscriptions_enabled", required = false) Boolean subscriptionsEnabled,
            @RequestParam(value = "subscribe_others_enabled", required = false) Boolean subscribeOthersEnabled,
            @RequestParam(value = "subscription_attachments_enabled", required = false) Boolean subscriptionAttachmentsEnabled,
            @RequestParam(value = "web_authoring_enabled", required = false) Boolean webAuthoringEnabled,
            @RequestParam(value = "version_history_enabled", required = false) Boolean versionHistoryEnabled,
            @RequestParam(value = "guest_access_enabled", required = false) Boolean guestAccessEnabled,
            @RequestParam(value = "cache_warmup_enabled", required = false) Boolean cacheWarmupEnabled,
            @RequestParam(value = "data_alerts_enabled", required = false) Boolean dataAlertsEnabled,
            @RequestParam(value = "web_extraction_enabled", required = false) Boolean webExtractionEnabled,
            @RequestParam(value = "run_now_enabled", required = false) Boolean runNowEnabled,
            @RequestParam(value = "request_access_enabled", required = false) Boolean requestAccessEnabled,
            @RequestParam(value = "extract_encryption_mode", required = false) String extractEncryptionMode,
            @RequestParam(value = "derived_permissions_enabled", required = false) Boolean derivedPermissionsEnabled,
            @RequestParam(value = "web_zone_content_enabled", required = false) Boolean webZoneContentEnabled,
            @RequestParam(value = "time_zone", required = false) String timeZone,
            @RequestParam(value = "use_default_time_zone", required = false) Boolean useDefaultTimeZone,
            @LanguageCodeParam LanguageCode languageCode) {
        // metricsEnabled is the only primitive here, so Conversions.booleanObject boxes it to fit
        // the Object array; the other values are already objects. The state array must repeat the
        // same box in the same slot.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] {user, siteName, urlNamespace, userQuota, hasUserQuota, contentAdminMode, storageQuota, hasStorageQuota, tagLimit, Conversions.booleanObject(metricsEnabled), hasCustomEmail, customEmail, hasCustomFooter, customFooter, subscriptionsEnabled, subscribeOthersEnabled, subscriptionAttachmentsEnabled, webAuthoringEnabled, versionHistoryEnabled, guestAccessEnabled, cacheWarmupEnabled, dataAlertsEnabled, webExtractionEnabled, runNowEnabled, requestAccessEnabled, extractEncryptionMode, derivedPermissionsEnabled, webZoneContentEnabled, timeZone, useDefaultTimeZone, languageCode});
        Object[] state = new Object[] {this, user, siteName, urlNamespace, userQuota, hasUserQuota, contentAdminMode, storageQuota, hasStorageQuota, tagLimit, Conversions.booleanObject(metricsEnabled), hasCustomEmail, customEmail, hasCustomFooter, customFooter, subscriptionsEnabled, subscribeOthersEnabled, subscriptionAttachmentsEnabled, webAuthoringEnabled, versionHistoryEnabled, guestAccessEnabled, cacheWarmupEnabled, dataAlertsEnabled, webExtractionEnabled, runNowEnabled, requestAccessEnabled, extractEncryptionMode, derivedPermissionsEnabled, webZoneContentEnabled, timeZone, useDefaultTimeZone, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure13(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$6;
        if (annotation == null) {
            // The tenth class is boolean.class, matching the primitive metricsEnabled.
            // Boolean.class in that slot would make getDeclaredMethod fail, and every request
            // would then get an IllegalStateException.
            annotation = lookUpAnnotation("createSite", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, Integer.class, Boolean.class, Integer.class, Long.class, Boolean.class, Integer.class, boolean.class, Boolean.class, String.class, Boolean.class, String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, String.class, Boolean.class, Boolean.class, String.class, Boolean.class, LanguageCode.class);
            ajc$anno$6 = annotation;
        }
        return (JAXBElement<SiteViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Updates the site named by the required site parameter; every other value is optional and
     * reaches the body as null when absent. Unlike createSite, storage_quota arrives as a String
     * and is parsed in the body, so a bad number gives InvalidParameterException (400) instead of
     * a binding error. metrics_enabled is a nullable Boolean here, so a missing flag stays null.
     */
    @ClientXmlApiMethod(value = "EditSiteUrl", url = "/update/site", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/update/site", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.editSite")
    public JAXBElement<SiteViewModel> editSite(
            IAuthenticatedUser user,
            @RequestParam(value = "site") String site,
            @RequestParam(value = "name", required = false) String siteName,
            @RequestParam(value = "url_namespace", required = false) String urlNamespace,
            @RequestParam(value = "status", required = false) String status,
            @RequestParam(value = "has_user_quota", required = false) Boolean hasUserQuota,
            @RequestParam(value = "user_quota", required = false) Integer userQuota,
            @RequestParam(value = "custom_email", required = false) String customEmail,
            @RequestParam(value = "custom_footer", required = false) String customFooter,
            @RequestParam(value = "has_storage_quota", required = false) Boolean hasStorageQuota,
            @RequestParam(value = "content_admin_mode", required = false) Integer contentAdminMode,
            @RequestParam(value = "metrics_enabled", required = false) Boolean metricsEnabled,
            @RequestParam(value = "has_custom_email", required = false) Boolean hasCustomEmail,
            @RequestParam(value = "has_custom_footer", required = false) Boolean hasCustomFooter,
            @RequestParam(value = "storage_quota", required = false) String storageQuota,
            @RequestParam(value = "subscriptions_enabled", required = false) Boolean subscriptionsEnabled,
            @RequestParam(value = "extract_encryption_mode", required = false) String extractEncryptionMode,
            @RequestParam(value = "subscribe_others_enabled", required = false) Boolean subscribeOthersEnabled,
            @RequestParam(value = "subscription_attachments_enabled", required = false) Boolean subscriptionAttachmentsEnabled,
            @RequestParam(value = "web_authoring_enabled", required = false) Boolean webAuthoringEnabled,
            @RequestParam(value = "version_history_enabled", required = false) Boolean versionHistoryEnabled,
            @RequestParam(value = "guest_access_enabled", required = false) Boolean guestAccessEnabled,
            @RequestParam(value = "cache_warmup_enabled", required = false) Boolean cacheWarmupEnabled,
            @RequestParam(value = "data_alerts_enabled", required = false) Boolean dataAlertsEnabled,
            @RequestParam(value = "run_now_enabled", required = false) Boolean runNowEnabled,
            @RequestParam(value = "materialized_views_mode", required = false) String materializedViewsMode,
            @RequestParam(value = "time_zone", required = false) String timeZone,
            @RequestParam(value = "use_default_time_zone", required = false) Boolean useDefaultTimeZone,
            @RequestParam(value = "web_extraction_enabled", required = false) Boolean webExtractionEnabled,
            @RequestParam(value = "notify_site_admins_on_throttle", required = false) Boolean notifySiteAdminsOnThrottle,
            @RequestParam(value = "revision_limit", required = false) String revisionLimit,
            @RequestParam(value = "web_zone_content_enabled", required = false) Boolean webZoneContentEnabled,
            @LanguageCodeParam LanguageCode languageCode) {
        // No primitives among editSite's parameters, so nothing needs boxing in either array.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[] {user, site, siteName, urlNamespace, status, hasUserQuota, userQuota, customEmail, customFooter, hasStorageQuota, contentAdminMode, metricsEnabled, hasCustomEmail, hasCustomFooter, storageQuota, subscriptionsEnabled, extractEncryptionMode, subscribeOthersEnabled, subscriptionAttachmentsEnabled, webAuthoringEnabled, versionHistoryEnabled, guestAccessEnabled, cacheWarmupEnabled, dataAlertsEnabled, runNowEnabled, materializedViewsMode, timeZone, useDefaultTimeZone, webExtractionEnabled, notifySiteAdminsOnThrottle, revisionLimit, webZoneContentEnabled, languageCode});
        Object[] state = new Object[] {this, user, site, siteName, urlNamespace, status, hasUserQuota, userQuota, customEmail, customFooter, hasStorageQuota, contentAdminMode, metricsEnabled, hasCustomEmail, hasCustomFooter, storageQuota, subscriptionsEnabled, extractEncryptionMode, subscribeOthersEnabled, subscriptionAttachmentsEnabled, webAuthoringEnabled, versionHistoryEnabled, guestAccessEnabled, cacheWarmupEnabled, dataAlertsEnabled, runNowEnabled, materializedViewsMode, timeZone, useDefaultTimeZone, webExtractionEnabled, notifySiteAdminsOnThrottle, revisionLimit, webZoneContentEnabled, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure15(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$7;
        if (annotation == null) {
            // Every flag is Boolean.class since none is primitive; storage_quota and
            // revision_limit appear as String.class.
            annotation = lookUpAnnotation("editSite", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, String.class, String.class, Boolean.class, Integer.class, String.class, String.class, Boolean.class, Integer.class, Boolean.class, Boolean.class, Boolean.class, String.class, Boolean.class, String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, String.class, String.class, Boolean.class, Boolean.class, Boolean.class, String.class, Boolean.class, LanguageCode.class);
            ajc$anno$7 = annotation;
        }
        return (JAXBElement<SiteViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Deletes the site named by name. The service returns a job id, and the body answers with that
     * job's status view, which gives the client an id it can pass to /monitor_job.
     */
    @ClientXmlApiMethod(value = "DeleteSitesUrl", url = "/delete/sites", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/delete/sites", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.deleteSites")
    public JAXBElement<JobStatusViewModel> deleteSites(IAuthenticatedUser user, @RequestParam(value = "name") String siteName) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] {user, siteName});
        Object[] state = new Object[] {this, user, siteName, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure17(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$8;
        if (annotation == null) {
            annotation = lookUpAnnotation("deleteSites", Instrumented.class,
                    IAuthenticatedUser.class, String.class);
            ajc$anno$8 = annotation;
        }
        return (JAXBElement<JobStatusViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Creates the project name, under parent_path when given. description has an empty-string
     * default, which Spring also applies to an empty value, so the service never gets a null
     * description from this endpoint.
     */
    @ClientXmlApiMethod(value = "CreateProjectUrl", url = "/create/project", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/create/project", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.createProject")
    public JAXBElement<ProjectViewModel> createProject(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String name,
            @RequestParam(value = "parent_path", required = false) String parentPath,
            @RequestParam(value = "description", required = false, defaultValue = "") String description,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[] {user, name, parentPath, description, languageCode});
        Object[] state = new Object[] {this, user, name, parentPath, description, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure19(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$9;
        if (annotation == null) {
            annotation = lookUpAnnotation("createProject", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, String.class, LanguageCode.class);
            ajc$anno$9 = annotation;
        }
        return (JAXBElement<ProjectViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Creates a group with an optional site role. The body passes the arguments to createGroup in
     * the order user, name, languageCode, siteRole, which differs from this method's order.
     */
    @ClientXmlApiMethod(value = "CreateGroupUrl", url = "/create/group", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/create/group", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.createGroup")
    public JAXBElement<GroupViewModel> createGroup(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String name,
            @RequestParam(value = "site_role", required = false) String siteRole,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[] {user, name, siteRole, languageCode});
        Object[] state = new Object[] {this, user, name, siteRole, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure21(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$10;
        if (annotation == null) {
            annotation = lookUpAnnotation("createGroup", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, LanguageCode.class);
            ajc$anno$10 = annotation;
        }
        return (JAXBElement<GroupViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Calls publishSamples for the project named by project, under parent_path when given, and
     * answers with the ProjectViewModel element the service returns.
     */
    @ClientXmlApiMethod(value = "PublishSamplesUrl", url = "/publish_samples", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/publish_samples", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.publishSamples")
    public JAXBElement<ProjectViewModel> publishSamples(
            IAuthenticatedUser user,
            @RequestParam(value = "project") String projectName,
            @RequestParam(value = "parent_path", required = false) String parentPath,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, new Object[] {user, projectName, parentPath, languageCode});
        Object[] state = new Object[] {this, user, projectName, parentPath, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure23(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$11;
        if (annotation == null) {
            annotation = lookUpAnnotation("publishSamples", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, LanguageCode.class);
            ajc$anno$11 = annotation;
        }
        return (JAXBElement<ProjectViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Deletes the group named by name; it returns void, so a success is an empty response.
     */
    @ClientXmlApiMethod(value = "DeleteGroupUrl", url = "/delete/group", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/delete/group", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.deleteGroup")
    @ResponseBody
    public void deleteGroup(IAuthenticatedUser user, @RequestParam(value = "name") String name) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, new Object[] {user, name});
        Object[] state = new Object[] {this, user, name, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure25(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$12;
        if (annotation == null) {
            annotation = lookUpAnnotation("deleteGroup", Instrumented.class,
                    IAuthenticatedUser.class, String.class);
            ajc$anno$12 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Imports users from the uploaded CSV in the required multipart part users, with an optional
     * site_role and admin flag. The body copies the upload to a temporary file, starts the import
     * and answers with the job's status view. Unlike importUsersFromCsv, this endpoint has no
     * concurrency throttle.
     */
    @ClientXmlApiMethod(value = "ImportSystemUsersUrl", url = "/import/system_users", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/import/system_users", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.importSystemUsersFromCsv")
    public JAXBElement<JobStatusViewModel> importSystemUsersFromCsv(
            IAuthenticatedUser user,
            @RequestParam(value = "site_role", required = false) String siteRole,
            @RequestParam(value = "admin", required = false) Boolean systemAdmin,
            @RequestParam(value = "users") MultipartFile usersFile,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, new Object[] {user, siteRole, systemAdmin, usersFile, languageCode});
        Object[] state = new Object[] {this, user, siteRole, systemAdmin, usersFile, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure27(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$13;
        if (annotation == null) {
            // MultipartFile.class stands for the upload; Boolean.class matches the nullable admin
            // flag.
            annotation = lookUpAnnotation("importSystemUsersFromCsv", Instrumented.class,
                    IAuthenticatedUser.class, String.class, Boolean.class, MultipartFile.class, LanguageCode.class);
            ajc$anno$13 = annotation;
        }
        return (JAXBElement<JobStatusViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @ClientXmlApiMethod(value = "ImportUsersUrl", url = "/import/users", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/import/users", method = RequestMethod.POST)
    @ResponseBody
    @ConcurrencyThrottled("api.user.policy")
    @Instrumented("api.clientXmlTabCmd.importUsersFromCsv")
    public JAXBElement<JobStatusViewModel> importUsersFromCsv(
            IAuthenticatedUser user,
            @RequestParam(value = "site_role", required = false) String siteRole,
            @RequestParam(value = "admin", required = false) Boolean systemAdmin,
            @RequestParam(value = "users") MultipartFile usersFile,
            @RequestParam(value = "auth_setting", required = false) String authSetting,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, new Object[] {user, siteRole, systemAdmin, usersFile, authSetting, languageCode});
        Object[] state = new Object[] {this, user, siteRole, systemAdmin, usersFile, authSetting, languageCode, joinPoint};
        // Closure 31 leads to importUsersFromCsv_aroundBody30, the throttle step, and not straight
        // to the import body. The state layout fits both, because bodies 28 and 30 take the same
        // parameters.
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure31(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$14;
        if (annotation == null) {
            annotation = lookUpAnnotation("importUsersFromCsv", Instrumented.class,
                    IAuthenticatedUser.class, String.class, Boolean.class, MultipartFile.class, String.class, LanguageCode.class);
            ajc$anno$14 = annotation;
        }
        return (JAXBElement<JobStatusViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Calls syncActiveDirectoryGroup for the named group and answers with the status of the job it
     * returns. overwrite_site_role defaults to false, while admin and grant_license_mode stay null
     * when absent.
     */
    @ClientXmlApiMethod(value = "SyncGroupUrl", url = "/sync_group", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/sync_group", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.syncOrImportGroup")
    public JAXBElement<JobStatusViewModel> syncOrImportGroup(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String groupName,
            @RequestParam(value = "site_role", required = false) String siteRole,
            @RequestParam(value = "overwrite_site_role", required = false, defaultValue = "false") boolean overwriteSiteRole,
            @RequestParam(value = "admin", required = false) Boolean systemAdmin,
            @RequestParam(value = "grant_license_mode", required = false) String grantLicenseMode) {
        // overwriteSiteRole is a primitive boolean, so it is boxed with Conversions.booleanObject
        // in both arrays and looked up as boolean.class below.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, new Object[] {user, groupName, siteRole, Conversions.booleanObject(overwriteSiteRole), systemAdmin, grantLicenseMode});
        Object[] state = new Object[] {this, user, groupName, siteRole, Conversions.booleanObject(overwriteSiteRole), systemAdmin, grantLicenseMode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure33(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$15;
        if (annotation == null) {
            annotation = lookUpAnnotation("syncOrImportGroup", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, boolean.class, Boolean.class, String.class);
            ajc$anno$15 = annotation;
        }
        return (JAXBElement<JobStatusViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Returns the status view of the job whose id is given. job_id is a primitive int, so a
     * missing value gives MissingServletRequestParameterException and a non-numeric one a
     * TypeMismatchException; handleUserException answers both with 400. job_type is optional.
     */
    @ClientXmlApiMethod(value = "MonitorJobUrl", url = "/monitor_job", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/monitor_job", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.monitorJob")
    public JAXBElement<JobStatusViewModel> monitorJob(
            IAuthenticatedUser user,
            @RequestParam(value = "job_id") int jobId,
            @RequestParam(value = "job_type", required = false) String jobType) {
        // jobId is boxed with Conversions.intObject because both arrays hold objects;
        // monitorJob_aroundBody34 takes it back as an int.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, new Object[] {user, Conversions.intObject(jobId), jobType});
        Object[] state = new Object[] {this, user, Conversions.intObject(jobId), jobType, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure35(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$16;
        if (annotation == null) {
            annotation = lookUpAnnotation("monitorJob", Instrumented.class,
                    IAuthenticatedUser.class, int.class, String.class);
            ajc$anno$16 = annotation;
        }
        return (JAXBElement<JobStatusViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @ClientXmlApiMethod(value = "DeleteProjectsUrl", url = "/delete/projects", addedIn = ApiVersion.V026, droppedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/delete/projects", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.deleteProjectDeprecated")
    @ResponseBody
    public void deleteProjectDeprecated(IAuthenticatedUser user, @RequestParam(value = "name") String name) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, new Object[] {user, name});
        Object[] state = new Object[] {this, user, name, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure37(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$17;
        if (annotation == null) {
            annotation = lookUpAnnotation("deleteProjectDeprecated", Instrumented.class,
                    IAuthenticatedUser.class, String.class);
            ajc$anno$17 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Deletes the project name, under parent_path when given; parent_path is null otherwise, and
     * both go to deleteProject unchanged.
     */
    @ClientXmlApiMethod(value = "DeleteProjectUrl", url = "/delete/project", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/delete/project", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.deleteProject")
    @ResponseBody
    public void deleteProject(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String name,
            @RequestParam(value = "parent_path", required = false) String parentPath) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, new Object[] {user, name, parentPath});
        Object[] state = new Object[] {this, user, name, parentPath, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure39(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$18;
        if (annotation == null) {
            annotation = lookUpAnnotation("deleteProject", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class);
            ajc$anno$18 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Deletes the data source named by name. project and parent_path are optional and reach the
     * service as null when absent.
     */
    @ClientXmlApiMethod(value = "DeleteDatasourceUrl", url = "/delete/datasource", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/delete/datasource", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.deleteDatasource")
    @ResponseBody
    public void deleteDatasource(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String name,
            @RequestParam(value = "project", required = false) String projectName,
            @RequestParam(value = "parent_path", required = false) String parentPath) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, new Object[] {user, name, projectName, parentPath});
        Object[] state = new Object[] {this, user, name, projectName, parentPath, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure41(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$19;
        if (annotation == null) {
            annotation = lookUpAnnotation("deleteDatasource", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, String.class);
            ajc$anno$19 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Deletes a workbook; the parameters are the same as for deleteDatasource and are passed
     * through the same way.
     */
    @ClientXmlApiMethod(value = "DeleteWorkbookUrl", url = "/delete/workbook", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/delete/workbook", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.deleteWorkbook")
    @ResponseBody
    public void deleteWorkbook(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String name,
            @RequestParam(value = "project", required = false) String projectName,
            @RequestParam(value = "parent_path", required = false) String parentPath) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, new Object[] {user, name, projectName, parentPath});
        Object[] state = new Object[] {this, user, name, projectName, parentPath, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure43(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$20;
        if (annotation == null) {
            annotation = lookUpAnnotation("deleteWorkbook", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, String.class);
            ajc$anno$20 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Sets a boolean server setting by name. value is a required primitive boolean, so a missing
     * or unconvertible value gets a 400 from handleUserException before the advice runs.
     */
    @ClientXmlApiMethod(value = "SetSettingUrl", url = "/set_setting", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/set_setting", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.setSetting")
    @ResponseBody
    public void setSetting(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String name,
            @RequestParam(value = "value") boolean value) {
        // The primitive value is boxed for both arrays; boolean.class in the lookup below must
        // match it.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, new Object[] {user, name, Conversions.booleanObject(value)});
        Object[] state = new Object[] {this, user, name, Conversions.booleanObject(value), joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure45(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$21;
        if (annotation == null) {
            annotation = lookUpAnnotation("setSetting", Instrumented.class,
                    IAuthenticatedUser.class, String.class, boolean.class);
            ajc$anno$21 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Runs the named schedule and answers in plain text with the number of tasks started; the
     * produces attribute here replaces the class-level XML content type.
     */
    @ClientXmlApiMethod(value = "RunScheduleUrl", url = "/run_schedule", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/run_schedule", method = RequestMethod.POST, produces = "text/plain;charset=utf-8")
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.runSchedule")
    public String runSchedule(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String scheduleName,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, new Object[] {user, scheduleName, languageCode});
        Object[] state = new Object[] {this, user, scheduleName, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure47(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$22;
        if (annotation == null) {
            annotation = lookUpAnnotation("runSchedule", Instrumented.class,
                    IAuthenticatedUser.class, String.class, LanguageCode.class);
            ajc$anno$22 = annotation;
        }
        return (String) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Queues the thumbnails upgrade job, or cancels it when stop=true; stop defaults to false. The
     * answer is plain text.
     */
    @ClientXmlApiMethod(value = "UpgradeThumbnailsUrl", url = "/upgrade_thumbnails", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/upgrade_thumbnails", method = RequestMethod.POST, produces = "text/plain;charset=utf-8")
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.runUpgradeThumbnails")
    public String runUpgradeThumbnails(
            IAuthenticatedUser user,
            @RequestParam(value = "stop", required = false, defaultValue = "false") boolean stop,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, new Object[] {user, Conversions.booleanObject(stop), languageCode});
        Object[] state = new Object[] {this, user, Conversions.booleanObject(stop), languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure49(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$23;
        if (annotation == null) {
            annotation = lookUpAnnotation("runUpgradeThumbnails", Instrumented.class,
                    IAuthenticatedUser.class, boolean.class, LanguageCode.class);
            ajc$anno$23 = annotation;
        }
        return (String) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Adds the users listed in the uploaded file to the named group. complete defaults to true and
     * is passed on as is. The answer is plain text made of the service's message and details.
     */
    @ClientXmlApiMethod(value = "AddUsersToGroupUrl", url = "/add_users_to_group", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/add_users_to_group", method = RequestMethod.POST, produces = "text/plain;charset=utf-8")
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.addUsers")
    public String addUsers(
            IAuthenticatedUser user,
            @RequestParam(value = "group") String groupName,
            @RequestParam(value = "complete", required = false, defaultValue = "true") boolean complete,
            @RequestParam(value = "users") MultipartFile usersFile,
            @LanguageCodeParam LanguageCode languageCode) {
        // complete is the primitive here and is boxed; the upload and the language code go in as
        // they are.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, new Object[] {user, groupName, Conversions.booleanObject(complete), usersFile, languageCode});
        Object[] state = new Object[] {this, user, groupName, Conversions.booleanObject(complete), usersFile, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure51(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$24;
        if (annotation == null) {
            annotation = lookUpAnnotation("addUsers", Instrumented.class,
                    IAuthenticatedUser.class, String.class, boolean.class, MultipartFile.class, LanguageCode.class);
            ajc$anno$24 = annotation;
        }
        return (String) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Calls deleteSystemUsers with the uploaded file and answers with its message and details as
     * text. There is no concurrency throttle here, unlike deleteUsers.
     */
    @ClientXmlApiMethod(value = "DeleteSystemUsersUrl", url = "/delete_system_users", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/delete_system_users", method = RequestMethod.POST, produces = "text/plain;charset=utf-8")
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.deleteSystemUsers")
    public String deleteSystemUsers(
            IAuthenticatedUser user,
            @RequestParam(value = "users") MultipartFile usersFile,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, new Object[] {user, usersFile, languageCode});
        Object[] state = new Object[] {this, user, usersFile, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure53(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$25;
        if (annotation == null) {
            annotation = lookUpAnnotation("deleteSystemUsers", Instrumented.class,
                    IAuthenticatedUser.class, MultipartFile.class, LanguageCode.class);
            ajc$anno$25 = annotation;
        }
        return (String) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Same shape as deleteSystemUsers, but it calls deleteUsers and is concurrency throttled under
     * api.user.policy, the same policy name importUsersFromCsv uses.
     */
    @ClientXmlApiMethod(value = "DeleteUsersUrl", url = "/delete_users", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/delete_users", method = RequestMethod.POST, produces = "text/plain;charset=utf-8")
    @ResponseBody
    @ConcurrencyThrottled("api.user.policy")
    @Instrumented("api.clientXmlTabCmd.deleteUsers")
    public String deleteUsers(
            IAuthenticatedUser user,
            @RequestParam(value = "users") MultipartFile usersFile,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, new Object[] {user, usersFile, languageCode});
        Object[] state = new Object[] {this, user, usersFile, languageCode, joinPoint};
        // Closure 57 leads to deleteUsers_aroundBody56, the throttle step; body 54 does the
        // deletion.
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure57(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$26;
        if (annotation == null) {
            annotation = lookUpAnnotation("deleteUsers", Instrumented.class,
                    IAuthenticatedUser.class, MultipartFile.class, LanguageCode.class);
            ajc$anno$26 = annotation;
        }
        return (String) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Mirror of addUsers: removes the listed users from the group, with complete defaulting to
     * true, and answers in plain text.
     */
    @ClientXmlApiMethod(value = "RemoveUsersFromGroupUrl", url = "/remove_users_from_group", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/remove_users_from_group", method = RequestMethod.POST, produces = "text/plain;charset=utf-8")
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.removeUsers")
    public String removeUsers(
            IAuthenticatedUser user,
            @RequestParam(value = "group") String groupName,
            @RequestParam(value = "complete", required = false, defaultValue = "true") boolean complete,
            @RequestParam(value = "users") MultipartFile usersFile,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, new Object[] {user, groupName, Conversions.booleanObject(complete), usersFile, languageCode});
        Object[] state = new Object[] {this, user, groupName, Conversions.booleanObject(complete), usersFile, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure59(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$27;
        if (annotation == null) {
            annotation = lookUpAnnotation("removeUsers", Instrumented.class,
                    IAuthenticatedUser.class, String.class, boolean.class, MultipartFile.class, LanguageCode.class);
            ajc$anno$27 = annotation;
        }
        return (String) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Checks the SAML IdP certificates of sites against optional limits: a comma separated list of
     * blocklisted digest algorithms, minimum RSA key and elliptic curve sizes (0 when absent) and
     * a comma separated list of sites. The body splits both lists with splitList, so an absent
     * list reaches the service as null.
     */
    @ClientXmlApiMethod(value = "ValidateSiteSamlCertificatesUrl", url = "/validate_site_saml_certificates", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/validate_site_saml_certificates", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.validateSiteSamlCertificates")
    public JAXBElement<SiteViewModelList> validateSiteSamlCertificates(
            IAuthenticatedUser user,
            @RequestParam(value = "blocklisted_digest_algorithms", required = false) String blocklistedDigestAlgorithms,
            @RequestParam(value = "min_rsa_key_size", required = false, defaultValue = "0") int minimumRsaKeySize,
            @RequestParam(value = "min_ec_size", required = false, defaultValue = "0") int minimumEllipticCurveSize,
            @RequestParam(value = "sites", required = false) String sites,
            @LanguageCodeParam LanguageCode languageCode) {
        // The two int minimums are boxed with Conversions.intObject, and int.class appears twice
        // in the lookup below.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, new Object[] {user, blocklistedDigestAlgorithms, Conversions.intObject(minimumRsaKeySize), Conversions.intObject(minimumEllipticCurveSize), sites, languageCode});
        Object[] state = new Object[] {this, user, blocklistedDigestAlgorithms, Conversions.intObject(minimumRsaKeySize), Conversions.intObject(minimumEllipticCurveSize), sites, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure61(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$28;
        if (annotation == null) {
            annotation = lookUpAnnotation("validateSiteSamlCertificates", Instrumented.class,
                    IAuthenticatedUser.class, String.class, int.class, int.class, String.class, LanguageCode.class);
            ajc$anno$28 = annotation;
        }
        return (JAXBElement<SiteViewModelList>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Starts a refresh of the named data source, incremental when incremental=true (default
     * false). add_calculations is passed through as a raw string. The answer is the
     * JobStatusViewModel element the service returns.
     */
    @ClientXmlApiMethod(value = "RefreshDatasourceUrl", url = "/refresh/datasource", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/refresh/datasource", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.refreshDatasource")
    public JAXBElement<JobStatusViewModel> refreshDatasource(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String name,
            @RequestParam(value = "project", required = false) String projectName,
            @RequestParam(value = "parent_path", required = false) String parentPath,
            @RequestParam(value = "incremental", required = false, defaultValue = "false") boolean incremental,
            @RequestParam(value = "add_calculations", required = false) String materializedCalcOption,
            @LanguageCodeParam LanguageCode languageCode) {
        // incremental is the only primitive and is boxed for both arrays.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this, new Object[] {user, name, projectName, parentPath, Conversions.booleanObject(incremental), materializedCalcOption, languageCode});
        Object[] state = new Object[] {this, user, name, projectName, parentPath, Conversions.booleanObject(incremental), materializedCalcOption, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure63(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$29;
        if (annotation == null) {
            annotation = lookUpAnnotation("refreshDatasource", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, String.class, boolean.class, String.class, LanguageCode.class);
            ajc$anno$29 = annotation;
        }
        return (JAXBElement<JobStatusViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Calls reencryptSiteExtracts for the named site; a success is an empty response. An
     * ExtractEncryptionApiException from it is answered with 400 by the handleNativeException
     * overload for that type.
     */
    @ClientXmlApiMethod(value = "ReencryptSiteExtractsUrl", url = "/reencrypt_extracts", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/reencrypt_extracts", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.reencryptSiteExtracts")
    @ResponseBody
    public void reencryptSiteExtracts(
            IAuthenticatedUser user,
            @RequestParam(value = "site") String siteName,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this, new Object[] {user, siteName, languageCode});
        Object[] state = new Object[] {this, user, siteName, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure65(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$30;
        if (annotation == null) {
            annotation = lookUpAnnotation("reencryptSiteExtracts", Instrumented.class,
                    IAuthenticatedUser.class, String.class, LanguageCode.class);
            ajc$anno$30 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Calls encryptSiteExtracts for the named site; otherwise it works like reencryptSiteExtracts.
     */
    @ClientXmlApiMethod(value = "EncryptSiteExtractsUrl", url = "/encrypt_extracts", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/encrypt_extracts", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.encryptSiteExtracts")
    @ResponseBody
    public void encryptSiteExtracts(
            IAuthenticatedUser user,
            @RequestParam(value = "site") String siteName,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this, new Object[] {user, siteName, languageCode});
        Object[] state = new Object[] {this, user, siteName, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure67(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$31;
        if (annotation == null) {
            annotation = lookUpAnnotation("encryptSiteExtracts", Instrumented.class,
                    IAuthenticatedUser.class, String.class, LanguageCode.class);
            ajc$anno$31 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Calls decryptSiteExtracts for the named site; otherwise it works like reencryptSiteExtracts.
     */
    @ClientXmlApiMethod(value = "DecryptSiteExtractsUrl", url = "/decrypt_extracts", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/decrypt_extracts", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.decryptSiteExtracts")
    @ResponseBody
    public void decryptSiteExtracts(
            IAuthenticatedUser user,
            @RequestParam(value = "site") String siteName,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, new Object[] {user, siteName, languageCode});
        Object[] state = new Object[] {this, user, siteName, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure69(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$32;
        if (annotation == null) {
            annotation = lookUpAnnotation("decryptSiteExtracts", Instrumented.class,
                    IAuthenticatedUser.class, String.class, LanguageCode.class);
            ajc$anno$32 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Like refreshDatasource, but the workbook can be named by name or by url. Both are optional
     * here and passed on as given, so any check that one is present belongs to the service.
     */
    @ClientXmlApiMethod(value = "RefreshWorkbookUrl", url = "/refresh/workbook", addedIn = ApiVersion.V026, clients = ClientType.TABCMD)
    @RequestMapping(value = "/refresh/workbook", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.refreshWorkbook")
    public JAXBElement<JobStatusViewModel> refreshWorkbook(
            IAuthenticatedUser user,
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "url", required = false) String workbookUrl,
            @RequestParam(value = "project", required = false) String projectName,
            @RequestParam(value = "parent_path", required = false) String parentPath,
            @RequestParam(value = "incremental", required = false, defaultValue = "false") boolean incremental,
            @RequestParam(value = "add_calculations", required = false) String materializedCalcOption,
            @LanguageCodeParam LanguageCode languageCode) {
        // Eight arguments plus the controller and join point; incremental is the one boxed value.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, new Object[] {user, name, workbookUrl, projectName, parentPath, Conversions.booleanObject(incremental), materializedCalcOption, languageCode});
        Object[] state = new Object[] {this, user, name, workbookUrl, projectName, parentPath, Conversions.booleanObject(incremental), materializedCalcOption, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure71(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$33;
        if (annotation == null) {
            annotation = lookUpAnnotation("refreshWorkbook", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, String.class, String.class, boolean.class, String.class, LanguageCode.class);
            ajc$anno$33 = annotation;
        }
        return (JAXBElement<JobStatusViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @Instrumented("api.clientXmlTabCmd.exception.UserException")
    @ExceptionHandler({MissingServletRequestParameterException.class, TypeMismatchException.class, IllegalArgumentException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public JAXBElement<ErrorViewModel> handleUserException(
            Exception exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure73(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$34;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleUserException", Instrumented.class,
                    Exception.class, String.class, LanguageCode.class);
            ajc$anno$34 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * 401 for AuthenticationException and LoginFailedException, with the unauthorized message.
     */
    @Instrumented("api.clientXmlTabCmd.exception.AuthenticationException")
    @ExceptionHandler({AuthenticationException.class, LoginFailedException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public JAXBElement<ErrorViewModel> handleAuthenticationException(
            Exception exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure75(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$35;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleAuthenticationException", Instrumented.class,
                    Exception.class, String.class, LanguageCode.class);
            ajc$anno$35 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * 403 for PermissionDeniedException and ForbiddenOperationException, with the forbidden
     * message.
     */
    @Instrumented("api.clientXmlTabCmd.exception.PermissionDeniedException")
    @ExceptionHandler({PermissionDeniedException.class, ForbiddenOperationException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public JAXBElement<ErrorViewModel> handlePermissionDeniedException(
            Exception exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure77(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$36;
        if (annotation == null) {
            annotation = lookUpAnnotation("handlePermissionDeniedException", Instrumented.class,
                    Exception.class, String.class, LanguageCode.class);
            ajc$anno$36 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Answers IllegalStateException with 409 but with the bad_request message. This includes the
     * IllegalStateException that lookUpAnnotation throws when an endpoint's class list does not
     * match its parameters.
     */
    @Instrumented("api.clientXmlTabCmd.exception.IllegalStateException")
    @ExceptionHandler({IllegalStateException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.CONFLICT)
    public JAXBElement<ErrorViewModel> handleIllegalStateException(
            Exception exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure79(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$37;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleIllegalStateException", Instrumented.class,
                    Exception.class, String.class, LanguageCode.class);
            ajc$anno$37 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * 400 with the invalid_parameter message; editSite's storage_quota=abc ends here through
     * parseLong.
     */
    @Instrumented("api.clientXmlTabCmd.exception.InvalidParameterException")
    @ExceptionHandler({InvalidParameterException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public JAXBElement<ErrorViewModel> handleInvalidParameterException(
            InvalidParameterException exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure81(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$38;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleInvalidParameterException", Instrumented.class,
                    InvalidParameterException.class, String.class, LanguageCode.class);
            ajc$anno$38 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * AlreadyExistsException gets 409, with the bad_request message key.
     */
    @Instrumented("api.clientXmlTabCmd.exception.AlreadyExistException")
    @ExceptionHandler({AlreadyExistsException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.CONFLICT)
    public JAXBElement<ErrorViewModel> handleAlreadyExistException(
            AlreadyExistsException exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_39, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure83(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$39;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleAlreadyExistException", Instrumented.class,
                    AlreadyExistsException.class, String.class, LanguageCode.class);
            ajc$anno$39 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * ContentNotFoundException gets 404 with the fixed <empty/> body written straight to the
     * response instead of an error view. The method takes the response itself and returns void, so
     * Spring treats the response as handled.
     */
    @Instrumented("api.clientXmlTabCmd.exception.ResourceNotFoundException")
    @ExceptionHandler({ContentNotFoundException.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public void handleResourceNotFoundException(ContentNotFoundException exc, HttpServletResponse response) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, new Object[] {exc, response});
        Object[] state = new Object[] {this, exc, response, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure85(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$40;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleResourceNotFoundException", Instrumented.class,
                    ContentNotFoundException.class, HttpServletResponse.class);
            ajc$anno$40 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * 404 with an error view and the not_found message for NotFoundException and
     * Return404Exception.
     */
    @Instrumented("api.clientXmlTabCmd.exception.NotFoundException")
    @ExceptionHandler({NotFoundException.class, Return404Exception.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public JAXBElement<ErrorViewModel> handleNotFoundException(
            Exception exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure87(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$41;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleNotFoundException", Instrumented.class,
                    Exception.class, String.class, LanguageCode.class);
            ajc$anno$41 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * 409 with the concurrent_update message.
     */
    @Instrumented("api.clientXmlTabCmd.exception.ConcurrentUpdateException")
    @ExceptionHandler({ConcurrentUpdateException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.CONFLICT)
    public JAXBElement<ErrorViewModel> handleConcurrentUpdateException(
            ConcurrentUpdateException exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_42, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure89(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$42;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleConcurrentUpdateException", Instrumented.class,
                    ConcurrentUpdateException.class, String.class, LanguageCode.class);
            ajc$anno$42 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @Instrumented("api.clientXmlTabCmd.exception.ThrottledException")
    @ExceptionHandler({ThrottledApiException.class})
    @ResponseBody
    public JAXBElement<ErrorViewModel> handleThrottledException(
            ThrottledApiException exc,
            HttpServletResponse response,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, this, new Object[] {exc, response, requestId, languageCode});
        Object[] state = new Object[] {this, exc, response, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure91(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$43;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleThrottledException", Instrumented.class,
                    ThrottledApiException.class, HttpServletResponse.class, String.class, LanguageCode.class);
            ajc$anno$43 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @Instrumented("api.clientXmlTabCmd.exception.NativeException")
    @ExceptionHandler({NativeException.class, TableauException.class})
    @ResponseBody
    public JAXBElement<ErrorViewModel> handleNativeException(
            Exception exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode,
            HttpServletResponse response) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_44, this, this, new Object[] {exc, requestId, languageCode, response});
        Object[] state = new Object[] {this, exc, requestId, languageCode, response, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure93(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$44;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleNativeException", Instrumented.class,
                    Exception.class, String.class, LanguageCode.class, HttpServletResponse.class);
            ajc$anno$44 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * 500 for PersistenceException, logged at error level with its stack trace.
     */
    @Instrumented("api.clientXmlTabCmd.exception.PersistenceException")
    @ExceptionHandler({PersistenceException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public JAXBElement<ErrorViewModel> handlePersistenceException(
            Exception exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_45, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure95(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$45;
        if (annotation == null) {
            annotation = lookUpAnnotation("handlePersistenceException", Instrumented.class,
                    Exception.class, String.class, LanguageCode.class);
            ajc$anno$45 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @Instrumented("api.clientXmlTabCmd.exception.NativeException")
    @ExceptionHandler({ExtractEncryptionApiException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public JAXBElement<ErrorViewModel> handleNativeException(
            ExtractEncryptionApiException exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_46, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure97(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$46;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleNativeException", Instrumented.class,
                    ExtractEncryptionApiException.class, String.class, LanguageCode.class);
            ajc$anno$46 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @Instrumented("api.clientXmlTabCmd.exception.UnexpectedException")
    @ExceptionHandler()
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public JAXBElement<ErrorViewModel> handleUnexpectedException(
            Exception exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_47, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure99(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$47;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleUnexpectedException", Instrumented.class,
                    Exception.class, String.class, LanguageCode.class);
            ajc$anno$47 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * 500 for BatchDatasourceOperationException, with an error-level log.
     */
    @Instrumented("api.clientXmlTabCmd.exception.BatchDatasourceOperationException")
    @ExceptionHandler({BatchDatasourceOperationException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public JAXBElement<ErrorViewModel> handleBatchDatasourceOperationException(
            BatchDatasourceOperationException exc,
            @RequestIdParam String requestId,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_48, this, this, new Object[] {exc, requestId, languageCode});
        Object[] state = new Object[] {this, exc, requestId, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure101(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$48;
        if (annotation == null) {
            annotation = lookUpAnnotation("handleBatchDatasourceOperationException", Instrumented.class,
                    BatchDatasourceOperationException.class, String.class, LanguageCode.class);
            ajc$anno$48 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Updates the materialized views setting for workbooks; the body turns the optional enabled
     * and materialize_now flags into booleans with ClientXmlObjectMapper.defaultToFalse. workbook
     * and project_path are passed on as given.
     */
    @ClientXmlApiMethod(value = "UpdateMaterializedViewsUrl", url = "/update/materialized_views", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/update/materialized_views", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.updateMaterializedViewsSettingForWorkbooks")
    public JAXBElement<ErrorViewModel> updateMaterializedViewsSettingForWorkbooks(
            IAuthenticatedUser user,
            @RequestParam(value = "enabled", required = false) Boolean enabled,
            @RequestParam(value = "materialize_now", required = false) Boolean materializeNow,
            @RequestParam(value = "workbook", required = false) String workbookName,
            @RequestParam(value = "project_path", required = false) String projectPath,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_49, this, this, new Object[] {user, enabled, materializeNow, workbookName, projectPath, languageCode});
        Object[] state = new Object[] {this, user, enabled, materializeNow, workbookName, projectPath, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure103(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$49;
        if (annotation == null) {
            annotation = lookUpAnnotation("updateMaterializedViewsSettingForWorkbooks", Instrumented.class,
                    IAuthenticatedUser.class, Boolean.class, Boolean.class, String.class, String.class, LanguageCode.class);
            ajc$anno$49 = annotation;
        }
        return (JAXBElement<ErrorViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Creates an extract for the named data source; encrypt stays a nullable Boolean and is passed
     * on unchanged.
     */
    @ClientXmlApiMethod(value = "CreateDatasourceExtractUrl", url = "/create/extract/datasource", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/create/extract/datasource", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.createExtractForDatasource")
    public JAXBElement<JobStatusViewModel> createExtractForDatasource(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String name,
            @RequestParam(value = "project", required = false) String projectName,
            @RequestParam(value = "parent_path", required = false) String parentPath,
            @RequestParam(value = "encrypt", required = false) Boolean encrypt,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_50, this, this, new Object[] {user, name, projectName, parentPath, encrypt, languageCode});
        Object[] state = new Object[] {this, user, name, projectName, parentPath, encrypt, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure105(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$50;
        if (annotation == null) {
            annotation = lookUpAnnotation("createExtractForDatasource", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, String.class, Boolean.class, LanguageCode.class);
            ajc$anno$50 = annotation;
        }
        return (JAXBElement<JobStatusViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Creates extracts for a workbook named by name or url. include_all and the comma separated
     * datasources list select the data sources; the list is split by splitList in the body.
     */
    @ClientXmlApiMethod(value = "CreateWorkbookExtractUrl", url = "/create/extract/workbook", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/create/extract/workbook", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlTabCmd.createExtractForWorkbook")
    public JAXBElement<JobStatusViewModel> createExtractForWorkbook(
            IAuthenticatedUser user,
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "url", required = false) String workbookUrl,
            @RequestParam(value = "project", required = false) String projectName,
            @RequestParam(value = "parent_path", required = false) String parentPath,
            @RequestParam(value = "include_all", required = false) Boolean includeAllDatasources,
            @RequestParam(value = "datasources", required = false) String datasources,
            @RequestParam(value = "encrypt", required = false) Boolean encrypt,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_51, this, this, new Object[] {user, name, workbookUrl, projectName, parentPath, includeAllDatasources, datasources, encrypt, languageCode});
        Object[] state = new Object[] {this, user, name, workbookUrl, projectName, parentPath, includeAllDatasources, datasources, encrypt, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure107(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$51;
        if (annotation == null) {
            annotation = lookUpAnnotation("createExtractForWorkbook", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, String.class, String.class, Boolean.class, String.class, Boolean.class, LanguageCode.class);
            ajc$anno$51 = annotation;
        }
        return (JAXBElement<JobStatusViewModel>) InstrumentationAspect.aspectOf()
                .aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Deletes the extract of the named data source, with project and parent_path optional as in
     * deleteDatasource.
     */
    @ClientXmlApiMethod(value = "DeleteDatasourceExtractUrl", url = "/delete/extract/datasource", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/delete/extract/datasource", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.deleteExtractForDatasource")
    @ResponseBody
    public void deleteExtractForDatasource(
            IAuthenticatedUser user,
            @RequestParam(value = "name") String name,
            @RequestParam(value = "project", required = false) String projectName,
            @RequestParam(value = "parent_path", required = false) String parentPath,
            @LanguageCodeParam LanguageCode languageCode) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_52, this, this, new Object[] {user, name, projectName, parentPath, languageCode});
        Object[] state = new Object[] {this, user, name, projectName, parentPath, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure109(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$52;
        if (annotation == null) {
            annotation = lookUpAnnotation("deleteExtractForDatasource", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, String.class, LanguageCode.class);
            ajc$anno$52 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Deletes extracts of a workbook; the workbook and data source parameters are the same as for
     * createExtractForWorkbook, without encrypt.
     */
    @ClientXmlApiMethod(value = "DeleteWorkbookExtractUrl", url = "/delete/extract/workbook", addedIn = ApiVersion.V031, clients = ClientType.TABCMD)
    @RequestMapping(value = "/delete/extract/workbook", method = RequestMethod.POST)
    @Instrumented("api.clientXmlTabCmd.deleteExtractForWorkbook")
    @ResponseBody
    public void deleteExtractForWorkbook(
            IAuthenticatedUser user,
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "url", required = false) String workbookUrl,
            @RequestParam(value = "project", required = false) String projectName,
            @RequestParam(value = "parent_path", required = false) String parentPath,
            @RequestParam(value = "include_all", required = false) Boolean includeAllDatasources,
            @RequestParam(value = "datasources", required = false) String datasources,
            @LanguageCodeParam LanguageCode languageCode) {
        // The last endpoint in the table; its descriptor ajc$tjp_53 is the last one ajc$preClinit
        // assigns.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_53, this, this, new Object[] {user, name, workbookUrl, projectName, parentPath, includeAllDatasources, datasources, languageCode});
        Object[] state = new Object[] {this, user, name, workbookUrl, projectName, parentPath, includeAllDatasources, datasources, languageCode, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint =
                new ClientXmlTabCmdController$AjcClosure111(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$53;
        if (annotation == null) {
            annotation = lookUpAnnotation("deleteExtractForWorkbook", Instrumented.class,
                    IAuthenticatedUser.class, String.class, String.class, String.class, String.class, Boolean.class, String.class, LanguageCode.class);
            ajc$anno$53 = annotation;
        }
        InstrumentationAspect.aspectOf().aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // ---------------------------------------------------------------------------------------------
    // Method bodies, run by the advice through the closures
    // ---------------------------------------------------------------------------------------------

    static final void initialUser_aroundBody0(
            final ClientXmlTabCmdController controller,
            final HttpServletRequest request,
            final String sessionId,
            final String username,
            final String displayName,
            final String crypted,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // Passes the raw request and the session cookie value on; the controller reads neither
            // itself.
            controller.m_clientXmlAppService.initialUser(request, sessionId, username, displayName, crypted, languageCode);
        } catch (Throwable thrown) {
            // Every body ends this way. rethrow$ neither wraps nor converts, so checked exceptions
            // reach the @ExceptionHandler methods with their own type.
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs resetOpenIdSub for the advice; joinPoint arrives with the state but the body doesn't
     * read it, as in most bodies.
     */
    static final void resetOpenIdSub_aroundBody2(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String username,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.resetOpenIdSub(user, username);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs resetAllOpenIdSubs with only the signed-in user.
     */
    static final void resetAllOpenIdSubs_aroundBody4(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.resetAllOpenIdSubs(user);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * getUserDetails already returns the JAXB element, so the body adds nothing; the endpoint
     * casts the raw JAXBElement back to its typed form.
     */
    static final JAXBElement getUser_aroundBody6(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String username,
            final JoinPoint joinPoint) {
        try {
            return controller.m_clientXmlAppService.getUserDetails(user, username);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the service's domain list element as is.
     */
    static final JAXBElement listDomains_aroundBody8(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            return controller.m_clientXmlAppService.listDomains(user);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Hands the id and the optional name and nickname to editDomain.
     */
    static final JAXBElement editDomain_aroundBody10(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final Integer domainId,
            final String name,
            final String nickname,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            return controller.m_clientXmlAppService.editDomain(user, domainId, name, nickname);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Builds both parameter objects for createSite from the request values. SiteParams holds what
     * the builder sets; SiteAdminSiteParams is filled by position, so each argument's place in its
     * constructor call decides which setting it becomes.
     */
    static final JAXBElement createSite_aroundBody12(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String siteName,
            final String urlNamespace,
            final Integer userQuota,
            final Boolean hasUserQuota,
            final Integer contentAdminMode,
            final Long storageQuota,
            final Boolean hasStorageQuota,
            final Integer tagLimit,
            final boolean metricsEnabled,
            final Boolean hasCustomEmail,
            final String customEmail,
            final Boolean hasCustomFooter,
            final String customFooter,
            final Boolean subscriptionsEnabled,
            final Boolean subscribeOthersEnabled,
            final Boolean subscriptionAttachmentsEnabled,
            final Boolean webAuthoringEnabled,
            final Boolean versionHistoryEnabled,
            final Boolean guestAccessEnabled,
            final Boolean cacheWarmupEnabled,
            final Boolean dataAlertsEnabled,
            final Boolean webExtractionEnabled,
            final Boolean runNowEnabled,
            final Boolean requestAccessEnabled,
            final String extractEncryptionMode,
            final Boolean derivedPermissionsEnabled,
            final Boolean webZoneContentEnabled,
            final String timeZone,
            final Boolean useDefaultTimeZone,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // The quota helpers get each value together with its has_ flag. The custom email and
            // footer helpers get the flag, the text and an error text as their third argument.
            // webZoneContentEnabled, webExtractionEnabled and runNowEnabled are passed to both
            // parameter objects.
            SiteParams siteParams = new SiteParams.SiteParametersBuilder()
                    .withSiteName(siteName)
                    .withUrlNamespace(urlNamespace)
                    .withUserQuota(ClientXmlObjectMapper.getUserQuota(userQuota, hasUserQuota))
                    .withSiteAdminsCanAddUsers(ClientXmlObjectMapper.getSiteAdminCanAddUsers(contentAdminMode))
                    .withStorageQuota(ClientXmlObjectMapper.getStorageQuotaValue(storageQuota, hasStorageQuota))
                    .withMetricsEnabled(metricsEnabled)
                    .withWebZoneContentEnabled(webZoneContentEnabled)
                    .withCacheWarmupEnabled(ClientXmlObjectMapper.defaultToTrue(cacheWarmupEnabled))
                    .withCustomReplyToEmail(ClientXmlObjectMapper.getCustomSettingAsString(hasCustomEmail, customEmail,
                            "custom email must not be empty"))
                    .withCustomEmailFooter(ClientXmlObjectMapper.getCustomSettingAsString(hasCustomFooter, customFooter,
                            "custom email footer must not be empty"))
                    .withWebAuthoringEnabled(ClientXmlObjectMapper.defaultToTrue(webAuthoringEnabled))
                    .withRevisionHistoryEnabled(ClientXmlObjectMapper.defaultToFalse(versionHistoryEnabled))
                    .withGuestAccessEnabled(ClientXmlObjectMapper.defaultToFalse(guestAccessEnabled))
                    .withExtractEncryptionMode(ClientXmlObjectMapper.getExtractEncryptionMode(extractEncryptionMode))
                    .withWebExtractionEnabled(webExtractionEnabled)
                    .withRunNowEnabled(runNowEnabled)
                    .build();
            // Settings the request leaves out stay null, so the site gets the server's defaults for them.
            SiteAdminSiteParams siteAdminSiteParams = new SiteAdminSiteParams(subscriptionsEnabled, subscribeOthersEnabled,
                    subscriptionAttachmentsEnabled, dataAlertsEnabled, null, null, webExtractionEnabled, null,
                    runNowEnabled, null, requestAccessEnabled, null, derivedPermissionsEnabled, null, webZoneContentEnabled,
                    null, null, null, getTimeZoneSetting(timeZone, useDefaultTimeZone), tagLimit, null, null, null, null, null,
                    null, null, null, null, null, null);
            // Both parameter objects go to createSite together with the language code, and the
            // element it returns is the response.
            return controller.m_clientXmlAppService.createSite(user, siteParams, siteAdminSiteParams, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Maps editSite's request values to updateSite's arguments. The quotas, content_admin_mode,
     * the custom texts, the encryption mode, the materialized views mode and the time zone are
     * converted here; every other value is passed on as given.
     */
    static final JAXBElement editSite_aroundBody14(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String site,
            final String siteName,
            final String urlNamespace,
            final String status,
            final Boolean hasUserQuota,
            final Integer userQuota,
            final String customEmail,
            final String customFooter,
            final Boolean hasStorageQuota,
            final Integer contentAdminMode,
            final Boolean metricsEnabled,
            final Boolean hasCustomEmail,
            final Boolean hasCustomFooter,
            final String storageQuota,
            final Boolean subscriptionsEnabled,
            final String extractEncryptionMode,
            final Boolean subscribeOthersEnabled,
            final Boolean subscriptionAttachmentsEnabled,
            final Boolean webAuthoringEnabled,
            final Boolean versionHistoryEnabled,
            final Boolean guestAccessEnabled,
            final Boolean cacheWarmupEnabled,
            final Boolean dataAlertsEnabled,
            final Boolean runNowEnabled,
            final String materializedViewsMode,
            final String timeZone,
            final Boolean useDefaultTimeZone,
            final Boolean webExtractionEnabled,
            final Boolean notifySiteAdminsOnThrottle,
            final String revisionLimit,
            final Boolean webZoneContentEnabled,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // A quota flag set to false removes the quota; a missing flag keeps the site's current quota.
            Integer userQuotaValue = Boolean.FALSE.equals(hasUserQuota)
                    ? REMOVE_USER_QUOTA : ClientXmlObjectMapper.getUserQuota(userQuota, hasUserQuota);
            // Example: has_storage_quota=false with storage_quota=abc gives 0 and no error,
            // because the ternary never parses. has_storage_quota=true with storage_quota=" 500 "
            // parses to 500. storage_quota=5GB throws InvalidParameterException "invalid
            // storage_quota 5GB".
            Long storageQuotaValue = Boolean.FALSE.equals(hasStorageQuota)
                    ? REMOVE_STORAGE_QUOTA
                    : ClientXmlObjectMapper.getStorageQuotaValue(parseLong(storageQuota, "storage_quota"), hasStorageQuota);
            // A missing content_admin_mode stays null instead of being mapped, the same way the
            // quota flags keep null.
            Boolean siteAdminCanAddUsers = contentAdminMode == null
                    ? null : ClientXmlObjectMapper.getSiteAdminCanAddUsers(contentAdminMode);
            if (revisionLimit != null) {
                // The site keeps its content version limit here; this API does not change it.
                controller.m_logger.warn("Ignoring revision_limit " + revisionLimit + " for site " + site);
            }
            // The argument order follows updateSite's signature, not this method's: status comes
            // after webAuthoringEnabled, and languageCode sits among the flags. A new argument has
            // to be placed by that signature.
            return controller.m_clientXmlAppService.updateSite(user, site, siteName, urlNamespace, userQuotaValue,
                    siteAdminCanAddUsers, storageQuotaValue, metricsEnabled, webZoneContentEnabled, cacheWarmupEnabled,
                    ClientXmlObjectMapper.getCustomSettingAsString(hasCustomEmail, customEmail, "custom email must not be empty"),
                    ClientXmlObjectMapper.getCustomSettingAsString(hasCustomFooter, customFooter,
                            "custom email footer must not be empty"),
                    subscriptionsEnabled, webAuthoringEnabled, status, versionHistoryEnabled, subscribeOthersEnabled,
                    subscriptionAttachmentsEnabled, languageCode, guestAccessEnabled, dataAlertsEnabled,
                    ClientXmlObjectMapper.getExtractEncryptionMode(extractEncryptionMode),
                    materializedViewsMode == null ? null : SiteMaterializedViewsMode.fromName(materializedViewsMode),
                    webExtractionEnabled, runNowEnabled, notifySiteAdminsOnThrottle,
                    getTimeZoneSetting(timeZone, useDefaultTimeZone));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Deletion is a job: its id is turned straight into a status view.
     */
    static final JAXBElement deleteSites_aroundBody16(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String siteName,
            final JoinPoint joinPoint) {
        try {
            int jobId = controller.m_clientXmlAppService.deleteSite(user, siteName);
            // null for both optional arguments of monitorJob, as in the other job-starting bodies.
            return controller.m_clientXmlAppService.monitorJob(user, jobId, null, null);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Passes name, parentPath, the non-null description and the language code to createProject.
     */
    static final JAXBElement createProject_aroundBody18(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String parentPath,
            final String description,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            return controller.m_clientXmlAppService.createProject(user, name, parentPath, description, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * The language code goes third and the site role last here, which is the order createGroup
     * takes them in.
     */
    static final JAXBElement createGroup_aroundBody20(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String siteRole,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            return controller.m_clientXmlAppService.createGroup(user, name, languageCode, siteRole);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the project element publishSamples produces.
     */
    static final JAXBElement publishSamples_aroundBody22(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String projectName,
            final String parentPath,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            return controller.m_clientXmlAppService.publishSamples(user, projectName, parentPath, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Deletes the group by name; no result.
     */
    static final void deleteGroup_aroundBody24(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.deleteGroup(user, name);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Copies the upload, starts the system-user import and answers with the job's status.
     */
    static final JAXBElement importSystemUsersFromCsv_aroundBody26(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String siteRole,
            final Boolean systemAdmin,
            final MultipartFile usersFile,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // The import job reads the file after this request ends, so the file is left to the job.
            File csvFile = toTempFile(usersFile, "-su.csv");
            // The job id goes straight to monitorJob with null for both optional arguments, so the
            // response is the job's status view, as with deleteSites and syncOrImportGroup.
            int jobId = controller.m_clientXmlAppService.importSystemUsersFromCsv(user, csvFile, siteRole, systemAdmin, languageCode);
            return controller.m_clientXmlAppService.monitorJob(user, jobId, null, null);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * The import itself, which importUsersFromCsv_aroundBody30 reaches through the throttle.
     */
    static final JAXBElement importUsersFromCsv_aroundBody28(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String siteRole,
            final Boolean systemAdmin,
            final MultipartFile usersFile,
            final String authSetting,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // Each upload kind gets its own suffix, here -u.csv; as in the system-user import,
            // this body does not delete the file.
            File csvFile = toTempFile(usersFile, "-u.csv");
            // authSetting is passed before siteRole, which is a different order from the
            // endpoint's parameters.
            int jobId = controller.m_clientXmlAppService.importUsersFromCsv(user, csvFile, authSetting, siteRole, systemAdmin, languageCode);
            return controller.m_clientXmlAppService.monitorJob(user, jobId, null, null);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs the concurrency throttle around importUsersFromCsv_aroundBody28; the instrumentation advice runs this.
     */
    static final JAXBElement importUsersFromCsv_aroundBody30(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String siteRole,
            final Boolean systemAdmin,
            final MultipartFile usersFile,
            final String authSetting,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // The same state layout as the endpoint's, with the endpoint's own join point, so the
            // throttle advice sees the original call and its arguments.
            Object[] state = new Object[] {controller, user, siteRole, systemAdmin, usersFile, authSetting, languageCode, joinPoint};
            AroundClosure closure = new ClientXmlTabCmdController$AjcClosure29(state);
            // Unlike the endpoints' linkClosureAndJoinPoint, this call is paired with the unlink()
            // in the finally below, which runs whether the throttle returns or throws.
            ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$throttled$14;
            if (annotation == null) {
                // The lookup matches importUsersFromCsv's own parameter list, because the
                // annotation sits on the endpoint, not on this body.
                annotation = lookUpAnnotation("importUsersFromCsv", ConcurrencyThrottled.class, IAuthenticatedUser.class, String.class, Boolean.class, MultipartFile.class, String.class, LanguageCode.class);
                ajc$anno$throttled$14 = annotation;
            }
            try {
                // The throttle decides whether to proceed into the closure, which runs
                // importUsersFromCsv_aroundBody28; its result goes back to the instrumentation
                // advice unchanged.
                return (JAXBElement) ConcurrencyThrottledAspect.aspectOf().executeWithConcurrencyThrottling(proceedingJoinPoint,
                        (ConcurrencyThrottled) annotation);
            } finally {
                closure.unlink();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Syncs the group, then reports the resulting job like the other job-starting bodies.
     */
    static final JAXBElement syncOrImportGroup_aroundBody32(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String groupName,
            final String siteRole,
            final boolean overwriteSiteRole,
            final Boolean systemAdmin,
            final String grantLicenseMode,
            final JoinPoint joinPoint) {
        try {
            // overwriteSiteRole arrives as a primitive again after unboxing in the closure's call,
            // and is passed on as is.
            int jobId = controller.m_clientXmlAppService.syncActiveDirectoryGroup(user, groupName, siteRole, overwriteSiteRole, systemAdmin,
                    grantLicenseMode);
            return controller.m_clientXmlAppService.monitorJob(user, jobId, null, null);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Reports on an existing job instead of starting one.
     */
    static final JAXBElement monitorJob_aroundBody34(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final int jobId,
            final String jobType,
            final JoinPoint joinPoint) {
        try {
            // The endpoint's job type goes in as the fourth argument; the third is null here, as
            // in every other monitorJob call in this class.
            return controller.m_clientXmlAppService.monitorJob(user, jobId, null, jobType);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Deletes a project by name alone, through deleteTopLevelProject.
     */
    static final void deleteProjectDeprecated_aroundBody36(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.deleteTopLevelProject(user, name);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Deletes a project, with parentPath possibly null.
     */
    static final void deleteProject_aroundBody38(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String parentPath,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.deleteProject(user, name, parentPath);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Deletes a data source; the name, project and parent path go on as given.
     */
    static final void deleteDatasource_aroundBody40(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String projectName,
            final String parentPath,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.deleteDatasource(user, name, projectName, parentPath);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Deletes a workbook; the name, project and parent path go on as given.
     */
    static final void deleteWorkbook_aroundBody42(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String projectName,
            final String parentPath,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.deleteWorkbook(user, name, projectName, parentPath);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Writes the boolean server setting named by name.
     */
    static final void setSetting_aroundBody44(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final boolean value,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.updateBooleanServerSetting(user, name, value);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Starts the schedule and reports the count returned by runSchedule.
     */
    static final String runSchedule_aroundBody46(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String scheduleName,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            int taskCount = controller.m_clientXmlAppService.runSchedule(user, scheduleName);
            // Example: 3 tasks for schedule Nightly gives "Started 3 task(s) of schedule
            // 'Nightly'"; with null details textResponse returns just that line.
            return controller.textResponse(String.format("Started %d task(s) of schedule '%s'", taskCount, scheduleName), null);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Either cancels or queues the thumbnails upgrade job, depending on stop.
     */
    static final String runUpgradeThumbnails_aroundBody48(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final boolean stop,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            if (stop) {
                // With stop=true nothing is queued; the answer is the number of cancelled jobs,
                // for example "Cancelled 2 thumbnails upgrade job(s)".
                int cancelledJobs = controller.m_clientXmlAppService.stopEnqueueThumbnailsUpgradeJob(user, languageCode);
                return controller.textResponse(String.format("Cancelled %d thumbnails upgrade job(s)", cancelledJobs), null);
            }
            // Reached only when stop is false.
            controller.m_clientXmlAppService.runEnqueueThumbnailsUpgradeJob(user, languageCode);
            return controller.textResponse("Queued the thumbnails upgrade job", null);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Copies the upload and adds its users to the group.
     */
    static final String addUsers_aroundBody50(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String groupName,
            final boolean complete,
            final MultipartFile usersFile,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // The service gets a File, not the upload, so the upload is copied first.
            File csvFile = toTempFile(usersFile, "-g.csv");
            try {
                MessageWithDetails result = controller.m_clientXmlAppService.addUsersToGroup(user, groupName, complete, csvFile);
                return controller.textResponse(result.getMessage(), result.getDetails());
            } finally {
                // Deleted whether the service returns or throws, because the service is done with
                // the file by the time it returns; a failed delete is ignored.
                FileUtils.deleteQuietly(csvFile);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Deletes system users listed in the upload; same temp file handling as addUsers.
     */
    static final String deleteSystemUsers_aroundBody52(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final MultipartFile usersFile,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            File csvFile = toTempFile(usersFile, "-dsu.csv");
            try {
                MessageWithDetails result = controller.m_clientXmlAppService.deleteSystemUsers(user, csvFile, languageCode);
                return controller.textResponse(result.getMessage(), result.getDetails());
            } finally {
                FileUtils.deleteQuietly(csvFile);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * The deletion that deleteUsers_aroundBody56 reaches through the throttle.
     */
    static final String deleteUsers_aroundBody54(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final MultipartFile usersFile,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // Its own suffix, -du.csv, so a leftover file shows which endpoint made it.
            File csvFile = toTempFile(usersFile, "-du.csv");
            try {
                MessageWithDetails result = controller.m_clientXmlAppService.deleteUsers(user, csvFile, languageCode);
                return controller.textResponse(result.getMessage(), result.getDetails());
            } finally {
                FileUtils.deleteQuietly(csvFile);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs the concurrency throttle around deleteUsers_aroundBody54; the instrumentation advice runs this.
     */
    static final String deleteUsers_aroundBody56(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final MultipartFile usersFile,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // The endpoint's join point and arguments, in the order deleteUsers_aroundBody54 takes
            // them.
            Object[] state = new Object[] {controller, user, usersFile, languageCode, joinPoint};
            AroundClosure closure = new ClientXmlTabCmdController$AjcClosure55(state);
            ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$throttled$26;
            if (annotation == null) {
                annotation = lookUpAnnotation("deleteUsers", ConcurrencyThrottled.class, IAuthenticatedUser.class, MultipartFile.class, LanguageCode.class);
                ajc$anno$throttled$26 = annotation;
            }
            try {
                // The throttle runs deleteUsers_aroundBody54 through the closure if it lets the
                // call proceed; the cast restores the String reply.
                return (String) ConcurrencyThrottledAspect.aspectOf().executeWithConcurrencyThrottling(proceedingJoinPoint,
                        (ConcurrencyThrottled) annotation);
            } finally {
                // Unlinks the stack closure linked above, even when the throttle throws.
                closure.unlink();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Removes listed users from the group; same temp file handling as addUsers.
     */
    static final String removeUsers_aroundBody58(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String groupName,
            final boolean complete,
            final MultipartFile usersFile,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            File csvFile = toTempFile(usersFile, "-rg.csv");
            try {
                MessageWithDetails result = controller.m_clientXmlAppService.removeUsersFromGroup(user, groupName, complete, csvFile);
                return controller.textResponse(result.getMessage(), result.getDetails());
            } finally {
                FileUtils.deleteQuietly(csvFile);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Splits the two list parameters before calling the service; the minimum sizes go on as ints.
     */
    static final JAXBElement validateSiteSamlCertificates_aroundBody60(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String blocklistedDigestAlgorithms,
            final int minimumRsaKeySize,
            final int minimumEllipticCurveSize,
            final String sites,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // Example: blocklisted_digest_algorithms="SHA1, MD5,," reaches the service as
            // {"SHA1","MD5"}; an absent or blank value reaches it as null.
            return controller.m_clientXmlAppService.validateSiteSamlIdpCertificates(user, splitList(blocklistedDigestAlgorithms),
                    minimumRsaKeySize, minimumEllipticCurveSize, splitList(sites), languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Starts the data source refresh and returns the service's job element.
     */
    static final JAXBElement refreshDatasource_aroundBody62(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String projectName,
            final String parentPath,
            final boolean incremental,
            final String materializedCalcOption,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            return controller.m_clientXmlAppService.refreshDatasource(user, name, projectName, parentPath, incremental, materializedCalcOption);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Re-encrypts the named site's extracts.
     */
    static final void reencryptSiteExtracts_aroundBody64(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String siteName,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.reencryptSiteExtracts(user, siteName);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Encrypts the named site's extracts.
     */
    static final void encryptSiteExtracts_aroundBody66(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String siteName,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.encryptSiteExtracts(user, siteName);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Decrypts the named site's extracts.
     */
    static final void decryptSiteExtracts_aroundBody68(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String siteName,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.decryptSiteExtracts(user, siteName);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Starts the workbook refresh and returns the service's job element.
     */
    static final JAXBElement refreshWorkbook_aroundBody70(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String workbookUrl,
            final String projectName,
            final String parentPath,
            final boolean incremental,
            final String materializedCalcOption,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            return controller.m_clientXmlAppService.refreshWorkbook(user, name, workbookUrl, projectName, parentPath, incremental, materializedCalcOption);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Handler bodies have no try: a failure while building the error view leaves the handler as it
     * is.
     */
    static final JAXBElement handleUserException_aroundBody72(
            final ClientXmlTabCmdController controller,
            final Exception exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        // Logs at info level, with the stack trace only at debug level.
        controller.logException(exc);
        // The message key picks the translated summary; the code and detail come from the
        // exception itself.
        return controller.errorResponse(exc, "errors.xmlapi.bad_request", requestId, languageCode);
    }

    /**
     * Same as handleUserException apart from the message key.
     */
    static final JAXBElement handleAuthenticationException_aroundBody74(
            final ClientXmlTabCmdController controller,
            final Exception exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.errorResponse(exc, "errors.xmlapi.unauthorized", requestId, languageCode);
    }

    /**
     * Same pattern with the forbidden key.
     */
    static final JAXBElement handlePermissionDeniedException_aroundBody76(
            final ClientXmlTabCmdController controller,
            final Exception exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.errorResponse(exc, "errors.xmlapi.forbidden", requestId, languageCode);
    }

    /**
     * Uses the bad_request key even though the status is 409.
     */
    static final JAXBElement handleIllegalStateException_aroundBody78(
            final ClientXmlTabCmdController controller,
            final Exception exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.errorResponse(exc, "errors.xmlapi.bad_request", requestId, languageCode);
    }

    /**
     * Same pattern with the invalid_parameter key.
     */
    static final JAXBElement handleInvalidParameterException_aroundBody80(
            final ClientXmlTabCmdController controller,
            final InvalidParameterException exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.errorResponse(exc, "errors.xmlapi.invalid_parameter", requestId, languageCode);
    }

    /**
     * The bad_request key, as for IllegalStateException.
     */
    static final JAXBElement handleAlreadyExistException_aroundBody82(
            final ClientXmlTabCmdController controller,
            final AlreadyExistsException exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.errorResponse(exc, "errors.xmlapi.bad_request", requestId, languageCode);
    }

    /**
     * Writes the fixed body instead of building a view, so there is no request id or language
     * here.
     */
    static final void handleResourceNotFoundException_aroundBody84(
            final ClientXmlTabCmdController controller,
            final ContentNotFoundException exc,
            final HttpServletResponse response,
            final JoinPoint joinPoint) {
        controller.logException(exc);
        try {
            // This write replaces an error view; the status stays the 404 from @ResponseStatus.
            response.getOutputStream().write(RESOURCE_NOT_FOUND_RESPONSE_BODY);
        } catch (IOException ioException) {
            controller.m_logger.error("Failed to write the not found response", ioException);
            // setStatus has effect only if the response has not been committed yet.
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Same pattern with the not_found key.
     */
    static final JAXBElement handleNotFoundException_aroundBody86(
            final ClientXmlTabCmdController controller,
            final Exception exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.errorResponse(exc, "errors.xmlapi.not_found", requestId, languageCode);
    }

    /**
     * Same pattern with the concurrent_update key.
     */
    static final JAXBElement handleConcurrentUpdateException_aroundBody88(
            final ClientXmlTabCmdController controller,
            final ConcurrentUpdateException exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.errorResponse(exc, "errors.xmlapi.concurrent_update", requestId, languageCode);
    }

    /**
     * The only handler that calls createErrorResponse directly instead of going through
     * errorResponse.
     */
    static final JAXBElement handleThrottledException_aroundBody90(
            final ClientXmlTabCmdController controller,
            final ThrottledApiException exc,
            final HttpServletResponse response,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.logException(exc);
        // 429 is set here because the handler has no @ResponseStatus.
        response.setStatus(HttpStatus.TOO_MANY_REQUESTS.value());
        // The summary is exc.getMessage() as is, not a translated key; the code and detail are
        // built the same way errorResponse builds them.
        return controller.m_clientXmlSystemAppService.createErrorResponse(ClientXmlAppUtils.getErrorCode(exc, 100),
                exc.getMessage(), ClientXmlAppUtils.getThrowableRootMessage(exc), requestId);
    }

    static final JAXBElement handleNativeException_aroundBody92(
            final ClientXmlTabCmdController controller,
            final Exception exc,
            final String requestId,
            final LanguageCode languageCode,
            final HttpServletResponse response,
            final JoinPoint joinPoint) {
        // Logged at error level with the stack trace, unlike logException, which keeps the trace
        // at debug level.
        controller.m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        return controller.errorResponse(exc, "errors.xmlapi.internal_server_error", requestId, languageCode);
    }

    static final JAXBElement handlePersistenceException_aroundBody94(
            final ClientXmlTabCmdController controller,
            final Exception exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
        return controller.errorResponse(exc, "errors.xmlapi.internal_server_error", requestId, languageCode);
    }

    /**
     * Handled like a user error: info-level log and the bad_request key.
     */
    static final JAXBElement handleNativeException_aroundBody96(
            final ClientXmlTabCmdController controller,
            final ExtractEncryptionApiException exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.logException(exc);
        return controller.errorResponse(exc, "errors.xmlapi.bad_request", requestId, languageCode);
    }

    /**
     * The catch-all: error-level log and the internal_server_error key.
     */
    static final JAXBElement handleUnexpectedException_aroundBody98(
            final ClientXmlTabCmdController controller,
            final Exception exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
        return controller.errorResponse(exc, "errors.xmlapi.internal_server_error", requestId, languageCode);
    }

    /**
     * Same as the catch-all, but for BatchDatasourceOperationException.
     */
    static final JAXBElement handleBatchDatasourceOperationException_aroundBody100(
            final ClientXmlTabCmdController controller,
            final BatchDatasourceOperationException exc,
            final String requestId,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        controller.m_logger.error(exc.getClass().getName() + ": " + exc.getMessage(), exc);
        return controller.errorResponse(exc, "errors.xmlapi.internal_server_error", requestId, languageCode);
    }

    /**
     * Turns the two optional flags into booleans before the call; the workbook and project path go
     * on as given.
     */
    static final JAXBElement updateMaterializedViewsSettingForWorkbooks_aroundBody102(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final Boolean enabled,
            final Boolean materializeNow,
            final String workbookName,
            final String projectPath,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // defaultToFalse is applied to both enabled and materializeNow.
            return controller.m_clientXmlAppService.updateMaterializedViewsSettingForWorkbook(user, ClientXmlObjectMapper.defaultToFalse(enabled),
                    ClientXmlObjectMapper.defaultToFalse(materializeNow), workbookName, projectPath, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Passes the data source name, project, parent path and nullable encrypt flag through.
     */
    static final JAXBElement createExtractForDatasource_aroundBody104(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String projectName,
            final String parentPath,
            final Boolean encrypt,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            return controller.m_clientXmlAppService.createExtractForDatasource(user, name, projectName, parentPath, encrypt);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Splits the datasources list and passes everything else through.
     */
    static final JAXBElement createExtractForWorkbook_aroundBody106(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String workbookUrl,
            final String projectName,
            final String parentPath,
            final Boolean includeAllDatasources,
            final String datasources,
            final Boolean encrypt,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            // An absent datasources value becomes null through splitList; include_all stays a
            // nullable Boolean.
            return controller.m_clientXmlAppService.createExtractForWorkbook(user, name, workbookUrl, projectName, parentPath, includeAllDatasources,
                    splitList(datasources), encrypt);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Deletes the data source's extract.
     */
    static final void deleteExtractForDatasource_aroundBody108(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String projectName,
            final String parentPath,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.deleteExtractForDatasource(user, name, projectName, parentPath);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Deletes workbook extracts, splitting the datasources list first.
     */
    static final void deleteExtractForWorkbook_aroundBody110(
            final ClientXmlTabCmdController controller,
            final IAuthenticatedUser user,
            final String name,
            final String workbookUrl,
            final String projectName,
            final String parentPath,
            final Boolean includeAllDatasources,
            final String datasources,
            final LanguageCode languageCode,
            final JoinPoint joinPoint) {
        try {
            controller.m_clientXmlAppService.deleteExtractForWorkbook(user, name, workbookUrl, projectName, parentPath, includeAllDatasources,
                    splitList(datasources));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    private void logException(Exception exc) {
        // Info gets the class and message only; the stack trace appears only when debug logging is
        // enabled.
        m_logger.info(exc.getClass().getName() + ": " + exc.getMessage());
        m_logger.debug("Client XML TabCmd API failed", exc);
    }

    /**
     * Shared by most handlers. The summary is the message key translated into the caller's
     * language, the detail is the root cause's message, and the code is worked out from the
     * exception by ClientXmlAppUtils.getErrorCode with 100 as its second argument.
     */
    private JAXBElement<ErrorViewModel> errorResponse(Exception exc, String messageKey, String requestId,
                                                      LanguageCode languageCode) {
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(exc, 100),
            m_localizedStrings.get(messageKey, languageCode),
            ClientXmlAppUtils.getThrowableRootMessage(exc),
            requestId);
    }

    /**
     * The outcome of an operation that has no view of its own, as text: the message, then the
     * details, if any, on the following lines.
     */
    private String textResponse(String message, String details) {
        // Example: message "Added 3 users" with details "user x not found" gives "Added 3
        // users\nuser x not found"; null or "" details give the message alone.
        return StringUtils.isEmpty(details) ? message : message + "\n" + details;
    }

    /**
     * Copies an uploaded CSV file into a temporary file that the application services read.
     */
    private static File toTempFile(MultipartFile uploadedFile, String suffix) throws IOException {
        // createTempFile puts the file in the default temporary directory under a unique name that
        // starts with tabcmdCsv and ends with the suffix. The caller owns deleting it.
        File file = File.createTempFile("tabcmdCsv", suffix);
        // An IOException here propagates through the body's rethrow$ and, with no closer handler,
        // reaches handleUnexpectedException as a 500.
        uploadedFile.transferTo(file);
        return file;
    }

    /**
     * A comma separated request value as an array of its non-empty trimmed items; null when the
     * value is absent or empty.
     */
    private static String[] splitList(String value) {
        // Blank covers null, "" and whitespace only; all give null rather than an empty array.
        if (StringUtils.isBlank(value)) {
            return null;
        }
        // Example: " a, ,b ," splits into " a", " ", "b " (split drops the trailing empty item),
        // trims to "a", "", "b" and filters to {"a","b"}. ",," gives an empty array, not null.
        return Arrays.stream(value.split(",")).map(String::trim).filter(item -> !item.isEmpty()).toArray(String[]::new);
    }

    /**
     * Null for an absent or blank value. Otherwise the trimmed value is parsed, so " 1024 " gives
     * 1024, while "1.5" or "5GB" throws InvalidParameterException naming the parameter.
     */
    private static Long parseLong(String value, String parameterName) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException exc) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "invalid " + parameterName + " " + value);
        }
    }

    /**
     * The time zone the request asks for; null when it names none, which leaves the time zone as it is.
     */
    private static TimeZoneSetting getTimeZoneSetting(String timeZone, Boolean useDefaultTimeZone) {
        // Only when both are absent; time_zone alone, or use_default_time_zone alone, still builds
        // a setting.
        if (timeZone == null && useDefaultTimeZone == null) {
            return null;
        }
        // The flag goes through defaultToFalse, so a missing use_default_time_zone next to a
        // time_zone is not passed as null.
        return TimeZoneSetting.fromClientValues(timeZone, ClientXmlObjectMapper.defaultToFalse(useDefaultTimeZone));
    }

    /**
     * Reads an advice's annotation from the endpoint it is declared on. The parameter types must
     * be the endpoint's exactly.
     */
    private static Annotation lookUpAnnotation(String methodName, Class<? extends Annotation> annotationType,
                                               Class<?>... parameterTypes) {
        // getDeclaredMethod finds only methods declared in this class, matched on exact parameter
        // types. getAnnotation gives null when the method lacks the annotation; the cache field
        // then stays null, and every call repeats the lookup.
        try {
            return ClientXmlTabCmdController.class.getDeclaredMethod(methodName, parameterTypes)
                .getAnnotation(annotationType);
        } catch (NoSuchMethodException exc) {
            // Thrown from an endpoint, this IllegalStateException is answered by
            // handleIllegalStateException.
            throw new IllegalStateException("No endpoint " + methodName + " with the given parameters", exc);
        }
    }

    /**
     * Throws the given throwable unchanged, checked or not; the return type only lets callers
     * write "throw rethrow$(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // At call sites the compiler infers T as RuntimeException, so no throws clause is needed.
        // The cast is unchecked and has no effect at run time, so the original Throwable, checked
        // or not, is thrown as it is.
        throw (T) thrown;
    }

    /**
     * Called once from the static initializer. Each makeSJP builds an immutable description of one
     * endpoint's execution: its name, declaring class, colon separated parameter types and names,
     * and return type. That description is what the advice reads from the join point.
     */
    private static void ajc$preClinit() {
        // The factory is tied to this class and its source file name, and it is only used inside
        // this method.
        final Factory factory = new Factory("ClientXmlTabCmdController.java", ClientXmlTabCmdController.class);
        // initialUser: the six types and six names must stay aligned, in declaration order; the
        // return type is void.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "initialUser",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "javax.servlet.http.HttpServletRequest:java.lang.String:java.lang.String:java.lang.String:java.lang.String:com.elverel.core.localization.LanguageCode",
                "request:sessionId:username:displayName:crypted:languageCode", "", "void"), 100);
        // resetOpenIdSub: two parameters, user and username, returning void.
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetOpenIdSub",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "user:username", "", "void"), 110);
        // resetAllOpenIdSubs: the single user parameter, returning void.
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetAllOpenIdSubs",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser",
                "user", "", "void"), 120);
        // getUser returns javax.xml.bind.JAXBElement, without its type argument, as do all the
        // element-returning endpoints.
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUser",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "user:username", "", "javax.xml.bind.JAXBElement"), 130);
        // listDomains: user and languageCode.
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "listDomains",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.core.localization.LanguageCode",
                "user:languageCode", "", "javax.xml.bind.JAXBElement"), 140);
        // editDomain: java.lang.Integer for domainId, matching the boxed parameter type.
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "editDomain",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.String:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:domainId:name:nickname:languageCode", "", "javax.xml.bind.JAXBElement"), 150);
        // createSite: the tenth type is boolean for metricsEnabled, the same slot as boolean.class
        // in its annotation lookup.
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSite",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.Integer:java.lang.Boolean:java.lang.Integer:java.lang.Long:java.lang.Boolean:java.lang.Integer:boolean:java.lang.Boolean:java.lang.String:java.lang.Boolean:java.lang.String:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.String:java.lang.Boolean:java.lang.Boolean:java.lang.String:java.lang.Boolean:com.elverel.core.localization.LanguageCode",
                "user:siteName:urlNamespace:userQuota:hasUserQuota:contentAdminMode:storageQuota:hasStorageQuota:tagLimit:metricsEnabled:hasCustomEmail:customEmail:hasCustomFooter:customFooter:subscriptionsEnabled:subscribeOthersEnabled:subscriptionAttachmentsEnabled:webAuthoringEnabled:versionHistoryEnabled:guestAccessEnabled:cacheWarmupEnabled:dataAlertsEnabled:webExtractionEnabled:runNowEnabled:requestAccessEnabled:extractEncryptionMode:derivedPermissionsEnabled:webZoneContentEnabled:timeZone:useDefaultTimeZone:languageCode", "", "javax.xml.bind.JAXBElement"), 160);
        // editSite: no primitives, and storageQuota and revisionLimit are java.lang.String.
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "editSite",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.Boolean:java.lang.Integer:java.lang.String:java.lang.String:java.lang.Boolean:java.lang.Integer:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.String:java.lang.Boolean:java.lang.String:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.String:java.lang.String:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.String:java.lang.Boolean:com.elverel.core.localization.LanguageCode",
                "user:site:siteName:urlNamespace:status:hasUserQuota:userQuota:customEmail:customFooter:hasStorageQuota:contentAdminMode:metricsEnabled:hasCustomEmail:hasCustomFooter:storageQuota:subscriptionsEnabled:extractEncryptionMode:subscribeOthersEnabled:subscriptionAttachmentsEnabled:webAuthoringEnabled:versionHistoryEnabled:guestAccessEnabled:cacheWarmupEnabled:dataAlertsEnabled:runNowEnabled:materializedViewsMode:timeZone:useDefaultTimeZone:webExtractionEnabled:notifySiteAdminsOnThrottle:revisionLimit:webZoneContentEnabled:languageCode", "", "javax.xml.bind.JAXBElement"), 170);
        // deleteSites: user and siteName.
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteSites",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "user:siteName", "", "javax.xml.bind.JAXBElement"), 180);
        // createProject: the description parameter is included even though it always arrives
        // non-null.
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createProject",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:name:parentPath:description:languageCode", "", "javax.xml.bind.JAXBElement"), 190);
        // createGroup: the parameter order here is the endpoint's, not the service call's.
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createGroup",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:name:siteRole:languageCode", "", "javax.xml.bind.JAXBElement"), 200);
        // publishSamples: projectName and parentPath.
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishSamples",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:projectName:parentPath:languageCode", "", "javax.xml.bind.JAXBElement"), 210);
        // deleteGroup returns void.
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteGroup",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "user:name", "", "void"), 220);
        // importSystemUsersFromCsv: the upload appears as
        // org.springframework.web.multipart.MultipartFile.
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "importSystemUsersFromCsv",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Boolean:org.springframework.web.multipart.MultipartFile:com.elverel.core.localization.LanguageCode",
                "user:siteRole:systemAdmin:usersFile:languageCode", "", "javax.xml.bind.JAXBElement"), 230);
        // importUsersFromCsv: describes the public endpoint; both the instrumentation and the
        // throttle advice receive the join point built from it.
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "importUsersFromCsv",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Boolean:org.springframework.web.multipart.MultipartFile:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:siteRole:systemAdmin:usersFile:authSetting:languageCode", "", "javax.xml.bind.JAXBElement"), 240);
        // syncOrImportGroup: the primitive boolean overwriteSiteRole appears as boolean.
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "syncOrImportGroup",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:boolean:java.lang.Boolean:java.lang.String",
                "user:groupName:siteRole:overwriteSiteRole:systemAdmin:grantLicenseMode", "", "javax.xml.bind.JAXBElement"), 250);
        // monitorJob: the primitive int jobId appears as int.
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "monitorJob",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String",
                "user:jobId:jobType", "", "javax.xml.bind.JAXBElement"), 260);
        // deleteProjectDeprecated: user and name, returning void.
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteProjectDeprecated",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "user:name", "", "void"), 270);
        // deleteProject adds parentPath to the deprecated form's parameters.
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteProject",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "user:name:parentPath", "", "void"), 280);
        // deleteDatasource: name, projectName and parentPath.
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteDatasource",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String",
                "user:name:projectName:parentPath", "", "void"), 290);
        // deleteWorkbook: the same parameters as deleteDatasource.
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteWorkbook",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String",
                "user:name:projectName:parentPath", "", "void"), 300);
        // setSetting: value appears as primitive boolean.
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSetting",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean",
                "user:name:value", "", "void"), 310);
        // runSchedule returns java.lang.String, as do the other plain-text endpoints.
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "runSchedule",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:scheduleName:languageCode", "", "java.lang.String"), 320);
        // runUpgradeThumbnails: stop appears as boolean.
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "runUpgradeThumbnails",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:boolean:com.elverel.core.localization.LanguageCode",
                "user:stop:languageCode", "", "java.lang.String"), 330);
        // addUsers: complete appears as boolean, next to the MultipartFile.
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addUsers",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean:org.springframework.web.multipart.MultipartFile:com.elverel.core.localization.LanguageCode",
                "user:groupName:complete:usersFile:languageCode", "", "java.lang.String"), 340);
        // deleteSystemUsers: user, usersFile and languageCode.
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteSystemUsers",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:org.springframework.web.multipart.MultipartFile:com.elverel.core.localization.LanguageCode",
                "user:usersFile:languageCode", "", "java.lang.String"), 350);
        // deleteUsers describes the public endpoint that both advices see.
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteUsers",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:org.springframework.web.multipart.MultipartFile:com.elverel.core.localization.LanguageCode",
                "user:usersFile:languageCode", "", "java.lang.String"), 360);
        // removeUsers: the same parameters as addUsers.
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeUsers",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean:org.springframework.web.multipart.MultipartFile:com.elverel.core.localization.LanguageCode",
                "user:groupName:complete:usersFile:languageCode", "", "java.lang.String"), 370);
        // validateSiteSamlCertificates: two int minimums between two String lists.
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "validateSiteSamlCertificates",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:int:int:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:blocklistedDigestAlgorithms:minimumRsaKeySize:minimumEllipticCurveSize:sites:languageCode", "", "javax.xml.bind.JAXBElement"), 380);
        // refreshDatasource: incremental appears as boolean.
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "refreshDatasource",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:boolean:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:name:projectName:parentPath:incremental:materializedCalcOption:languageCode", "", "javax.xml.bind.JAXBElement"), 390);
        // reencryptSiteExtracts returns void.
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "reencryptSiteExtracts",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:siteName:languageCode", "", "void"), 400);
        // encryptSiteExtracts: the same parameters as reencryptSiteExtracts.
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "encryptSiteExtracts",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:siteName:languageCode", "", "void"), 410);
        // decryptSiteExtracts: the same parameters as reencryptSiteExtracts.
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "decryptSiteExtracts",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:siteName:languageCode", "", "void"), 420);
        // refreshWorkbook: workbookUrl is added next to name.
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "refreshWorkbook",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String:boolean:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:name:workbookUrl:projectName:parentPath:incremental:materializedCalcOption:languageCode", "", "javax.xml.bind.JAXBElement"), 430);
        // handleUserException: the exception handlers get descriptors too, since they run through
        // the same advice.
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleUserException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "java.lang.Exception:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 440);
        // handleAuthenticationException: exc, requestId and languageCode, as for most handlers.
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleAuthenticationException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "java.lang.Exception:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 450);
        // handlePermissionDeniedException: exc, requestId and languageCode.
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handlePermissionDeniedException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "java.lang.Exception:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 460);
        // handleIllegalStateException: exc, requestId and languageCode.
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleIllegalStateException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "java.lang.Exception:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 470);
        // handleInvalidParameterException names the exception's own class as its first type.
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleInvalidParameterException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.exceptions.InvalidParameterException:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 480);
        // handleAlreadyExistException: AlreadyExistsException first.
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleAlreadyExistException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.exceptions.AlreadyExistsException:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 490);
        // handleResourceNotFoundException: exc and response only, returning void.
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleResourceNotFoundException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.content.ContentNotFoundException:javax.servlet.http.HttpServletResponse",
                "exc:response", "", "void"), 500);
        // handleNotFoundException takes the general java.lang.Exception.
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleNotFoundException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "java.lang.Exception:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 510);
        // handleConcurrentUpdateException: ConcurrentUpdateException first.
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleConcurrentUpdateException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.core.lock.ConcurrentUpdateException:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 520);
        // handleThrottledException: the response comes second, before requestId.
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleThrottledException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.exceptions.ThrottledApiException:javax.servlet.http.HttpServletResponse:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:response:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 530);
        // The first handleNativeException takes the response last.
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleNativeException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "java.lang.Exception:java.lang.String:com.elverel.core.localization.LanguageCode:javax.servlet.http.HttpServletResponse",
                "exc:requestId:languageCode:response", "", "javax.xml.bind.JAXBElement"), 540);
        // handlePersistenceException: exc, requestId and languageCode.
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handlePersistenceException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "java.lang.Exception:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 550);
        // The second handleNativeException has the same name as the first; only the type list
        // tells the two descriptors apart.
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleNativeException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 560);
        // handleUnexpectedException: the general java.lang.Exception first.
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleUnexpectedException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "java.lang.Exception:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 570);
        // handleBatchDatasourceOperationException: its own exception class first.
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleBatchDatasourceOperationException",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.extracts.BatchDatasourceOperationException:java.lang.String:com.elverel.core.localization.LanguageCode",
                "exc:requestId:languageCode", "", "javax.xml.bind.JAXBElement"), 580);
        // updateMaterializedViewsSettingForWorkbooks: two Boolean flags, then the two Strings.
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateMaterializedViewsSettingForWorkbooks",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Boolean:java.lang.Boolean:java.lang.String:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:enabled:materializeNow:workbookName:projectPath:languageCode", "", "javax.xml.bind.JAXBElement"), 590);
        // createExtractForDatasource: encrypt appears as java.lang.Boolean.
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createExtractForDatasource",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.Boolean:com.elverel.core.localization.LanguageCode",
                "user:name:projectName:parentPath:encrypt:languageCode", "", "javax.xml.bind.JAXBElement"), 600);
        // createExtractForWorkbook: nine parameters, with includeAllDatasources and encrypt as
        // java.lang.Boolean.
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createExtractForWorkbook",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.Boolean:java.lang.String:java.lang.Boolean:com.elverel.core.localization.LanguageCode",
                "user:name:workbookUrl:projectName:parentPath:includeAllDatasources:datasources:encrypt:languageCode", "", "javax.xml.bind.JAXBElement"), 610);
        // deleteExtractForDatasource returns void.
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteExtractForDatasource",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:name:projectName:parentPath:languageCode", "", "void"), 620);
        // deleteExtractForWorkbook: the workbook form without encrypt, returning void.
        ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteExtractForWorkbook",
                "com.elverel.api.clientxml.ClientXmlTabCmdController", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.Boolean:java.lang.String:com.elverel.core.localization.LanguageCode",
                "user:name:workbookUrl:projectName:parentPath:includeAllDatasources:datasources:languageCode", "", "void"), 630);
    }
}
