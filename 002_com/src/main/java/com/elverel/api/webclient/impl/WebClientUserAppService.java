/*
 * Exposes user, group, password and per-user setting operations to the web client as remoted
 * methods. Each one turns string ids and payload view models into calls on the injected domain
 * services and wraps what comes back in view models. Many public entry points build an AspectJ
 * join point and around closure, so that the instrumentation aspect (and, for two methods, the
 * concurrency throttling aspect) runs around a static body method; that body receives this
 * instance as its first argument. The other entry points call their body method directly with a
 * null join point. Batch operations send every id or name through ForEachTargetById or
 * ForEachUserByName, whose lambdas record each target's result codes in one shared result view
 * model. List queries map the client's filter, sort and paging params to domain params, add a
 * language filter depending on feature flags, and attach user image URLs.
 */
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
import com.elverel.domain.ldap.ILdapGroup;
import com.elverel.domain.ldap.ILdapGroupIterable;
import com.elverel.domain.ldap.ILdapSearchService;
import com.elverel.domain.site.ISite;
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
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ServerUserSearchResultViewModel;
import com.elverel.api.webclient.viewmodels.UserListViewModel;
import com.elverel.api.webclient.viewmodels.UserSiteRoleListViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.auth.OAuthScopes;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.SiteRoleViewModel;
import java.util.Date;
import com.google.common.collect.Maps;
import com.elverel.api.clientxml.MobileApiVersion;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.remoting.MobileApiMethod;
import com.elverel.api.webclient.viewmodels.SiteUserViewModel;
import com.elverel.api.webclient.viewmodels.UserWithPublicInfoViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.controller.UserImageUrlHelper;
import com.elverel.domain.FacetResult;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import com.newrelic.api.agent.Trace;
import com.elverel.api.webclient.PagingParamsWithToken;
import com.elverel.api.webclient.viewmodels.AuthenticatedUserViewModel;
import com.elverel.api.webclient.viewmodels.CreateResultViewModel;
import com.elverel.api.webclient.viewmodels.PrincipalListViewModel;
import com.elverel.api.webclient.viewmodels.UserCapabilitiesViewModel;
import com.elverel.api.webclient.viewmodels.UserListViewModelWithPagingToken;
import com.elverel.domain.PageOfItemsWithPagingParamsFields;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.utils.json.JsonUtil;
import java.util.Collection;
import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.api.webclient.viewmodels.ActiveDirectoryGroupListViewModel;
import com.elverel.api.webclient.viewmodels.ActiveDirectoryGroupViewModel;
import com.elverel.api.webclient.viewmodels.DetailedGroupViewModel;
import com.elverel.api.webclient.viewmodels.GroupListViewModel;
import com.elverel.api.webclient.viewmodels.GroupMembershipViewModel;
import com.elverel.api.webclient.viewmodels.SyncGroupResultViewModel;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.ActiveDirectoryGroupSyncProgressReporter;
import com.elverel.domain.user.ActiveDirectoryGroupSyncResults;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.SiteRole;
import java.io.IOException;
import java.util.Set;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.viewmodels.UserSettingsViewModel;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.NameAndDomain;
import com.elverel.api.webclient.viewmodels.GroupViewModel;
import com.elverel.api.webclient.viewmodels.RefreshTokenCountViewModel;
import com.elverel.api.webclient.viewmodels.UsedWorkbookStorageViewModel;
import com.elverel.api.webclient.viewmodels.ItemCountsViewModel;
import com.elverel.api.webclient.viewmodels.PrincipalViewModel;
import com.elverel.api.webclient.viewmodels.UserGroupMapViewModel;
import com.elverel.domain.LastEntityCursor;
import com.elverel.domain.PagingParamsWithFields;
import com.elverel.domain.user.IGroupSearchResult;
import com.elverel.domain.user.IPrincipalName;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.ISystemUser;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.google.common.collect.Lists;
import com.elverel.api.webclient.util.ForEachUserByName;
import com.elverel.domain.user.ISystemUserOperationResult;
import com.elverel.domain.user.ISystemUserSearchResult;
import com.elverel.domain.user.IUserOperationResult;
import com.elverel.domain.user.UserNameCheckResult;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.TreeMap;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.domain.user.IUpdateSiteMembershipOperationResult;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import java.util.Collection;
import java.util.HashSet;
import com.elverel.domain.user.UserActionResultCode;
import com.google.common.base.Strings;
import org.apache.commons.lang.StringUtils;
import com.elverel.api.throttling.ConcurrencyThrottledAspect;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.domain.user.IUserPref;

/**
 * Web client service for user and server-user operations.
 */
@ApiRegistry(teamAlias = "slap")
@WebClientApiMethodCollection
public class WebClientUserAppService
{
    /**
     * Instance logger. The Active Directory group sync, SAML user creation and
     * notification-setting paths use it to report the site role they chose or the request they
     * ignored.
     */
    Logger m_logger = LoggerFactory.getLogger(WebClientUserAppService.class);

    /**
     * Main mutating collaborator. User creation and import, deletion, password and rate-limit
     * actions, site role and group membership changes, and preference updates all go through it.
     */
    final IUserManagementService m_userManagementService;

    /**
     * Covers site-user reads and a few writes: guest user lookup, user and user-name queries,
     * notification flags, user preferences and the controllable-user check used by
     * verifyCanGetUserSettings.
     */
    private final IUserService m_userService;

    /**
     * System-user level service. Used for the server-user search, lookup by domain and name, and
     * the per-user notification and mark animation flags.
     */
    private final ISystemUserService m_systemUserService;

    /**
     * Group lookups, group search, per-user membership, member counts and the bulk Active
     * Directory group sync.
     */
    private final IGroupService m_groupService;

    /**
     * Used only by verifyCanGetUserSettings, to resolve a domain name to a domain before a site
     * admin's lookup of the target user.
     */
    private final IDomainService m_domainService;

    /**
     * Starts the background worker built in syncActiveDirectoryGroupImpl and supplies the job id
     * that goes back to the client.
     */
    final IAsyncJobService m_asyncJobService;

    /**
     * Localizes stored group names for the caller's language code in getGroup and
     * constructGroupViewModel.
     */
    private final IInternationalizationService m_i18nService;

    /**
     * Checks that a single Active Directory group exists before a sync, and iterates group matches
     * for searchActiveDirectoryGroupName.
     */
    private final ILdapSearchService m_ldapSearchService;

    /**
     * Reads per-user auth settings keyed by user luid, sets a new user's SAML auth setting, and
     * resets MFA verifiers by username.
     */
    final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;

    /**
     * Configuration source. It is read for the public flag sent with telemetry and for the Active
     * Directory group search limit, and the constructor also passes it in to obtain the telemetry
     * helper.
     */
    private final IAppConfig m_app;

    /**
     * Answers whether site SAML is enabled (during SAML user creation) and whether the server uses
     * Active Directory auth (before a group search).
     */
    private final IAuthenticationConfigurationService m_authenticationConfigService;

    /**
     * Counts and deletes refresh tokens for one system user.
     */
    private final IRefreshTokenService m_refreshTokenService;

    /**
     * Supplies workbook and view owner counts for getUsers and the total storage used by one user.
     */
    private final IWorkbookService m_workbookService;

    /**
     * Supplies the per-owner datasource counts that getUsers shows next to each user.
     */
    private final IDataConnectionService m_dataConnectionService;

    /**
     * Tells whether the guest user is enabled on a site. This decides guest removal in
     * getUsersSiteRoles and whether system users are included in site user queries.
     */
    private final ISiteSettingsService m_siteSettingsService;

    /**
     * Resolves the caller's site so its luid can go into the authenticated-user view model and the
     * mark animation telemetry event.
     */
    private final ISiteService m_siteService;

    /**
     * Returns the capability set for the caller's site role and whether the caller may query other
     * users.
     */
    private final IUserCapabilityService m_userCapabilityService;

    /**
     * Feature flags. They decide whether a language filter is added, whether server administrators
     * are hidden, whether filtering by authentication is allowed, and whether the site-user
     * notification write is done.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Set once in the constructor from the app config. Its event reporter sends the mark animation
     * kill switch event.
     */
    private final TelemetryHelper m_telemetryHelper;

    /**
     * Turns the final Active Directory sync result into the JSON that the async job stores as its
     * detailed status.
     */
    private final WebClientSerializer m_webClientSerializer;

    /**
     * Holds the same text as the feature name tested in updateNotificationSetting_aroundBody116;
     * while that feature is active, the site-user notification flag is not written.
     */
    static final String USE_NEW_NOTIFICATION_SETTINGS = "UserNotificationSettingsEnabled";

    /**
     * Event category for the mark animation kill switch. It is assigned in the static block after
     * the join point descriptors are created.
     */
    private static final TelemetryEventCategory TEC_MARKANIMATION_USERKILLSWITCH;

    /**
     * Same text as the property key that sendMarkAnimationUserKillSwitchTelemetry sets to the
     * inverse of the enabled flag.
     */
    private static final String STR_USER_KILL_SWITCH_ACTIVE = "user_kill_switch_active";

    /**
     * Same text as the user id property key set on the kill switch event.
     */
    private static final String STR_USER_ID = "UserId";

    /**
     * Same text as the site id property key set on the kill switch event.
     */
    private static final String STR_SITE_ID = "SiteId";

    /**
     * Same text as the site luid property key. Its value needs a site lookup through
     * m_siteService.
     */
    private static final String STR_SITE_LUID = "SiteLuid";

    /**
     * Same text as the session id property key set on the kill switch event.
     */
    private static final String STR_SESSION_ID = "SessionId";

    /**
     * Same text as the property key that carries the public.enabled configuration value.
     */
    private static final String STR_PUBLIC = "Public";

    /**
     * Sentinel sent by the client to clear a preference. The language, locale, start page and NLP
     * help center stage updates turn it into null, so "unspecified" clears the stored value
     * instead of saving that word.
     */
    private static final String UNSPECIFIED = "unspecified";

    /**
     * Basic-alphabet Base64 decoder for the paging token in getSiteUsersWithToken. It matches
     * Base64.getEncoder in createUserViewModelWithPagingParamsFields, and input outside that
     * alphabet makes decode throw IllegalArgumentException.
     */
    private final Base64.Decoder m_decoder = Base64.getDecoder();

    /**
     * Class initialization first fills the static join point descriptors, so they exist before any
     * instrumented method passes one to Factory.makeJP, and then creates the telemetry category.
     */
    static
    {
        ajc$preClinit();
        TEC_MARKANIMATION_USERKILLSWITCH = new TelemetryEventCategory("MarkAnimation_UserKillSwitch");
    }

    // Join point descriptors of the woven methods of this class, created once when the class loads.
    private static void ajc$preClinit() {
        // A single factory supplies the file name and declaring class to every static join point
        // descriptor made below.
        final Factory factory = new Factory("WebClientUserAppService.java", WebClientUserAppService.class);
        // Each makeSJP call describes one method execution: modifier flags, method name, declaring
        // type, colon-joined parameter types and names, an empty exception list, and the return
        // type. The trailing integer is passed through into the descriptor as given.
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "generatePasswordResetToken",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "java.lang.String",
                "username", "", "void"), 679);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetPassword",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "java.lang.String:java.lang.String:java.lang.String",
                "tokenString:newEncryptedPassword:encryptionKeyId", "", "void"), 717);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateExpiredPassword",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "java.lang.String:java.lang.String:java.lang.String:java.lang.String",
                "username:newEncryptedPassword:oldEncryptedPassword:keyId", "", "void"), 753);
        // Primitive parameters are written by their keyword, here boolean for the admin flag, so
        // the descriptor matches the declared signature that updateServerUsersAdminStatus looks up
        // by reflection.
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateServerUsersAdminStatus",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:boolean",
                "user:systemUserIds:admin", "", "com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel"), 798);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateUsersAdminStatus",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:boolean",
                "user:userIds:admin", "", "com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel"), 842);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "changeUserPassword",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String",
                "user:userId:newEncryptedPassword:oldEncryptedPassword:keyId", "", "void"), 885);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "forcePasswordUpdate",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List",
                "currentUser:systemUserIds", "", "com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel"), 931);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "forcePasswordUpdateOnSiteUsers",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List",
                "currentUser:siteUserIds", "", "com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel"), 974);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetLoginRateLimiting",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List",
                "currentUser:systemUserIds", "", "com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel"), 1007);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetLoginRateLimitingOnSiteUsers",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List",
                "currentUser:siteUserIds", "", "com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel"), 1039);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNextPasswordValidationAttemptDate",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "java.lang.String",
                "username", "", "java.util.Date"), 1071);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateUserDisplayName",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "currentUser:systemUserId:displayName", "", "void"), 1110);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateUserEmail",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "currentUser:systemUserId:email", "", "void"), 1152);
        // The descriptor for updateUsersSiteRole serves the instrumentation wrapper. The
        // throttling wrapper, updateUsersSiteRole_aroundBody46, gets the join point passed in to
        // it and does not build one from a descriptor.
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateUsersSiteRole",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:java.lang.String",
                "currentUser:userIds:siteRoleStr", "", "com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel"), 1189);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateGroupsMinimumSiteRole",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:java.lang.String:java.lang.String",
                "currentUser:groupIds:minimumSiteRoleStr:grantLicenseModeStr", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 1231);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateServerUsersSiteMembership",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:java.util.List:java.util.List",
                "currentUser:systemUserIds:addToSiteRoles:removeFromSiteIds", "", "com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel"), 1275);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteServerUsers",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List",
                "currentUser:userIds", "", "com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel"), 1316);
        // Descriptor for deleteUsers. Its public method builds the join point at once and passes
        // it to the throttling wrapper, instead of passing null like the other direct-call
        // methods.
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteUsers",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List",
                "user:ids", "", "com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel"), 2029);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateUsersGroupMembership",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:java.util.List:java.util.List",
                "user:userIdStrings:addToGroupIdStrings:removeFromGroupIdStrings", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 2095);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserSettings",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "user:username:domainName", "", "com.elverel.api.webclient.viewmodels.UserSettingsViewModel"), 2158);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateUserLanguage",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "user:systemUserId:language", "", "void"), 2199);
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateUserLocale",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "user:systemUserId:locale", "", "void"), 2243);
        // The offset parameter keeps its boxed type, java.lang.Integer, while the flag stays
        // primitive boolean, matching the parameter types used in the reflective lookup for
        // updateUserLocalTimeZoneData.
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateUserLocalTimeZoneData",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.String:boolean",
                "user:offset:timeZoneId:isUserSetTimeZone", "", "void"), 2288);
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateUserStartPage",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "user:systemUserId:startPage", "", "void"), 2338);
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateUserNlpHelpCenterStage",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "user:nlpHelpCenterStage", "", "void"), 2381);
        ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateDisplayMode",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "user:displayModeStr", "", "void"), 2420);
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateRefreshFailureNotificationSetting",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean",
                "user:userId:enabled", "", "void"), 2458);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateNotificationSetting",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean",
                "user:userId:enabled", "", "void"), 2504);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSuspendedSubscriptionNotificationSetting",
                "com.elverel.api.webclient.impl.WebClientUserAppService", "com.elverel.domain.user.IAuthenticatedUser",
                "user", "", "boolean"), 2547);
    }

    /**
     * Spring supplies every collaborator through this constructor. The telemetry helper is the
     * only field not injected directly: it is obtained from the injected app config.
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
        // The helper comes from a static accessor keyed by the app config, so this instance holds
        // what TelemetryHelper.getInstance returns rather than a helper it created.
        m_telemetryHelper = TelemetryHelper.getInstance(app);
    }

    /**
     * Checks a list of possibly domain-qualified user names without creating anything and returns
     * one result per name. The body runs directly, with no aspect around it and a null join point.
     */
    public BatchedUserActionResultViewModel checkUserNames(final IAuthenticatedUser user,
                                                           final List<String> possiblyQualifiedUsernames) {
        return checkUserNames_aroundBody0(this, user, possiblyQualifiedUsernames, null);
    }

    static final BatchedUserActionResultViewModel checkUserNames_aroundBody0(WebClientUserAppService ajc$this, IAuthenticatedUser user, List<String> possiblyQualifiedUsernames, JoinPoint joinPoint) {
        // One result object collects the view models from every iteration, because the lambda
        // below writes into it for each name.
        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel<>();
        // for each user
        ForEachUserByName.execute(result, possiblyQualifiedUsername -> {
            // The check result is wrapped together with the name exactly as the caller sent it, so
            // the client can match replies to its requests even for names it qualified
            // differently.
            UserNameCheckResult checkResult =
                                 ajc$this.m_userManagementService.checkUserName(user, possiblyQualifiedUsername);
            // add result to the view
            result.addUserViewModel(new UserExistenceCheckViewModel(possiblyQualifiedUsername, checkResult));
        }, possiblyQualifiedUsernames);

        return result;
    }

    /**
     * Creates one local server-level user from an encrypted password and the key value sent with
     * it. An Exception during creation is recorded in the returned view model instead of being
     * thrown.
     */
    public BatchedUserActionResultViewModel createLocalServerUser(final IAuthenticatedUser user,
                                                                  final String usernameToBe,
                                                                  final String displayNameToBe,
                                                                  final String email,
                                                                  final String encryptedPassword,
                                                                  final String key) {
        // The body is called directly, with a null join point, so no aspect runs around it.
        return createLocalServerUser_aroundBody2(this, user, usernameToBe, displayNameToBe, email, encryptedPassword, key, null);
    }

    static final BatchedUserActionResultViewModel createLocalServerUser_aroundBody2(WebClientUserAppService ajc$this, IAuthenticatedUser user, String usernameToBe, String displayNameToBe, String email, String encryptedPassword, String key, JoinPoint joinPoint) {

        // The result is created before the try block, so it can be returned whether creation
        // succeeds or fails.
        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel<>();
        try {
            // Caller, new username, display name, email, encrypted password and key go to the
            // management service unchanged; it returns the created system user together with its
            // result codes.
            final ISystemUserOperationResult userCreationResult = ajc$this.m_userManagementService
                                                            .createLocalSystemUser(
                                                                               user,
                                                                               usernameToBe,
                                                                               displayNameToBe,
                                                                               email,
                                                                               encryptedPassword,
                                                                               key);

            // On success the result carries a view model for the new system user plus its result
            // codes, stored under the new user's id.
            result.addUserViewModel(new ServerUserViewModel(userCreationResult.getSystemUser()));
            result.addResult(userCreationResult.getSystemUser().getId(), userCreationResult.getResultCodes());

        } catch(Exception ex) {
            // Failures are keyed by the requested username, because no user id exists when
            // creation did not complete.
            result.recordException(usernameToBe, ex);
        }

         return result;
    }

    /**
     * Same as createLocalServerUser but with no password, for accounts whose credentials are set
     * some other way.
     */
    public BatchedUserActionResultViewModel createLocalServerUserWithoutPassword(final IAuthenticatedUser user,
                                                                  final String usernameToBe,
                                                                  final String displayNameToBe,
                                                                  final String email) {
        return createLocalServerUserWithoutPassword_aroundBody4(this, user, usernameToBe, displayNameToBe, email, null);
    }

    static final BatchedUserActionResultViewModel createLocalServerUserWithoutPassword_aroundBody4(WebClientUserAppService ajc$this, IAuthenticatedUser user, String usernameToBe, String displayNameToBe, String email, JoinPoint joinPoint) {

        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel<>();
        try {
            // Passes null for both the encrypted password and the key, so createLocalSystemUser
            // receives no credential for the new user.
            final ISystemUserOperationResult userCreationResult = ajc$this.m_userManagementService
                                                            .createLocalSystemUser(
                                                                               user,
                                                                               usernameToBe,
                                                                               displayNameToBe,
                                                                               email,
                                                                               null, null);

            result.addUserViewModel(new ServerUserViewModel(userCreationResult.getSystemUser()));
            result.addResult(userCreationResult.getSystemUser().getId(), userCreationResult.getResultCodes());

        } catch(Exception ex) {
            // As in createLocalServerUser, the requested username keys the recorded exception.
            result.recordException(usernameToBe, ex);
        }

         return result;
    }

    /**
     * Imports server-level users from Active Directory one name at a time and collects a view
     * model and result codes for each user imported.
     */
    public BatchedUserActionResultViewModel importServerUsersFromActiveDirectory(final IAuthenticatedUser user,
                                                                                 final List<String> possiblyQualifiedUsernames) {
        return importServerUsersFromActiveDirectory_aroundBody6(this, user, possiblyQualifiedUsernames, null);
    }

    static final BatchedUserActionResultViewModel importServerUsersFromActiveDirectory_aroundBody6(WebClientUserAppService ajc$this, IAuthenticatedUser user, List<String> possiblyQualifiedUsernames, JoinPoint joinPoint) {
        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel<>();
        // for each user
        ForEachUserByName.execute(result, possiblyQualifiedUsername -> {
            // Each name, possibly domain-qualified, is imported separately, so one bad name does
            // not stop the others from being sent to the service.
            final ISystemUserOperationResult mgmResultt = ajc$this.m_userManagementService
                    .importSystemUserFromActiveDirectory(user, possiblyQualifiedUsername);

            // The imported system user is turned into a view model, and its result codes are keyed
            // by the system user's id rather than by the name that was sent.
            result.addUserViewModel(new ServerUserViewModel(mgmResultt.getSystemUser()));
            result.addResult(mgmResultt.getSystemUser().getId(), mgmResultt.getResultCodes());

        }, possiblyQualifiedUsernames);

        return result;
    }

    /**
     * Static join point descriptors, one per instrumented method, assigned by ajc$preClinit during
     * class initialization and never reassigned afterwards.
     */
    private static JoinPoint.StaticPart ajc$tjp_7;

    /**
     * Annotation caches start as null. The first call of the matching method reads its annotation
     * by reflection and stores it, and later calls reuse it. Pairing is by use: this one belongs
     * to generatePasswordResetToken.
     */
    private static Annotation ajc$anno$8;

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

    private static Annotation ajc$anno$23;

    private static JoinPoint.StaticPart ajc$tjp_22;

    private static Annotation ajc$anno$24;

    private static JoinPoint.StaticPart ajc$tjp_23;

    private static Annotation ajc$anno$25;

    /**
     * ajc$tjp_24 belongs to deleteServerUsers and ajc$tjp_35 to deleteUsers. Neither has an
     * annotation cache next to it; deleteServerUsers uses ajc$anno$26.
     */
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_35;

    private static Annotation ajc$anno$26;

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

    /**
     * Caches updateUsersSiteRole's ConcurrencyThrottled annotation. Its Instrumented annotation is
     * cached separately in ajc$anno$23, because each wrapper asks for a different annotation type.
     */
    private static Annotation ajc$anno$22;

    /**
     * Caches deleteUsers' ConcurrencyThrottled annotation, read on the first call of
     * deleteUsers_aroundBody72.
     */
    private static Annotation ajc$anno$35;

    /**
     * Imports external users by email address and gives all of them the same site role and auth
     * setting. The body is called directly with a null join point.
     */
    @ConcurrencyThrottled
    public BatchedUserActionResultViewModel importExternalUsers(final IAuthenticatedUser user,
                                                                           final List<String> possiblyQualifiedEmailAddresses,
                                                                           final String siteRole,
                                                                           final String siteUserAuthSetting) {
        return importExternalUsers_aroundBody10(this, user, possiblyQualifiedEmailAddresses, siteRole, siteUserAuthSetting, null);
    }

    static final BatchedUserActionResultViewModel importExternalUsers_aroundBody10(WebClientUserAppService ajc$this, IAuthenticatedUser user, List<String> possiblyQualifiedEmailAddresses, String siteRole, String siteUserAuthSetting, JoinPoint joinPoint) {
        // One batch result collects the outcome for every address.
        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel<>();
        // The role name is parsed once, outside the loop, and the resulting SiteRole is shared by
        // every address.
        final SiteRole role = ClientAppUtils.fromSiteRoleName(siteRole);
        // A missing auth setting becomes SiteUserAuthSetting.DEFAULT; otherwise the name is looked
        // up through getSiteUserAuthSetting.
        SiteUserAuthSetting authSetting = siteUserAuthSetting == null ? SiteUserAuthSetting.DEFAULT : SiteUserAuthSetting
            .getSiteUserAuthSetting(siteUserAuthSetting);

        // for each user
        ForEachUserByName.execute(result, possiblyQualifiedEmailAddress -> {
            // Each address is imported on its own with the shared role and auth setting, and the
            // operation result carries both the site user and its result codes.
            final IUserOperationResult operationResult = ajc$this.m_userManagementService.importExternalUser(
                    user, possiblyQualifiedEmailAddress, role, authSetting);
            // The result codes are stored under the site user's id, not the address, so callers
            // match outcomes by user id.
            final IUser siteUser = operationResult.getUser();
            result.addUserViewModel(new UserViewModel(siteUser));
            result.addResult(siteUser.getId(), operationResult.getResultCodes());
        }, possiblyQualifiedEmailAddresses);

        return result;
    }

    /**
     * Server-level user list: searches system users, then adds thumbnail image URLs fetched in one
     * batch for the whole page.
     */
    public UserListViewModel<ServerUserSearchResultViewModel> getServerUsers(IAuthenticatedUser user,
                                                                             LocalizationInfo localizationInfo,
                                                                             PagingParams pagingParams,
                                                                             FilterParams filterParams,
                                                                             List sortOrderClauses) {
        return getServerUsers_aroundBody12(this, user, localizationInfo, pagingParams, filterParams, sortOrderClauses, null);
    }

    static final UserListViewModel<ServerUserSearchResultViewModel> getServerUsers_aroundBody12(WebClientUserAppService ajc$this, IAuthenticatedUser user, LocalizationInfo localizationInfo, PagingParams pagingParams, FilterParams filterParams, List sortOrderClauses, JoinPoint joinPoint) {
        // This query always gets a language filter, whatever the feature flags say, unlike
        // getUsers and getUserNames, which add one only while UserSOLRMigration is inactive.
        final com.elverel.domain.FilterParams domainFilterParams =
            ajc$this.getDomainFilterParamsWithLanguageFilter(user.getUser().getSystemUser().getSystemUserId(),
                filterParams, localizationInfo);
        // Sort and paging params are mapped to their domain forms in the same call that runs the
        // search.
        final PageOfItems<ISystemUserSearchResult> searchResult = ajc$this.m_systemUserService.getSystemUsers(user,
            domainFilterParams, ObjectMapper.mapSortOrderClauses(sortOrderClauses),
            ObjectMapper.mapPagingParams(pagingParams));
        // System user ids are collected first so that image ids for the whole page can be fetched
        // in a single call instead of one call per user.
        List<SystemUserId> systemUserIds = new ArrayList<>();
        for (final ISystemUserSearchResult systemUserSearchResult : searchResult.itemsInPage) {
            systemUserIds.add(systemUserSearchResult.getId());
        }
        // Thumbnail images are requested because the list shows small avatars.
        IUser.ImageType imageType = IUser.ImageType.THUMBNAIL;
        // The lookup runs inside CheckedExceptionHandler.wrapUserVisibilityException, so the
        // checked visibility exception the lambda may raise does not have to be declared here.
        final Map<SystemUserId, Integer> userIdToUserImageIdMap =
            CheckedExceptionHandler.wrapUserVisibilityException(
                () -> ajc$this.m_userManagementService.getUserImageIdsForSystemUserIds(user, systemUserIds, imageType));
        List<ServerUserSearchResultViewModel> viewModelItems = new ArrayList<>();
        for (ISystemUserSearchResult searchResultUser : searchResult.itemsInPage) {
            // A user with no entry in the image id map gets a null URL; see
            // getUserImageUrlFromUserIdToUserImageIdMap.
            final String imageUrl = ajc$this.getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, searchResultUser.getId());
            viewModelItems.add(new ServerUserSearchResultViewModel(searchResultUser, imageUrl));
        }

        // The total count and more-items flag come straight from the search page, so paging info
        // matches what the service reported.
        UserListViewModel<ServerUserSearchResultViewModel> model = new UserListViewModel<>(
            searchResult.totalCount, searchResult.moreItems, viewModelItems);

        return model;
    }

    /**
     * Returns every site user that belongs to the given system users, grouped by system user id,
     * so a client can show each person's role on every site.
     */
    public UserSiteRoleListViewModel getUsersSiteRoles(final IAuthenticatedUser authUser, final List<String> ids) {
        return getUsersSiteRoles_aroundBody14(this, authUser, ids, null);
    }

    static final UserSiteRoleListViewModel getUsersSiteRoles_aroundBody14(WebClientUserAppService ajc$this, IAuthenticatedUser authUser, List<String> ids, JoinPoint joinPoint) {
        // String ids become ints and then SystemUserIds, and the HashSet removes repeats:
        // ["5","5","7"] gives {5, 7}.
        final Set<SystemUserId> systemUserIdSet =
                new HashSet<SystemUserId>(SystemUserId.unsafeFromInt(WebClientAppUtils.fromListToSet(ids)));
        // When guest access is on for the caller's site, the guest's system user id is dropped
        // from the request set, so guest site-user rows are left out of the reply.
        if (ajc$this.m_siteSettingsService.isGuestEnabledOnSite(authUser.getSiteId())) {
            final SystemUserId guestSystemUserId = ajc$this.m_userService.getGuestUser(authUser.getSiteId()).getSystemUser().getSystemUserId();
            systemUserIdSet.remove(guestSystemUserId);
        }

        // One call fetches the site-user rows for all requested system users, as seen by the
        // caller.
        List<IUser> users = ajc$this.m_userService.getUsersForSystemUserIds(authUser, systemUserIdSet);
        // A stable sort by site id, so each list built below comes out in ascending site order:
        // rows (system 3, site 9) and (system 3, site 2) end up as [site 2, site 9].
        Collections.sort(users, Comparator.comparingInt(IUser::getSiteId));
        // A TreeMap keeps the system user ids in their natural order in the view model.
        final SortedMap<SystemUserId, List<IUser>> systemUserIdToUsersMap = new TreeMap<SystemUserId, List<IUser>>();
        // Group the users by their system user id.
        for (final IUser user : users) {
            final SystemUserId systemUserId = user.getSystemUser().getSystemUserId();
            // The first row for a system user creates a mutable list, and later rows append to it,
            // so each key maps to all of that person's site users.
            List<IUser> usersToPut = systemUserIdToUsersMap.get(systemUserId);
            if (usersToPut != null) {
                usersToPut.add(user);
            } else {
                systemUserIdToUsersMap.put(systemUserId, Lists.newArrayList(user));
            }
        }
        return new UserSiteRoleListViewModel(systemUserIdToUsersMap);
    }

    /**
     * Instrumented entry point for password reset token generation, with no authenticated user. It
     * builds a join point and closure so InstrumentationAspect runs around
     * generatePasswordResetToken_aroundBody16.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "coresvcsauth",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webclient.generatePasswordResetToken")
    public void generatePasswordResetToken(@PayloadParameter("username") String username) {
        try {
            // The single-argument makeJP overload is used because the method takes only the
            // username.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, username);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Closure arguments are laid out as this instance, then the parameters in declared
            // order, then the join point; the wrappers below use the same layout.
            Object[] closureArgs = new Object[3];
            closureArgs[0] = this;
            closureArgs[1] = username;
            closureArgs[2] = joinPoint;
            // linkClosureAndJoinPoint returns the proceeding join point that the aspect proceeds
            // on. Every wrapper here passes the same integer flag.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure17(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // A missing cache entry means this is the first call. The annotation is read from the
            // declared method by reflection and stored for later calls.
            Annotation annotation = ajc$anno$8;
            if (annotation == null) {
                // getDeclaredMethod can throw the checked NoSuchMethodException, which the
                // Throwable catch below passes on unchanged.
                annotation = WebClientUserAppService.class.getDeclaredMethod("generatePasswordResetToken", String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$8 = annotation;
            }
            // The method is void, so whatever the aspect returns is discarded.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            // Every Throwable, checked or not, is passed through rethrow$, so callers receive the
            // same exception object without it being wrapped.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Validates a password reset token string by calling its body directly, with no aspect and a
     * null join point.
     */
    public void validatePasswordResetToken(String tokenString) {
        validatePasswordResetToken_aroundBody18(this, tokenString, null);
    }

    /**
     * Delegates to the management service, which is expected to throw when the token does not
     * validate; this method returns nothing.
     */
    static final void validatePasswordResetToken_aroundBody18(WebClientUserAppService ajc$this, String tokenString, JoinPoint joinPoint) {
        ajc$this.m_userManagementService.validatePasswordResetTokenString(tokenString);
    }

    @RemotedMethod
    @ApiRegistry(
        teamAlias = "coresvcsauth",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webclient.resetPassword")
    public void resetPassword(@PayloadParameter("resetToken") String tokenString, @PayloadParameter("newEncryptedPassword") String newEncryptedPassword,
            @PayloadParameter("encryptionKeyId") String encryptionKeyId) {
        // Three payload strings are packed into an array for the array-taking makeJP overload used
        // for methods with more than two arguments.
        try {
            Object[] args = new Object[3];
            args[0] = tokenString;
            args[1] = newEncryptedPassword;
            args[2] = encryptionKeyId;
            // The join point records the token, the new encrypted password and the key id, in that
            // order.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = tokenString;
            closureArgs[2] = newEncryptedPassword;
            closureArgs[3] = encryptionKeyId;
            closureArgs[4] = joinPoint;
            // The closure gets the same three values, preceded by this and followed by the join
            // point.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure21(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$10;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("resetPassword", String.class, String.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$10 = annotation;
            }
            // Void method, so the aspect's return value is ignored after it proceeds to
            // resetPassword_aroundBody20.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Updates an expired password by username, without an authenticated user, through the
     * instrumentation aspect.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "coresvcsauth",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webclient.updateExpiredPassword")
    public void updateExpiredPassword(@PayloadParameter("username") String username, @PayloadParameter("newEncryptedPassword") String newEncryptedPassword,
            @PayloadParameter("oldEncryptedPassword") String oldEncryptedPassword, @PayloadParameter("encryptionKeyId") String keyId) {
        try {
            // Four strings go into the join point argument array in declared order: username, new
            // password, old password, key id.
            Object[] args = new Object[4];
            args[0] = username;
            args[1] = newEncryptedPassword;
            args[2] = oldEncryptedPassword;
            args[3] = keyId;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = username;
            closureArgs[2] = newEncryptedPassword;
            closureArgs[3] = oldEncryptedPassword;
            closureArgs[4] = keyId;
            closureArgs[5] = joinPoint;
            // Passes this, the four strings and the join point to the closure, following the
            // layout described in generatePasswordResetToken.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure23(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$11;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateExpiredPassword", String.class, String.class, String.class,
                        String.class).getAnnotation(Instrumented.class);
                ajc$anno$11 = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Sets or clears server administrator status for system users. The body rejects callers who
     * are not system administrators before any target is touched.
     */
    @ApiRegistry(
    	teamAlias = "serversitemgmt",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, 
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.updateServerUsersAdminStatus")
    public BatchedUserIdActionResultViewModel updateServerUsersAdminStatus(
        IAuthenticatedUser user,
        @PayloadParameter("userIds") List<String> systemUserIds,
        @PayloadParameter("admin") boolean admin) {
        try {
            Object[] args = new Object[3];
            args[0] = user;
            args[1] = systemUserIds;
            // The primitive admin flag is boxed with Conversions.booleanObject, because join point
            // arguments are stored as Objects.
            args[2] = Conversions.booleanObject(admin);
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = user;
            closureArgs[2] = systemUserIds;
            // The closure receives a separately boxed copy of the flag, which the body receives
            // back as a primitive boolean.
            closureArgs[3] = Conversions.booleanObject(admin);
            closureArgs[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure25(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$12;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateServerUsersAdminStatus", IAuthenticatedUser.class, List.class,
                        boolean.class).getAnnotation(Instrumented.class);
                ajc$anno$12 = annotation;
            }
            // The aspect returns Object, and it is cast back to the batch view model produced by
            // updateServerUsersAdminStatus_aroundBody24.
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Sets or clears administrator status for site users by site user id. Like the server variant,
     * only system administrators pass the body's check.
     */
    @ApiRegistry(
        teamAlias = "serversitemgmt",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.updateUsersAdminStatus")
    public BatchedUserIdActionResultViewModel updateUsersAdminStatus(
        IAuthenticatedUser user,
        @PayloadParameter("userIds") List<String> userIds,
        @PayloadParameter("admin") boolean admin) {
        try {
            Object[] args = new Object[3];
            args[0] = user;
            args[1] = userIds;
            // The boolean is boxed for the join point argument array, as in
            // updateServerUsersAdminStatus.
            args[2] = Conversions.booleanObject(admin);
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = user;
            closureArgs[2] = userIds;
            closureArgs[3] = Conversions.booleanObject(admin);
            closureArgs[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure27(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$13;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateUsersAdminStatus", IAuthenticatedUser.class, List.class,
                        boolean.class).getAnnotation(Instrumented.class);
                ajc$anno$13 = annotation;
            }
            // Cast back from the aspect's Object result to the batch view model built per user id.
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Changes a user's password. The old encrypted password is optional in the payload and may
     * arrive as null.
     */
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @Instrumented("api.webClient.changeUserPassword")
    public void changeUserPassword(IAuthenticatedUser user,
                                   @PayloadParameter("userId") String userId,
                                   @PayloadParameter("newEncryptedPassword") String newEncryptedPassword,
                                   @PayloadParameter(value = "oldEncryptedPassword", required = false) String oldEncryptedPassword,
                                   @PayloadParameter("keyId") String keyId) {
        try {
            // Five values go into the join point: caller, target id string, new password, possibly
            // null old password, key id.
            Object[] args = new Object[5];
            args[0] = user;
            args[1] = userId;
            args[2] = newEncryptedPassword;
            args[3] = oldEncryptedPassword;
            args[4] = keyId;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[7];
            closureArgs[0] = this;
            closureArgs[1] = user;
            closureArgs[2] = userId;
            closureArgs[3] = newEncryptedPassword;
            closureArgs[4] = oldEncryptedPassword;
            closureArgs[5] = keyId;
            closureArgs[6] = joinPoint;
            // The closure layout adds this at the front and the join point at the end, seven slots
            // in all.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure29(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$14;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("changeUserPassword", IAuthenticatedUser.class, String.class, String.class,
                        String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$14 = annotation;
            }
            // The body changes the password through the management service; nothing is returned.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Marks system users to update their passwords, one id at a time, through the instrumentation
     * aspect.
     */
    @SuppressWarnings({"IllegalCatch"})
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @Instrumented("api.webClient.forcePasswordUpdate")
    public BatchedUserIdActionResultViewModel forcePasswordUpdate(
            IAuthenticatedUser currentUser,
            @PayloadParameter("systemUserIds") List<String> systemUserIds) {
        try {
            // The method body runs through the instrumentation aspect via its around closure.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, currentUser, systemUserIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, systemUserIds, joinPoint};
            // The closure array is built inline instead of slot by slot; its order is the same as
            // in the other wrappers.
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure31(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            // Reflection looks the method up by its parameter types (IAuthenticatedUser, List),
            // which must match the declaration for the lookup to succeed.
            Annotation annotation = ajc$anno$15;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("forcePasswordUpdate", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$15 = annotation;
            }
            // The aspect's Object result is the batch view model from
            // forcePasswordUpdate_aroundBody30.
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Site-user version of forcePasswordUpdate; the ids are site user ids, not system user ids.
     */
    @SuppressWarnings({"IllegalCatch"})
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webClient.forcePasswordUpdateOnSiteUsers")
    public BatchedUserIdActionResultViewModel forcePasswordUpdateOnSiteUsers(
            IAuthenticatedUser currentUser,
            @PayloadParameter("siteUserIds") List<String> siteUserIds) {
        try {
            // Caller and site user id list become the join point's two arguments.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, currentUser, siteUserIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, siteUserIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure33(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$16;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("forcePasswordUpdateOnSiteUsers", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$16 = annotation;
            }
            // Returns the per-site-user batch result from
            // forcePasswordUpdateOnSiteUsers_aroundBody32.
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Resets login rate limiting for system users through the instrumentation aspect; each id is
     * handled separately in the body.
     */
    @SuppressWarnings({"IllegalCatch"})
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @Instrumented("api.webClient.resetLoginRateLimiting")
    public BatchedUserIdActionResultViewModel resetLoginRateLimiting(
            IAuthenticatedUser currentUser,
            @PayloadParameter("systemUserIds") List<String> systemUserIds) {
        try {
            // Two-argument join point built from the caller and the system user id strings.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, currentUser, systemUserIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, systemUserIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure35(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$17;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("resetLoginRateLimiting", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$17 = annotation;
            }
            // Cast to the batch result holding an empty code list for each id that was reset.
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Site-user version of resetLoginRateLimiting, working on site user ids.
     */
    @SuppressWarnings({"IllegalCatch"})
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webClient.resetLoginRateLimitingOnSiteUsers")
    public BatchedUserIdActionResultViewModel resetLoginRateLimitingOnSiteUsers(
            IAuthenticatedUser currentUser,
            @PayloadParameter("siteUserIds") List<String> siteUserIds) {
        try {
            // The join point records the caller and the site user id strings.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, currentUser, siteUserIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, siteUserIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure37(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$18;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("resetLoginRateLimitingOnSiteUsers", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$18 = annotation;
            }
            // Returns the batch result built by resetLoginRateLimitingOnSiteUsers_aroundBody36.
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Returns when the next password attempt is allowed for a username, with no authenticated
     * caller, through the instrumentation aspect.
     */
    @SuppressWarnings({"IllegalCatch"})
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @Instrumented("api.webClient.getNextPasswordValidationAttemptDate")
    public Date getNextPasswordValidationAttemptDate(
            @PayloadParameter("username") String username) {
        try {
            // The one-argument makeJP overload is used because the username is the only parameter.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, username);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, username, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure39(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$19;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("getNextPasswordValidationAttemptDate", String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$19 = annotation;
            }
            // The aspect's Object result is cast to Date; a null from the service passes through
            // as null.
            return (Date) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Update the user display name.
     *
     * @param currentUser the current user
     * @param systemUserId the system user id
     * @param displayName the new display name
     */
    @SuppressWarnings({"IllegalCatch"})
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"User Management"},
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    @Instrumented("api.webClient.updateUserDisplayName")
    public void updateUserDisplayName(
            IAuthenticatedUser currentUser,
            @PayloadParameter("userId") String systemUserId,
            @PayloadParameter("displayName") String displayName) {
        try {
            // Caller, system user id string and display name go into the join point argument array
            // in declared order.
            Object[] args = new Object[] {currentUser, systemUserId, displayName};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Closure layout: this, the three arguments, then the join point.
            Object[] closureArgs = new Object[] {this, currentUser, systemUserId, displayName, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure41(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$20;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateUserDisplayName", IAuthenticatedUser.class, String.class,
                                String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$20 = annotation;
            }
            // Void method; the aspect proceeds to updateUserDisplayName_aroundBody40 and its
            // result is ignored.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Update email address of a system user
     * @param currentUser the current user
     * @param systemUserId the system user id
     * @param email the new email address value
     */
    @SuppressWarnings({"IllegalCatch"})
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"User Management"},
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    @Instrumented("api.webClient.updateUserEmail")
    public void updateUserEmail(
            IAuthenticatedUser currentUser,
            @PayloadParameter("userId") String systemUserId,
            @PayloadParameter("email") String email) {
        try {
            // Join point arguments are the caller, the system user id string and the new email.
            Object[] args = new Object[] {currentUser, systemUserId, email};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, systemUserId, email, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure43(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$21;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateUserEmail", IAuthenticatedUser.class, String.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$21 = annotation;
            }
            // The body parses the id and hands the email to the management service unchanged.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Changes the site role of several users. The method carries both Instrumented and
     * ConcurrencyThrottled; this wrapper applies the instrumentation aspect.
     */
    @SuppressWarnings({"IllegalCatch"})
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"User Management"},
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    @Instrumented("api.webClient.updateUsersSiteRole")
    @ConcurrencyThrottled("api.user.policy")
    public BatchedUserIdActionResultViewModel updateUsersSiteRole(
            IAuthenticatedUser currentUser,
            @PayloadParameter("userIds") List<String> userIds,
            @PayloadParameter("siteRole") String siteRoleStr) {
        try {
            // Caller, user id strings and the role name make up the join point's arguments.
            Object[] args = new Object[] {currentUser, userIds, siteRoleStr};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, userIds, siteRoleStr, joinPoint};
            // The closure is kept in a variable because it is linked to the stack and has to be
            // unlinked explicitly once the aspect returns or throws.
            AroundClosure closure = new WebClientUserAppService$AjcClosure47(closureArgs);
            // linkStackClosureAndJoinPoint is used here instead of linkClosureAndJoinPoint, which
            // is why the unlink in the finally block below is needed.
            ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);
            // This slot caches the Instrumented annotation; the ConcurrencyThrottled annotation of
            // the same method is cached in ajc$anno$22 by updateUsersSiteRole_aroundBody46.
            Annotation annotation = ajc$anno$23;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateUsersSiteRole", IAuthenticatedUser.class, List.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$23 = annotation;
            }
            Instrumented instrumented = (Instrumented) annotation;
            Object result;
            // The stack-linked closure is unlinked whether or not the call succeeds.
            try {
                result = aspect.aroundAnnotatedMethod(proceedingJoinPoint, instrumented);
            } finally {
                closure.unlink();
            }
            // Cast back to the per-user result of the site role update.
            return (BatchedUserIdActionResultViewModel) result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Sets the minimum site role of several groups. The grant license mode is optional and may be
     * null.
     */
    @SuppressWarnings({"IllegalCatch"})
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"Group Management"},
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    @Instrumented("api.webClient.updateGroupsMinimumSiteRole")
    public BatchedVoidActionResultViewModel updateGroupsMinimumSiteRole(
            IAuthenticatedUser currentUser,
            @PayloadParameter("groupIds") List<String> groupIds,
            @PayloadParameter("minimumSiteRole") String minimumSiteRoleStr,
            @PayloadParameter(value = "grantLicenseMode", required = false)
              String grantLicenseModeStr) {
        try {
            // Four join point arguments: caller, group id strings, role name and the possibly null
            // grant license mode name.
            Object[] args = new Object[] {currentUser, groupIds, minimumSiteRoleStr, grantLicenseModeStr};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {
                    this, currentUser, groupIds, minimumSiteRoleStr, grantLicenseModeStr, joinPoint};
            // Closure layout as in the other wrappers: this, four arguments, join point.
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure49(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$24;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateGroupsMinimumSiteRole", IAuthenticatedUser.class, List.class,
                                String.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$24 = annotation;
            }
            // The aspect returns the batch result from updateGroupsMinimumSiteRole_aroundBody48.
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Adds system users to sites with given roles and removes them from other sites in one call;
     * both lists are optional.
     */
    @SuppressWarnings({"IllegalCatch"})
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"User Management"},
            latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @RemotedMethod
    @Instrumented("api.webClient.updateServerUsersSiteMembership")
    public BatchedUserIdActionResultViewModel updateServerUsersSiteMembership(
            IAuthenticatedUser currentUser, @PayloadParameter("userIds") List<String> systemUserIds,
            @PayloadParameter(value = "addToSiteRoles", required = false)
            List<SiteRoleViewModel> addToSiteRoles,
            @PayloadParameter(value = "removeFromSiteIds", required = false)
            List<String> removeFromSiteIds) {
        try {
            // Join point arguments include the two optional lists, either of which may be null.
            Object[] args = new Object[] {currentUser, systemUserIds, addToSiteRoles, removeFromSiteIds};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {
                    this, currentUser, systemUserIds, addToSiteRoles, removeFromSiteIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure51(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$25;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateServerUsersSiteMembership", IAuthenticatedUser.class, List.class,
                                List.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$25 = annotation;
            }
            // Returns the per-system-user result; one id can carry several site-level entries,
            // added by addResultWithSite.
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Deletes server-level users by system user id through the instrumentation aspect.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"User Management"},
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED)
    @RemotedMethod
    @Instrumented("api.webClient.deleteServerUsers")
    public BatchedUserIdActionResultViewModel deleteServerUsers(
            IAuthenticatedUser currentUser,
            @PayloadParameter("ids") List<String> userIds) {
        try {
            // Two-argument join point from the caller and the id strings.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, currentUser, userIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, userIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure53(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$26;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("deleteServerUsers", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$26 = annotation;
            }
            // The batch result holds the deletion codes for each system user.
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Creates one local site user with an optional site role, optional admin flag and optional
     * activation flag. The body is called directly with a null join point.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.createLocalUser")
    public BatchedUserActionResultViewModel<UserViewModel> createLocalUser(IAuthenticatedUser user, @PayloadParameter("username") String username,
                                                                           @PayloadParameter("displayName") String displayName, @PayloadParameter("email") String email, @PayloadParameter("encryptedPassword") String encryptedPassword,
                                                                           @PayloadParameter("keyId") String keyId, @PayloadParameter(value = "siteRole", required = false) String siteRoleToBe,
                                                                           @PayloadParameter(value = "admin", required = false) Boolean admin, @PayloadParameter(value = "activate", required = false) Boolean activate) {
        return createLocalUser_aroundBody54(this, user, username, displayName, email, encryptedPassword, keyId, siteRoleToBe, admin, activate, null);
    }

    /**
     * Creates a local site user without a password and, when site SAML is enabled and the user is
     * newly created, sets the requested auth setting.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            dependencies = "Auth Provider",
            supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.createLocalUserWithSiteSamlAuth")
    public BatchedUserActionResultViewModel<UserViewModel> createLocalUserWithSiteSamlAuth(IAuthenticatedUser user, @PayloadParameter("username") String username, @PayloadParameter("displayName") String displayName, @PayloadParameter("email") String email, @PayloadParameter("authSetting") String authSetting, @PayloadParameter(value = "siteRole", required = false) String siteRoleToBe, @PayloadParameter(value = "admin", required = false) Boolean admin) {
        return createLocalUserWithSiteSamlAuth_aroundBody56(this, user, username, displayName, email, authSetting, siteRoleToBe, admin, null);
    }

    /**
     * Imports site users from Active Directory by name, with either a site role or an admin flag
     * but not both.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = "Active Directory",
            supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.importUsersFromActiveDirectory")
    public BatchedUserActionResultViewModel<UserViewModel> importUsersFromActiveDirectory(IAuthenticatedUser user, @PayloadParameter("usernames") List<String> possiblyQualifiedUsernames, @PayloadParameter(value = "siteRole", required = false) String siteRoleToBe, @PayloadParameter(value = "admin", required = false) Boolean admin) {
        return importUsersFromActiveDirectory_aroundBody58(this, user, possiblyQualifiedUsernames, siteRoleToBe, admin, null);
    }

    /**
     * Checks permissions and parameter conflicts once before any import, then imports each name
     * separately.
     */
    static final BatchedUserActionResultViewModel importUsersFromActiveDirectory_aroundBody58(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List possiblyQualifiedUsernames,
            String siteRoleToBe, Boolean admin,
            JoinPoint point) {

        // One result collects the view models and codes for all names.
        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel();

        // A missing role stays null and is passed on to the management service as null.
        SiteRole siteRole = siteRoleToBe == null ? null : ClientAppUtils.fromSiteRoleName(siteRoleToBe);

        // The test is admin != null, not admin true, so a caller who is not a system administrator
        // is rejected even when sending admin=false.
        if (admin != null && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only system admin can promote and demote users.");
        }

        // Sending both is rejected: siteRole "Viewer" together with admin=false throws before any
        // name is imported.
        if (admin != null && siteRole != null) {
            throw new InvalidParameterException(VizportalErrorCode.MUTUALLY_EXCLUSIVE_PARAMETERS_PRESENT);
        }

        // Each name goes to _lambda$importUsersFromActiveDirectory$13 with the shared role, admin
        // flag and result.
        ForEachUserByName.execute(result,
                (possiblyQualifiedUsername) -> ajc$this._lambda$importUsersFromActiveDirectory$13(user, siteRole, admin,
                        result, possiblyQualifiedUsername),
                possiblyQualifiedUsernames);

        return result;
    }

    /**
     * Adds existing users to the caller's site by name with one required site role.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.addUsersToSite")
    public BatchedUserActionResultViewModel<UserViewModel> addUsersToSite(IAuthenticatedUser user, @PayloadParameter("usernames") List<String> possiblyQualifiedUsernames, @PayloadParameter("siteRole") String siteRoleToBe) {
        return addUsersToSite_aroundBody60(this, user, possiblyQualifiedUsernames, siteRoleToBe, null);
    }

    static final BatchedUserActionResultViewModel addUsersToSite_aroundBody60(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List possiblyQualifiedUsernames,
            String siteRoleToBe,
            JoinPoint point) {

        // The role is parsed once and used for every name.
        SiteRole siteRole = ClientAppUtils.fromSiteRoleName(siteRoleToBe);

        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel();

        // Each name is handled by _lambda$addUsersToSite$14, which records the site user's view
        // model and result codes.
        ForEachUserByName.execute(result,
                (possiblyQualifiedUsername) -> ajc$this._lambda$addUsersToSite$14(user, siteRole, result,
                        possiblyQualifiedUsername),
                possiblyQualifiedUsernames);

        return result;
    }

    /**
     * Paged site user list with optional per-user owned-content counts. It is also exposed to
     * mobile clients and needs the users-read OAuth scope.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "User Management"
    )
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @RequiredOAuthScopes(OAuthScopes.USERS_READ)
    @Instrumented("api.webClient.getUsers")
    public UserListViewModel<UserWithPublicInfoViewModel> getUsers(IAuthenticatedUser user, LocalizationInfo localizationInfo, @PayloadParameter(value = "page", required = false) PagingParams pagingParams, @PayloadParameter(value = "filter", required = false) FilterParams filterParams, @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses, @PayloadParameter(value = "includeGuestIfEnabled", required = false) Boolean includeGuestIfEnabled, @PayloadParameter(value = "getItemCounts", required = false) Boolean getItemCounts) {
        return getUsers_aroundBody62(this, user, localizationInfo, pagingParams, filterParams, sortOrderClauses, includeGuestIfEnabled, getItemCounts, null);
    }

    /**
     * Validates the filter and sort fields, maps the query, runs it under the visibility wrapper,
     * and builds view models with image URLs and, optionally, item counts.
     */
    static final UserListViewModel getUsers_aroundBody62(WebClientUserAppService service, IAuthenticatedUser user,
           LocalizationInfo localizationInfo,
           PagingParams pagingParams,
           FilterParams filterParams,
           List<SortOrderClause> sortOrderClauses,
           Boolean getSystemUsers,
           Boolean getItemCounts,
           JoinPoint point) {
        // Unsupported filter or sort fields are rejected before any query runs.
        service.verifyGetUsersParameters(filterParams, sortOrderClauses);
        // Whether a language filter is added depends on the UserSOLRMigration flag; see
        // getFilterParamsForGetUsers.
        com.elverel.domain.FilterParams filterParamsDomain = service.getFilterParamsForGetUsers(user, localizationInfo, filterParams);
        com.elverel.domain.PagingParams pagingParamsDomain = ObjectMapper.mapPagingParams(pagingParams);
        boolean getSystemUsersDomain = getSystemUsers == null;

        // The search runs inside the visibility wrapper, so the lambda's checked exception does
        // not need declaring here.
        PageOfItems<IUserSearchResult> pageOfItems =
                CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        service._lambda$getUsers$15(user, filterParamsDomain, sortOrderClauses, pagingParamsDomain, getSystemUsersDomain));

        List<UserWithPublicInfoViewModel> userWithPublicInfoViewModels = new ArrayList<>();

        // Boolean.TRUE.equals treats a missing getItemCounts as false, so counts are only computed
        // when the client asks for them and the page has items.
        if (Boolean.TRUE.equals(getItemCounts) && pageOfItems.itemsInPage != null) {
            // User ids become strings so they can serve as the values of an IN clause.
            List<String> userIds = pageOfItems.itemsInPage.stream()
                    .map(userSearchResult -> Integer.toString(userSearchResult.getId()))
                    .collect(Collectors.toList());

            // The owner filter limits all three count queries to the users on this page.
            com.elverel.domain.FilterClause filterClause = new com.elverel.domain.FilterClause("ownerId",
                    com.elverel.domain.FilterClause.Operator.IN,
                    userIds);

            // Only the datasource count query also requires published items.
            com.elverel.domain.FilterClause isPublishedClause = new com.elverel.domain.FilterClause("isPublished",
                    com.elverel.domain.FilterClause.Operator.EQUALS,
                    Boolean.toString(true));

            // Workbook and view counts use the owner filter alone.
            com.elverel.domain.FilterParams filterParamsWb = new com.elverel.domain.FilterParams(true, Lists.newArrayList(filterClause));

            @SuppressWarnings("unchecked")
            com.elverel.domain.FilterParams filterParamsDs = new com.elverel.domain.FilterParams(true, Lists.newArrayList(filterClause, isPublishedClause));

            // The user query's domain paging params are passed unchanged to all three count
            // queries.
            com.elverel.domain.PagingParams pagingParams1 = pagingParamsDomain;


            // Each count query returns a page of facet results, turned into an owner-id-to-count
            // map below.
            PageOfItems workbookOwnerNamesWithCountPageOfItems =
                    service.m_workbookService.getWorkbookOwnerNamesWithCounts(user, filterParamsWb, Collections.emptyList(), pagingParams1);


            PageOfItems viewOwnerNamesWithCountPageOfItems =
                    service.m_workbookService.getViewOwnerNamesWithCounts(user, filterParamsWb, Collections.emptyList(), pagingParams1);

            // Datasource counts come from the data connection service, using the filter that also
            // requires published items.
            PageOfItems datasourceOwnerNamesWithCountPageOfItems =
                    service.m_dataConnectionService.getUnifiedDataConnectionOwnerNamesWithCounts(user, filterParamsDs, Collections.emptyList(), pagingParams1);

            // pageToMap turns a null page or a null item list into an empty map, so a missing
            // facet page gives zero counts.
            Map<Integer, Integer> viewOwnerNamesWithCountMap = service.pageToMap(viewOwnerNamesWithCountPageOfItems);
            Map<Integer, Integer> workbookOwnerNamesWithCountMap = service.pageToMap(workbookOwnerNamesWithCountPageOfItems);
            Map<Integer, Integer> datasourceOwnerNamesWithCountMap = service.pageToMap(datasourceOwnerNamesWithCountPageOfItems);

            // Image ids for every user on the page are fetched in one call.
            final Map userIdToUserImageIdMap = service.getUserImageIdsFromUserSearchResults(user, pageOfItems);
            for (IUserSearchResult userSearchResult : pageOfItems.itemsInPage) {
                int userId = userSearchResult.getId();

                // A user missing from a map has a count of 0. For example, a user who owns 3
                // workbooks and 5 views but no published datasources gets counts (3, 5, 0).
                int workbookCount = (workbookOwnerNamesWithCountMap.containsKey(userId)) ?
                        workbookOwnerNamesWithCountMap.get(userId) : 0;
                int viewCount = (viewOwnerNamesWithCountMap.containsKey(userId)) ?
                        viewOwnerNamesWithCountMap.get(userId) : 0;
                int datasourceCount = (datasourceOwnerNamesWithCountMap.containsKey(userId)) ?
                        datasourceOwnerNamesWithCountMap.get(userId) : 0;

                ItemCountsViewModel itemCountsViewModel = new ItemCountsViewModel(workbookCount, viewCount, datasourceCount);
                // Images are keyed by system user id, whereas the counts are keyed by the site
                // user id.
                final String userImageUrl = service.getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, userSearchResult.getSystemUserId());

                final UserWithPublicInfoViewModel userWithPublicInfoViewModel =
                        new UserWithPublicInfoViewModel(userSearchResult, itemCountsViewModel, userImageUrl);

                userWithPublicInfoViewModels.add(userWithPublicInfoViewModel);
            }
        }
        else if (pageOfItems.itemsInPage != null) {
            final Map userIdToUserImageIdMap = service.getUserImageIdsFromUserSearchResults(user, pageOfItems);
            for (IUserSearchResult userSearchResult : pageOfItems.itemsInPage) {
                final String userImageUrl = service.getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, userSearchResult.getSystemUserId());

                final UserWithPublicInfoViewModel userWithPublicInfoViewModel =
                        new UserWithPublicInfoViewModel(userSearchResult, userImageUrl);
                userWithPublicInfoViewModels.add(userWithPublicInfoViewModel);
            }
        }
        // Total count and more-items flag come from the user page, not from the count queries.
        return new UserListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, userWithPublicInfoViewModels);
    }

    /**
     * Throws when any filter or sort clause targets lastSignIn or siteRole. The comparison ignores
     * case, so "SiteRole" is rejected too.
     */
    private void verifyGetUsersParameters(FilterParams filterParams, List<SortOrderClause> sortOrderClauses) {
        if (filterParams != null) {
            for (FilterClause filterClause : filterParams.clauses) {
                // A clause with a null field is skipped here instead of being rejected.
                if (filterClause.field != null && (filterClause.field.equalsIgnoreCase("lastSignIn") || filterClause.field.equalsIgnoreCase("siteRole"))) {
                    throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FIELD_FOR_FILTERING_OR_SORTING, "Filtering by " + filterClause.field + " is not suported");
                }
            }
        }

        if (sortOrderClauses != null) {
            for (SortOrderClause sortOrderClause : sortOrderClauses) {
                // Sort clauses are checked the same way, with their own message.
                if (sortOrderClause.field != null && (sortOrderClause.field.equalsIgnoreCase("lastSignIn") || sortOrderClause.field.equalsIgnoreCase("siteRole"))) {
                    throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FIELD_FOR_FILTERING_OR_SORTING, "Sorting by " + sortOrderClause.field + " is not supported");
                }
            }
        }

    }

    /**
     * While UserSOLRMigration is inactive, a language filter is added; while it is active, the
     * client filter is only mapped to its domain form.
     */
    private com.elverel.domain.FilterParams getFilterParamsForGetUsers(IAuthenticatedUser user, LocalizationInfo localizationInfo, FilterParams filterParams) {
        return !this.m_featureActivationService.isFeatureActive("UserSOLRMigration") ? this.getDomainFilterParamsWithLanguageFilter(user.getUser().getSystemUser().getSystemUserId(), filterParams, localizationInfo) : ObjectMapper.mapFilterParams(filterParams);
    }

    /**
     * Looks the user up in the image id map; when there is no image id, the URL is null and
     * nothing is built.
     */
    private String getUserImageUrlFromUserIdToUserImageIdMap(Map<SystemUserId, Integer> userIdToUserImageIdMap, SystemUserId systemUserId) {
        Integer userImageId = userIdToUserImageIdMap.get(systemUserId);
        String userImageUrl = userImageId == null ? null : UserImageUrlHelper.getUserImageUrl(userImageId);
        return userImageUrl;
    }

    /**
     * Collects the system user ids on the page and fetches their thumbnail image ids in one call.
     */
    private Map<SystemUserId, Integer> getUserImageIdsFromUserSearchResults(IAuthenticatedUser user, PageOfItems<IUserSearchResult> pageOfItems) {
        List<SystemUserId> systemUserIds = new ArrayList<>();
        for (IUserSearchResult userSearchResult : pageOfItems.itemsInPage) {
            systemUserIds.add(userSearchResult.getSystemUserId());
        }

        IUser.ImageType userImageType = IUser.ImageType.THUMBNAIL;
        // The visibility wrapper covers the checked exception that the management service's lookup
        // may raise.
        return (Map) CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return this.m_userManagementService.getUserImageIdsForSystemUserIds(user, systemUserIds, userImageType);
        });
    }

    /**
     * Turns facet results into an id-to-count map: results (7, 3) and (9, 1) give {7=3, 9=1}. A
     * null page yields an empty map, and a repeated id makes Collectors.toMap throw
     * IllegalStateException.
     */
    private Map<Integer, Integer> pageToMap(PageOfItems<FacetResult> page) {
        return page != null && page.itemsInPage != null ? (Map) page.itemsInPage.stream().collect(Collectors.toMap(FacetResult::getId, FacetResult::getCount)) : Maps.newHashMap();
    }

    /**
     * Site user list for the users page. Administrators query freely; other users can only see
     * themselves.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.getSiteUsers")
    public UserListViewModel<SiteUserViewModel> getSiteUsers(IAuthenticatedUser user, LocalizationInfo localizationInfo, @PayloadParameter(value = "page", required = false) PagingParams pagingParams, @PayloadParameter(value = "filter", required = false) FilterParams filterParams, @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        return getSiteUsers_aroundBody64(this, user, localizationInfo, pagingParams, filterParams, sortOrderClauses, null);
    }

    /**
     * Chooses the filter, sort and paging from the caller's role and the feature flags, runs the
     * query, and builds the view models.
     */
    static final UserListViewModel getSiteUsers_aroundBody64(WebClientUserAppService service, IAuthenticatedUser user,
        LocalizationInfo localizationInfo,
        PagingParams pagingParams,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        JoinPoint point) {

        // Passed on as 0 and false, these make createUserViewModel use the page's own total count
        // and more-items flag.
        int totalCount = 0;
        boolean moreItems = false;
        com.elverel.domain.PagingParams pagingParamsDomain;
        List<com.elverel.domain.SortOrderClause> sortOrderClausesDomain;
        com.elverel.domain.FilterParams filterParamsDomain;
        // Callers who are neither system nor site administrators take this branch. Guests are
        // refused; everyone else gets a query limited to their own account.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()){
            if (user.isGuest()) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Current user does not have permission to get site users");
            }
            // Username and domain name must both match the caller, so the result holds at most the
            // caller's own site user.
            List<com.elverel.domain.FilterClause> clauses = Lists.newArrayList(
                    new com.elverel.domain.FilterClause("username",
                            com.elverel.domain.FilterClause.Operator.EQUALS, user.getName()),
                    new com.elverel.domain.FilterClause("domainName",
                            com.elverel.domain.FilterClause.Operator.EQUALS,
                            user.getUser().getSystemUser().getDomain().getName())
            );

            filterParamsDomain = new com.elverel.domain.FilterParams(true, clauses);
            // Paging starts at 0 and asks for 1 item, and the client's paging and sort are
            // ignored.
            pagingParamsDomain = new com.elverel.domain.PagingParams(Integer.valueOf(0), Integer.valueOf(1));
            sortOrderClausesDomain = new ArrayList<>();
        } else {
            // Administrators get the client's paging, sort and filter, mapped to their domain
            // forms.
            pagingParamsDomain = ObjectMapper.mapPagingParams(pagingParams);
            sortOrderClausesDomain = ObjectMapper.mapSortOrderClauses(sortOrderClauses);
            filterParamsDomain = ObjectMapper.mapFilterParams(filterParams);

            // When CUS.HideServerAdminsFromUsersPage is active, a clause excluding the
            // ServerAdministrator site role is appended to the administrator's filter.
            if(service.m_featureActivationService.isFeatureActive("CUS.HideServerAdminsFromUsersPage")) {
                filterParamsDomain.clauses.add(
                        new com.elverel.domain.FilterClause("siteRole",
                                com.elverel.domain.FilterClause.Operator.NOT_EQUALS, "ServerAdministrator"));
            }
        }

        // The language filter is added only while UserSOLRMigration is inactive, and only if the
        // filter does not already have one.
        if (!service.m_featureActivationService.isFeatureActive("UserSOLRMigration")) {
            ClientAppUtils.addLanguageFilterIfNotExists(filterParamsDomain, localizationInfo.getLanguageCode());
        }
        boolean getSystemUsers;
        // Before the migration flag, system users are always included; after it, they are included
        // only when guest access is enabled on the caller's site.
        if (!service.m_featureActivationService.isFeatureActive("UserSOLRMigration")) {
            getSystemUsers = true;
        } else {
            //get system users only in the case when guest user is enabled
            getSystemUsers = service.m_siteSettingsService.isGuestEnabledOnSite(user.getSiteId());
        }

        // The query runs under the visibility wrapper with the params chosen above.
        PageOfItems<IUserSearchResult> pageOfItems = CheckedExceptionHandler.wrapUserVisibilityException(() ->
            service._lambda$getSiteUsers$18(user, filterParamsDomain, sortOrderClausesDomain, pagingParamsDomain, getSystemUsers));

        // The zero count and false flag here send createUserViewModel to the page's own values.
        return service.createUserViewModel(pageOfItems, user, totalCount, moreItems);
    }

  /**
   * Builds site user view models with auth settings and image URLs for each user. When the search
   * found exactly one user, it also adds that user's notification flag.
   */
  private UserListViewModel<SiteUserViewModel> createUserViewModel(final PageOfItems<IUserSearchResult> users,
                                                                  final IAuthenticatedUser user,
                                                                  int totalItems,
                                                                  boolean moreItems)
  {
    // Luids are collected so that auth settings for the whole page can be fetched in one call.
    final List<String> userLuids = new ArrayList<>();
    for (IUserSearchResult userSearch : users.itemsInPage)
    {
      userLuids.add(userSearch.getLuid());
    }
    // The returned map is keyed by luid; users without an entry get a null auth setting in their
    // view model.
    Map<String, SiteUserAuthSetting> userAuthSettings = m_siteSAMLConfigurationService.getUserAuthSettings(user, userLuids);

    final List<SiteUserViewModel> userViewModels = new ArrayList<>();

    // if there is only one viewable user
    final boolean singleResult = users.totalCount == 1;

    // Get user image Ids for each user
    final var userIdToUserImageIdMap = getUserImageIdsFromUserSearchResults(user, users);

    // Each user gets an image URL from the batch-fetched image ids.
    for (final IUserSearchResult userResult : users.itemsInPage)
    {
      final String userImageUrl = getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, userResult.getSystemUserId());
      SiteUserViewModel model = new SiteUserViewModel(userResult, userAuthSettings.get(userResult.getLuid()), userImageUrl);
      // The extra notification lookup runs only when the search's total count is 1, for example
      // when a non-administrator sees only themselves; larger pages do not make one call per user.
      if (singleResult)
      {
        model.setNotificationEnabled(m_userService.getNotificationEnabledForSiteUser(user, userResult.getId()));
      }
      userViewModels.add(model);
    }

    // A caller value of 0 falls back to the page: 0 and a page total of 57 give 57, while 12 would
    // stay 12.
    totalItems = totalItems != 0 ? totalItems : users.totalCount;
    // The flag is true if either the caller or the page reports more items.
    moreItems = moreItems || users.moreItems;

    return new UserListViewModel<>(totalItems, moreItems, userViewModels);
  }

  @RemotedMethod
  @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "User Management")
  @Instrumented("api.webClient.getSiteUsersWithToken")
  public UserListViewModelWithPagingToken<SiteUserViewModel> getSiteUsersWithToken(
    final IAuthenticatedUser user,
    final LocalizationInfo localizationInfo,
    @PayloadParameter(value = "pageWithToken", required = false) final PagingParamsWithToken pagingParams,
    @PayloadParameter(value = "filter", required = false) final FilterParams filterParams,
    @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
  {
        // Cursor-paged variant of getSiteUsers; the next-page token goes back to the client in the
        // view model.
        return getSiteUsersWithToken_aroundBody66(this, user, localizationInfo, pagingParams, filterParams, sortOrderClauses, null);
    }

    /**
     * Builds cursor paging from the token or from the sort clauses, applies role and feature-flag
     * filters, then encodes the next token into the reply.
     */
    static final UserListViewModelWithPagingToken getSiteUsersWithToken_aroundBody66(WebClientUserAppService service,
         IAuthenticatedUser user,
         LocalizationInfo localizationInfo,
         PagingParamsWithToken pagingParams,
         FilterParams filterParams,
         List<SortOrderClause> sortOrderClauses,
         JoinPoint point) {

        // The total count is requested only for a first page, that is, when no token is sent.
        boolean getTotalCount = false;
        // Default page size when the client gives none: 100.
        int size = 100;

        if (pagingParams != null && pagingParams.size != null) {
            size = pagingParams.size;
        }

        PagingParamsWithFields pagingParamsDomain;
        // A token means a later page: it is Base64 text holding the JSON paging fields sent back
        // by the previous reply.
        if (pagingParams != null && pagingParams.token != null) {
            // Text that is not valid Base64 makes the decoder throw IllegalArgumentException
            // before any query runs.
            String decodedToken = new String(service.m_decoder.decode(pagingParams.token));
            pagingParamsDomain = JsonUtil.objectFromJsonString(PagingParamsWithFields.class, decodedToken);
            // The requested size replaces the stored one: a token saved with 100 items and a
            // request for 25 gives maxItems 25.
            pagingParamsDomain.maxItems = size;
        } else {
            // For a first page, one cursor per sort clause is created, each starting at lower
            // bound "0" with that clause's direction.
            List<LastEntityCursor> lastEntityCursors = new ArrayList<>();

            if (sortOrderClauses != null) {
                for (SortOrderClause s : sortOrderClauses) {
                    String sortField = s.field;
                    String lowerBound = "0";
                    boolean ascending = s.ascending;
                    lastEntityCursors.add(new LastEntityCursor(sortField, lowerBound, ascending));
                }
            }
            // Sort clauses [name asc, email desc] give two cursors, and maxItems is the chosen
            // size, for example 100.
            pagingParamsDomain = new PagingParamsWithFields(lastEntityCursors, Integer.valueOf(size));
            // Only a first page asks for the total count.
            getTotalCount = true;
        }

        boolean moreItems = false;
        com.elverel.domain.FilterParams filterParamsDomain;
        List<com.elverel.domain.SortOrderClause> sortOrderClausesDomain;
        // Callers who are not administrators are limited to themselves, as in getSiteUsers; guests
        // are refused.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()){
            if (user.isGuest()) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Current user does not have permission to get site users");
            }
            List<com.elverel.domain.FilterClause> clauses = Lists.newArrayList(
                    new com.elverel.domain.FilterClause("username",
                            com.elverel.domain.FilterClause.Operator.EQUALS, user.getName()),
                    new com.elverel.domain.FilterClause("domainName",
                            com.elverel.domain.FilterClause.Operator.EQUALS,
                            user.getUser().getSystemUser().getDomain().getName())
            );

            filterParamsDomain = new com.elverel.domain.FilterParams(true, clauses);
            // Any token or size from the client is discarded here: the cursor list is empty and
            // maxItems is 1.
            pagingParamsDomain = new PagingParamsWithFields();
            pagingParamsDomain.lastEntityCursor = new ArrayList<>();
            pagingParamsDomain.maxItems = 1;
            sortOrderClausesDomain = new ArrayList<>();

        } else {
            // Administrators get the client's sort clauses, mapped to their domain forms.
            sortOrderClausesDomain = ObjectMapper.mapSortOrderClauses(sortOrderClauses);
            // Looks for an authentication filter clause, which is handled apart from the other
            // filters.
            FilterClause authenticationFilter = ObjectMapper.getAuthenticationFilterClause(filterParams);
            if (authenticationFilter != null) {
                // The authentication filter is allowed only while AuthenticationFilterOnUsersPage
                // is active for the caller's site; otherwise the request fails.
                if (!service.m_featureActivationService.isFeatureActive("AuthenticationFilterOnUsersPage", user.getSiteLuid())) {
                    throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FIELD_FOR_FILTERING_OR_SORTING,
                            "Filter by authentication is not supported");
                }
                // The clause is removed from the client's own FilterParams object before mapping,
                // so the mapped filter does not contain it.
                filterParams.clauses.remove(authenticationFilter);
                filterParamsDomain = ObjectMapper.mapFilterParams(filterParams);
                // In its place, a domainName clause equal to the external domain family's
                // identifier is added; the removed clause's value is not read.
                com.elverel.domain.FilterClause user_filter = new com.elverel.domain.FilterClause("domainName",
                        com.elverel.domain.FilterClause.Operator.EQUALS,
                        IDomain.Family.EXTERNAL.getStrIdentifier());
                filterParamsDomain.clauses.add(user_filter);
            } else {
                filterParamsDomain = ObjectMapper.mapFilterParams(filterParams);
            }
            // Server administrators are hidden under the same flag as in getSiteUsers.
            if(service.m_featureActivationService.isFeatureActive("CUS.HideServerAdminsFromUsersPage")) {
                filterParamsDomain.clauses.add(
                        new com.elverel.domain.FilterClause("siteRole",
                                com.elverel.domain.FilterClause.Operator.NOT_EQUALS, "ServerAdministrator"));
            }

        }

        // final variable used for lambda expression assignment
        PagingParamsWithFields finalPagingParamsDomain = pagingParamsDomain;

        //get system users only in the case when guest user is enabled
        boolean getSystemUsers = service.m_siteSettingsService.isGuestEnabledOnSite(user.getSiteId());
        // A final copy is needed because the lambda below can only capture effectively final
        // variables.
        boolean finalGetTotalCount = getTotalCount;
        // The query returns its items together with the paging fields for the next page.
        PageOfItemsWithPagingParamsFields pageOfItems = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                service._lambda$getSiteUsersWithToken$19(user, filterParamsDomain, sortOrderClausesDomain, finalPagingParamsDomain, getSystemUsers, finalGetTotalCount));

        // Passing false lets the page's own more-items flag decide.
        return service.createUserViewModelWithPagingParamsFields(pageOfItems, user, moreItems);
    }

  /**
   * Encodes the next-page cursor as a token and builds the same per-user view models as
   * createUserViewModel.
   */
  private UserListViewModelWithPagingToken<SiteUserViewModel> createUserViewModelWithPagingParamsFields(
    final PageOfItemsWithPagingParamsFields<IUserSearchResult> users,
    final IAuthenticatedUser user,
    boolean moreItems)
  {
    // Stays null when the page has no paging fields, so the reply then carries no next token.
    String newPageToken = null;
    final Base64.Encoder encoder = Base64.getEncoder();

    // The paging fields of this page are handed back to the client as a Base64 encoded JSON token
    if (users.pagingParamsWithFields != null)
    {
      // The paging fields are written as JSON and then Base64-encoded; getSiteUsersWithToken
      // reverses both steps on the next request.
      String pagingFieldsJson = JsonUtil.objectToJsonString(users.pagingParamsWithFields);
      newPageToken = new String(encoder.encode(pagingFieldsJson.getBytes()));
    }

    // The items are wrapped in a plain PageOfItems, with the page size as its total, only so that
    // getUserImageIdsFromUserSearchResults can take them.
    PageOfItems<IUserSearchResult> usersWithNoPagingFields = new PageOfItems<>(users.itemsInPage, users.itemsInPage.size(), moreItems);

    final List<String> userLuids = new ArrayList<>();

    for (IUserSearchResult userSearch : users.itemsInPage)
    {
      userLuids.add(userSearch.getLuid());
    }

    // Auth settings for the whole page are fetched in one call, keyed by luid.
    Map<String, SiteUserAuthSetting> userAuthSettings = m_siteSAMLConfigurationService.getUserAuthSettings(user, userLuids);

    final List<SiteUserViewModel> userViewModels = new ArrayList<>();

    // if there is only one viewable user
    final boolean singleResult = users.itemsInPage.size() == 1;

    // Get user image Ids for each user
    final var userIdToUserImageIdMap = getUserImageIdsFromUserSearchResults(user, usersWithNoPagingFields);

    for (final IUserSearchResult userResult : users.itemsInPage)
    {
      final String userImageUrl = getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, userResult.getSystemUserId());
      SiteUserViewModel model = new SiteUserViewModel(userResult, userAuthSettings.get(userResult.getLuid()), userImageUrl);

      // Unlike createUserViewModel, a single result here means one item on this page rather than a
      // total count of 1.
      if (singleResult)
      {
        model.setNotificationEnabled(m_userService.getNotificationEnabledForSiteUser(user, userResult.getId()));
      }

      userViewModels.add(model);
    }

    // True if either the caller's flag or the page's flag is set.
    moreItems = moreItems || users.moreItems;

    // The total count is taken from the page as returned by the query.
    return new UserListViewModelWithPagingToken<>(newPageToken, moreItems, userViewModels, users.totalCount);
  }


  /**
   * Retrieves the names of the users in the site.
   *
   * @param user the user on which to perform this operation
   * @return the list of names
   */
  @RemotedMethod
  @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "User Management")
  @Instrumented("api.webClient.getUserNames")
  public PrincipalListViewModel getUserNames(
    final IAuthenticatedUser user,
    final LocalizationInfo localizationInfo,
    @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
    @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
    @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses
  )
  {
        // The body is called directly with a null join point.
        return getUserNames_aroundBody68(this, user, localizationInfo, pagingParams, filterParams, sortOrderClauses, null);
    }

    /**
     * Picks the filter mapping by the migration flag, queries principal names under the visibility
     * wrapper, and wraps each in a principal view model.
     */
    static final PrincipalListViewModel getUserNames_aroundBody68(WebClientUserAppService service,
        IAuthenticatedUser user,
        LocalizationInfo localizationInfo,
        PagingParams pagingParams,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        JoinPoint point) {

        com.elverel.domain.FilterParams filterParamsDomain;
        // While UserSOLRMigration is active, the filter is only mapped; otherwise a language
        // filter is added as well.
        if (service.m_featureActivationService.isFeatureActive("UserSOLRMigration")) {
            filterParamsDomain = ObjectMapper.mapFilterParams(filterParams);
        } else {
            filterParamsDomain = service.getDomainFilterParamsWithLanguageFilter(user.getUser().getSystemUser().getSystemUserId(), filterParams, localizationInfo);
        }

        // Sort and paging are mapped inside the lambda; see _lambda$getUserNames$20.
        PageOfItems<IPrincipalName> pageOfItems = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> service._lambda$getUserNames$20(user, filterParamsDomain, sortOrderClauses, pagingParams));

        List<PrincipalViewModel> viewModels = new ArrayList<>();

        for (IPrincipalName userOrGroup : pageOfItems.itemsInPage) {
        	viewModels.add(new PrincipalViewModel(userOrGroup));
        }
        // Count and more-items flag come from the name page.
        PrincipalListViewModel userNamesViewModel = new PrincipalListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, viewModels);
        return userNamesViewModel;
    }

  /* Delete all of the users in the id list.
   */
  @RemotedMethod
  @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED, supports = "User Management")
  @Instrumented("api.webClient.deleteUsers")
  @ConcurrencyThrottled("api.user.policy")
  public BatchedUserIdActionResultViewModel deleteUsers(
    final IAuthenticatedUser user,
    @PayloadParameter("ids") List<String> ids)
  {
        // This method builds its join point at once and passes it to deleteUsers_aroundBody72,
        // which runs the concurrency throttling aspect.
        return deleteUsers_aroundBody72(this, user, ids, Factory.makeJP(ajc$tjp_35, this, this, user, ids));
    }

    /**
     * Applies ConcurrencyThrottledAspect around the delete, using a stack-linked closure that is
     * unlinked afterwards.
     */
    static final BatchedUserIdActionResultViewModel deleteUsers_aroundBody72(WebClientUserAppService service,
            IAuthenticatedUser user, List idList, JoinPoint point) {
        try {
            ConcurrencyThrottledAspect aspect = ConcurrencyThrottledAspect.aspectOf();
            Object[] args = new Object[4];
            args[0] = service;
            args[1] = user;
            args[2] = idList;
            args[3] = point;
            // Closure arguments are the service, the caller, the id list and the join point handed
            // in.
            AroundClosure closure = new WebClientUserAppService$AjcClosure71(args);
            // A stack-linked closure, so the unlink calls below are required on both outcomes.
            ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);
            // the annotation is looked up once and cached
            Annotation annotation = ajc$anno$35;
            // The first call reads deleteUsers' ConcurrencyThrottled annotation by reflection;
            // later calls reuse the cached one.
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("deleteUsers", IAuthenticatedUser.class, List.class)
                        .getAnnotation(ConcurrencyThrottled.class);
                ajc$anno$35 = annotation;
            }
            ConcurrencyThrottled throttled = (ConcurrencyThrottled) annotation;
            Object result;
            // The closure is unlinked on success and again in the catch, and the same throwable is
            // thrown on.
            try {
                result = aspect.executeWithConcurrencyThrottling(proceedingJoinPoint, throttled);
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            // The throttled result is the batch built by deleteUsers_aroundBody70.
            return (BatchedUserIdActionResultViewModel) result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * Deletes each site user by id and records the deletion codes under that id.
     */
    static final BatchedUserIdActionResultViewModel deleteUsers_aroundBody70(WebClientUserAppService service,
            IAuthenticatedUser user, List idList, JoinPoint point) {
        BatchedUserIdActionResultViewModel results = new BatchedUserIdActionResultViewModel();

        // Each id goes to _lambda$deleteUsers$21 with the shared results object.
        ForEachTargetById.execute(results,
                targetId -> service._lambda$deleteUsers$21(user, results, targetId),
                idList);

        return results;
    }

  @SuppressWarnings("unused")
  @RemotedMethod
  @ApiRegistry(teamAlias = "coresvcsauth", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.SLOW)
  @Instrumented("api.webClient.updateUserAuthSettings")
  public BatchedVoidActionResultViewModel updateUserAuthSettings(IAuthenticatedUser user,
                                                                 @PayloadParameter("userIds") final List<String> userIdStrings,
                                                                 @PayloadParameter("authSetting") final String authSettingString)
  {
        // The body is called directly with a null join point.
        return updateUserAuthSettings_aroundBody74(this, user, userIdStrings, authSettingString, null);
    }

  @RemotedMethod
  @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.SLOW)
  @Instrumented("api.webClient.resetMFAVerifiers")
  public void resetMFAVerifiers(IAuthenticatedUser user, @PayloadParameter("username") final String username)
  {
        // Direct call; the body requires a non-null username.
        resetMFAVerifiers_aroundBody76(this, user, username, null);
    }

  @SuppressWarnings("unused")
  @RemotedMethod
  @ApiRegistry(teamAlias = "coresvcsauth", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.INSTANT)
  @RequiredOAuthScopes(OAuthScopes.UNRESTRICTED_ACCESS)
  @Instrumented("api.webClient.getAuthenticatedUserInfo")
  @Trace(dispatcher = true)
  public AuthenticatedUserViewModel getAuthenticatedUserInfo(IAuthenticatedUser user)
  {
        // Direct call that builds the view model from the caller and the caller's site.
        return getAuthenticatedUserInfo_aroundBody78(this, user, null);
    }

  @SuppressWarnings("unused")
  @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Permissions")
  @RemotedMethod
  @RequiredOAuthScopes(OAuthScopes.UNRESTRICTED_ACCESS)
  @Instrumented("api.webClient.getUserCapabilities")
  public UserCapabilitiesViewModel getUserCapabilities(IAuthenticatedUser user)
  {
        // Direct call returning the caller's role capabilities and user-query permission.
        return getUserCapabilities_aroundBody80(this, user, null);
    }

  @SuppressWarnings("unused")
  @RemotedMethod
  @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Group Management")
  @Instrumented("api.webClient.createGroup")
  public CreateResultViewModel createGroup(IAuthenticatedUser user,
                                           @PayloadParameter("name") final String name,
                                           @PayloadParameter(value = "siteRole", required = false) final String siteRoleName,
                                           @PayloadParameter(value = "grantLicenseMode", required = false) final String grantLicenseModeString)
  {
        // Direct call; the role and license mode names are optional.
        return createGroup_aroundBody82(this, user, name, siteRoleName, grantLicenseModeString, null);
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
                 dependencies = "Active Directory",
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.syncActiveDirectoryGroup")
    public ActionIdViewModel syncActiveDirectoryGroup(IAuthenticatedUser authUser,
                                                      @PayloadParameter("name") String groupName,
                                                      @PayloadParameter("domainName") String domainName,
                                                      @PayloadParameter(value = "siteRole", required = false) String siteRoleName,
                                                      @PayloadParameter(value = "grantLicenseMode", required = false) String grantLicenseModeString)
    {
        // Direct call that checks permissions, parses the optional role and mode, and starts the
        // sync job.
        return syncActiveDirectoryGroup_aroundBody84(this, authUser, groupName, domainName, siteRoleName, grantLicenseModeString, null);
    }

    /**
     * Checks the group exists in Active Directory, picks the site role, and starts an async job
     * that imports or syncs the group. It returns the job id without waiting for the job.
     */
    final int syncActiveDirectoryGroupImpl(IAuthenticatedUser authUser,
                                                      String groupName,
                                                      String domainName,
                                                      final SiteRole siteRole,
                                                      final GrantLicenseMode grantLicenseMode)
    {
        // Build the fully qualified group name used for the LDAP search.
        String ldapGroupSearchString = m_userManagementService.constructFQDNForKnownDomain(m_groupService.constructFullyQualifiedName(domainName, groupName));

        // Check if the group is found in ldap search.
        if (m_ldapSearchService.findGroup(ldapGroupSearchString) == null)
        {
            // Throw exception if the group is not found in active directory.
            throw new NotFoundException(CommonErrorCode.AD_GROUP_NOT_FOUND, String.format("Active directory group '%s' is not found", groupName));
        }

        // Whether a site group with this name and domain already exists decides between import and
        // sync.
        IGroup retrievedGroup = m_groupService.findGroupByNameAndDomain(authUser, groupName, domainName);

        // No existing group means the job imports it; otherwise it syncs the existing one.
        final boolean toImport = retrievedGroup == null;
        final SiteRole siteRoleForSync;

        // When no role is passed in, the choice depends on whether the group exists and has a
        // stored minimum role.
        if(null == siteRole)
        {
            if(toImport)
            {
                // A new group cannot be imported without a role, so a null role is rejected.
                throw new InvalidParameterException(CommonErrorCode.NOT_A_SITEROLE, "Unexpected value of site role: null");
            }
            else if(retrievedGroup.getMinimumSiteRole() != null)
            {
                // An existing group with a minimum site role syncs with that role.
                siteRoleForSync = retrievedGroup.getMinimumSiteRole();
                m_logger.info(String.format("No siterole passed in, we will use the minimum siterole %s for group %s", retrievedGroup.getMinimumSiteRole(), retrievedGroup.getFullyQualifiedName()));
            }
            else
            {
                // An existing group with no minimum role syncs as UNLICENSED.
                siteRoleForSync = SiteRole.UNLICENSED;
                m_logger.info(String.format("No siterole passed in, no minimum siterole found for group %s. We will use UNLICENSED as siterole for sync", retrievedGroup.getFullyQualifiedName()));
            }
        }
        else
        {
            // A role passed in always wins, whether the group is imported or synced.
            siteRoleForSync = siteRole;
            m_logger.info(String.format("Using passed in siterole %s for group %s", siteRole, domainName + "\\" + groupName));
        }

        // The worker runs later, on the job service; the variables it captures must be effectively
        // final.
        int jobId = m_asyncJobService.start(authUser,
                                            new IAsyncWorker()
                                            {
                                                public @Override
                                                void execute(final IJobProgressHandler jobProgress) throws IOException
                                                {
                                                    // One result object lives for the whole job; every
                                                    // progress report refreshes its counters.
                                                    final SyncGroupResultViewModel result = new SyncGroupResultViewModel();

                                                    ActiveDirectoryGroupSyncProgressReporter progressReporter =
                                                        new ActiveDirectoryGroupSyncProgressReporter()
                                                        {
                                                            @Override
                                                            protected void reportProgressImpl(IAuthenticatedUser authenticatedUser, ActiveDirectoryGroupSyncResults syncResults)
                                                            {
                                                                int progress = 0;

                                                                // The zero check avoids dividing by zero when the
                                                                // group has no users.
                                                                if (syncResults.countOfUsersInActiveDirectoryGroup > 0)
                                                                {
                                                                    // Integer percentage, rounded down: 37 of 150 users
                                                                    // processed gives 3700 / 150 = 24.
                                                                    progress = (100 * syncResults.countOfUsersProcessed) / syncResults.countOfUsersInActiveDirectoryGroup;
                                                                }

                                                                jobProgress.setProgress(progress);

                                                                // Exceptions are copied into the result and the
                                                                // source map is cleared, so each one is recorded
                                                                // once even though reports repeat.
                                                                Set<Map.Entry<String, DomainException>> entries = syncResults.exceptions.entrySet();
                                                                for (Map.Entry<String, DomainException> entry : entries)
                                                                {
                                                                    result.recordException(entry.getKey(), entry.getValue());
                                                                }
                                                                syncResults.exceptions.clear();

                                                                // Counters are overwritten, not added, because
                                                                // syncResults holds running totals.
                                                                result.usersInActiveDirectoryGroup = syncResults.countOfUsersInActiveDirectoryGroup;
                                                                result.usersProcessed = syncResults.countOfUsersProcessed;
                                                                result.usersSkipped = syncResults.countOfUsersSkipped;
                                                                result.usersUpdated = syncResults.countOfUsersInformationUpdated;
                                                                result.usersAddedToSite = syncResults.countOfUsersAddedToSite;
                                                                result.usersAddedToGroup = syncResults.countOfUsersAddedToGroup;
                                                                result.usersRemovedFromGroup = syncResults.countOfUsersRemovedFromGroup;
                                                                result.usersUnlicensed = syncResults.countOfUsersUnlicensed;
                                                                result.usersSiteRoleUpdated = syncResults.countOfUsersSiteRoleUpdated;
                                                                result.usersWithInsufficientLicenses = syncResults.countOfUsersWithInsufficientLicenses;

                                                                // The progress note depends on whether this is an
                                                                // import or a sync.
                                                                setProgressNote(toImport, syncResults, jobProgress);
                                                            }
                                                        };

                                                    if(toImport)
                                                    {
                                                        // A new group is imported with the chosen role and
                                                        // license mode, reporting through the reporter
                                                        // above.
                                                        m_userManagementService.importActiveDirectoryGroup(authUser, groupName, domainName, siteRoleForSync, null, grantLicenseMode, progressReporter);

                                                    }
                                                    else
                                                    {
                                                        // An existing group is synced with the chosen role,
                                                        // license mode and reporter.
                                                        m_userManagementService.syncActiveDirectoryGroup(authUser, groupName, domainName, siteRoleForSync, false, null, grantLicenseMode, progressReporter);
                                                    }

                                                    // The accumulated result is serialized and stored as
                                                    // the job's detailed status after the import or sync
                                                    // call returns.
                                                    String responseJson = m_webClientSerializer.createWebClientResponse(result);
                                                    jobProgress.setDetailedStatus(responseJson);
                                                }

                                                public @Override
                                                IAsyncJob.Type getType()
                                                {
                                                    // Job type reported to the job service for this
                                                    // worker.
                                                    return IAsyncJob.Type.SYNC_ACTIVE_DIRECTORY_GROUP;
                                                }
                                            });

        return jobId;
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = "Group Management")
    @RemotedMethod
    @RequiredOAuthScopes({OAuthScopes.VIEWS_EMBED})
    @Instrumented("api.webClient.getGroups")
    public GroupListViewModel getGroups(IAuthenticatedUser user, LocalizationInfo localizationInfo,
                                        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
                                        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        // Direct call; the group search result is mapped to view models.
        return getGroups_aroundBody86(this, user, localizationInfo, pagingParams, filterParams, sortOrderClauses, null);
    }

    /**
     * Maps the filter, adds a language filter while GroupSOLRMigration is inactive, searches
     * groups under the visibility wrapper, and wraps each result.
     */
    static final GroupListViewModel getGroups_aroundBody86(WebClientUserAppService self, IAuthenticatedUser user,
            LocalizationInfo localizationInfo, PagingParams pagingParams, FilterParams filterParams,
            List sortOrderClauses, JoinPoint point) {
        com.elverel.domain.FilterParams domainFilterParams = ObjectMapper.mapFilterParams(filterParams);
        // The language filter depends on the group migration flag, which is separate from the user
        // flag.
        if (!self.m_featureActivationService.isFeatureActive("GroupSOLRMigration")) {
            ClientAppUtils.addLanguageFilterIfNotExists(domainFilterParams, localizationInfo.getLanguageCode());
        }
        PageOfItems<IGroupSearchResult> groups = CheckedExceptionHandler
                .wrapUserVisibilityException(() -> self._lambda$getGroups$22(user, domainFilterParams, sortOrderClauses, pagingParams));
        // The list is sized to the number of items on the page.
        List<GroupViewModel> groupViewModels = Lists.newArrayListWithExpectedSize(groups.itemsInPage.size());
        if (!groups.itemsInPage.isEmpty()) {
            for (IGroupSearchResult group : groups.itemsInPage) {
                // The group's stored name is used as is, unlike getGroup and
                // getUsersGroupMembership, which localize it.
                GroupViewModel groupViewModel = new GroupViewModel(group, group.getName());
                groupViewModels.add(groupViewModel);
            }
        }
        // Count and more-items flag come from the group page.
        return new GroupListViewModel(groups.totalCount, groups.moreItems, groupViewModels);
    }

    
    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.getGroup")
    public DetailedGroupViewModel getGroup(IAuthenticatedUser user, LocalizationInfo localizationInfo, @PayloadParameter("id") String groupId)
    {
        // Direct call that loads the group and localizes its name.
        return getGroup_aroundBody88(this, user, localizationInfo, groupId, null);
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 dependencies = "Active Directory",
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.searchActiveDirectoryGroupName")
    public ActiveDirectoryGroupListViewModel searchActiveDirectoryGroupName(IAuthenticatedUser user,
                                                                            @PayloadParameter("name") String groupSearchString) {
        // Direct call; the body checks the auth type and the caller's role first.
        return searchActiveDirectoryGroupName_aroundBody90(this, user, groupSearchString, null);
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.updateGroupName")
    public void updateGroupName(IAuthenticatedUser user, @PayloadParameter("groupId") String groupId, @PayloadParameter("name") String name) {
        // Direct call that renames the group with the given id.
        updateGroupName_aroundBody92(this, user, groupId, name, null);
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.SLOW,
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.deleteGroups")
    public BatchedVoidActionResultViewModel deleteGroups(IAuthenticatedUser user, @PayloadParameter(value = "ids", required = true) List<String> ids) {
        // Direct call; the body requires an administrator before deleting each group.
        return deleteGroups_aroundBody94(this, user, ids, null);
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.getUsersGroupMembership")
    public GroupMembershipViewModel getUsersGroupMembership(IAuthenticatedUser user, LocalizationInfo localizationInfo,
                                                            @PayloadParameter(value = "userIds", required = true) List<String> userIds) {
        // Direct call building user-to-group pairs and group view models.
        return getUsersGroupMembership_aroundBody96(this, user, localizationInfo, userIds, null);
    }

    /**
     * Fetches each user's groups, flattens them into user-to-group pairs, then loads each group
     * that appears once and builds a localized view model with its member count.
     */
    static final GroupMembershipViewModel getUsersGroupMembership_aroundBody96(WebClientUserAppService self,
            IAuthenticatedUser user, LocalizationInfo localizationInfo, List userIds, JoinPoint point) {
        List<UserGroupMapViewModel> userGroupMaps = new ArrayList<>();
        // Id strings are converted to ints before any lookup.
        List<Integer> numericUserIds = WebClientAppUtils.fromListOfStrings(userIds);
        // The set keeps each group id once however many users share it.
        Set<Integer> groupIdsUsed = Sets.newHashSet();

        Map<Integer, Collection<IGroup>> groupsForUsers = CheckedExceptionHandler
                .wrapUserVisibilityException(() -> self._lambda$getUsersGroupMembership$23(user, numericUserIds));

        // Users 4 in groups 10 and 11, and 5 in group 10, give three pairs (4,10), (4,11), (5,10)
        // and group ids {10, 11}.
        for (Integer userId: groupsForUsers.keySet()) {
            Collection<IGroup> userGroups = groupsForUsers.get(userId);
            for (IGroup g : userGroups) {
                Integer userGroupId = g.getId();
                userGroupMaps.add(new UserGroupMapViewModel(String.valueOf(userId), String.valueOf(userGroupId)));
                groupIdsUsed.add(userGroupId);
            }
        }
        // One language code is built for all the group names.
        LanguageCode languageCode = new LanguageCode(localizationInfo.getLanguageCode());
        List<GroupViewModel> groupViewModels = Lists.newArrayListWithExpectedSize(groupIdsUsed.size());
        // All referenced groups are fetched in a single call by id.
        Collection<IGroup> groups = CheckedExceptionHandler
                .wrapUserVisibilityException(() -> self._lambda$getUsersGroupMembership$24(user, groupIdsUsed));
        // constructGroupViewModel localizes each name and counts the group's users, one count call
        // per group.
        for (IGroup group : groups) {
            groupViewModels.add(self.constructGroupViewModel(group, languageCode, user));
        }

        // Groups and pairs are returned separately, so the client joins them by id.
        return new GroupMembershipViewModel(groupViewModels, userGroupMaps);
    }

  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt", 
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, 
          latencyProfile = ApiRegistry.LatencyProfile.SLOW, 
          supports = "Group Management")
  @RemotedMethod
  @Instrumented("api.webClient.updateUsersGroupMembership")
  public BatchedVoidActionResultViewModel updateUsersGroupMembership(IAuthenticatedUser user, 
      @PayloadParameter(value = "userIds") List<String> userIdStrings, 
      @PayloadParameter(value = "addToGroupIds") List<String> addToGroupIdStrings,
      @PayloadParameter(value = "removeFromGroupIds") List<String> removeFromGroupIdStrings) {
    try
    {
      // Four join point arguments: caller, user ids, add-group ids and remove-group ids.
      Object[] args = new Object[4];
      args[0] = user;
      args[1] = userIdStrings;
      args[2] = addToGroupIdStrings;
      args[3] = removeFromGroupIdStrings;
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_46, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[6];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = userIdStrings;
      closureArgs[3] = addToGroupIdStrings;
      closureArgs[4] = removeFromGroupIdStrings;
      closureArgs[5] = joinPoint;
      // Closure layout as elsewhere, with six slots.
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure99(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$49;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUsersGroupMembership", IAuthenticatedUser.class, List.class, List.class, List.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$49 = annotation;
      }
      // Returns the batch result from updateUsersGroupMembership_aroundBody98.
      return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @Instrumented("api.webClient.getUserSettings")
  public UserSettingsViewModel getUserSettings(IAuthenticatedUser user, @PayloadParameter("username") String username, @PayloadParameter("domainName") String domainName)
  {
    try
    {
      // Join point arguments: caller, username and domain name of the user whose settings are
      // read.
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = username;
      args[2] = domainName;
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_47, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = username;
      closureArgs[3] = domainName;
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure101(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$50;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("getUserSettings", IAuthenticatedUser.class, String.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$50 = annotation;
      }
      // The settings view model is built only after verifyCanGetUserSettings has accepted the
      // caller.
      return (UserSettingsViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @Instrumented("api.webClient.updateUserLanguage")
  public void updateUserLanguage(IAuthenticatedUser user, @PayloadParameter("userId") String systemUserId,
                                 @PayloadParameter(value = "language", required = false) String language)
  {
    try
    {
      // The language may be null or the clearing sentinel; both reach the body unchanged.
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = systemUserId;
      args[2] = language;
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_48, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = systemUserId;
      closureArgs[3] = language;
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure103(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$51;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUserLanguage", IAuthenticatedUser.class, String.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$51 = annotation;
      }
      // Void; the body turns "unspecified" into null before saving.
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @Instrumented("api.webClient.updateUserLocale")
  public void updateUserLocale(IAuthenticatedUser user, @PayloadParameter("userId") String systemUserId,
                               @PayloadParameter(value = "locale", required = false) String locale)
  {
    try
    {
      // The locale is passed on as sent; the body turns the sentinel into null.
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = systemUserId;
      args[2] = locale;
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_49, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = systemUserId;
      closureArgs[3] = locale;
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure105(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$52;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUserLocale", IAuthenticatedUser.class, String.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$52 = annotation;
      }
      // Void; locale saving happens in updateUserLocale_aroundBody104.
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @AllowRestrictedTrustedUser
  @RequiredOAuthScopes({OAuthScopes.VIEWS_EMBED})
  @Instrumented("api.webClient.updateUserLocalTimeZoneData")
  public void updateUserLocalTimeZoneData(IAuthenticatedUser user, @PayloadParameter("offset") Integer offset,
                                          @PayloadParameter("timeZoneId") String timeZoneId, @PayloadParameter("isUserSetTimeZone") boolean isUserSetTimeZone)
  {
    try
    {
      Object[] args = new Object[4];
      args[0] = user;
      // The offset stays a boxed Integer and may be null, while the primitive flag is boxed below.
      args[1] = offset;
      args[2] = timeZoneId;
      // The flag is boxed with Conversions.booleanObject for both the join point and the closure.
      args[3] = Conversions.booleanObject(isUserSetTimeZone);
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_50, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[6];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = offset;
      closureArgs[3] = timeZoneId;
      closureArgs[4] = Conversions.booleanObject(isUserSetTimeZone);
      closureArgs[5] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure107(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$53;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUserLocalTimeZoneData", IAuthenticatedUser.class, Integer.class, String.class, boolean.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$53 = annotation;
      }
      // Void; all four values go to the management service unchanged.
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @Instrumented("api.webClient.updateUserStartPage")
  public void updateUserStartPage(IAuthenticatedUser user, @PayloadParameter(value = "userId", required = false) String systemUserId,
                                  @PayloadParameter("startPage") String startPage)
  {
    try
    {
      // userId is optional; a null here makes the body update the caller's own start page.
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = systemUserId;
      args[2] = startPage;
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_51, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = systemUserId;
      closureArgs[3] = startPage;
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure109(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$54;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUserStartPage", IAuthenticatedUser.class, String.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$54 = annotation;
      }
      // Void; the body resolves the target user and the sentinel.
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "nlp-workflow",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.SLOW)
  @AllowRestrictedTrustedUser
  @Instrumented("api.webClient.updateUserNlpHelpCenterStage")
  public void updateUserNlpHelpCenterStage(IAuthenticatedUser user,
                                           @PayloadParameter("nlpHelpCenterStage") String nlpHelpCenterStage) {
    try
    {
      // The two-argument makeJP overload records the caller and the stage string.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_52, this, this, user, nlpHelpCenterStage);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[4];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = nlpHelpCenterStage;
      closureArgs[3] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure111(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$55;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUserNlpHelpCenterStage", IAuthenticatedUser.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$55 = annotation;
      }
      // Void; the body updates the caller's own system user only.
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @Instrumented("api.webClient.updateDisplayMode")
  public void updateDisplayMode(IAuthenticatedUser user, @PayloadParameter("displayMode") String displayModeStr)
  {
    try
    {
      // Join point arguments are the caller and the display mode string.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_53, this, this, user, displayModeStr);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[4];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = displayModeStr;
      closureArgs[3] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure113(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$56;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateDisplayMode", IAuthenticatedUser.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$56 = annotation;
      }
      // Void; an unknown display mode string is rejected by the body.
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "workflows",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          dependencies = {"Postgres"},
          supports = "NotificationCenter")
  @Deprecated
  @Instrumented("api.webClient.UpdateRefreshFailureNotificationSetting")
  public void updateRefreshFailureNotificationSetting(IAuthenticatedUser user,
                                                      @PayloadParameter(value="userId", required=true) String userId,
                                                      @PayloadParameter(value="enabled", required=true) boolean enabled) {
    try
    {
      // The enabled flag is boxed with Conversions.booleanObject for the join point arguments.
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = userId;
      args[2] = Conversions.booleanObject(enabled);
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_54, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = userId;
      closureArgs[3] = Conversions.booleanObject(enabled);
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure115(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$57;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateRefreshFailureNotificationSetting", IAuthenticatedUser.class, String.class, boolean.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$57 = annotation;
      }
      // Void; the body calls updateNotificationSetting on this instance, which runs that method's
      // own instrumentation wrapper as well.
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "workflows",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          dependencies = {"Postgres"},
          supports = "NotificationCenter")
  @Instrumented("api.webClient.NotificationSetting")
  public void updateNotificationSetting(IAuthenticatedUser user,
                                        @PayloadParameter(value="userId", required=true) String userId,
                                        @PayloadParameter(value="enabled", required=true) boolean enabled) {
    try
    {
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = userId;
      // The enabled flag is boxed; the id string is parsed in the body.
      args[2] = Conversions.booleanObject(enabled);
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_55, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = userId;
      closureArgs[3] = Conversions.booleanObject(enabled);
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure117(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$58;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateNotificationSetting", IAuthenticatedUser.class, String.class, boolean.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$58 = annotation;
      }
      // Void; the site-user flag is written only while UserNotificationSettingsEnabled is
      // inactive.
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "workflows",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          dependencies = {"Postgres"},
          supports = "Subscriptions")
  @Instrumented("api.webClient.GetSuspendedSubscriptionNotificationSetting")
  public boolean getSuspendedSubscriptionNotificationSetting(IAuthenticatedUser user) {
    try
    {
      // The single-argument overload records only the caller.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_56, this, this, user);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[3];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure119(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$59;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("getSuspendedSubscriptionNotificationSetting", IAuthenticatedUser.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$59 = annotation;
      }
      // The aspect returns a boxed Boolean, unboxed with Conversions.booleanValue for the
      // primitive return type.
      return Conversions.booleanValue(aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation));
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }


    /**
     * Updates whether or not the setting to receive notifications about suspended
     * subscriptions is enabled for the current user.
     *
     * @param authenticatedUser the user making this request.
     * @param enabled whether or not to enable the setting.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "workflows",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "Postgres",
        supports = "Subscriptions"
    )
    @Instrumented(value = "api.webClient.UpdateSuspendedSubscriptionNotificationSetting")
    public void updateSuspendedSubscriptionNotificationSetting(
        IAuthenticatedUser authenticatedUser,
        @PayloadParameter(value = "enabled", required = true) boolean enabled
    ) {
        // Direct call with a null join point; the caller's own setting is written.
        updateSuspendedSubscriptionNotificationSetting_aroundBody120(this, authenticatedUser, enabled, null);
    }

    /**
     * Retrieves whether or not the setting to receive notifications about DDA alerts relating to
     * suspended workbooks or views is enabled for the current user.
     *
     * @param authenticatedUser the user making this request.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "workflows",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "Postgres",
        supports = "DDA"
    )
    @Instrumented(value = "api.webClient.GetSuspendedDataAlertNotificationSetting")
    public boolean getSuspendedDataAlertNotificationSetting(IAuthenticatedUser authenticatedUser) {
        // Direct call returning the caller's own setting.
        return getSuspendedDataAlertNotificationSetting_aroundBody122(this, authenticatedUser, null);
    }

    /**
     * Updates whether or not the setting to receive notifications about DDA alerts relating to
     * suspended workbooks or views is enabled for the current user.
     *
     * @param authenticatedUser the user making this request.
     * @param enabled whether or not to enable the setting.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "workflows",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "Postgres",
        supports = "DDA"
    )
    @Instrumented(value = "api.webClient.UpdateSuspendedDataAlertNotificationSetting")
    public void updateSuspendedDataAlertNotificationSetting(
        IAuthenticatedUser authenticatedUser,
        @PayloadParameter(value = "enabled", required = true) boolean enabled
    ) {
        // Direct call writing the caller's own setting.
        updateSuspendedDataAlertNotificationSetting_aroundBody124(this, authenticatedUser, enabled, null);
    }

    /**
     * Retrieves whether or not the setting to enable mark animation is enabled for the current user.
     *
     * @param authenticatedUser the user making this request.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "nightsong",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @Instrumented(value = "api.webClient.GetMarkAnimationEnabledSetting")
    public boolean getMarkAnimationEnabledSetting(IAuthenticatedUser authenticatedUser) {
        // Direct call reading the caller's mark animation setting.
        return getMarkAnimationEnabledSetting_aroundBody126(this, authenticatedUser, null);
    }

    /**
     * Updates whether or not the setting to enable mark animation is enabled for the current user.
     *
     * @param authenticatedUser the user making this request.
     * @param enabled whether or not to enable the setting.
     */
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "nightsong",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @Instrumented(value = "api.webClient.UpdateMarkAnimationEnabledSetting")
    public void updateMarkAnimationEnabledSetting(
        IAuthenticatedUser authenticatedUser,
        @PayloadParameter(value = "enabled", required = true) boolean enabled
    ) {
        // Direct call; the body saves the setting and then sends a telemetry event.
        updateMarkAnimationEnabledSetting_aroundBody128(this, authenticatedUser, enabled, null);
    }

    /**
     * Builds and sends one product usage event recording the caller's mark animation choice
     * together with user, site and session identifiers.
     */
    private void sendMarkAnimationUserKillSwitchTelemetry(IAuthenticatedUser authenticatedUser, boolean isAnimationEnabledForUser) {
        ProductUsageEvent event = new ProductUsageEvent(TEC_MARKANIMATION_USERKILLSWITCH);
        // The kill switch is the inverse of enabled: enabled=false reports
        // user_kill_switch_active=true.
        event.setProperty("user_kill_switch_active", !isAnimationEnabledForUser);

        event.setProperty("UserId", authenticatedUser.getUserId());
        event.setProperty("SiteId", authenticatedUser.getSiteId());
        event.setProperty("SessionId", authenticatedUser.getSessionId());
        // The site luid needs a site lookup for every event.
        event.setProperty("SiteLuid", m_siteService.getSite(authenticatedUser).getLuid());
        // The public flag is read from configuration as a Boolean and unboxed.
        event.setProperty("Public", m_app.getBool("public.enabled").booleanValue());

        // The event is handed to the helper's reporter once all properties are set.
        m_telemetryHelper.getEventReporter().report(event);
    }

    /**
     * @param group group object.
     * @param languageCode language code.
     * @param authUser authenticated user.
     * @return group view model for client serialization.
     */
    private GroupViewModel constructGroupViewModel(
        IGroup group,
        LanguageCode languageCode,
        IAuthenticatedUser authUser
    ) {

        // Apply the current locale to apply localization to the group name
        String groupName = m_i18nService.getGroupName(group.getName(), languageCode);

        // Get the number of users in the group
        Integer activeUserCount = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_groupService.getNumberOfUsersForGroup(authUser, group.getId())
        );

        // Convert group to view model
        return new GroupViewModel(group, groupName, activeUserCount);
    }

    /**
     * See if user is allowed to get user settings.
     *
     * @param authUser Authenticated user making the request.
     * @param username The user's username.
     * @param domainName The user's machine domain name.
     */
    private void verifyCanGetUserSettings(IAuthenticatedUser authUser, String username, String domainName) {

        // System admin users can check anyone on any site,
        // and site admins can check anyone, but only on their own site.
        if (authUser.isSystemAdmin()) {
            // A system administrator passes without any lookup.
            return;
        }
        // A site administrator passes only for a user found on the administrator's own site whom
        // the administrator controls, or for their own account.
        if (authUser.isSiteAdmin()) {

            // If the requested domain doesn't exist, then this check ensures the user is null, so we
            // will exit with an exception outside of this domain check block.
            IDomain domain = m_domainService.findDomainByName(authUser, domainName);
            // An unknown domain leaves completeUser null, which leads to the not-found error
            // below.
            IUser completeUser = null;
            if (domain != null) {
                // The lookup is limited to the caller's site id, so a user on another site is not
                // found.
                completeUser = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserByNameAndDomainId(
                        authUser,
                        username,
                        domain.getId(),
                        authUser.getSiteId()
                    )
                );
            }
            // A missing domain and a missing user give the same not-found error.
            if (completeUser == null) {
                throw new NotFoundException(
                    CommonErrorCode.SYSTEM_USER_NOT_FOUND,
                    String.format(
                        "System user is not found. username '%s', site id '%d', domain name '%s' ",
                        username,
                        authUser.getSiteId(),
                        domainName
                    )
                );
            }
            // A site administrator reading their own settings returns before the controllable-user
            // check.
            if (completeUser.getId() == authUser.getUserId()) {
                return;
            }
            // Other users must be controllable by the caller, judged by system user id.
            if (!m_userService.isControllableUser(
                    authUser, completeUser.getSystemUser().getSystemUserId()
                )) {
                throw new ForbiddenOperationException(
                    CommonErrorCode.NONE,
                    "Actor does not cotroll all target user sites"
                );
            }
            // Every site-administrator path ends here or throws, so the self-only check below
            // applies only to other callers.
            return;
        }

        // The calling user can only view their own settings
        String authUserDomainName = authUser.getUser().getSystemUser().getDomain().getName();
        // Both name and domain are compared without case, so "Alice" in "LOCAL" matches a request
        // for "alice" in "local".
        boolean isUserIdentityMatched = authUser.getName().equalsIgnoreCase(
            username) && authUserDomainName.equalsIgnoreCase(domainName);
        if (!isUserIdentityMatched) {
            // Any mismatch means the caller asked for another user's settings and is refused.
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The calling user cannot view another user setting"
            );
        }
    }

    /**
     * Returns a domain level filter params with a language filter populated.
     *
     * @param systemUserId system user id.
     * @param filterParams API level filter params from the remote call.
     * @param localizationInfo localization info.
     * @return A filter params containing the specified language filter.
     */
    private com.elverel.domain.FilterParams getDomainFilterParamsWithLanguageFilter(
        SystemUserId systemUserId,
        FilterParams filterParams,
        LocalizationInfo localizationInfo
    ) {
        // Maps the client filter, which may be null, to its domain form first.
        var domainFilterParams = ObjectMapper.mapFilterParams(filterParams);
        // The language filter is added only when none is present, so a client-supplied language
        // clause is kept.
        ClientAppUtils.addLanguageFilterIfNotExists(
            domainFilterParams,
            localizationInfo.getLanguageCode()
        );

        return domainFilterParams;
    }

    /**
     * Syncs the specified Active Directory groups.
     *
     * @param authUser authenticated user.
     * @param groups List of name and domain pairs that must be synced.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "usrgrplicensemgmt", supports = "Group Management",
        dependencies = "Active Directory",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED
    )
    @Instrumented(value = "api.webClient.syncActiveDirectoryGroups")
    public void syncActiveDirectoryGroups(
        IAuthenticatedUser authUser,
        @PayloadParameter(value = "groups") List<NameAndDomain> groups
    ) {
        // Direct call that hands the whole list to the group service in one call.
        syncActiveDirectoryGroups_aroundBody130(this, authUser, groups, null);
    }

    static final void syncActiveDirectoryGroups_aroundBody130(WebClientUserAppService self,
            IAuthenticatedUser authUser, List<NameAndDomain> groups, JoinPoint point) {
        // No per-group results are returned; the group service handles the list.
        self.m_groupService.syncActiveDirectoryGroups(authUser, groups);
    }

    /**
     * Deletes all refresh tokens for the specified user.
     *
     * @param authUser The actor making the user authorization revocation request.
     * @param systemUserId Id of the user whose refresh tokens are deleted.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "coresvcsauth",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @Instrumented(value = "api.webClient.deleteUserRefreshTokens")
    public void deleteUserRefreshTokens(
        IAuthenticatedUser authUser,
        @PayloadParameter(value = "userId") String systemUserId
    ) {
        // Direct call; the id string is parsed in the body.
        deleteUserRefreshTokens_aroundBody132(this, authUser, systemUserId, null);
    }

    /**
     * Gets the refresh token count of the specified user.
     *
     * @param authUser Caller making the request.
     * @param username The user's username.
     * @param domainName The user's machine domain name.
     * @return A <code>RefreshTokenCountViewModel</code> object that wraps the refresh token count.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "coresvcsauth",
        criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @Instrumented(value = "api.webClient.getUserRefreshTokenCount")
    public RefreshTokenCountViewModel getUserRefreshTokenCount(
        IAuthenticatedUser authUser,
        @PayloadParameter(value = "username") String username,
        @PayloadParameter(value = "domainName") String domainName
    ) {
        // Direct call; the body resolves the user before counting.
        return getUserRefreshTokenCount_aroundBody134(this, authUser, username, domainName, null);
    }

    /**
     * Finds the system user by domain and name under the visibility wrapper, then asks for that
     * user's refresh token count.
     */
    static final RefreshTokenCountViewModel getUserRefreshTokenCount_aroundBody134(WebClientUserAppService self,
            IAuthenticatedUser user, String username, String domainName, JoinPoint point) {
        ISystemUser systemUser = CheckedExceptionHandler
                .wrapUserVisibilityException(() -> self._lambda$getUserRefreshTokenCount$29(user, domainName, username));

        // A lookup that returns null becomes a not-found error that names the username, site id
        // and domain.
        if (systemUser == null) {
            throw new NotFoundException(CommonErrorCode.SYSTEM_USER_NOT_FOUND,
                    String.format("System user is not found. username '%s', site id '%d', domain name '%s' ", username, user.getSiteId(), domainName));
        }
        // The count is wrapped in its view model unchanged.
        return new RefreshTokenCountViewModel(self.m_refreshTokenService.getUserRefreshTokenCount(user, systemUser.getSystemUserId()));
    }

    /**
     * Endpoint to surface the total number of bytes used by a user's workbooks and views.
     *
     * @param authUser The authenticated user making the request.
     * @param userId The Luid of the user for which to retrieve the total number of bytes used.
     * @return The number of bytes used in <code>UsedWorkbookStorageViewModel</code>.
     */
    @RemotedMethod
    @Instrumented(value = "api.webClient.getUsedWorkbookStorage")
    public UsedWorkbookStorageViewModel getUsedWorkbookStorage(
        IAuthenticatedUser authUser,
        @PayloadParameter(value = "userId") String userId
    ) {
        // Direct call; a blank userId means the caller's own storage.
        return getUsedWorkbookStorage_aroundBody136(this, authUser, userId, null);
    }

    /**
     * Hands the username to the management service; nothing is returned to the client.
     */
    static final void generatePasswordResetToken_aroundBody16(WebClientUserAppService ajc$this, String username,
            JoinPoint point) {
        ajc$this.m_userManagementService.generatePasswordResetToken(username);
    }

    /**
     * Passes token, new password and key id to the management service in that order.
     */
    static final void resetPassword_aroundBody20(WebClientUserAppService ajc$this, String tokenString,
            String newEncryptedPassword, String encryptionKeyId, JoinPoint point) {
        ajc$this.m_userManagementService.resetPassword(tokenString, newEncryptedPassword, encryptionKeyId);
    }

    /**
     * Passes all four strings to the management service in the same order.
     */
    static final void updateExpiredPassword_aroundBody22(WebClientUserAppService ajc$this, String username,
            String newEncryptedPassword, String oldEncryptedPassword, String keyId, JoinPoint point) {
        ajc$this.m_userManagementService.updateExpiredPassword(username, newEncryptedPassword, oldEncryptedPassword,
                keyId);
    }

    /**
     * Checks that the caller is a system administrator and that the id list is not null or empty,
     * then changes each system user's admin status and records empty codes for it.
     */
    static final BatchedUserIdActionResultViewModel updateServerUsersAdminStatus_aroundBody24(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List systemUserIds,
            boolean admin,
            JoinPoint point) {

        // Ensure that the caller is a system administrator
        if (!user.isSystemAdmin()) {
            // The permission check comes first, so a non-administrator gets this error even for an
            // empty list.
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to operate on system admin status");
        }

        // Ensure that there are no null or empty parameters
        Preconditions.checkArgument(systemUserIds != null && !systemUserIds.isEmpty(), "userIds cannot be null or empty");

        // The result is shared with every per-id lambda call.
        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        // Each id goes to _lambda$updateServerUsersAdminStatus$4.
        ForEachTargetById.execute(result,
                (systemUserId) -> ajc$this._lambda$updateServerUsersAdminStatus$4(user, admin, result, systemUserId),
                systemUserIds);
        return result;
    }

    /**
     * Update users admin status
     * @param user
     * @param userIds
     * @param admin
     */
    static final BatchedUserIdActionResultViewModel updateUsersAdminStatus_aroundBody26(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List userIds,
            boolean admin,
            JoinPoint point) {

        // Ensure that the caller is a system administrator
        if (!user.isSystemAdmin()) {
            // Same gate as the server variant: only system administrators may change admin status.
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to operate on system admin status");
        }

        // Ensure that there are no null or empty parameters
        Preconditions.checkArgument(userIds != null && !userIds.isEmpty(), "userIds cannot be null or empty");

        // One result is shared by every per-id call.
        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        // Each site user id goes to _lambda$updateUsersAdminStatus$5.
        ForEachTargetById.execute(result,
                (userId) -> ajc$this._lambda$updateUsersAdminStatus$5(user, admin, result, userId),
                userIds);
        return result;
    }

    static final void changeUserPassword_aroundBody28(WebClientUserAppService ajc$this, IAuthenticatedUser user,
            String userId, String newEncryptedPassword, String oldEncryptedPassword, String keyId, JoinPoint point) {
        // The id string is parsed to an int and wrapped as a SystemUserId without checking that it
        // exists.
        SystemUserId id = SystemUserId.unsafeFromInt(UtilMethods.fromString(userId));
        // The old password may be null, as allowed by the optional payload parameter.
        ajc$this.m_userManagementService.updatePassword(user, id, newEncryptedPassword, oldEncryptedPassword, keyId);
    }

    /**
     * Call this to force update the passwords of a list of users at next logon.
     * @param authenticatedUser
     * @param systemUserIds
     */
    static final BatchedUserIdActionResultViewModel forcePasswordUpdate_aroundBody30(WebClientUserAppService ajc$this,
            IAuthenticatedUser authenticatedUser, List systemUserIds, JoinPoint point) {
        // Results are shared across ids; each successful id gets an empty code list.
        BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        // Each system user id goes to _lambda$forcePasswordUpdate$6.
        ForEachTargetById.execute(result,
                systemUserId -> ajc$this._lambda$forcePasswordUpdate$6(authenticatedUser, result, systemUserId),
                systemUserIds);

        return result;
    }

    /**
     * Call this to force update the passwords of a list of local site users at next logon.
     * @param authenticatedUser
     * @param siteUserIds
     */
    static final BatchedUserIdActionResultViewModel forcePasswordUpdateOnSiteUsers_aroundBody32(WebClientUserAppService ajc$this,
            IAuthenticatedUser authenticatedUser, List siteUserIds, JoinPoint point) {
        // Same shape as forcePasswordUpdate, but the ids are site user ids.
        BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        // Each site user id goes to _lambda$forcePasswordUpdateOnSiteUsers$7.
        ForEachTargetById.execute(result,
                siteUserId -> ajc$this._lambda$forcePasswordUpdateOnSiteUsers$7(authenticatedUser, result, siteUserId),
                siteUserIds);

        return result;
    }

    /**
     * Call this method to reset rate limiting on a list of users.
     *
     * @param authenticatedUser - the calling user
     * @param systemUserIds - the list of users to reset rate limiting on
     */
    static final BatchedUserIdActionResultViewModel resetLoginRateLimiting_aroundBody34(WebClientUserAppService ajc$this,
            IAuthenticatedUser authenticatedUser, List systemUserIds, JoinPoint point) {
        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();
        // Each system user id goes to _lambda$resetLoginRateLimiting$8, which records empty codes.
        ForEachTargetById.execute(
                result,
                (systemUserId) -> ajc$this._lambda$resetLoginRateLimiting$8(authenticatedUser, result, systemUserId),
                systemUserIds);
        return result;
    }

    /**
     * Call this method to reset rate limiting on a list of local site users with the given ids.
     *
     * @param authenticatedUser - the calling user
     * @param siteUserIds - the list of site users IDs to reset rate limiting on
     */
    static final BatchedUserIdActionResultViewModel resetLoginRateLimitingOnSiteUsers_aroundBody36(WebClientUserAppService ajc$this,
            IAuthenticatedUser authenticatedUser, List siteUserIds, JoinPoint point) {
        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();
        // Each site user id goes to _lambda$resetLoginRateLimitingOnSiteUsers$9.
        ForEachTargetById.execute(
                result,
                (siteUserId) -> ajc$this._lambda$resetLoginRateLimitingOnSiteUsers$9(authenticatedUser, result, siteUserId),
                siteUserIds);
        return result;
    }

    /**
     * Call this method to get the next date that a user password can be attempted.
     * @param username
     */
    static final Date getNextPasswordValidationAttemptDate_aroundBody38(WebClientUserAppService ajc$this,
            String username, JoinPoint point) {
        // Returns the service's date unchanged, including null.
        return ajc$this.m_userManagementService.getNextPasswordValidationAttemptDate(username);
    }

    static final void updateUserDisplayName_aroundBody40(WebClientUserAppService ajc$this, IAuthenticatedUser user,
            String systemUserId, String name, JoinPoint point) {
        // The id is parsed and wrapped, and the new display name goes to updateUserFriendlyName.
        ajc$this.m_userManagementService.updateUserFriendlyName(user, SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId)), name);
    }

    static final void updateUserEmail_aroundBody42(WebClientUserAppService ajc$this, IAuthenticatedUser user,
            String systemUserId, String email, JoinPoint point) {
        // The id is parsed and wrapped, and the email goes to the service as sent.
        ajc$this.m_userManagementService.updateUserEmail(user, SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId)), email);
    }

    // Runs updateUsersSiteRole through the concurrency throttling aspect, caching the method's annotation
    static final BatchedUserIdActionResultViewModel updateUsersSiteRole_aroundBody46(WebClientUserAppService ajc$this,
            IAuthenticatedUser user, List userIds, String targetSiteRole, JoinPoint point) {
        // Applies ConcurrencyThrottledAspect around the site role change, using a stack-linked
        // closure.
        try {
            ConcurrencyThrottledAspect aspect = ConcurrencyThrottledAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = ajc$this;
            closureArgs[1] = user;
            closureArgs[2] = userIds;
            closureArgs[3] = targetSiteRole;
            closureArgs[4] = point;
            AroundClosure closure;
            // Keeps the closure so it can be unlinked whether throttling succeeds or throws.
            ProceedingJoinPoint proceedingPoint = (closure = new WebClientUserAppService$AjcClosure45(closureArgs))
                    .linkStackClosureAndJoinPoint(69648);
            // The first call reads the ConcurrencyThrottled annotation, which is separate from the
            // Instrumented one cached in ajc$anno$23.
            Annotation annotation = ajc$anno$22;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateUsersSiteRole", IAuthenticatedUser.class, List.class, String.class)
                        .getAnnotation(ConcurrencyThrottled.class);
                ajc$anno$22 = annotation;
            }
            ConcurrencyThrottled throttled = (ConcurrencyThrottled) annotation;
            Object throttledResult;
            // Unlinks on both paths, then throws the same throwable on.
            try {
                throttledResult = aspect.executeWithConcurrencyThrottling(proceedingPoint, throttled);
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            // Cast to the per-user site role result.
            return (BatchedUserIdActionResultViewModel) throttledResult;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final BatchedVoidActionResultViewModel updateGroupsMinimumSiteRole_aroundBody48(WebClientUserAppService ajc$this,
            IAuthenticatedUser user, List groupIds, String minimumSiteRole, String grantLicenseModeStr, JoinPoint point) {
        // An empty or null id list is rejected before the role is parsed.
        if (groupIds == null || groupIds.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Ids cannot be null or empty");
        }

        // The role and license mode are parsed once and shared by all groups.
        final SiteRole siteRole = ClientAppUtils.fromSiteRoleName(minimumSiteRole);
        final GrantLicenseMode grantLicenseMode =  GrantLicenseMode.fromString(grantLicenseModeStr);

        // This overload takes an action that returns a CallerResult per id and returns the batch
        // result itself, so no result object is created here.
        return ForEachTargetById.execute(new OnIdActionDelegate<CallerResult>() {
            @Override
            public CallerResult performAction(int targetId) {
                // Each group's minimum role is updated separately; ids come from the helper as
                // ints.
                ajc$this.m_userManagementService.updateGroupsMinimumSiteRole(user, targetId, siteRole, grantLicenseMode);
                // A success result is returned per group after the update returns.
                return CallerResult.createSuccessResult();
            }
        }, groupIds);
    }

    /**
     * add or remove user from site
     * @param user
     * @param systemUserIds a list of system user ids
     * @param addToSiteRoles add to the site with the given role
     * @param removeFromSiteIds remove from the site
     * @return result
     */
    static final BatchedUserIdActionResultViewModel updateServerUsersSiteMembership_aroundBody50(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List systemUserIds,
            List addToSiteRoles,
            List removeFromSiteIds,
            JoinPoint point) {

        // Ensure that there are no null or empty parameters
        if (systemUserIds == null || systemUserIds.isEmpty()) {
            // A null or empty system user id list is rejected before any site is parsed.
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Ids cannot be null or empty");
        }

        // Maps site id to role. A repeated site id keeps its last role: [(2, Viewer), (2,
        // Creator)] gives {2=Creator}.
        Map addToSiteRoleMap = Maps.newHashMap();

        if (addToSiteRoles != null) {

            for (SiteRoleViewModel siteRoleModel : (List<SiteRoleViewModel>) addToSiteRoles) {
                // Site ids arrive as strings and are parsed to Integer keys.
                Integer siteId = UtilMethods.fromString(siteRoleModel.getSiteId());
                addToSiteRoleMap.put(siteId, ClientAppUtils.fromSiteRoleName(siteRoleModel.getSiteRole()));
            }
        }

        // The remove set stays empty when no removals are sent.
        Set removeFromSiteSet = Sets.newHashSet();

        if (removeFromSiteIds != null) {
            // Duplicate removal ids collapse into one entry.
            removeFromSiteSet.addAll(WebClientAppUtils.fromListToSet(removeFromSiteIds));
        }

        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();
        // Each system user gets the same add map and remove set through
        // _lambda$updateServerUsersSiteMembership$11.
        ForEachTargetById.execute(result,
                (systemUserId) -> ajc$this._lambda$updateServerUsersSiteMembership$11(user, addToSiteRoleMap,
                        removeFromSiteSet, result, systemUserId),
                systemUserIds);
        return result;
    }

    /**
     * delete a list of user with ids
     * @param user
     * @param ids
     */
    static final BatchedUserIdActionResultViewModel deleteServerUsers_aroundBody52(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List ids,
            JoinPoint point) {

        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        // Each system user id goes to _lambda$deleteServerUsers$12, which records its deletion
        // codes.
        ForEachTargetById.execute(result, (userId) -> ajc$this._lambda$deleteServerUsers$12(user, result, userId), ids);

        return result;
    }

    static final BatchedVoidActionResultViewModel updateUsersGroupMembership_aroundBody98(WebClientUserAppService self,
            IAuthenticatedUser user, List userIdStrings, List addToGroupIdStrings, List removeFromGroupIdStrings,
            JoinPoint point) {
        // Users must be given, both group lists must be present, and at least one of them must be
        // non-empty.
        Preconditions.checkArgument(userIdStrings != null && !userIdStrings.isEmpty(),
                "userIds cannot be null or empty");
        Preconditions.checkArgument(addToGroupIdStrings != null, "addToGroupIds cannot be null");
        Preconditions.checkArgument(removeFromGroupIdStrings != null,
                "removeFromGroupIds cannot be null");

        // Two empty lists would change nothing, so they are rejected.
        Preconditions.checkArgument(!addToGroupIdStrings.isEmpty() || !removeFromGroupIdStrings.isEmpty(),
                "At least one of addToGroupIds or removeFromGroupIds must be non-empty");
        // The group ids are deduplicated into sets used for the overlap test and the per-user
        // loop.
        Set<Integer> addToGroupIdSet = WebClientAppUtils.fromListToSet(addToGroupIdStrings);
        Set<Integer> removeFromGroupIdSet = WebClientAppUtils.fromListToSet(removeFromGroupIdStrings);

        // A group in both lists is rejected: add [1, 2] with remove [2] overlaps on 2 and throws
        // before any change.
        if (!addToGroupIdStrings.isEmpty() && !removeFromGroupIdStrings.isEmpty() &&
                !Sets.intersection(removeFromGroupIdSet, addToGroupIdSet).isEmpty()) {
            throw new InvalidParameterException(VizportalErrorCode.CANNOT_ADD_AND_REMOVE_USER_TO_SAME_GROUP,
                    "Overlapping group ID in addToGroupIds and removeFromGroupIds");
        }
        // All referenced groups are fetched first and the result is ignored, so a group the caller
        // cannot see fails the whole call before any user is changed.
        CheckedExceptionHandler.wrapUserVisibilityException(() -> self._lambda$updateUsersGroupMembership$25(user,
                removeFromGroupIdSet, addToGroupIdSet));
        // Each user id string gets every add, then every remove; execute2 returns the batch
        // result.
        return ForEachTargetById.execute2(userId -> {
            for (Integer groupId : addToGroupIdSet) {
                // The id string is parsed again for each group call.
                self.m_userManagementService.addUserToGroup(user, UtilMethods.fromString(userId), groupId);
            }
            for (Integer groupId : removeFromGroupIdSet) {
                self.m_userManagementService.removeUserFromGroup(user, UtilMethods.fromString(userId), groupId);
            }
        }, userIdStrings);
    }

    static final UserSettingsViewModel getUserSettings_aroundBody100(WebClientUserAppService self,
            IAuthenticatedUser user, String username, String domainName, JoinPoint point) {
        // The permission check runs before the lookup, so a caller who may not see the settings
        // gets that error rather than not-found.
        self.verifyCanGetUserSettings(user, username, domainName);
        // The lookup runs under the visibility wrapper.
        ISystemUser systemUser = CheckedExceptionHandler
                .wrapUserVisibilityException(() -> self._lambda$getUserSettings$26(user, domainName, username));

        // A missing system user becomes a not-found error listing username, site id and domain.
        if (systemUser == null) {
            throw new NotFoundException(CommonErrorCode.SYSTEM_USER_NOT_FOUND,
                    String.format("System user is not found. username '%s', site id '%d', domain name '%s' ", username, user.getSiteId(), domainName));
        }
        // Preferences are read by system user id and may be absent.
        IUserPref userPref = self.m_userService.getUserPref(systemUser.getSystemUserId());

        String startPage = null;
        String language = null;
        String locale = null;
        String timeZoneId = null;
        // With no preference record, language, locale, start page and time zone stay null; email
        // is still returned.
        if (userPref != null) {
            language = userPref.getLanguageId();
            locale = userPref.getLocaleId();
            startPage = userPref.getStartPage();
            timeZoneId = userPref.getLocalTimeZoneName();
        }

        // Email comes from the system user, not from the preferences.
        String emailAddress = systemUser.getEmail();
        return new UserSettingsViewModel(emailAddress, startPage, language, locale, timeZoneId);
    }

    static final void updateUserLanguage_aroundBody102(WebClientUserAppService self, IAuthenticatedUser user,
            String systemUserId, String language, JoinPoint point) {
        // "unspecified" becomes null, which clears the language; any other value, including null,
        // goes through as is.
        String languageToUse = UNSPECIFIED.equals(language) ? null : language;
        self.m_userManagementService.updateUserLanguage(user, SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId)), languageToUse);
    }

    static final void updateUserLocale_aroundBody104(WebClientUserAppService self, IAuthenticatedUser user,
            String systemUserId, String locale, JoinPoint point) {
        // Same sentinel rule as for language, applied to the locale.
        String localToUse = UNSPECIFIED.equals(locale) ? null : locale;
        self.m_userManagementService.updateUserLocale(user, SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId)), localToUse);
    }

    static final void updateUserLocalTimeZoneData_aroundBody106(WebClientUserAppService self,
            IAuthenticatedUser user, Integer value, String timeZoneId, boolean isAutomatic, JoinPoint point) {
        // Offset, time zone id and flag are passed to the service unchanged.
        self.m_userManagementService.updateUserLocalTimeZoneData(user, value, timeZoneId, isAutomatic);
    }

    static final void updateUserStartPage_aroundBody108(WebClientUserAppService self, IAuthenticatedUser user,
            String systemUserId, String startPage, JoinPoint point) {
        SystemUserId systemUserIdTyped;
        // A missing userId means the caller's own start page.
        if (systemUserId == null) {
            systemUserIdTyped = user.getUser().getSystemUser().getSystemUserId();
        } else {
            systemUserIdTyped = SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId));
        }

        // The sentinel becomes null, as for language and locale.
        String pageToUse = UNSPECIFIED.equals(startPage) ? null : startPage;
        self.m_userManagementService.updateUserStartPage(user, systemUserIdTyped, pageToUse);
    }

    static final void updateUserNlpHelpCenterStage_aroundBody110(WebClientUserAppService self,
            IAuthenticatedUser user, String nlpHelpCenterStage, JoinPoint point) {
        // The sentinel becomes null before the string is converted to a stage value.
        String nlpHelpCenterStageToUse = UNSPECIFIED.equals(nlpHelpCenterStage) ? null : nlpHelpCenterStage;
        // Always written for the caller's own system user; there is no target id parameter.
        self.m_systemUserService.updateUserNlpHelpCenterStage(user.getUser().getSystemUser().getSystemUserId(),
                WebClientAppUtils.getNlpHelpCenterStageFromString(nlpHelpCenterStageToUse));
    }

    static final void updateDisplayMode_aroundBody112(WebClientUserAppService self, IAuthenticatedUser user,
            String displayModeStr, JoinPoint point) {

        // An unrecognized string yields null from DisplayMode.fromString, which is rejected below.
        DisplayMode webClientDisplayMode = DisplayMode.fromString(displayModeStr);
        if (webClientDisplayMode == null) {
            throw new InvalidParameterException(VizportalErrorCode.INVALID_DISPLAY_MODE, "Unknown display mode: " + displayModeStr);
        }
        // The web client enum is converted to the preference enum before saving.
        IUserPref.DisplayMode displayMode = webClientDisplayMode.getUserPrefDisplayMode();
        self.m_userManagementService.updateDisplayMode(user, displayMode);
    }

    static final void updateRefreshFailureNotificationSetting_aroundBody114(WebClientUserAppService self,
            IAuthenticatedUser user, String userId, boolean enabled, JoinPoint point) {
        // Calls the public updateNotificationSetting, so that method's instrumentation wrapper
        // runs inside this one.
        self.updateNotificationSetting(user, userId, enabled);
    }

    static final void updateNotificationSetting_aroundBody116(WebClientUserAppService self, IAuthenticatedUser user,
            String userId, boolean enabled, JoinPoint point) {

        // The id must be a plain integer string; anything else throws NumberFormatException.
        int targetUserId = Integer.parseInt(userId);
        // The site-user flag is written only while UserNotificationSettingsEnabled is inactive;
        // otherwise the call only logs a warning.
        if (!self.m_featureActivationService.isFeatureActive("UserNotificationSettingsEnabled")) {
            self.m_userService.setNotificationEnabledForSiteUser(user, targetUserId, enabled);
        } else {
            self.m_logger.warn("Deprecated API method NotificationSetting is invoked, ignoring.");
        }
    }

    static final boolean getSuspendedSubscriptionNotificationSetting_aroundBody118(WebClientUserAppService self,
            IAuthenticatedUser user, JoinPoint point) {
        // Reads the caller's own flag from the system user service.
        return self.m_systemUserService.getSuspendedSubscriptionNotification(user);
    }

    /**
     * Update user in batch
     * @param user calling User
     * @param userIds a list of user ids to be changed
     * @param targetSiteRole new target site role
     * @return result
     */
    static final BatchedUserIdActionResultViewModel updateUsersSiteRole_aroundBody44(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List userIds,
            String targetSiteRole,
            JoinPoint point) {

        // Null or empty id lists are rejected before the role name is parsed.
        if (userIds == null || userIds.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Ids cannot be null or empty");
        }

        // The role is parsed once and shared by all users.
        final SiteRole siteRole = ClientAppUtils.fromSiteRoleName(targetSiteRole);
        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        // Each user id goes to _lambda$updateUsersSiteRole$10, which records the single code
        // returned.
        ForEachTargetById.execute(result,
                (userId) -> ajc$this._lambda$updateUsersSiteRole$10(user, siteRole, result, userId),
                userIds);
        return result;
    }

    // Rethrows any throwable without declaring it as checked, for the woven methods above.
    @SuppressWarnings("unchecked")
    /**
     * create a new local user
     *
     * @param user
     * @param username
     * @param displayName
     * @param email
     * @param encryptedPassword
     * @param keyId
     * @param siteRoleToBe
     * @param admin
     * @param activate
     */
    static final BatchedUserActionResultViewModel createLocalUser_aroundBody54(WebClientUserAppService ajc$this,
            IAuthenticatedUser user, String username, String displayName,
            String email, String encryptedPassword, String keyId,
            String siteRoleToBe, Boolean admin,
            Boolean activate,
            JoinPoint point) {
        // Created before the try, so errors can be recorded in it.
        BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel();

        try {
            // A missing role name stays null for the service.
            SiteRole siteRole = siteRoleToBe == null ? null : ClientAppUtils.fromSiteRoleName(siteRoleToBe);
            // All nine values, including the nullable role, admin and activate flags, go to
            // createLocalUser.
            IUserOperationResult createdUserResult = ajc$this.m_userManagementService.createLocalUser(user, username, displayName,
                    email, encryptedPassword, keyId, siteRole, admin, activate);
            // The created site user's view model and codes are recorded under its id.
            result.addUserViewModel(new UserViewModel(createdUserResult.getUser()));
            result.addResult(createdUserResult.getUser().getId(), createdUserResult.getResultCodes());
        } catch (Exception ex) {
            // Failures are keyed by the requested username.
            result.recordException(username, ex);
        }

        return result;
    }

    /**
     * create a new site saml local user
     *
     * @param user
     * @param username
     * @param displayName
     * @param email
     * @param authSetting
     * @param siteRoleToBe
     * @param admin
     */
    static final BatchedUserActionResultViewModel createLocalUserWithSiteSamlAuth_aroundBody56(WebClientUserAppService ajc$this,
            IAuthenticatedUser user, String username, String displayName,
            String email, String authSetting,
            String siteRoleToBe, Boolean admin,
            JoinPoint point) {
        BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel();
        // This check is outside the try, so a missing auth setting throws IllegalArgumentException
        // to the caller instead of being recorded.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(authSetting), "authSetting cannot be null");
        try {
            SiteRole siteRole = siteRoleToBe == null ? null : ClientAppUtils.fromSiteRoleName(siteRoleToBe);
            // Read before creation; it decides whether the auth setting is applied below.
            boolean isSiteSamlAuth = ajc$this.m_authenticationConfigService.isSiteSAMLEnabled();

            // Created with no password or key and with activate set to true.
            IUserOperationResult createdUserResult = ajc$this.m_userManagementService.createLocalUser(user, username, displayName,
                    email, null, null, siteRole, admin, true);

            // The result codes show whether a system user or site user was newly created.
            List resultCodes = createdUserResult.getResultCodes();
            IUser targetUser = createdUserResult.getUser();

            // Set the auth settings if site Saml auth is enabled and the user being created/updated is new
            if (isSiteSamlAuth && (resultCodes.contains(UserActionResultCode.SYSTEM_USER_CREATED.value) || resultCodes.contains(UserActionResultCode.SITE_USER_CREATED.value))) {

                ajc$this.m_logger.debug("User " + username + " created. Updating the auth setting to SAML");

                // Applied only when SAML is on and a user was created, so an existing user's auth
                // setting is left unchanged.
                ajc$this.m_siteSAMLConfigurationService.setUserAuthSetting(user, targetUser.getId(), SiteUserAuthSetting.getSiteUserAuthSetting(authSetting));
                ajc$this.m_logger.debug("Updated the User auth setting to SAML for user " + username);
            }

            // The view model and codes are recorded whether or not the auth setting was applied.
            result.addUserViewModel(new UserViewModel(targetUser));
            result.addResult(targetUser.getId(), resultCodes);

        } catch (Exception ex) {
            result.recordException(username, ex);
        }

        return result;
    }

    static final BatchedVoidActionResultViewModel updateUserAuthSettings_aroundBody74(WebClientUserAppService service,
                                                                                     IAuthenticatedUser user,
                                                                                     List<String> userIdStrings,
                                                                                     String authSettingString,
                                                                                     JoinPoint point) {

        // The id list must be present, and the auth setting must be non-empty.
        Preconditions.checkNotNull(userIdStrings, "userIdStrings cannot be null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(authSettingString), "authSettingString cannot be null");

        // Each target id is passed with the same auth setting string; this overload returns the
        // batch result.
        return ForEachTargetById.execute(
                targetId -> {
                        // The auth setting string is passed unchanged to
                        // updateUserTokenExpirationTime.
                        service.m_userManagementService.updateUserTokenExpirationTime(user, targetId, authSettingString);
                    },
                userIdStrings);
    }

    static final void resetMFAVerifiers_aroundBody76(WebClientUserAppService service, IAuthenticatedUser user,
            String username, JoinPoint point) {
        // Rejects a null username before the SAML service is called.
        Preconditions.checkNotNull(username, "username cannot be null");
        service.m_siteSAMLConfigurationService.resetMFAVerifiers(user, username);
    }

    /**
     * Get information on the currently authenticated user, in context of the relevant site.
     */
    static final AuthenticatedUserViewModel getAuthenticatedUserInfo_aroundBody78(WebClientUserAppService service,
        IAuthenticatedUser user, JoinPoint point) {
        // The site is loaded by the caller's site id so its luid can go into the view model.
        ISite site = service.m_siteService.getSite(user, user.getSiteId());
        AuthenticatedUserViewModel authUserViewModel = new AuthenticatedUserViewModel(user, site.getLuid());
        return authUserViewModel;
    }

    /**
     * Get all capabilities for the user as per the user's site role.
     */
    static final UserCapabilitiesViewModel getUserCapabilities_aroundBody80(WebClientUserAppService service,
            IAuthenticatedUser user, JoinPoint point) {
        // Capabilities come from the site role of the caller's user.
        Set capsForRole = service.m_userCapabilityService.fetchCapsForUserSiteRole(user.getUser());
        // A separate check answers whether the caller may query other users.
        boolean canQueryOtherUsers = service.m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
        UserCapabilitiesViewModel userCapabilitiesViewModel = new UserCapabilitiesViewModel(capsForRole, canQueryOtherUsers);
        return userCapabilitiesViewModel;
    }

    static final CreateResultViewModel createGroup_aroundBody82(WebClientUserAppService service,
                                                          IAuthenticatedUser user,
                                                          String name,
                                                          String siteRoleString,
                                                          String grantLicenseString,
                                                          JoinPoint point) {

        // A missing role name leaves the group's role null.
        SiteRole siteRole = null;
        if (null != siteRoleString) {
            siteRole = ClientAppUtils.fromSiteRoleName(siteRoleString);
        }

        // A missing license mode name leaves it null as well.
        GrantLicenseMode grantLicenseMode = null;
        if (null != grantLicenseString) {
            grantLicenseMode = GrantLicenseMode.fromString(grantLicenseString);
        }

        IGroup group = service.m_userManagementService.createLocalGroup(user, name, siteRole, grantLicenseMode);
        // Only the new group's id is returned.
        return new CreateResultViewModel(group.getId());
    }

    static final ActionIdViewModel syncActiveDirectoryGroup_aroundBody84(WebClientUserAppService self,
            IAuthenticatedUser authUser, String groupName, String domainName, String siteRoleName,
            String grantLicenseModeString, JoinPoint point) {
        // Only system or site administrators may start a group sync.
        if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to get groups");
        }
        // The role and license mode stay null when not given; syncActiveDirectoryGroupImpl then
        // picks a role itself.
        SiteRole siteRole = siteRoleName != null ? ClientAppUtils.fromSiteRoleName(siteRoleName) : null;
        GrantLicenseMode grantLicenseMode = grantLicenseModeString != null
                ? GrantLicenseMode.fromString(grantLicenseModeString) : null;
        // The job id from the async start is wrapped for the client.
        int jobId = self.syncActiveDirectoryGroupImpl(authUser, groupName, domainName, siteRole, grantLicenseMode);
        return new ActionIdViewModel(jobId);
    }

    static final DetailedGroupViewModel getGroup_aroundBody88(WebClientUserAppService self, IAuthenticatedUser user,
            LocalizationInfo localizationInfo, String groupId, JoinPoint point) {

        // The group id string is parsed, then the group is loaded as seen by the caller.
        IGroup group = self.m_groupService.getGroupById(user, UtilMethods.fromString(groupId));
        LanguageCode languageCode = new LanguageCode(localizationInfo.getLanguageCode());
        // The name is localized into the caller's language.
        String localizedGroupName = self.m_i18nService.getGroupName(group.getName(), languageCode);
        return new DetailedGroupViewModel(group, localizedGroupName);
    }

    static final ActiveDirectoryGroupListViewModel searchActiveDirectoryGroupName_aroundBody90(WebClientUserAppService self,
            IAuthenticatedUser user, String groupSearchString, JoinPoint point) {
        // The auth type check comes before the caller check, so a server without Active Directory
        // auth refuses even administrators.
        if (!self.m_authenticationConfigService.isActiveDirectoryAuth()) {
            throw new ForbiddenOperationException(CommonErrorCode.OPERATION_REQUIRES_ACTIVE_DIRECTORY_AUTH_TYPE,
                    "Requested operation requires server to be configured for Active Directory auth");
        }

        // Only site or system administrators may search Active Directory groups.
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        List<ActiveDirectoryGroupViewModel> activeDirectoryGroupViewModels = new ArrayList<>();
        boolean moreItems = false;
        // try-with-resources closes the group iterable however the loop ends.
        try (ILdapGroupIterable ouf = self.m_ldapSearchService.findGroups(self.m_userManagementService.constructFQDNForKnownDomain(groupSearchString))) {
            // The configured limit caps how many groups are returned.
            int maxSearchResults = self.m_app.getInt("vizportal.max_active_directory_group_search_result");
            int counter = 0;
            for (ILdapGroup g : ouf) {
                // With a limit of 2 and 3 matches, two are added and the third sets moreItems;
                // exactly 2 matches leave moreItems false.
                if (counter == maxSearchResults) {
                    moreItems = true;
                    break;
                }
                // Each group that fits within the limit becomes a view model.
                activeDirectoryGroupViewModels.add(new ActiveDirectoryGroupViewModel(g));
                counter += 1;
            }
        }

        return new ActiveDirectoryGroupListViewModel(moreItems, activeDirectoryGroupViewModels);
    }

    static final void updateGroupName_aroundBody92(WebClientUserAppService self, IAuthenticatedUser user,
            String groupId, String name, JoinPoint point) {

        // The id string is parsed and the new name is passed on as given.
        self.m_userManagementService.updateGroupName(user, UtilMethods.fromString(groupId), name);
    }

    static final BatchedVoidActionResultViewModel deleteGroups_aroundBody94(WebClientUserAppService self,
            IAuthenticatedUser user, List ids, JoinPoint point) {

        // Only administrators may delete groups.
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to delete group(s)");
        }

        // Each id string is parsed and that group is deleted; execute2 returns the batch result.
        return ForEachTargetById.execute2(groupIdString -> self.m_userManagementService.deleteGroup(user, UtilMethods.fromString(groupIdString)), ids);
    }

    static final void updateSuspendedSubscriptionNotificationSetting_aroundBody120(WebClientUserAppService self,
            IAuthenticatedUser user, boolean enabled, JoinPoint point) {
        // Writes the caller's own flag.
        self.m_systemUserService.setSuspendedSubscriptionNotification(user, enabled);
    }

    static final boolean getSuspendedDataAlertNotificationSetting_aroundBody122(WebClientUserAppService self,
            IAuthenticatedUser user, JoinPoint point) {
        // Reads the caller's own data alert flag.
        return self.m_systemUserService.getSuspendedDataAlertNotification(user);
    }

    static final void updateSuspendedDataAlertNotificationSetting_aroundBody124(WebClientUserAppService self,
            IAuthenticatedUser user, boolean enabled, JoinPoint point) {
        // Writes the caller's own data alert flag.
        self.m_systemUserService.setSuspendedDataAlertNotification(user, enabled);
    }

    static final boolean getMarkAnimationEnabledSetting_aroundBody126(WebClientUserAppService self,
            IAuthenticatedUser user, JoinPoint point) {
        // Reads the caller's own animation flag.
        return self.m_systemUserService.getMarkAnimationEnabled(user);
    }

    static final void updateMarkAnimationEnabledSetting_aroundBody128(WebClientUserAppService self,
            IAuthenticatedUser user, boolean markAnimationEnabled, JoinPoint point) {
        // The setting is saved before telemetry is sent, so a telemetry failure comes after the
        // setting has been written.
        self.m_systemUserService.setMarkAnimationEnabled(user, markAnimationEnabled);

        // The event reports the kill switch as the inverse of the saved value.
        self.sendMarkAnimationUserKillSwitchTelemetry(user, markAnimationEnabled);
    }


    static final void deleteUserRefreshTokens_aroundBody132(WebClientUserAppService self, IAuthenticatedUser user,
            String systemUserId, JoinPoint point) {

        // The id is parsed and wrapped before all of that user's refresh tokens are deleted.
        self.m_refreshTokenService.deleteRefreshTokensBySystemUser(user, SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId)));
    }

    static final UsedWorkbookStorageViewModel getUsedWorkbookStorage_aroundBody136(WebClientUserAppService self,
            IAuthenticatedUser user, String userId, JoinPoint point) {
        // Defaults to the caller's own user id.
        int id = user.getUserId();
        // A null, empty or whitespace-only id keeps the default; anything else is parsed.
        if (!StringUtils.isBlank(userId)) {
            id = UtilMethods.fromString(userId);
        }
        // The total bytes are wrapped in the storage view model.
        return new UsedWorkbookStorageViewModel(self.m_workbookService.getTotalUsedStorage(user, id));
    }

    // Bodies of the lambdas in the woven methods above, one method each as the compiler names them.
    // Batch lambdas act on one target and record its result codes in the shared result.

    private void _lambda$updateServerUsersAdminStatus$4(IAuthenticatedUser user, boolean admin,
            BatchedUserIdActionResultViewModel result, Integer systemUserId) {
        // Changes one system user's admin status; failures are left to ForEachTargetById.
        m_userManagementService.updateSystemUserAdminStatus(user, SystemUserId.unsafeFromInt(systemUserId), admin);
        // An empty code list marks success for this id.
        result.addResult(systemUserId, Collections.emptyList());
    }

    private void _lambda$updateUsersAdminStatus$5(IAuthenticatedUser user, boolean admin,
            BatchedUserIdActionResultViewModel result, Integer userId) {
        // Changes one site user's admin status by its plain int id.
        m_userManagementService.updateUserAdminStatus(user, userId, admin);
        result.addResult(userId, Collections.emptyList());
    }

    private void _lambda$forcePasswordUpdate$6(IAuthenticatedUser authenticatedUser,
            BatchedUserIdActionResultViewModel result, Integer systemUserId) {
        // Wraps the int as a SystemUserId before forcing the update.
        m_userManagementService.forcePasswordUpdate(authenticatedUser, SystemUserId.unsafeFromInt(systemUserId));
        result.addResult(systemUserId, Collections.emptyList());
    }

    private void _lambda$forcePasswordUpdateOnSiteUsers$7(IAuthenticatedUser authenticatedUser,
            BatchedUserIdActionResultViewModel result, Integer siteUserId) {
        // Site user ids are passed as plain ints.
        m_userManagementService.forcePasswordUpdateOnSiteUser(authenticatedUser, siteUserId);
        result.addResult(siteUserId, Collections.emptyList());
    }

    private void _lambda$resetLoginRateLimiting$8(IAuthenticatedUser authenticatedUser,
            BatchedUserIdActionResultViewModel result, Integer systemUserId) {
        // Resets rate limiting for one system user and records empty codes.
        m_userManagementService.resetLoginRateLimiting(authenticatedUser, SystemUserId.unsafeFromInt(systemUserId));
        result.addResult(systemUserId, Collections.emptyList());
    }

    private void _lambda$resetLoginRateLimitingOnSiteUsers$9(IAuthenticatedUser authenticatedUser,
            BatchedUserIdActionResultViewModel result, Integer siteUserId) {
        // Resets rate limiting for one site user and records empty codes.
        m_userManagementService.resetLoginRateLimitingOnSiteUser(authenticatedUser, siteUserId);
        result.addResult(siteUserId, Collections.emptyList());
    }

    private void _lambda$updateUsersSiteRole$10(IAuthenticatedUser user, SiteRole siteRole,
            BatchedUserIdActionResultViewModel result, Integer userId) {
        // The update returns one code, recorded as a single-element list.
        UserActionResultCode code = m_userManagementService.updateUserSiteRole(user, userId, siteRole);
        result.addResult(userId, Collections.singletonList(code.value));
    }

    private void _lambda$updateServerUsersSiteMembership$11(IAuthenticatedUser user, Map addToSiteRoleMap,
            Set removeFromSiteSet, BatchedUserIdActionResultViewModel result, Integer systemUserId) {
        // One call handles every add and remove for this user and returns a result per affected
        // site.
        Collection<IUpdateSiteMembershipOperationResult> siteResults = m_userManagementService
                .updateServerUserSiteMembership(user, SystemUserId.unsafeFromInt(systemUserId), addToSiteRoleMap, removeFromSiteSet);
        for (IUpdateSiteMembershipOperationResult siteResult : siteResults) {
            // Each site's codes are recorded with that site's id, so one user can have several
            // entries.
            result.addResultWithSite(systemUserId, siteResult.getResultCodes(), siteResult.getSiteId());
        }
    }

    private void _lambda$deleteServerUsers$12(IAuthenticatedUser user, BatchedUserIdActionResultViewModel result,
            Integer systemUserId) {
        // The deletion returns a set of codes, converted to their values for the view model.
        Set<UserActionResultCode> codes = m_userManagementService.deleteSystemUser(user, SystemUserId.unsafeFromInt(systemUserId));
        result.addResult(systemUserId, codes.stream().map(code -> code.value).collect(Collectors.toList()));
    }

    private void _lambda$importUsersFromActiveDirectory$13(IAuthenticatedUser user, SiteRole siteRole, Boolean admin,
            BatchedUserActionResultViewModel result, String possiblyQualifiedUsername) {
        // Imports one name with the shared role and admin flag, either of which may be null.
        final IUserOperationResult operationResult = m_userManagementService.importUserFromActiveDirectory(
                user, possiblyQualifiedUsername, siteRole, admin);
        // The site user from the result supplies both the view model and the id key.
        final IUser siteUser = operationResult.getUser();
        result.addUserViewModel(new UserViewModel(siteUser));
        result.addResult(siteUser.getId(), operationResult.getResultCodes());
    }

    private void _lambda$addUsersToSite$14(IAuthenticatedUser user, SiteRole siteRole,
            BatchedUserActionResultViewModel result, String possiblyQualifiedUsername) {
        // Adds one named user to the caller's site with the shared role.
        final IUserOperationResult operationResult = m_userManagementService.addUserToSite(
                user, possiblyQualifiedUsername, siteRole);
        final IUser siteUser = operationResult.getUser();
        result.addUserViewModel(new UserViewModel(siteUser));
        result.addResult(siteUser.getId(), operationResult.getResultCodes());
    }

    private PageOfItems<IUserSearchResult> _lambda$getUsers$15(IAuthenticatedUser user,
            com.elverel.domain.FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
            com.elverel.domain.PagingParams pagingParams, boolean getSystemUsers)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Sort clauses are mapped here; filter and paging arrive already mapped.
        return m_userService.getUsers(user, filterParams, ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                pagingParams, getSystemUsers);
    }

    private PageOfItems<IUserSearchResult> _lambda$getSiteUsers$18(IAuthenticatedUser user,
            com.elverel.domain.FilterParams filterParams, List<com.elverel.domain.SortOrderClause> sortOrderClauses,
            com.elverel.domain.PagingParams pagingParams, boolean getSystemUsers)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // All params are already in their domain forms and are passed through.
        return m_userService.getUsers(user, filterParams, sortOrderClauses, pagingParams, getSystemUsers);
    }

    private PageOfItemsWithPagingParamsFields _lambda$getSiteUsersWithToken$19(IAuthenticatedUser user,
            com.elverel.domain.FilterParams filterParams, List<com.elverel.domain.SortOrderClause> sortOrderClauses,
            PagingParamsWithFields pagingParams, boolean getSystemUsers, boolean getTotalCount)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The cursor paging variant, which also takes the total-count flag.
        return m_userService.getUsers(user, filterParams, sortOrderClauses, pagingParams, getSystemUsers, getTotalCount);
    }

    private PageOfItems<IPrincipalName> _lambda$getUserNames$20(IAuthenticatedUser user,
            com.elverel.domain.FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Sort and paging are both mapped inside this call.
        return m_userService.getUserNames(user, filterParams, ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                ObjectMapper.mapPagingParams(pagingParams));
    }

    private void _lambda$deleteUsers$21(IAuthenticatedUser user, BatchedUserIdActionResultViewModel results,
            Integer userId) {
        // Deletes one site user and records its result code values.
        Set<UserActionResultCode> codes = m_userManagementService.deleteUser(user, userId);
        results.addResult(userId, codes.stream().map(code -> code.value).collect(Collectors.toList()));
    }

    private PageOfItems<IGroupSearchResult> _lambda$getGroups$22(IAuthenticatedUser user,
            com.elverel.domain.FilterParams filterParams, List sortOrderClauses, PagingParams pagingParams)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Sort and paging are mapped here for the group search.
        return m_groupService.searchGroups(user, filterParams, ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                ObjectMapper.mapPagingParams(pagingParams));
    }

    private Map<Integer, Collection<IGroup>> _lambda$getUsersGroupMembership$23(IAuthenticatedUser user,
            List<Integer> userIds) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // A HashMap from user id to that user's groups, filled with one query per user.
        Map<Integer, Collection<IGroup>> groupsForUsers = new HashMap<>();
        for (Integer userId : userIds) {
            groupsForUsers.put(userId, m_groupService.getGroupsForUser(user, userId));
        }
        return groupsForUsers;
    }

    private Collection<IGroup> _lambda$getUsersGroupMembership$24(IAuthenticatedUser user, Set<Integer> groupIds)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Loads all requested groups by id in one call.
        return m_groupService.getGroupsByIds(user, groupIds);
    }

    private List<IGroup> _lambda$updateUsersGroupMembership$25(IAuthenticatedUser user, Set<Integer> removeFromGroupIds,
            Set<Integer> addToGroupIds) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Union of both sets, so each referenced group is fetched once.
        Set<Integer> groupIds = new HashSet<>(removeFromGroupIds);
        groupIds.addAll(addToGroupIds);
        return m_groupService.getGroupsByIds(user, groupIds);
    }

    private ISystemUser _lambda$getUserSettings$26(IAuthenticatedUser user, String domainName, String username)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Finds the system user by domain then name; note the argument order differs from the
        // lambda's parameter order.
        return m_systemUserService.findSystemUserByDomainAndName(user, domainName, username);
    }

    private ISystemUser _lambda$getUserRefreshTokenCount$29(IAuthenticatedUser user, String domainName, String username)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Same lookup as in getUserSettings, used before counting refresh tokens.
        return m_systemUserService.findSystemUserByDomainAndName(user, domainName, username);
    }

    /**
     * Throws any throwable without a checked-exception declaration by casting it to the inferred
     * type T. The RuntimeException return type lets callers write throw rethrow$(e), so their
     * method body ends in a throw statement.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
