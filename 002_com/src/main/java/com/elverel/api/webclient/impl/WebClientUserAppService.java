package com.elverel.api.webclient.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.remoting.WebClientSerializer;
import com.elverel.api.webclient.viewmodels.BatchedUserActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ServerUserViewModel;
import com.elverel.api.webclient.viewmodels.UserExistenceCheckViewModel;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.ldap.ILdapSearchService;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomainService;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.IRefreshTokenService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.lang.annotation.Annotation;
import java.util.Base64;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Web client service for user and server-user operations.
 */
@ApiRegistry(teamAlias = "slap")
@WebClientApiMethodCollection
public class WebClientUserAppService
{
    /**
     * This logger is not final, unlike the injected collaborators below.
     */
    Logger m_logger = LoggerFactory.getLogger(WebClientUserAppService.class);
    final IUserManagementService m_userManagementService;
    private final IUserService m_userService;
    private final ISystemUserService m_systemUserService;
    private final IGroupService m_groupService;
    private final IDomainService m_domainService;
    final IAsyncJobService m_asyncJobService;
    private final IInternationalizationService m_i18nService;
    private final ILdapSearchService m_ldapSearchService;
    final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final IAppConfig m_app;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IRefreshTokenService m_refreshTokenService;
    private final IWorkbookService m_workbookService;
    private final IDataConnectionService m_dataConnectionService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ISiteService m_siteService;
    private final IUserCapabilityService m_userCapabilityService;
    private final IFeatureActivationService m_featureActivationService;
    private final TelemetryHelper m_telemetryHelper;
    private final WebClientSerializer m_webClientSerializer;
    /**
     * This is package-visible, unlike the other string constants, so other classes in this package
     * can read it.
     */
    static final String USE_NEW_NOTIFICATION_SETTINGS = "UserNotificationSettingsEnabled";
    private static final TelemetryEventCategory TEC_MARKANIMATION_USERKILLSWITCH;
    private static final String STR_USER_KILL_SWITCH_ACTIVE = "user_kill_switch_active";
    private static final String STR_USER_ID = "UserId";
    private static final String STR_SITE_ID = "SiteId";
    private static final String STR_SITE_LUID = "SiteLuid";
    private static final String STR_SESSION_ID = "SessionId";
    private static final String STR_PUBLIC = "Public";
    private static final String UNSPECIFIED = "unspecified";

    /**
     * One decoder is shared by every call. Base64.Decoder instances hold no per-call state.
     */
    private final Base64.Decoder m_decoder = Base64.getDecoder();

    // Join point and annotation caches used by the instrumentation aspect
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * There are more annotation caches (0 to 68) than join point parts (0 to 65), and from
     * ajc$anno$5 on their numbers no longer match. Pair a cache with a join point part by the
     * method that reads both, not by index.
     */
    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static Annotation ajc$anno$1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static Annotation ajc$anno$2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static Annotation ajc$anno$3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static Annotation ajc$anno$4;
    private static Annotation ajc$anno$5;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static Annotation ajc$anno$6;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static Annotation ajc$anno$7;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static Annotation ajc$anno$8;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static Annotation ajc$anno$9;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static Annotation ajc$anno$10;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static Annotation ajc$anno$11;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static Annotation ajc$anno$12;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static Annotation ajc$anno$13;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static Annotation ajc$anno$14;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static Annotation ajc$anno$15;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static Annotation ajc$anno$16;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static Annotation ajc$anno$17;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static Annotation ajc$anno$18;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static Annotation ajc$anno$19;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static Annotation ajc$anno$20;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static Annotation ajc$anno$21;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static Annotation ajc$anno$22;
    private static Annotation ajc$anno$23;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static Annotation ajc$anno$24;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static Annotation ajc$anno$25;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static Annotation ajc$anno$26;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static Annotation ajc$anno$27;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static Annotation ajc$anno$28;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static Annotation ajc$anno$29;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static Annotation ajc$anno$30;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static Annotation ajc$anno$31;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static Annotation ajc$anno$32;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static Annotation ajc$anno$33;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static Annotation ajc$anno$34;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static Annotation ajc$anno$35;
    private static Annotation ajc$anno$36;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static Annotation ajc$anno$37;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static Annotation ajc$anno$38;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static Annotation ajc$anno$39;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static Annotation ajc$anno$40;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static Annotation ajc$anno$41;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static Annotation ajc$anno$42;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static Annotation ajc$anno$43;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static Annotation ajc$anno$44;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static Annotation ajc$anno$45;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static Annotation ajc$anno$46;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static Annotation ajc$anno$47;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static Annotation ajc$anno$48;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static Annotation ajc$anno$49;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static Annotation ajc$anno$50;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static Annotation ajc$anno$51;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static Annotation ajc$anno$52;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static Annotation ajc$anno$53;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static Annotation ajc$anno$54;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static Annotation ajc$anno$55;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static Annotation ajc$anno$56;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static Annotation ajc$anno$57;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static Annotation ajc$anno$58;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static Annotation ajc$anno$59;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static Annotation ajc$anno$60;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static Annotation ajc$anno$61;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static Annotation ajc$anno$62;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static Annotation ajc$anno$63;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static Annotation ajc$anno$64;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static Annotation ajc$anno$65;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static Annotation ajc$anno$66;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static Annotation ajc$anno$67;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static Annotation ajc$anno$68;

    /**
     * ajc$preClinit runs first in class initialisation, so it completes before any constructor or
     * remoted method of this class can run.
     */
    static
    {
        ajc$preClinit();
        // The telemetry category is built once per class load and shared by all instances.
        TEC_MARKANIMATION_USERKILLSWITCH = new TelemetryEventCategory("MarkAnimation_UserKillSwitch");
    }

    /**
     * Spring supplies every collaborator. The telemetry helper is the only field not passed in; it
     * is obtained from the app config.
     */
    @Autowired
    public WebClientUserAppService(IUserManagementService userManagementService, IUserService userService,
            ISystemUserService systemUserService, IGroupService groupService, IDomainService domainService,
            IAsyncJobService asyncJobService, IInternationalizationService i18nService,
            ILdapSearchService ldapSearchService, ISiteSAMLConfigurationService siteSAMLConfigurationService,
            IAppConfig app, IAuthenticationConfigurationService authenticationConfigService,
            IRefreshTokenService refreshTokenService, IWorkbookService workbookService,
            IDataConnectionService dataConnectionService, ISiteSettingsService siteSettingsService,
            ISiteService siteService, IUserCapabilityService userCapabilityService,
            IFeatureActivationService featureActivationService, WebClientSerializer webClientSerializer)
    {
        m_userManagementService = userManagementService;
        m_userService = userService;
        m_systemUserService = systemUserService;
        m_groupService = groupService;
        m_domainService = domainService;
        m_asyncJobService = asyncJobService;
        m_i18nService = i18nService;
        m_ldapSearchService = ldapSearchService;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        m_app = app;
        m_authenticationConfigService = authenticationConfigService;
        m_refreshTokenService = refreshTokenService;
        m_workbookService = workbookService;
        m_dataConnectionService = dataConnectionService;
        m_siteSettingsService = siteSettingsService;
        m_siteService = siteService;
        m_userCapabilityService = userCapabilityService;
        m_featureActivationService = featureActivationService;
        m_webClientSerializer = webClientSerializer;
        m_telemetryHelper = TelemetryHelper.getInstance(app);
    }

    /**
     * Checks whether the given user names exist.
     *
     * @param user The currently logged in user
     * @param possiblyQualifiedUsernames The user names to check.
     * @return A view model wrapping the existence results.
     */
    @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "User Management")
    @RemotedMethod
    @Instrumented("api.webClient.checkUserNames")
    public BatchedUserActionResultViewModel<UserExistenceCheckViewModel> checkUserNames(IAuthenticatedUser user,
            @PayloadParameter("usernames") List<String> possiblyQualifiedUsernames)
    {
        // The remoted call does not run its body directly. It packs its arguments into a join
        // point and a closure, then hands both to InstrumentationAspect, which returns the result.
        // Nothing here checks the user or the name list for null; both pass unchanged to the
        // aspect and the closure. Because Throwable is caught, any exception thrown on the way
        // goes to rethrow$, including checked ones from the reflective lookup.
        try
        {
            IAuthenticatedUser currentUser = user;
            // The raw List drops the element type. The list object itself is passed on, not
            // copied.
            List usernameList = possiblyQualifiedUsernames;
            // The two-argument form of makeJP is used because this method has exactly two
            // parameters. Methods with more parameters pass an Object[] instead.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, currentUser, usernameList);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The layout is the receiver at index 0, then each parameter in declaration order,
            // then the join point last. For two parameters that gives 1 + 2 + 1 = 4 slots. The
            // closure is built from this array, so adding or reordering a parameter must change
            // this layout and the matching closure class together.
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = currentUser;
            closureArgs[2] = usernameList;
            closureArgs[3] = joinPoint;
            // Runs the method body through the instrumentation aspect
            WebClientUserAppService$AjcClosure1 closure;
            // Each remoted method has its own closure class, numbered 1, 3, 5 and 7 here. Sharing
            // one between methods would run the wrong body.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new WebClientUserAppService$AjcClosure1(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$0;
            // The Instrumented annotation is looked up by reflection on the first call and then
            // kept in the static cache. Concurrent first calls may each perform the lookup before
            // one of them stores it.
            if (annotation == null)
            {
                // These parameter types must match the method's declared signature exactly.
                // Otherwise getDeclaredMethod throws NoSuchMethodException, which reaches rethrow$
                // through the catch below.
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("checkUserNames", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            // The raw cast accepts whatever the aspect returns, without checking the element type
            // of the view model.
            return (BatchedUserActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Create a server user with passed in username, displayName, email, and password.
     * @param user the currently logged in user
     * @param username the given user's username
     * @param displayName the given user's display name
     * @param email the given user's email
     * @param encryptedPassword the given user's encrypted password
     * @param keyId the id of the key used to encrypt the password
     * @return the result of the user creation
     */
    @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.SLOW, supports = "User Management")
    @RemotedMethod
    @Instrumented("api.webClient.createLocalServerUser")
    public BatchedUserActionResultViewModel<ServerUserViewModel> createLocalServerUser(IAuthenticatedUser user,
            @PayloadParameter("username") String username, @PayloadParameter("displayName") String displayName,
            @PayloadParameter("email") String email, @PayloadParameter("encryptedPassword") String encryptedPassword,
            @PayloadParameter("keyId") String keyId)
    {
        // This follows the same wrapping as checkUserNames, with six parameters instead of two.
        try
        {
            IAuthenticatedUser currentUser = user;
            String usernameArg = username;
            String displayNameArg = displayName;
            String emailArg = email;
            String encryptedPasswordArg = encryptedPassword;
            String keyIdArg = keyId;
            JoinPoint.StaticPart staticPart = ajc$tjp_1;
            // With more than two arguments the array form of makeJP is used. The array holds the
            // six parameters in declaration order, and the encrypted password and key id are among
            // them.
            Object[] joinPointArgs = new Object[6];
            joinPointArgs[0] = currentUser;
            joinPointArgs[1] = usernameArg;
            joinPointArgs[2] = displayNameArg;
            joinPointArgs[3] = emailArg;
            joinPointArgs[4] = encryptedPasswordArg;
            joinPointArgs[5] = keyIdArg;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, joinPointArgs);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure array holds 1 + 6 + 1 = 8 slots: the receiver, the six parameters, then
            // the join point.
            Object[] closureArgs = new Object[8];
            closureArgs[0] = this;
            closureArgs[1] = currentUser;
            closureArgs[2] = usernameArg;
            closureArgs[3] = displayNameArg;
            closureArgs[4] = emailArg;
            closureArgs[5] = encryptedPasswordArg;
            closureArgs[6] = keyIdArg;
            closureArgs[7] = joinPoint;
            // Runs the method body through the instrumentation aspect
            WebClientUserAppService$AjcClosure3 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new WebClientUserAppService$AjcClosure3(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$1;
            if (annotation == null)
            {
                // The lookup needs six parameter types: IAuthenticatedUser followed by five
                // Strings, in declaration order.
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("createLocalServerUser", IAuthenticatedUser.class, String.class,
                        String.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
                // This cache belongs to this method alone. The join point part it goes with is
                // ajc$tjp_1.
                ajc$anno$1 = annotation;
            }
            return (BatchedUserActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Create a server user with passed in username, displayName, and email.
     * @param user The currently logged in user
     * @param username the given user's username
     * @param displayName the given user's display name
     * @param email the given user's email
     * @return the result of the user creation
     */
    @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.SLOW, supports = "User Management")
    @RemotedMethod
    @Instrumented("api.webClient.createLocalSamlOrSiteSamlServerUser")
    public BatchedUserActionResultViewModel<ServerUserViewModel> createLocalServerUserWithoutPassword(IAuthenticatedUser user,
            @PayloadParameter("username") String username, @PayloadParameter("displayName") String displayName,
            @PayloadParameter("email") String email)
    {
        // This follows the same wrapping as checkUserNames, with four parameters. The Instrumented
        // name on this method is createLocalSamlOrSiteSamlServerUser, which differs from the
        // method name. Anything keyed on that name sees this call under it.
        try
        {
            IAuthenticatedUser currentUser = user;
            String usernameArg = username;
            String displayNameArg = displayName;
            String emailArg = email;
            JoinPoint.StaticPart staticPart = ajc$tjp_2;
            Object[] joinPointArgs = new Object[4];
            joinPointArgs[0] = currentUser;
            joinPointArgs[1] = usernameArg;
            joinPointArgs[2] = displayNameArg;
            joinPointArgs[3] = emailArg;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, joinPointArgs);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure array holds 1 + 4 + 1 = 6 slots: the receiver, the four parameters, then
            // the join point.
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = currentUser;
            closureArgs[2] = usernameArg;
            closureArgs[3] = displayNameArg;
            closureArgs[4] = emailArg;
            closureArgs[5] = joinPoint;
            // Runs the method body through the instrumentation aspect
            WebClientUserAppService$AjcClosure5 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new WebClientUserAppService$AjcClosure5(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$2;
            if (annotation == null)
            {
                // Renaming the method or changing its parameters requires the same change to this
                // name and type list.
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("createLocalServerUserWithoutPassword", IAuthenticatedUser.class,
                        String.class, String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$2 = annotation;
            }
            return (BatchedUserActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Imports users from active directory.
     */
    @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED, supports = "User Management")
    @RemotedMethod
    @Instrumented("api.webClient.importServerUsersFromActiveDirectory")
    public BatchedUserActionResultViewModel<ServerUserViewModel> importServerUsersFromActiveDirectory(IAuthenticatedUser user,
            @PayloadParameter("usernames") List<String> possiblyQualifiedUsernames)
    {
        // This follows the same wrapping as checkUserNames. It has the same two parameter types,
        // but its own join point part, closure class and annotation cache, all numbered 3 here.
        try
        {
            IAuthenticatedUser currentUser = user;
            List usernameList = possiblyQualifiedUsernames;
            // A null or empty name list is passed on unchanged. Nothing here rejects it before the
            // aspect runs.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, currentUser, usernameList);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = currentUser;
            closureArgs[2] = usernameList;
            closureArgs[3] = joinPoint;
            // Runs the method body through the instrumentation aspect
            WebClientUserAppService$AjcClosure7 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new WebClientUserAppService$AjcClosure7(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$3;
            if (annotation == null)
            {
                // This lookup and the one in checkUserNames use identical parameter types, so only
                // the method name tells them apart.
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("importServerUsersFromActiveDirectory", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$3 = annotation;
            }
            return (BatchedUserActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }
}
