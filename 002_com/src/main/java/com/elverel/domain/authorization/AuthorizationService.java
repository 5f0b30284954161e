/*
 * Acts as the authorization entry point that callers use to read and change content permissions,
 * permission templates, permission sets and capability checks. It mostly checks the caller's
 * rights and then delegates to ExplicitPermissionService, EffectivePermissionService,
 * PermissionSetService and the other injected collaborators. Content is addressed by an
 * AuthorizableType plus an id or LUID, and ids, LUIDs and entities are read through the injected
 * DAO whose type matches. Many write paths build an audit event up front, attach any exception in
 * a catch that rethrows, and record the event in a finally block. A service process user skips the
 * caller checks on most paths, while the permission-set and owner-change methods accept only that
 * user. getContentHoldingPermission works out which item really carries a resource's permissions,
 * such as a locked project, a tabbed workbook, a controlling database or a published connection.
 */
package com.elverel.domain.authorization;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.aspects.RequestMetrics;
import com.elverel.auditing.IUserAuditHistoryEventBuilder;
import com.elverel.core.FeatureFlags;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.auditevent.BasePermissionsForAuthorizableAuditEventDataBuilder;
import com.elverel.domain.authorization.auditevent.CreatePermissionsForAuthorizableAuditEventDataBuilder;
import com.elverel.domain.authorization.auditevent.PermissionsAuditEventHelpers;
import com.elverel.domain.authorization.exceptions.InvalidCapabilityException;
import com.elverel.domain.authorization.exceptions.PermissionConflictException;
import com.elverel.domain.authorization.exceptions.errorcodes.AuthorizationErrorCode;
import com.elverel.domain.authorization.notifications.IRequestAccessNotifier;
import com.elverel.domain.authorization.parent.ParentPermissionMapper;
import com.elverel.domain.authorization.parent.PermissionSource;
import com.elverel.domain.authorization.permissionsets.PermissionSetHelper;
import com.elverel.domain.authorization.permissionsets.PermissionSetService;
import com.elverel.domain.authorization.permissionsets.entity.AuthorizablePermissionSet;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.exceptions.errorcodes.ContentErrorCode;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.InsufficientSiteRoleException;
import com.elverel.domain.user.exceptions.InvalidEmailException;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.context.annotation.Lazy;

/**
 * Spring registers this under the explicit bean name CoreAuthorizationService, and the
 * delayed-instantiation marker gives the circular dependency with systemUserService as its stated
 * justification.
 */
@Component("CoreAuthorizationService")
@UseDelayedInstantiationProxy(justification = "systemUserService <--> authorizationService")
public class AuthorizationService implements IAuthorizationService
{
    /**
     * Instance logger rather than a static one, and protected, so subclasses share the logger
     * named after this class.
     */
    protected Logger m_logger = LoggerFactory.getLogger(AuthorizationService.class);

    /**
     * Application config read for the ExternalContent setting and for the LockingSubProjects and
     * RequestAccess feature flags.
     */
    private final IAppConfig m_app;
    private final IDatasourceService m_datasourceService;
    /**
     * Holds every injected DAO, searched by authorizable type in findAuthorizableDaoByType. Ids,
     * LUID lookups, existence checks and the entity classes named in not-found errors all come
     * from the DAO picked from this collection.
     */
    private final Collection<IAuthorizableDao<IAuthorizable>> m_authorizableDaos;
    private final ResourceCapabilityHelper m_resourceCapabilityHelper;
    private final IUserCapabilityService m_userCapabilityService;
    /**
     * Built in the constructor from the role DAO rather than injected, and used only by
     * getRolesInDisplayOrder.
     */
    private final RolesHelper m_rolesHelper;
    private final ExplicitPermissionService m_explicitPermissionService;
    private final EffectivePermissionService m_effectivePermissionService;
    private final ImpersonationService m_impersonationService;
    private final IAuthorizationFilterService m_authorizationFilterService;
    private final ContainerService m_containerService;
    private final PermissionSetService m_permissionSetService;
    private final PermissionSetHelper m_permissionSetHelper;
    private final IServerContentService m_serverContentService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IRequestAccessNotifier m_requestAccessNotifier;
    private final ISiteService m_siteService;
    private final SiteContextDecorator m_siteContextDecorator;
    private final ParentPermissionMapper m_parentPermissionMapper;
    private final PermissionsAuditEventHelpers m_permissionsAuditEventHelpers;

    /**
     * The user, group and project services are field-injected, so they are filled only after the
     * constructor has run and are not available inside it.
     */
    @Autowired
    private IUserService m_userService;
    @Autowired
    private IGroupService m_groupService;
    @Autowired
    private IProjectService m_projectService;
    @Autowired
    private IFeatureFlagService m_featureFlagService;

    //region Constructs and Initialize/Destroy

    // Lazy: every collaborator is a proxy resolved on first use, as most of them use this service
    // in turn, and constructor injection can't build such a cycle.
    @Autowired
    @Lazy
    public AuthorizationService(final IAppConfig app,
            final IDatasourceService datasourceService,
            final Collection<IAuthorizableDao<?>> authorizableDaos,
            final ResourceCapabilityHelper capabilityHelper,
            final IUserCapabilityService capabilityService,
            final IRoleDao roleDao,
            final IAuthorizationFilterService authorizationFilterService,
            final ExplicitPermissionService explicitPermissionService,
            final EffectivePermissionService effectivePermissionService,
            final ImpersonationService impersonationService,
            final ContainerService containerService,
            final PermissionSetService permissionSetService,
            final PermissionSetHelper permissionSetHelper,
            final IServerContentService serverContentService,
            final ISiteSettingsService siteSettingsService,
            final IRequestAccessNotifier requestAccessNotifier,
            final ISiteService siteService,
            final SiteContextDecorator siteContextDecorator,
            final ParentPermissionMapper parentPermissionMapper,
            final PermissionsAuditEventHelpers permissionsAuditEventHelpers,
            final IFeatureFlagService featureFlagService)
    {
        m_app = app;
        m_datasourceService = datasourceService;
        // The double cast through Collection<?> is unchecked. No element is converted; each DAO is
        // simply used from then on as one returning IAuthorizable entities.
        m_authorizableDaos = (Collection<IAuthorizableDao<IAuthorizable>>) (Collection<?>) authorizableDaos;
        m_resourceCapabilityHelper = capabilityHelper;
        m_userCapabilityService = capabilityService;
        // RolesHelper is created here rather than injected, and it shares this service's
        // capability helper.
        m_rolesHelper = new RolesHelper(app, roleDao, m_resourceCapabilityHelper);
        m_explicitPermissionService = explicitPermissionService;
        m_effectivePermissionService = effectivePermissionService;
        m_impersonationService = impersonationService;
        m_authorizationFilterService = authorizationFilterService;
        m_containerService = containerService;
        m_permissionSetService = permissionSetService;
        m_permissionSetHelper = permissionSetHelper;
        m_serverContentService = serverContentService;
        m_siteSettingsService = siteSettingsService;
        m_requestAccessNotifier = requestAccessNotifier;
        m_siteService = siteService;
        m_siteContextDecorator = siteContextDecorator;
        m_parentPermissionMapper = parentPermissionMapper;
        m_permissionsAuditEventHelpers = permissionsAuditEventHelpers;

        m_featureFlagService = featureFlagService;
    }

    //endregion

    //region permission sets for user/resource

    /**
     * Fetch all permission sets assigned to a specific user.
     */
    public Set<Integer> getPermissionSetIdsForUser(final IAuthenticatedUser authUser, final UUID userLuid)
    {
        // Throws PermissionDeniedException unless the caller is the service process user. This
        // check runs before the user lookup, and this overload runs whatever the PermissionSets
        // flag says.
        checkPermissionsForPermissionSets(authUser);
        // Resolves the LUID on the caller's site and throws UserNotFoundException when no user
        // matches.
        final IUser user = getUserFromLuid(authUser, userLuid);

        // Only these three permission set classes are returned
        final List<PermissionSetClass> permissionSetClassList = Arrays.asList(PermissionSetClass.VIEW,
                PermissionSetClass.PROJECT_LEADER, PermissionSetClass.INHERITED_PROJECT_LEADER);

        // Union across the three classes: an id assigned under more than one class appears once,
        // so the result does not say which class an id came from.
        Set<Integer> permissionSetIds = new HashSet<Integer>();
        for (PermissionSetClass permissionSetClass : permissionSetClassList) {
            // Each query uses the caller's site id together with the resolved user's numeric id,
            // so the caller's site decides which site's sets are read.
            permissionSetIds.addAll(m_permissionSetService.getPermissionSetIdsForUser(authUser, authUser.getSiteId(), user.getId(), permissionSetClass));
        }

        return permissionSetIds;
    }

    /**
     * Looks the user up by LUID string on the caller's site, with visibility exceptions wrapped by
     * CheckedExceptionHandler. userLuid must be non-null, because toString is called on it inside
     * the lambda.
     */
    private IUser getUserFromLuid(final IAuthenticatedUser authUser, UUID userLuid)
    {
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForLuid(authUser, userLuid.toString(), authUser.getSiteId()));

        // A missing user is logged at warn level and reported as SITE_USER_NOT_FOUND, with the
        // LUID and site id in the message.
        if (user == null)
        {
            String message = String.format("User '%s' does not exist on site '%d'", userLuid, authUser.getSiteId());
            m_logger.warn(message);
            throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, message);
        }

        return user;
    }

    /**
     * Fetch all permission sets assigned to a specific user, grouped by the class of the permission set.
     */
    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForUser(final IAuthenticatedUser user, final int userId)
    {
        // If the PermissionSets feature flag is disabled, return early.
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            // With the flag off, this returns before the caller check, so even a non-service
            // caller gets an empty map instead of PermissionDeniedException.
            return new HashMap<PermissionSetClass, Set<Integer>>();
        }

        checkPermissionsForPermissionSets(user);

        // Get permission set IDs for each PermissionSetClass.
        Map<PermissionSetClass, Set<Integer>> permissionSetIdsByClass = new HashMap<PermissionSetClass, Set<Integer>>();
        // A key is stored for every PermissionSetClass value, whatever the service returns for it,
        // so with the flag on the map has one entry per class.
        for (PermissionSetClass clazz : PermissionSetClass.values()) {
            permissionSetIdsByClass.put(clazz, m_permissionSetService.getPermissionSetIdsForUser(user, user.getSiteId(), userId, clazz));
        }

        return permissionSetIdsByClass;
    }

    /**
     * Fetch all permission sets assigned to a set of content/containers.
     */
    public Set<Integer> getPermissionSetIdsForAuthorizables(final IAuthenticatedUser user, final List<PermissionSetParams> params)
    {
        // Collapses the mapped result to its distinct set ids. For example, two params that both
        // resolve to set 42 yield a single 42, and params for which no set was loaded contribute
        // nothing.
        return new HashSet<Integer>(getPermissionSetIdsMapped(user, params).values());
    }

    /**
     * Fetch all permission sets assigned to a set of content/containers.
     * Returns a map from the (authorizable type, authorizable id, class) params to the permission set id.
     */
    public Map<PermissionSetParams, Integer> getPermissionSetIdsMapped(final IAuthenticatedUser user, final Collection<PermissionSetParams> params)
    {
        // If the PermissionSets feature flag is disabled, return early.
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            // Returns before the service-process check when the flag is off, the same as the other
            // permission-set reads.
            return new HashMap<PermissionSetParams, Integer>();
        }

        checkPermissionsForPermissionSets(user);

        // Fetch the permission sets (may have been newly created).
        List<AuthorizablePermissionSet> authorizablePermissionSets = m_permissionSetHelper.lazilyLoadAuthorizablePermissionSets(user.getSiteId(), new HashSet<>(params));

        // Maps the results to the original parameter structure.
        Map<PermissionSetParams, Integer> result = new HashMap<PermissionSetParams, Integer>();
        authorizablePermissionSets.forEach(aps -> {
            // Rebuilds each key from the loaded row: the entity authorizable type is mapped back
            // to the domain type, and the class is matched by name with
            // PermissionSetClass.valueOf, which throws IllegalArgumentException for a name with no
            // constant. A later row that builds an equal key overwrites the earlier one.
            PermissionSetParams permissionSetParams = new PermissionSetParams(AuthorizationHelper.getDomainAuthZType(aps.getAuthorizableType()), aps.getAuthorizableId(),
                    PermissionSetClass.valueOf(aps.getPermissionSet().getPermissionSetClass().getName()));
            result.put(permissionSetParams, aps.getPermissionSet().getId());
        });
        return result;
    }

    /**
     * Get permission Sets for a list of authorizables, classes and authed type.
     */
    public Map<Integer, Set<Integer>> getPermissionSetsForAuthorizables(final IAuthenticatedUser user,
                                                                      final AuthorizableType authorizableType,
                                                                      final Map<Integer, List<PermissionSetParams>> permissionSetClasses)
    {
        // Flag off gives an empty map without the service-process check, like the other
        // permission-set reads.
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<Integer, Set<Integer>>();
        }

        checkPermissionsForPermissionSets(user);

        // The caller's site id scopes the lookup. The authorizable type and the per-id param lists
        // pass through unchanged.
        return m_permissionSetService.getPermissionSetsForAuthorizableAndClasses(user.getSiteId(), authorizableType, permissionSetClasses);
    }


    /**
     * Initiates synchronization of permission sets across the entire server, with progress reported to the provided
     * {@link IJobProgressHandler}.
     *
     * After syncing permission sets across all sites, this also deletes unused permission sets from the system.
     */
    @Override
    public void syncPermissionSetsForEntireServer(final IAuthenticatedUser user, final IJobProgressHandler jobProgressHandler)
    {
        // If the PermissionSets feature flag is disabled, return early.
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return;
        }

        // The caller check comes after the flag check, so with the flag off a non-service caller
        // returns quietly instead of failing.
        checkPermissionsForPermissionSets(user);
        // The sync and the cleanup share one progress handler. The cleanup starts only after the
        // sync returns, so if the sync throws, no unused sets are deleted.
        m_permissionSetService.syncPermissionSetsForEntireServer(user, jobProgressHandler);

        // Once all permission sets are in sync, delete unused permission sets as well.
        m_permissionSetService.deleteUnusedPermissionSets(jobProgressHandler);
    }

    /**
     * Refreshes the cached permission set of one authorizable using the siteId argument, not the
     * caller's site. It runs only when the PermissionSets flag is on and the caller is the service
     * process user.
     */
    public void updatePermissionSetCache(final IAuthenticatedUser user,
                                         int siteId,
                                         final AuthorizableType authorizableType,
                                         final int authorizableId)
    {

        if (!m_featureFlagService.isEnabledForServer("PermissionSets"))
        {
            return;
        }

        checkPermissionsForPermissionSets(user);
        m_explicitPermissionService.updatePermissionSetCache(siteId, authorizableType, authorizableId);
    }

    /**
     * Builds the filter from the caller's identity, the type and the caps; no flag or
     * service-process check is made here.
     */
    public IAuthorizationFilter getPermissibleContentsFilter(final IAuthenticatedUser user,
                                                                    final AuthorizableType authorizableType,
                                                                    final List<Cap> capabilities)
    {
        return m_authorizationFilterService.getPermissibleResourcesFilter(user, authorizableType, capabilities);
    }

    /**
     * Shared gate for the permission-set and owner-change methods. It checks only the kind of
     * caller, not any flag.
     */
    private void checkPermissionsForPermissionSets(final IAuthenticatedUser user)
    {
        // Only service process user can access permission sets.
        verifyUserIsServiceProcessUser(user, "Only a service process user may access permission sets");
    }

    //endregion

    //region resource capabilities

    @Override
    public boolean userSiteRoleAllowsCapability(final IUser user, final Cap capability) {
        // Judges the capability by the user's site role alone, with no resource involved.
        return m_userCapabilityService.userSiteRoleAllowsCapability(user, capability);
    }

    /**
     * Loads the target user as seen by authUser, so the lookup follows the caller's user
     * visibility, and then answers by the target's site role only.
     */
    public boolean userHasCapability(final IAuthenticatedUser authUser, final int targetUserId, final Cap capability)
    {
        final IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, targetUserId));

        if (user == null)
        {
            // A target user that comes back null is reported as SITE_USER_NOT_FOUND rather than
            // answered with false.
            throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                    String.format("Target user with id %d was not found", targetUserId));
        }

        return userSiteRoleAllowsCapability(user, capability);
    }

    /**
     * Unwraps the authenticated user to its IUser and reuses the site-role check.
     */
    public boolean userSiteRoleAllowsCapability(final IAuthenticatedUser user, final Cap capability) {
        return userSiteRoleAllowsCapability(user.getUser(), capability);
    }

    public List<IRole> getRolesInDisplayOrder(final AuthorizableType authorizableType)
    {
        return m_rolesHelper.getRolesInDisplayOrder(authorizableType);
    }

    public boolean userSiteRoleAllowsProjectOwnership(final IUser user) {
        return m_userCapabilityService.userSiteRoleAllowsProjectOwnership(user);
    }

    /**
     * The user is loaded under authUser's visibility and passed straight to the capability
     * service.
     */
    public boolean userHasLicensedSiteRole(final IAuthenticatedUser authUser, final Integer userId)
    {
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, userId));
        return m_userCapabilityService.userHasLicensedSiteRole(user);
    }

    //**************************************************************
    // Site role methods
    //**************************************************************

    public boolean userIsExplorerOrAbove(final IAuthenticatedUser user) {
        final SiteRole siteRole = user.getUser().getSiteRole();
        return siteRole.isExplorerOrAbove();
    }

    public boolean userIsCreatorOrAdmin(final IAuthenticatedUser user) {
        final SiteRole siteRole = user.getUser().getSiteRole();
        // True only for a role that SiteRole reports as creator or as admin.
        return siteRole.isCreator() || siteRole.isAdmin();
    }

    public String getSiteRoleForLogging(final IAuthenticatedUser user) {
        return user.getUser().getSiteRole().toString();
    }

    public Set<Cap> fetchCapsForMetricsAndAdminWorkbooks(IUser user)
    {
        return m_userCapabilityService.fetchCapsForMetricsAndAdminWorkbooks(user);
    }

    //**************************************************************
    // User/Group Permissions methods
    //**************************************************************

    public void createUserPermission(final IAuthenticatedUser authUser,
                                     final AuthorizableType authorizableType,
                                     final int authorizableId,
                                     final int userId,
                                     final int capabilityId,
                                     final boolean isAllowed)
    {
        // Tracks whether the audit event data could be built. Once it is false, the failure path
        // skips handleException and the finally skips record, but the permission is still created.
        boolean auditSuccess = true;

        // Created before the try so that both the catch and the finally can reach the same
        // builder.
        IUserAuditHistoryEventBuilder auditEventBuilder = m_permissionsAuditEventHelpers.getCreateAuditEventBuilder();
        BasePermissionsForAuthorizableAuditEventDataBuilder eventDataBuilder = new CreatePermissionsForAuthorizableAuditEventDataBuilder()
                .withAuthorizableType(authorizableType)
                .withContentIds(Collections.singleton(authorizableId));

        try
        {
            // Looked up under authUser's visibility. A lookup failure or a missing user lands in
            // the outer catch, and since auditSuccess is still true at that point, the exception
            // is attached to the event and the event is recorded.
            IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    m_userService.getUserForId(authUser, userId));
            if (user == null)
            {
                throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                        String.format("Target user with id %d was not found", userId));
            }
            try
            {
                // Building the event data has its own try: any exception here goes to
                // handleCallerException and is swallowed, so the permission write below still
                // runs.
                ExplicitPermission explicitPermission = m_permissionsAuditEventHelpers.constructExplicitPermission(IPermission.GranteeType.User, userId, capabilityId, isAllowed);

                // only one explicitPermission is passed in, so the input and output sets are the same
                eventDataBuilder.withExplicitPermissions(Collections.singleton(explicitPermission));
                auditEventBuilder.withEventData(eventDataBuilder.build());
            }
            catch (Exception ex)
            {// Any incorrect input values from the caller shouldn't prevent the create from occurring
                m_permissionsAuditEventHelpers.handleCallerException(ex);
                auditSuccess = false;
            }
            // Uses the target user's own site id as the site of the new permission, not the
            // caller's.
            m_explicitPermissionService.createUserPermission(authorizableType, authorizableId, userId, user.getSiteId(), capabilityId, isAllowed);
        }
        catch (Exception ex)
        {
            // catch and rethrow any errors from create so that we can record them in permissions history before we rethrow
            if (auditSuccess)
            {// if we succeeded on getting the inputs, record update failure to audit
                m_permissionsAuditEventHelpers.handleException(auditEventBuilder, ex);
            }
            // Java's precise rethrow lets this Exception-typed rethrow compile, because the try
            // body throws only unchecked exceptions, and the caller gets the original exception.
            throw ex;
        }
        finally
        {
            // record the outcome of the create in permissions history, regardless of whether the operation succeeded or failed
            if (auditSuccess)
            {// only record if we succeeded in getting the event data
                // Runs after the catch, so a failed create is recorded with its exception attached
                // and a successful one is recorded plainly.
                m_permissionsAuditEventHelpers.record(authUser, auditEventBuilder);
            }
        }
    }

    public void createGroupPermission(final AuthorizableType authorizableType,
                                      final int authorizableId,
                                      final int groupId,
                                      final int capabilityId,
                                      final boolean isAllowed)
    {
        // Look up the group as the service process user.
        IAuthenticatedUser authUser = getAuthenticatedServiceProcessUser();

        boolean auditSuccess = true;

        IUserAuditHistoryEventBuilder auditEventBuilder = m_permissionsAuditEventHelpers.getCreateAuditEventBuilder();
        BasePermissionsForAuthorizableAuditEventDataBuilder eventDataBuilder = new CreatePermissionsForAuthorizableAuditEventDataBuilder()
                .withAuthorizableType(authorizableType)
                .withContentIds(Collections.singleton(authorizableId));

        try
        {
            // Visibility exceptions from the group lookup are wrapped the same way as user
            // lookups, and a lookup failure is audited through the outer catch.
            IGroup group = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    m_groupService.findGroupById(authUser, groupId));
            try
            {
                ExplicitPermission explicitPermission = m_permissionsAuditEventHelpers.constructExplicitPermission(IPermission.GranteeType.Group, groupId, capabilityId, isAllowed);

                // only one explicitPermission is passed in, so the input and output sets are the same
                eventDataBuilder.withExplicitPermissions(Collections.singleton(explicitPermission));
                auditEventBuilder.withEventData(eventDataBuilder.build());
            }
            catch (Exception ex)
            {// Any incorrect input values from the caller shouldn't prevent the create from occurring
                // Event-data errors are swallowed here as in createUserPermission, so the group
                // permission is still created but no audit record is written.
                m_permissionsAuditEventHelpers.handleCallerException(ex);
                auditSuccess = false;
            }
            // The group's own site id becomes the site of the new permission.
            m_explicitPermissionService.createGroupPermission(authorizableType, authorizableId, groupId, group.getSiteId(), capabilityId, isAllowed);
        }
        catch (Exception ex)
        {
            // catch and rethrow any errors from create so that we can record them in permissions history before we rethrow
            if (auditSuccess)
            {// if we succeeded on getting the inputs, record update failure to audit
                m_permissionsAuditEventHelpers.handleException(auditEventBuilder, ex);
            }
            throw ex;
        }
        finally
        {
            // record the outcome of the create in permissions history, regardless of whether the operation succeeded or failed
            if (auditSuccess)
            {// only record if we succeeded in getting the event data
                // The event is recorded as the siteless service process user obtained at the top,
                // because no caller is passed into this method.
                m_permissionsAuditEventHelpers.record(authUser, auditEventBuilder);
            }
        }
    }

    /**
     * Deletes the explicit permissions on one resource and audits the operation as a delete-all
     * event for that single id.
     */
    @Instrumented("service.authorization.deletePermissionsForContent")
    public void deletePermissionsForContent(IAuthenticatedUser serviceProcessUser, AuthorizableType authorizableType, int contentId) {

        // The delete-all builder is made from the type and id before the delete runs, so the event
        // can still be recorded when the delete fails.
        IUserAuditHistoryEventBuilder auditEventBuilder = m_permissionsAuditEventHelpers.getDeleteAllAuditEventBuilder(authorizableType, Collections.singleton(contentId));

        try {
            m_explicitPermissionService.deletePermissionsForResource(serviceProcessUser, authorizableType, contentId);
        } catch (Exception ex) {
            // catch and rethrow any errors from delete so that we can record them in permissions history before we rethrow
            m_permissionsAuditEventHelpers.handleException(auditEventBuilder, ex);
            throw ex;
        } finally {
            // record the outcome of the delete, regardless of whether the operation succeeded or failed
            m_permissionsAuditEventHelpers.record(serviceProcessUser, auditEventBuilder);
        }
    }

    /**
     * Ids come from the DAO for the type on the caller's site, and the delete covers whatever ids
     * that lookup returned.
     */
    public void deletePermissionsForContentsByLuid(IAuthenticatedUser serviceProcessUser, AuthorizableType authorizableType, List<UUID> contentLuids) {
        List<Integer> contentIds = getIdsByLuids(authorizableType, serviceProcessUser.getSiteId(), contentLuids);
        deletePermissionsForContents(serviceProcessUser, authorizableType, contentIds);
    }

    public void deletePermissionsForContents(IAuthenticatedUser serviceProcessUser, AuthorizableType authorizableType, List<Integer> contentIds)
    {
        // One audit event covers the whole id list, so a failure anywhere in the batch is attached
        // to that single event.
        IUserAuditHistoryEventBuilder auditEventBuilder = m_permissionsAuditEventHelpers.getDeleteAllAuditEventBuilder(authorizableType, contentIds);
        try
        {
            m_explicitPermissionService.deletePermissionsForResources(serviceProcessUser, authorizableType, contentIds);
        }
        catch (Exception ex)
        {
            // catch and rethrow any errors from delete so that we can record them in permissions history before we rethrow
            m_permissionsAuditEventHelpers.handleException(auditEventBuilder, ex);
            throw ex;
        }
        finally
        {
            // record the outcome of the delete, regardless of whether the operation succeeded or failed
            m_permissionsAuditEventHelpers.record(serviceProcessUser, auditEventBuilder);
        }
    }

    public void deletePermissionsAndTemplatesForGrantee(IAuthenticatedUser serviceProcessUser, IPermission.GranteeType granteeType, int granteeId)
    {
        // Audited by grantee rather than by content: the event names the grantee type and id
        // instead of listing resources.
        IUserAuditHistoryEventBuilder eventBuilder = m_permissionsAuditEventHelpers.getDeleteForGranteeAuditEventBuilder(granteeType, granteeId);
        try
        {
            m_explicitPermissionService.deletePermissionsAndTemplatesForGrantee(serviceProcessUser, granteeType, granteeId);
        }
        catch (Exception ex)
        {
            // catch and rethrow any errors from delete so that we can record them in permissions history before we rethrow
            m_permissionsAuditEventHelpers.handleException(eventBuilder, ex);
            throw ex;
        }
        finally
        {
            // record the outcome of the delete, regardless of whether the operation succeeded or failed
            m_permissionsAuditEventHelpers.record(serviceProcessUser, eventBuilder);
        }
    }

    /* Updates the cached permission sets for the content in the given container. */
    public void updatePermissionSetForContentInContainer(final IAuthenticatedUser user,
                                                         final AuthorizableType authorizableContainerType,
                                                         final int containerId){
        // Delegates directly, with no caller check and no audit record in this method.
        m_explicitPermissionService.updatePermissionSetCacheForContainer(user, authorizableContainerType, containerId);
    }

    //**************************************************************
    //Capability query methods
    //**************************************************************

    public ICapability getCapability(Integer id){
        return m_resourceCapabilityHelper.getCapability(id);
    }

    public boolean doesContentSupportCapability(final IAuthenticatedUser user, final ICapability capability, final AuthorizableType authType)
    {
        // A null capability returns false before the helper is called. Otherwise its Cap is
        // checked against the type for this user.
        return  capability != null && m_resourceCapabilityHelper.doesResourceSupportCapability(user, capability.getCap(), authType);
    }

    public ICapability getCapability(Cap cap) {
        return m_resourceCapabilityHelper.getCapability(cap);
    }

    public List<ICapability> getAllCapabilities() {
        return m_resourceCapabilityHelper.getAllCapabilities();
    }

    public List<ICapability> getCapabilitiesInDisplayOrder(IAuthenticatedUser user, AuthorizableType authorizableType)
    {
        return m_resourceCapabilityHelper.getCapabilitiesInDisplayOrder(user, authorizableType);
    }

    /**
     * Reads the entities for the ids through the DAO for the type. Callers such as
     * setDefaultPermissions and copyValidPermissionsFromContainer treat a null or empty result as
     * not found.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private List<IAuthorizable> findByIds(AuthorizableType authorizableType, Collection<Integer> resourceIds) {
        return findAuthorizableDaoByType(authorizableType).findByIds(resourceIds);
    }

    private IAuthorizableDao<IAuthorizable> findAuthorizableDaoByType(final com.elverel.domain.content.AuthorizableType authorizableType)
    {
        // Linear search of the injected DAOs for one reporting this entity type. If several match,
        // findAny may return any of them; if none match, it throws IllegalArgumentException naming
        // the type.
        return m_authorizableDaos.stream()
            .filter(d -> d.getAuthorizableType() == authorizableType)
            .findAny()
            .orElseThrow(() -> new IllegalArgumentException("Unsupported authorizableType: " + authorizableType.toString()));
    }

    /**
     * Converts the domain AuthorizableType to the entity enum first, because the DAOs report the
     * entity type. The two enums share a simple name and are told apart by full qualification.
     */
    private IAuthorizableDao<IAuthorizable> findAuthorizableDaoByType(final AuthorizableType authorizableType)
    {
        return findAuthorizableDaoByType(AuthorizationHelper.getEntityAuthZType(authorizableType));
    }

    /**
     * Maps each requested resource id to the id, domain type and name of the item that actually
     * holds its permissions.
     */
    public Map<Integer, IContentItemName> fetchSourcePermissionsContents(IAuthenticatedUser user, final Set<Integer> resourceIds, final AuthorizableType authorizableType)
    {
        // An empty set returns an empty map before any existence or permission check is made.
        if (resourceIds.isEmpty()) {
            return Maps.newHashMap();
        }

        // verify that we can query the resource for users
        validateResourceIdsExist(user.getSiteId(), authorizableType, resourceIds);
        // The final false means project publishers get no extra right here: for projects, only
        // admins and project leaders may view.
        verifyUserCanViewPermissionsForContentItems(user, authorizableType, resourceIds, false);
        // Runs only after both checks pass, so every requested id is known to exist on the
        // caller's site.
        final List<IAuthorizable> resources = findByIds(authorizableType, resourceIds);
        Map<Integer, IContentItemName> sourcePermissionsMap =  Maps.newHashMapWithExpectedSize(resourceIds.size());

        for (IAuthorizable resource : resources)
        {
            // The DATABASE label has no statements and falls through to TABLE. With no default,
            // every other type goes straight past the switch.
            switch (authorizableType)
            {
                case DATABASE:
                case TABLE:
                    // databases and tables are only supported when external content is enabled
                    if (!m_app.getBool("features.ExternalContent"))
                    {
                        // Databases and tables throw here when ExternalContent is off, even though
                        // their existence and the caller's rights were already checked.
                        throw new UnsupportedOperationException("Not implemented");
                    }
            }
            // A fresh service process user for the caller's site is built for each resource, so
            // the controlling-item lookup is not limited by the caller's own rights.
            IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(user.getSiteId());
            // For example, a view in a locked project maps to that project, and a view whose
            // container does not redirect but whose workbook shows tabs maps to that workbook.
            IAuthorizable controllingItem = getContentHoldingPermission(resource, serviceProcessUser);
            AuthorizableType controllingItemAuthType = AuthorizationHelper.getDomainAuthZType(controllingItem.getAuthorizableType());
            sourcePermissionsMap.put(resource.getId(), new ContentItemName(controllingItem.getId(), controllingItemAuthType, controllingItem.getName()));
        }
        return sourcePermissionsMap;
    }

    //endregion

    //*****************************
    // Resource permissions methods
    //*****************************
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IPermission> fetchPermissionsForContents(final IAuthenticatedUser user, final AuthorizableType authorizableType, final Collection<Integer> contentIds)
    {
        // The service process user skips the existence check, and the view check below also lets
        // it through, so its ids reach the DAO unvalidated.
        if (!user.isServiceProcessUser())
        {
            // verify that we can query the resource for users
            validateResourceIdsExist(user.getSiteId(), authorizableType, contentIds);
        }

        verifyUserCanViewPermissionsForContentItems(user, authorizableType, contentIds, false);
        final List resources = findByIds(authorizableType, contentIds);
        return m_explicitPermissionService.fetchPermissionsForResources(user, authorizableType, contentIds, resources);
    }

    /**
     * A resource counts as private when no explicit permission on it is found. For LUIDs A and B
     * where only A's id has a permission, the result is {A=false, B=true}.
     */
    public Map<UUID, Boolean> areResourcesPrivate(IAuthenticatedUser user,
                                                  AuthorizableType authorizableType,
                                                  List<UUID> resourceLuids)
    {
        // LUIDs with no matching id on the caller's site contribute no id to the checks below.
        List<Integer> resourceIds = getIdsByLuids(authorizableType, user.getSiteId(), resourceLuids);

        if (!user.isServiceProcessUser())
        {
            validateResourceIdsExist(user.getSiteId(), authorizableType, resourceIds);
        }

        verifyUserCanViewPermissionsForContentItems(user, authorizableType, resourceIds, false);

        // Map resource ids back to their luids.
        List<IAuthorizable> resources = findByIds(authorizableType, resourceIds);
        // The keep-first merge tolerates two entities with the same id, and each LUID string is
        // parsed back into a UUID.
        Map<Integer, UUID> resourceIdToResourceLuidMap = resources.stream()
                .collect(Collectors.toMap(IAuthorizable::getId, auth -> UUID.fromString(auth.getAuthorizableLuid()), (a, b) -> a));

        List<IPermission> permissions = m_explicitPermissionService.fetchPermissionsForResources(user, authorizableType, resourceIds, resources);

        // Permissions whose authorizable id maps to no loaded entity are dropped by the null
        // filter.
        Set<UUID> hasExplicitPermissions = permissions.stream()
                .map(p -> resourceIdToResourceLuidMap.get(p.getAuthorizableId()))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // Every input LUID gets an entry, including LUIDs that resolved to no id, which come out
        // as true. A repeated LUID keeps its first value.
        return resourceLuids.stream()
                .collect(Collectors.toMap(luid -> luid, luid -> !hasExplicitPermissions.contains(luid), (a, b) -> a));
    }

    /**
     * Looks the entity up by site id and id through the type's DAO, and callers check the result
     * for null before throwing ContentNotFoundException.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private IAuthorizable getAuthorizable(int siteId, AuthorizableType authorizableType, int resourceId) {
        return findAuthorizableDaoByType(authorizableType).findBySiteIdAndId(siteId, resourceId);
    }

    public void setPermissionsForContent(final IAuthenticatedUser user,
                                         final AuthorizableType authorizableType,
                                         final int contentId,
                                         final Set<ExplicitPermission> explicitPermissions,
                                         final Set<ExplicitPermission> unspecifiedPermissions)
            throws PermissionDeniedException, ContentNotFoundException {

        // The lookup is on the caller's site. A miss throws before the audit builder exists, so an
        // unknown id leaves no audit record.
        IAuthorizable authorizable = getAuthorizable(user.getSiteId(), authorizableType, contentId);
        if (authorizable == null) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(authorizableType).getEntityClass(), contentId,
                    new ServerStatusInfo(new TableauErrorCode(1273110202),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }

        // Both the explicit and the unspecified sets go into the update event before any check, so
        // a denial below is audited together with the attempted change.
        final IUserAuditHistoryEventBuilder eventBuilder = m_permissionsAuditEventHelpers.getUpdateAuditEventBuilder(
                authorizableType,
                Collections.singleton(contentId),
                explicitPermissions,
                unspecifiedPermissions
        );

        try
        {
            // Edit rights are checked first, then whether a locked container or workbook tabs
            // block edits. Both checks throw inside the try, so a refusal is recorded.
            verifyUserCanEditPermissionsForContent(user, authorizable);
            verifyResourcePermissionsCanBeEdited(authorizable);
            m_explicitPermissionService.setPermissionsForResource(user, authorizableType, contentId, explicitPermissions, unspecifiedPermissions);
        }
        catch (Exception ex)
        {
            m_permissionsAuditEventHelpers.handleException(eventBuilder, ex);
            throw ex;
        }
        finally
        {
            m_permissionsAuditEventHelpers.record(user, eventBuilder);
        }
    }

    /**
     * Runs setPermissionsForContent for every (type, id) pair on a fixed pool of parallelism
     * threads, one type at a time. Executors.newFixedThreadPool throws IllegalArgumentException
     * unless parallelism is positive.
     */
    public void setPermissionsForContentsMultithreaded(final IAuthenticatedUser user,
                                                       final Map<AuthorizableType, Map<Integer, Set<ExplicitPermission>>> authorizableToPermissions,
                                                       final Map<AuthorizableType, Map<Integer, Set<ExplicitPermission>>> authorizableToUnspecified,
                                                       int parallelism
    ) throws InterruptedException, ExecutionException
    {
        // The fixed pool is wrapped in SiteIsolationExecutor with the site-context decorator, and
        // its threads are named permissions-update-proc followed by a counter.
        ExecutorService executor = new SiteIsolationExecutor(m_siteContextDecorator,
                             Executors.newFixedThreadPool(parallelism, new ThreadFactoryBuilder()
                        .setNameFormat("permissions-update-proc-%d").build()));
        try
        {
            // Types are handled in sequence: invokeAll blocks until every task of one type is done
            // before the tasks of the next type are submitted.
            for (AuthorizableType authorizableType : authorizableToPermissions.keySet())
            {
                List<Integer> authorizableIds = Lists.newArrayList(authorizableToPermissions.get(authorizableType).keySet());
                List<Callable<Integer>> tasks = new ArrayList<>();
                for (int authorizableId : authorizableIds)
                {
                    // Each task looks up its own explicit and unspecified sets.
                    // authorizableToUnspecified must hold every type key of the permissions map,
                    // because a missing type makes get return null and the task fails with
                    // NullPointerException.
                    tasks.add(() -> {
                        setPermissionsForContent(
                                user,
                                authorizableType,
                                authorizableId,
                                authorizableToPermissions.get(authorizableType).get(authorizableId),
                                authorizableToUnspecified.get(authorizableType).get(authorizableId));
                        return 0;
                    });
                }
                // invokeAll returns only when every task has finished, whether it succeeded or
                // threw.
                List<Future<Integer>> futures = executor.invokeAll(tasks);
                // The first failed task in submission order surfaces as an ExecutionException
                // wrapping its cause. The other tasks of that type have still run, while types
                // after it are never started.
                for (Future<Integer> f : futures)
                {
                    // rethrow any exception thrown by the tasks
                    f.get();
                }
            }
        }
        finally
        {
            // Shutdown in finally stops the pool from accepting work and lets its threads end on
            // every path, including an InterruptedException from invokeAll.
            executor.shutdown();
        }
    }

    public void updateInheritedProjectLeaders(final IAuthenticatedUser serviceUser, final IContentNode contentTree, boolean effectivePermissionsChanged)
    {
        m_explicitPermissionService.updateInheritedProjectLeaders(serviceUser, contentTree, effectivePermissionsChanged);
    }

    public void deleteInheritedProjectLeaderPermissions(final IAuthenticatedUser serviceUser, final int projectId) {
        // The project is loaded to supply its site id to the delete.
        IProject project = m_projectService.findById(serviceUser, projectId);
        m_explicitPermissionService.deleteInheritedProjectLeaderPermissions(serviceUser, projectId, project.getSiteId());
    }

    //*****************************
    // Permission templates methods
    //*****************************
    public void setPermissionTemplates(
            final IAuthenticatedUser user,
            final IPermissionTemplate.TemplateType templateType,
            final List<Integer> containerIds,
            final ContainerType containerType,
            final Set<ExplicitPermission> explicitPermissions,
            final Set<ExplicitPermission> unspecifiedPermissions)
            throws PermissionDeniedException, ContentNotFoundException
    {
        // The container type is converted to its authorizable type for the audit event and again
        // for the edit check, and one event covers all container ids.
        IUserAuditHistoryEventBuilder eventBuilder = m_permissionsAuditEventHelpers.getUpdateAuditEventBuilder(
                templateType,
                AuthorizationHelper.authorizableTypeFromContainerType(containerType),
                containerIds,
                explicitPermissions,
                unspecifiedPermissions);

        try
        {
            // Uses the list form of the edit check, with all container ids checked in one call.
            verifyUserCanEditPermissionsForContent(user, AuthorizationHelper.authorizableTypeFromContainerType(containerType), containerIds);
            m_explicitPermissionService.setPermissionTemplates(user, templateType, containerType, containerIds, explicitPermissions, unspecifiedPermissions);
        }
        catch (Exception ex)
        {
            m_permissionsAuditEventHelpers.handleException(eventBuilder, ex);
            throw ex;
        }
        finally
        {
            m_permissionsAuditEventHelpers.record(user, eventBuilder);
        }
    }

    /**
     * Clears the containers' templates and then sets the given ones with an empty unspecified set.
     * Both steps run after the edit check.
     */
    public void assignPermissionTemplates(
            IAuthenticatedUser user, IPermissionTemplate.TemplateType templateType, List<Integer> containerIds, ContainerType containerType,
            Set<ExplicitPermission> explicitPermissions)
            throws PermissionDeniedException, ContentNotFoundException
    {
        AuthorizableType authorizableType = AuthorizationHelper.authorizableTypeFromContainerType(containerType);
        IUserAuditHistoryEventBuilder eventBuilder = m_permissionsAuditEventHelpers.getUpdateAuditEventBuilder(
                templateType,
                authorizableType,
                containerIds,
                explicitPermissions,
                new HashSet<>());

        try
        {
            verifyUserCanEditPermissionsForContent(user, AuthorizationHelper.authorizableTypeFromContainerType(containerType), containerIds);
            // The delete runs before the set inside the same try, so a failure in either step is
            // attached to the one audit event.
            m_explicitPermissionService.deletePermissionTemplatesForResources(user, authorizableType, containerIds);
            m_explicitPermissionService.setPermissionTemplates(user, templateType, containerType, containerIds, explicitPermissions, new HashSet<ExplicitPermission>());
        }
        catch (Exception ex)
        {
            m_permissionsAuditEventHelpers.handleException(eventBuilder, ex);
            throw ex;
        }
        finally
        {
            m_permissionsAuditEventHelpers.record(user, eventBuilder);
        }
    }

    public void createDefaultPermissionsForNewDefaultProject(final IAuthenticatedUser user, final int siteId, final int allUsersGroupId)
            throws PermissionDeniedException, ContentNotFoundException
    {
        // Finds the site's default project container as the siteless service process user, passing
        // the literal 1 as the last argument. If none is found, it throws ContentNotFoundException
        // naming Project and Default.
        IContainerItem container = m_containerService.findDefaultContainerForSiteId(getAuthenticatedServiceProcessUser(), siteId, ContainerType.Project, 1);
        if (container == null)
        {
            throw new ContentNotFoundException("Project", "Default", new ServerStatusInfo(new TableauErrorCode(-716544740), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }
        // The new defaults are written under the given user, for the found project's id and the
        // given all-users group.
        m_explicitPermissionService.createDefaultPermissionsForNewDefaultProject(user, siteId, allUsersGroupId, container.getId());
    }

    //*****************************
    // Permissions REST APIs methods
    //*****************************
    @Instrumented("service.authorization.addPermissionsForContent")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addPermissionsForContent(
            final IAuthenticatedUser user,
            final AuthorizableType authorizableType,
            final int  contentId,
            final Set<ExplicitPermission> explicitPermissions)
            throws PermissionDeniedException, ContentNotFoundException, InvalidCapabilityException,
            PermissionConflictException {

        // Same order as the other edit paths: load on the caller's site, check edit rights, check
        // editability, then add. Unlike setPermissionsForContent, no audit event is written.
        IAuthorizable authorizable = getAuthorizable(user.getSiteId(), authorizableType, contentId);
        if (authorizable == null) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(authorizableType).getEntityClass(), contentId,
                    new ServerStatusInfo(new TableauErrorCode(-63469191),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }
        verifyUserCanEditPermissionsForContent(user, authorizable);

        verifyResourcePermissionsCanBeEdited(authorizable);

        // The loaded entity is passed along with its id, so the explicit service receives the
        // resource as already loaded here.
        m_explicitPermissionService.addPermissionsForResource(user, authorizableType,
                contentId, explicitPermissions, authorizable);
    }

    @Instrumented("service.authorization.addOrUpdatePermissionsForContent")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addOrUpdatePermissionsForContent(
            final IAuthenticatedUser user,
            final AuthorizableType authorizableType,
            final int contentId,
            final Set<ExplicitPermission> explicitPermissions)
            throws InvalidCapabilityException {

        // Mirrors addPermissionsForContent, but the explicit service adds or updates, and no audit
        // event is written either.
        IAuthorizable authorizable = getAuthorizable(user.getSiteId(), authorizableType, contentId);
        if (authorizable == null) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(authorizableType).getEntityClass(), contentId,
                    new ServerStatusInfo(new TableauErrorCode(-782667168),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }
        verifyUserCanEditPermissionsForContent(user, authorizable);
        verifyResourcePermissionsCanBeEdited(authorizable);

        m_explicitPermissionService.addOrUpdatePermissionsForResource(user, authorizableType,
                contentId, explicitPermissions, authorizable);
    }

    @Instrumented("service.authorization.addPermissionTemplates")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addPermissionTemplates(
            final IAuthenticatedUser user,
            final int containerId,
            final ContainerType containerType,
            final Set<ExplicitPermission> explicitTemplates,
            final IPermissionTemplate.TemplateType templateType)
            throws PermissionDeniedException, ContentNotFoundException, InvalidCapabilityException,
            PermissionConflictException {

        // The container is read as the service process user of the caller's site, so the lookup
        // does not depend on the caller's rights; the owner check below decides access.
        final AuthorizableType authorizableType = AuthorizationHelper.authorizableTypeFromContainerType(containerType);
        IContainerItem container = m_containerService.findById(getAuthenticatedServiceProcessUser(user.getSiteId()), containerType, containerId);
        if (container == null) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(authorizableType).getEntityClass(), containerId,
                    new ServerStatusInfo(new TableauErrorCode(2142858234),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }
        // The locked state is read here and passed to the explicit service with the templates.
        boolean containerLocked = container.isControlledPermissionsEnabled();
        // The container is also loaded as an IAuthorizable, and that entity is handed to the
        // explicit service.
        IAuthorizable authorizable = getAuthorizable(user.getSiteId(), authorizableType, containerId);
        // Ownership, not change_permissions, gates templates: service process users, system
        // admins, site admins, the container's owner and leaders of its parent project pass, as
        // isEffectiveOwner decides.
        verifyIsContainerOwner(user, containerType, containerId);

        m_explicitPermissionService.addPermissionTemplates(user, containerType, containerId,
                explicitTemplates, templateType, authorizable, containerLocked);
    }

    @Instrumented("service.authorization.addOrUpdatePermissionTemplate")
    public void addOrUpdatePermissionTemplate(final IAuthenticatedUser user,
                                              final int containerId,
                                              final ContainerType containerType,
                                              final IPermissionTemplate.TemplateType templateType,
                                              final Set<ExplicitPermission> explicitPermissions)
            throws InvalidCapabilityException {

        final AuthorizableType authorizableType = AuthorizationHelper.authorizableTypeFromContainerType(containerType);
        IContainerItem container = m_containerService.findById(getAuthenticatedServiceProcessUser(user.getSiteId()), containerType, containerId);

        if (container == null) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(authorizableType).getEntityClass(), containerId,
                    new ServerStatusInfo(new TableauErrorCode(45551329),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }
        boolean containerLocked = container.isControlledPermissionsEnabled();
        // Same ownership gate as addPermissionTemplates, but no IAuthorizable is loaded on this
        // path.
        verifyIsContainerOwner(user, containerType, containerId);

        m_explicitPermissionService.addOrUpdatePermissionTemplate(user, containerType, containerId,
                templateType, explicitPermissions, containerLocked);
    }

    @Instrumented("service.authorization.deletePermissionForContent")
    public boolean deletePermissionForContent(
            final IAuthenticatedUser user,
            final AuthorizableType authorizableType,
            final int contentId,
            final ExplicitPermission explicitPermission)
            throws PermissionDeniedException
    {

        // The delete event is built before the lookup, and the lookup sits inside the try, so on
        // this path even an unknown id is audited as a failed delete.
        final IUserAuditHistoryEventBuilder eventBuilder = m_permissionsAuditEventHelpers.getDeleteAuditEventBuilder(authorizableType, Collections.singleton(contentId), Collections.singleton(explicitPermission));

        try
        {
            IAuthorizable authorizable = getAuthorizable(user.getSiteId(), authorizableType, contentId);
            if (authorizable == null) {
                throw new ContentNotFoundException(findAuthorizableDaoByType(authorizableType).getEntityClass(), contentId,
                        new ServerStatusInfo(new TableauErrorCode(1017171214),
                                             TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
            }
            verifyUserCanEditPermissionsForContent(user, authorizable);
            verifyResourcePermissionsCanBeEdited(authorizable);

            // Returns the explicit service's boolean, but the finally block records the event
            // before the value reaches the caller.
            return m_explicitPermissionService.deletePermissionForResource(user, authorizableType, contentId, explicitPermission);
        }
        catch (Exception ex)
        {
            m_permissionsAuditEventHelpers.handleException(eventBuilder, ex);
            throw ex;
        }
        finally
        {
            m_permissionsAuditEventHelpers.record(user, eventBuilder);
        }
    }

    //**************************************************************
    //Effective permissions methods
    //**************************************************************
    public IEffectivePermissionsMatrix getEffectivePermissions(
            final IAuthenticatedUser authenticatedUser,
            final List<Integer> userIds,
            final AuthorizableType authorizableType,
            final List<Integer> contentIds,
            final List<Cap> caps) {

        // Requires non-empty lists and that every user and resource id exists, then that the
        // caller may view permissions, before any matrix is computed.
        validateGetEffectivePermissionsArgs(authenticatedUser, userIds, contentIds, authorizableType);
        verifyUserCanViewPermissionsForContentItems(authenticatedUser, authorizableType, contentIds, false);

        // The trailing true differs from getEffectivePermissionsIfAuthorized, which passes false.
        return m_effectivePermissionService.getEffectivePermissions(
                authenticatedUser, userIds, authorizableType, contentIds, caps, true);
    }

    public IEffectivePermissionsMatrix getEffectivePermissionsIfAuthorized(
            final IAuthenticatedUser authenticatedUser,
            final List<Integer> userIds,
            final AuthorizableType authorizableType,
            List<Integer> contentIds,
            final List<Cap> caps) {

        // drop resource ids that do not exist before passing them to the permission service
        contentIds = getExistingResourceIds(authenticatedUser.getSiteId(), authorizableType, contentIds);

        // No user validation or caller check runs on this path. Only ids that exist on the
        // caller's site are passed, so missing ids are dropped rather than reported.
        return m_effectivePermissionService.getEffectivePermissions(authenticatedUser, userIds, authorizableType, contentIds, caps, false);
    }

    public IEffectivePermissionsMatrix getEffectivePermissionTemplates(
            final IAuthenticatedUser authenticatedUser,
            final List<Integer> userIds,
            final IPermissionTemplate.TemplateType templateType,
            final List<Integer> containerIds,
            final ContainerType containerType)
            throws PermissionDeniedException, ContentNotFoundException
    {

        // Templates are checked against the container's authorizable type, so project containers
        // fall under the project rules of the view check.
        AuthorizableType containerAuthType = AuthorizationHelper.authorizableTypeFromContainerType(containerType);
        validateGetEffectivePermissionsArgs(authenticatedUser, userIds, containerIds, containerAuthType);
        verifyUserCanViewPermissionsForContentItems(authenticatedUser, containerAuthType, containerIds, false);
        return m_effectivePermissionService.getEffectivePermissionTemplates(authenticatedUser, userIds, templateType, containerIds, containerType);
    }

    /**
     * Order matters: an empty resource list is rejected first, then unknown users, then unknown
     * resources. With several problems present, the earlier error is the one reported.
     */
    private void validateGetEffectivePermissionsArgs(
            final IAuthenticatedUser authenticatedUser,
            final List<Integer> userIds,
            final Collection<Integer> resourceIds,
            final AuthorizableType authorizableType)
            throws ContentNotFoundException {

        if (resourceIds.size() == 0) {
            throw new IllegalArgumentException("Must include at least 1 resource id.");
        }

        validateUserIds(authenticatedUser, userIds);
        validateResourceIdsExist(authenticatedUser.getSiteId(), authorizableType, resourceIds);
    }

    private void validateUserIds(final IAuthenticatedUser authenticatedUser, final List<Integer> userIds)
    {
        if (userIds.size() == 0) {
            throw new IllegalArgumentException("Must include at least 1 user id.");
        }

        // Asks the user service, under the caller's visibility, which of the ids exist.
        final List<Integer> existingUserIds = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getExistingUserIds(authenticatedUser, userIds));

        // Compares counts only: for ids [1,2,3] with [1,3] found, it throws naming [2]. If [1,1]
        // is passed and the service reports 1 once, the counts differ and the exception names no
        // ids.
        if (existingUserIds.size() != userIds.size()) {
            final List<Integer> nonExistentIds = findNonExistentIds(userIds,  existingUserIds);
            throw new ContentNotFoundException(IUser.class, nonExistentIds,
                    new ServerStatusInfo(new TableauErrorCode(293130974),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }
    }

    /**
     * Tests for the concrete ServiceProcessUser class instead of calling isServiceProcessUser on
     * the user.
     */
    public boolean isAuthenticatedServiceProcessUser(final IAuthenticatedUser user) {
        return user instanceof ServiceProcessUser;
    }

    /**
     * Throws ContentNotFoundException, naming the missing ids and the DAO's entity class, when the
     * count of existing ids differs from the input count.
     */
    private void validateResourceIdsExist(final int siteId, AuthorizableType authorizableType, final Collection<Integer> resourceIds) {

        // A list copy is made because the DAO and findNonExistentIds take lists, while callers
        // pass any collection.
        List<Integer> resourceIdsAsList = Lists.newArrayList(resourceIds);
        final List<Integer> existingResourceIds = getExistingResourceIds(siteId, authorizableType, resourceIdsAsList);

        if (existingResourceIds.size() != resourceIds.size()) {
            final List<Integer> nonExistentIds = findNonExistentIds(resourceIdsAsList,  existingResourceIds);
            throw new ContentNotFoundException(findAuthorizableDaoByType(authorizableType).getEntityClass(), nonExistentIds,
                    new ServerStatusInfo(new TableauErrorCode(1997513773),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }
    }

    /**
     * Unlike validateResourceIdsExist, this only filters: ids that don't exist are left out of the
     * result without any error.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private List<Integer> getExistingResourceIds(int siteId, AuthorizableType authorizableType, List<Integer> resourceIds) {
        return findAuthorizableDaoByType(authorizableType).getExistingResourceIds(siteId, resourceIds);
    }

    /**
     * Set difference of all ids minus existing ids. For all [1,2,3] and existing [2], it gives
     * [1,3] in HashSet iteration order, with duplicates collapsed.
     */
    List<Integer> findNonExistentIds(List<Integer> allResourceIds, List<Integer> existingResourceIds) {
        Set<Integer> allResourceIdsSet = Sets.newHashSet(allResourceIds);
        Set<Integer> existingResourceIdsSet = Sets.newHashSet(existingResourceIds);

        Set<Integer> nonExistentResourceIdsSet = Sets.difference(allResourceIdsSet,  existingResourceIdsSet);
        return Lists.newArrayList(nonExistentResourceIdsSet);
    }

    public Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> getUserCapabilitiesForContents(final IAuthenticatedUser user,
                                                   final AuthorizableType authorizableType,
                                                   final List<Integer> contentIds) {
        return m_effectivePermissionService.getUserCapabilitiesForResources(user, authorizableType, contentIds);
    }

    /**
     * Resolves LUIDs to ids, asks for the given caps per id, then rekeys the answer by LUID
     * through the loaded entities. If two ids map to the same LUID, the later entry wins.
     */
    public Map<UUID, Map<Cap, IPermission.EffectivePermissionReason>> getUserCapabilitiesForContentsByLuid(IAuthenticatedUser user,
                                                                                                           AuthorizableType authorizableType,
                                                                                                           List<UUID> contentLuids,
                                                                                                           List<Cap> capabilities)
    {
        List<Integer> resourceIds = getIdsByLuids(authorizableType, user.getSiteId(), contentLuids);
        List<IAuthorizable> authorizables = findByIds(authorizableType, resourceIds);
        Map<Integer, UUID> resourceIdToResourceLuidMap = new HashMap<>();
        for (IAuthorizable auth : authorizables)
        {
            resourceIdToResourceLuidMap.put(auth.getId(), UUID.fromString(auth.getAuthorizableLuid()));
        }

        Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> resourceIdToEffectivePermissionMap = m_effectivePermissionService.getUserPermissionForResourcesByCapabilities(user, authorizableType, resourceIds, capabilities);
        return resourceIdToEffectivePermissionMap.entrySet().stream().collect(Collectors.toMap(entry -> resourceIdToResourceLuidMap.get(entry.getKey()), Map.Entry::getValue, (a, b) -> b));
    }

    public boolean userSystemAdminOrHasCapabilityForContent(final IAuthenticatedUser user, final AuthorizableType authorizableType, final Integer contentId, final Cap cap)
    {
        // A system admin short-circuits to true before any permission lookup.
        return user.isSystemAdmin() || userHasCapabilityForContent(user, authorizableType, contentId, cap);
    }

    public boolean userHasCapabilityForContent(final IAuthenticatedUser authUser, final AuthorizableType authorizableType, final Integer contentId, final Cap cap) {
        // Wraps the id in a singleton list; the list overload resolves each content's permission
        // source.
        return userHasCapabilityForContents(authUser, authorizableType, Collections.singletonList(contentId), cap);
    }

    public boolean userHasCapabilityForContent(final Integer userId, final AuthorizableType authorizableType, final Integer contentId, final Cap cap) {
        return userHasCapabilityForContents(userId, authorizableType, Collections.singletonList(contentId), cap);
    }

    public boolean userHasCapabilityForContents(final IAuthenticatedUser authUser, final AuthorizableType authorizableType, final List<Integer> contentIds, final Cap cap)
    {
        return userHasCapabilityForContents(authUser, authorizableType, contentIds, Collections.singletonList(cap));
    }

    /**
     * Checks the caps on the items the contents take their permissions from, not on the contents
     * themselves.
     */
    public boolean userHasCapabilityForContents(final IAuthenticatedUser authUser, final AuthorizableType authorizableType, final List<Integer> contentIds, final List<Cap> caps)
    {
        // The mapper returns, per content id, the (type, id) source of its permissions. A content
        // id it leaves out is not checked at all.
        Map<Integer, PermissionSource> permissionMappings = m_parentPermissionMapper.mapToParentPermissions(authorizableType, contentIds);
        // HashMultimap keeps one copy of each value per key, so contents that share a source are
        // checked once. For example, two ids whose sources are both (PROJECT, 3) give
        // {PROJECT=[3]}.
        Multimap<AuthorizableType, Integer> aggregatedPermissions = HashMultimap.create();
        for (Map.Entry<Integer, PermissionSource> entry : permissionMappings.entrySet())
        {
            aggregatedPermissions.put(entry.getValue().getAuthorizableType(), entry.getValue().getContentId());
        }

        // An empty aggregation, as for an empty contentIds list, skips the lookup and falls
        // through to true.
        if (!aggregatedPermissions.isEmpty())
        {
            // Check the user's capabilities on the resources the contents take their permissions from
            if (!m_effectivePermissionService.userHasCapabilityForResources(authUser, aggregatedPermissions.asMap(), caps))
            {
                return false;
            }
        }

        // Reached when the lookup passed or when nothing was looked up.
        return true;
    }

    public boolean userHasCapabilityForContents(final Integer userId, final AuthorizableType authorizableType, final List<Integer> contentIds, final Cap cap)
    {
        // The target user is impersonated from a fresh service process user, and the check then
        // runs as that impersonated user.
        IAuthenticatedUser serviceProcessUser = new ServiceProcessUser();
        IAuthenticatedUser authUser = impersonateUser(serviceProcessUser, userId);
        return userHasCapabilityForContents(authUser, authorizableType, contentIds, cap);
    }

    public boolean userHasCapabilityForContentByLuid(IAuthenticatedUser authUser,
            AuthorizableType authorizableType,
            UUID contentLuid,
            Cap cap)
    {
        return userHasCapabilityForContentsByLuid(authUser, authorizableType, Collections.singletonList(contentLuid), cap);
    }

    /**
     * Resolves LUIDs to ids on the given site through the type's DAO. The result is not matched
     * back to its input, so callers that need every LUID resolved compare the lengths.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private List<Integer> getIdsByLuids(AuthorizableType authorizableType, int siteId, List<UUID> luids) {
        List<Integer> resourceIds = findAuthorizableDaoByType(authorizableType).findIdsByLuids(siteId, luids);
        return resourceIds;
    }

    public boolean userHasCapabilityForContentsByLuid(final IAuthenticatedUser authUser, final AuthorizableType authorizableType, final List<UUID> contentLuids, final Cap cap) {
        List<Integer> contentIds = getIdsByLuids(authorizableType, authUser.getSiteId(), contentLuids);
        // Any unresolved LUID fails the whole check: three LUIDs with two ids found return false.
        // Unlike the id overloads, this calls the effective service on the content ids directly,
        // without mapping them to their permission sources.
        if (contentIds.size() != contentLuids.size()) {
            return false;
        }
        return m_effectivePermissionService.userHasCapabilityForResources(authUser, authorizableType, contentIds, cap);
    }

    @Instrumented("service.authorization.filterUserIdsWithCapsOnResource")
    public Set<Integer> filterUsersWithCapabilityOnResource(final IAuthenticatedUser authUser,
                                                            final Collection<Integer> userIdList,
                                                            final AuthorizableType authorizableType,
                                                            final int resourceId,
                                                            final Cap capability)
    {
        // Validates the users and the single resource, then the caller's right to view its
        // permissions. Any missing user or a missing resource throws rather than being filtered
        // out.
        validateGetEffectivePermissionsArgs(authUser, Lists.newArrayList(userIdList), Lists.newArrayList(resourceId), authorizableType);
        verifyUserCanViewPermissionsForContentItems(authUser, authorizableType, Lists.newArrayList(resourceId), false);

        return m_effectivePermissionService.filterUsersWithCapabilityOnResource(authUser,
                                                                                userIdList,
                                                                                authorizableType,
                                                                                resourceId,
                                                                                capability);
    }

    @Instrumented("service.authorization.filterResourceIdsByCapsForUser")
    public Set<Integer> filterResourceIdsByCapsForUser(final IAuthenticatedUser authUser,
            final Integer userId,
            final AuthorizableType authorizableType,
            final Collection<Integer> resourceIds,
            final List<Cap> capabilities)
    {
        List<Integer> resourceIdsAsList = Lists.newArrayList(resourceIds);

        // validate that resources exist before validating user ids. If we don't find any valid resource ids, there's no need to validate the user id
        List<Integer> existingResourceIds = getExistingResourceIds(authUser.getSiteId(), authorizableType, resourceIdsAsList);
        // Missing resource ids are left out silently rather than reported, unlike
        // validateResourceIdsExist.
        if (!existingResourceIds.isEmpty())
        {
            // A user id that does not exist or that the caller cannot see makes validateUserIds
            // throw ContentNotFoundException for IUser.
            validateUserIds(authUser, Lists.newArrayList(userId));
        }

        // only the existing resource ids are passed on
        return m_effectivePermissionService.filterResourceIdsByCapForUser(authUser,
                userId,
                authorizableType,
                existingResourceIds,
                capabilities);
    }

    /**
     * For the data sources of one workbook, maps each data source id to whether the target user's
     * effective connect permission is allowed.
     */
    @RequestMetrics
    public Map<Integer, Boolean> getConnectCapabilityForUserAndWorkbook(IAuthenticatedUser authUser,
                                                                        int targetUserId,
                                                                        Integer workbookId)
    {
        //Map of workbook id to the ids of its datasources.
        Map<Integer, List<Integer>> dataserverDatasources = m_datasourceService
                .findIdsByWorkbookIds(getAuthenticatedServiceProcessUser(), Lists.newArrayList(workbookId));
        // An empty result is returned when the workbook has no data sources, before the target
        // user is even loaded.
        Map<Integer, Boolean> result = new HashMap<>();

        if (dataserverDatasources.isEmpty())
        {
            return result;
        }

        final IUser targetUser = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, targetUserId));

        // Only one workbook id was queried, so the first entry of the map holds all of its data
        // source ids.
        List<Integer> resourceIds = dataserverDatasources.entrySet().iterator().next().getValue();
        // LinkedHashSet removes repeated ids while keeping first-seen order, so [4,7,4] becomes
        // [4,7].
        List<Integer> uniqueResourseIds = new ArrayList<>(new LinkedHashSet<>(resourceIds));
        List<Integer> users = Lists.newArrayList(targetUser.getId());
        List<Cap> connectCapability = Lists.newArrayList(Cap.connect);

        List<IEffectivePermission> permissions = m_effectivePermissionService.getEffectivePermissionsByResource(authUser, users, AuthorizableType.DATASOURCE, uniqueResourseIds, connectCapability).getEffectivePermissions();

        // Exactly one effective permission per distinct data source is expected. Any other count
        // throws a runtime exception instead of returning a partial map.
        if (permissions.size() != uniqueResourseIds.size())
        {
            throw new TableauRuntimeException("Expected permissions size " + permissions.size() + " to be equal to  resourceIds size " + uniqueResourseIds.size(),
                    new ServerStatusInfo(new TableauErrorCode(1511804407), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        //Fetch authorizable id and capabilities for user from the map.
        for (IEffectivePermission effectivePermission : permissions)
        {
            result.put(effectivePermission.getResourceId(), effectivePermission.getPermissionReason().isAllowed());
        }

        return result;
    }

    /**
     * Checks that the container exists on the caller's site and that the caller may view its
     * permissions, passing true so that users able to publish to a project may also view its
     * templates.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IPermissionTemplate> fetchPermissionTemplates(
            final IAuthenticatedUser user,
            final IPermissionTemplate.TemplateType templateType,
            final int containerId,
            final ContainerType containerType)
            throws PermissionDeniedException, ContentNotFoundException
    {
        // verify that we can query the container for permissions
        AuthorizableType authorizableType = AuthorizationHelper.authorizableTypeFromContainerType(containerType);
        IAuthorizable authorizable = getAuthorizable(user.getSiteId(), authorizableType, containerId);
        if (authorizable == null) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(authorizableType).getEntityClass(), containerId,
                    new ServerStatusInfo(new TableauErrorCode(-417150275),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }
        verifyUserCanViewPermissionsForContentItems(user, authorizableType, Collections.singletonList(containerId), true);

        return m_explicitPermissionService.fetchPermissionTemplatesForContainer(user, templateType, containerType, containerId);
    }

    //****************************************************************************
    // Publish permissions
    //****************************************************************************
    public boolean verifyUserCanPublishToProject(final IAuthenticatedUser user, final int projectId) {
        // Returns a boolean and never throws. True needs the site role to allow publish and the
        // write capability on the project.
        return userCanPublishToProjects(user, Collections.singletonList(projectId));
    }

    public boolean verifyUserCanPublish(final IAuthenticatedUser user) {
        // Checks the site role only, with no project involved.
        return userSiteRoleAllowsCapability(user, Cap.publish);
    }

    public boolean isUserProjectLeaderOrProjectOwner(Integer userId)
    {
        return m_explicitPermissionService.isUserProjectLeaderOrProjectOwner(userId);
    }

    public boolean doesUserOwnContentInProject(final IAuthenticatedUser user, final int projectId)
    {
        return m_explicitPermissionService.doesUserOwnResourceInProject(user, projectId);
    }

    //****************************************************************************
    // Impersonation Methods
    //****************************************************************************

    public IAuthenticatedUser impersonateUser(IAuthenticatedUser serviceProcessUser, Integer userId)
    {
        return m_impersonationService.impersonateUser(serviceProcessUser, userId);
    }

    public IAuthenticatedUser impersonateUser(IAuthenticatedUser serviceProcessUser, String userLuid)
    {
        return m_impersonationService.impersonateUser(serviceProcessUser, userLuid);
    }

    @Override
    public IAuthenticatedUser getAuthenticatedServiceProcessUser()
    {
        // Each call builds a new siteless ServiceProcessUser. The overloads below carry site
        // details for site-scoped lookups.
        return new ServiceProcessUser();
    }

    @Override
    public IAuthenticatedUser getAuthenticatedServiceProcessUser(int siteId)
    {
        return new ServiceProcessUser(siteId);
    }

    public IAuthenticatedUser getAuthenticatedServiceProcessUser(IAuthenticatedUser user)
    {
        // Copies the site id, LUID, name and URL namespace from the given user, so the result acts
        // on the same site with service-process rights.
        return new ServiceProcessUser(user.getSiteId(), user.getSiteLuid(), user.getSiteName(), user.getSiteUrlNamespace());
    }

    public IAuthenticatedUser getAuthenticatedServiceProcessUser(int siteId,
                                                                 String siteLuid,
                                                                 String siteName,
                                                                 String siteUrlNamespace)
    {
        return new ServiceProcessUser(siteId, siteLuid, siteName, siteUrlNamespace);
    }

    public IAuthenticatedUser impersonateUserAsSiteAdmin(IAuthenticatedUser user, Integer userId, final String details)
    {
        return m_impersonationService.impersonateUserAsSiteAdmin(user, userId, details);
    }

    public IAuthenticatedUser impersonateUserAsSystemAdmin(IAuthenticatedUser user, Integer userId, final String details)
    {
        return m_impersonationService.impersonateUserAsSystemAdmin(user, userId, details);
    }

    //****************************************************************************
    // Container permission Methods
    //****************************************************************************
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Set<ExplicitPermission> getSupportedContainerPermissions(IAuthenticatedUser user,
                                                                    AuthorizableType containerType,
                                                                    int containerId,
                                                                    AuthorizableType contentType)
    {
        // Loads the container on the caller's site and throws ContentNotFoundException if it is
        // absent. The explicit service then works out the supported permissions for the content
        // type under it.
        IAuthorizable authorizable = getAuthorizable(user.getSiteId(), containerType, containerId);
        if (authorizable == null) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(containerType).getEntityClass(), containerId,
                    new ServerStatusInfo(new TableauErrorCode(332753572),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }
        return m_explicitPermissionService.getSupportedContainerPermissions(user, containerType, containerId, contentType, authorizable);
    }

    public void assignPermissionsToContents(final IAuthenticatedUser user, final AuthorizableType contentType,
                                            final List<Integer> contentIds, final Set<ExplicitPermission> containerPermissions, boolean effectivePermissionsChanged){
        updateAndRecordAudit(user, contentType, containerPermissions, contentIds, effectivePermissionsChanged);
    }

    public void assignPermissionsToContents(final IAuthenticatedUser user, final AuthorizableType contentType,
                                            final List<Integer> contentIds, final Set<ExplicitPermission> containerPermissions){
        // This overload always marks effective permissions as changed.
        updateAndRecordAudit(user, contentType, containerPermissions, contentIds, true);
    }

    public void assignPermissionsToContentsByLuid(final IAuthenticatedUser user, AuthorizableType contentType, List<UUID> contentLuids, Set<ExplicitPermission> explicitPermissions)
    {
        // Unresolved LUIDs are left out; the assignment still runs and is audited for the ids that
        // were found.
        List<Integer> contentIds = getIdsByLuids(contentType, user.getSiteId(), contentLuids);
        updateAndRecordAudit(user, contentType, explicitPermissions, contentIds, true);
    }

    private void updateAndRecordAudit(IAuthenticatedUser user, AuthorizableType contentType, Set<ExplicitPermission> explicitPermissions, List<Integer> contentIds, boolean effectivePermissionsChanged)
    {
        // Passes null as the unspecified set, since assignment supplies only explicit permissions.
        IUserAuditHistoryEventBuilder eventBuilder = m_permissionsAuditEventHelpers.getUpdateAuditEventBuilder(contentType,
                contentIds,
                explicitPermissions,
                null);

        try
        {
            // No caller check is made in this method. The permissions are assigned as given and
            // the outcome is audited.
            m_explicitPermissionService.assignPermissionsToContents(user, contentType, contentIds, explicitPermissions, effectivePermissionsChanged);
        }
        catch (Exception ex)
        {
            m_permissionsAuditEventHelpers.handleException(eventBuilder, ex);
            throw ex;
        }
        finally
        {
            m_permissionsAuditEventHelpers.record(user, eventBuilder);
        }
    }

    public List<Integer> getContentIdsWithDifferentPermissionsFromContainer(IAuthenticatedUser user,
                                                                            AuthorizableType containerType,
                                                                            int containerId,
                                                                            AuthorizableType contentType,
                                                                            List<Integer> contentIds){
        return m_explicitPermissionService.getContentIdsWithDifferentPermissionsFromContainer(user, containerType, containerId, contentType, contentIds);
    }

    //****************************************************************************
    // Methods to get ContentItems or Authorizables from one another
    //****************************************************************************
    public IContentItem getContentItemFromAuthorizable(int siteId, AuthorizableType authorizableType, int authorizableId) {
        // Reads the item as a new service process user on the given site, after mapping the
        // authorization type to its content type.
        IAuthenticatedUser serviceProcessUser = new ServiceProcessUser(siteId);
        ContentType itemContentType = AuthorizationHelper.getContentType(authorizableType);
        IContentItem contentItem = m_serverContentService.getItemById(serviceProcessUser, itemContentType , authorizableId);
        return contentItem;
    }

    //****************************************************************************
    // Private Helper Methods
    //****************************************************************************

    /**
     * Verifies that permissions on the resource can be edited. They cannot be edited when the resource's container
     * controls permissions (unless the resource is itself a container other than a database), nor for a view of a
     * workbook with display tabs enabled.
     * @param authorizable (Non-null) the resource on which permissions are being modified
     */
    private void verifyResourcePermissionsCanBeEdited(final IAuthorizable authorizable)
    {
        // The container lookup runs as the service process user of the resource's own site.
        Integer siteId = authorizable.getSiteId();
        IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(siteId);
        IContainerItem containerItem = m_containerService.findByChildResource(serviceProcessUser, authorizable);
        Integer containerId = containerItem != null ?
                containerItem.getId() :
                null;
        // Checks apply only when the resource has a container and isControllerSelf is false. A
        // resource with no container passes untouched.
        if (!AuthorizationHelper.isControllerSelf(authorizable, containerId) && containerId != null)
        {
            IContainerItem container = m_containerService.findById(serviceProcessUser,
                    AuthorizationHelper.getContainerTypeOfAuthorizable(authorizable), containerId);
            // Refused when the container is locked and the resource is either not a container or
            // is a database. A database is refused even though isContainer may report it as one.
            if ((!AuthorizationHelper.isContainer(authorizable) ||
                    authorizable.getAuthorizableType() == com.elverel.domain.content.AuthorizableType.Database) &&
                    container.isControlledPermissionsEnabled())
            {
                throw new ForbiddenOperationException(AuthorizationErrorCode.PERMISSIONS_ARE_NOT_EDITABLE_PROJECT_LOCKED,
                        "Cannot edit permissions for a resource with container controlled permissions.");
            }

            // Permissions aren't editable for any view that is a tab on a workbook.
            if (authorizable.getAuthorizableType() == com.elverel.domain.content.AuthorizableType.View)
            {
                // The resource is cast to View and its workbook's display-tabs flag decides. This
                // check is reached only for resources that have a container and are not their own
                // controller.
                if (((View) authorizable).getWorkbook().getDisplayTabs())
                {
                    throw new ForbiddenOperationException(AuthorizationErrorCode.PERMISSIONS_ARE_NOT_EDITABLE_TABS_ENABLED,
                            "Cannot edit permissions for a view with display tabs enabled.");
                }
            }
        }
    }

    /**
     * Throws instead of returning false. The service process user bypasses every check.
     */
    private void verifyUserCanViewPermissionsForContentItems(final IAuthenticatedUser user,
            final AuthorizableType authorizableType,
            final Collection<Integer> contentIds,
            final boolean publisherCanViewProjectPermissions)
    {
        if (!user.isServiceProcessUser())
        {
            // if the calling user cannot query other users, reject the operation
            boolean sufficientPermissions;
            // Callers with limited user visibility are rejected first, with
            // InsufficientSiteRoleException, before any content check.
            if (!canUserQueryOtherUsers(user)) {
                throw new InsufficientSiteRoleException(UserErrorCode.QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY);
            }
            if (authorizableType == AuthorizableType.PROJECT) {
                // publishers to the projects may also view project permissions when allowed
                if (publisherCanViewProjectPermissions) {
                    sufficientPermissions = userIsPublisherAdministratorOrProjectLeader(user, contentIds);
                } else {
                    sufficientPermissions = userIsAdministratorOrProjectLeader(user, contentIds);
                }
            } else if (authorizableType == AuthorizableType.COLLECTION) {
                // Collections pass only when every id survives the edit filter. Comparing a set
                // size to a list size means a repeated id such as [5,5] fails even when 5 alone
                // would pass.
                sufficientPermissions = filterResourcesByUserCanEditPermissions(user, authorizableType,
                                                    contentIds.stream().collect(Collectors.toList())).size()
                        == contentIds.size();
            } else {
                // Other types need change_permissions, checked on their permission sources.
                sufficientPermissions = userHasCapabilityForContents(user, authorizableType, Lists.newArrayList(contentIds), Cap.change_permissions);
            }
            if (!sufficientPermissions) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "User " + user.getName() + " cannot view permissions for resource " + authorizableType + " " + contentIds);
            }
        }
    }

    /**
     * Verifies that the provided user is able to edit permissions for a content (resource).
     *
     * 1. Verify that the user can query other users.
     * 2. Verify that the user is a project leader or admin (projects), an owner or admin (collections),
     *    or has the change permissions capability (other resources).
     */
    private void verifyUserCanEditPermissionsForContent(final IAuthenticatedUser user,
                                                        final IAuthorizable authorizable)
    {
        if (!user.isServiceProcessUser())
        {
            // The entity type is converted to the domain enum so it can be compared with PROJECT
            // and COLLECTION.
            AuthorizableType authorizableType = AuthorizationHelper.getDomainAuthZType(authorizable.getAuthorizableType());

            // if the calling user cannot query other users, reject the operation
            boolean sufficientPermissions;
            if (!canUserQueryOtherUsers(user)) {
                throw new InsufficientSiteRoleException(UserErrorCode.QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY);
            }
            if (authorizableType == AuthorizableType.PROJECT) {
                sufficientPermissions = userIsAdministratorOrProjectLeader(user, Collections.singletonList(authorizable.getId()));
            } else if (authorizableType == AuthorizableType.COLLECTION) {
                // Collections use the ownership rule: system admin, owner, or site admin of the
                // collection's site.
                sufficientPermissions = userCanEditCollectionPermissions(user, authorizable);
            } else {
                sufficientPermissions = userHasCapabilityForContents(user, authorizableType, Collections.singletonList(authorizable.getId()),
                                                                     Cap.change_permissions);
            }
            if (!sufficientPermissions) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "User " + user.getName() + " cannot edit permissions for resource "
                                + authorizableType + " " + authorizable.getId());
            }
        }
    }

    /**
     * Verifies that the provided user is able to edit permissions for a content (resource).
     *
     * 1. Verify that the user can query other users.
     * 2. Verify that the user is a project leader or admin (projects), may edit the collections' permissions
     *    (collections), or has the change permissions capability (other resources).
     */
    private void verifyUserCanEditPermissionsForContent(final IAuthenticatedUser user,
            final AuthorizableType authorizableType, final List<Integer> contentIds) {

        if (!user.isServiceProcessUser()) {
            boolean sufficientPermissions;
            // if the calling user cannot query other users, reject the operation
            if (!canUserQueryOtherUsers(user)) {
                throw new InsufficientSiteRoleException(UserErrorCode.QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY);
            }
            if (authorizableType == AuthorizableType.PROJECT) {
                sufficientPermissions = userIsAdministratorOrProjectLeader(user, contentIds);
            } else if (authorizableType == AuthorizableType.COLLECTION) {
                // As in the view check, the set-versus-list size comparison needs every id to pass
                // and rejects repeated ids.
                sufficientPermissions = filterResourcesByUserCanEditPermissions(user, authorizableType, contentIds).size()
                        == contentIds.size();
            } else {
                sufficientPermissions = userHasCapabilityForContents(user, authorizableType, contentIds,
                                                                     Cap.change_permissions);
            }
            if (!sufficientPermissions) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "User " + user.getName() + " cannot edit permissions for resource " + authorizableType + " " +
                                contentIds.stream().map(i -> i.toString()).collect(Collectors.joining(",")));
            }
        }
    }

    /**
     * Returns the new set of authorizable ids that are valid for the given user. Add all ids for service process user or system admin.
     */
    public Set<Integer> filterResourcesByUserCanEditPermissions(IAuthenticatedUser authenticatedUser,
                                                                AuthorizableType contentType,
                                                                List<Integer> contentIds)
    {
        // fetch valid contents for user
        if (!authenticatedUser.isServiceProcessUser() && !authenticatedUser.isSystemAdmin()) {
            // if the calling user cannot query other users, return no contents
            if (!canUserQueryOtherUsers(authenticatedUser))
                return Sets.newHashSet();

            // Each filter call validates the caller's own user id and drops ids that don't exist.
            // The union then holds the projects the caller leads either directly or by
            // inheritance.
            if (contentType == AuthorizableType.PROJECT) {
                // Fetch all projects under which user is a leader
                Set<Integer> projectLeaderResources = filterResourceIdsByCapsForUser(authenticatedUser, authenticatedUser.getUserId(), contentType, contentIds,
                                                                           Collections.singletonList(Cap.project_leader));
                // Fetch all projects under which user is an inherited leader
                Set<Integer> inheritedProjectLeaderResources = filterResourceIdsByCapsForUser(authenticatedUser, authenticatedUser.getUserId(), contentType, contentIds,
                                                                                              Collections.singletonList(Cap.inherited_project_leader));
                // Sets.union returns a live view over the two sets rather than a copy.
                return Sets.union(projectLeaderResources, inheritedProjectLeaderResources);
            } else if (contentType == AuthorizableType.COLLECTION) {
                // Loads the collections and keeps those the caller may edit by the ownership rule.
                // Ids with no entity are dropped.
                List<IAuthorizable> authorizables = findAuthorizableDaoByType(contentType).findByIds(contentIds);
                return authorizables.stream()
                        .filter((authorizable) -> userCanEditCollectionPermissions(authenticatedUser, authorizable))
                        .map(IAuthorizable::getId)
                        .collect(Collectors.toSet());
            } else {
                return filterResourceIdsByCapsForUser(authenticatedUser, authenticatedUser.getUserId(), contentType, contentIds,
                                                      Collections.singletonList(Cap.change_permissions));
            }
        }
        // Service process users and system admins get every input id back, with duplicates
        // collapsed by the set.
        return Sets.newHashSet(contentIds);
    }

    /**
     * System admins pass anywhere, site admins only on their own site, and otherwise only the
     * owner passes.
     */
    private boolean userCanEditCollectionPermissions(IAuthenticatedUser user, IAuthorizable authorizable) {
        return user.isSystemAdmin() ||
                authorizable.getOwnerId() == user.getUserId() ||
                (user.isSiteAdmin() && authorizable.getSiteId() == user.getSiteId());
    }

    private boolean userIsPublisherAdministratorOrProjectLeader(final IAuthenticatedUser user, final Collection<Integer> projectIds)
    {
        // Publish rights are evaluated first, and the admin-or-leader check runs only when
        // publishing is not allowed.
        boolean userCanPublishToProjects = userCanPublishToProjects(user, projectIds);
        return userCanPublishToProjects || userIsAdministratorOrProjectLeader(user, projectIds);
    }

    private boolean userIsAdministratorOrProjectLeader(final IAuthenticatedUser user, final Collection<Integer> projectIds)
    {
        // Both values are computed before they are combined, so the project-leader lookup runs
        // even for admins.
        boolean isAdministrator = user.isSiteAdmin() || user.isSystemAdmin();
        boolean isProjectLeader = userIsProjectLeaderOfProjects(user, projectIds);
        return isAdministrator || isProjectLeader;
    }

    public boolean userIsProjectLeaderOfProjects(final IAuthenticatedUser authUser, final Collection<Integer> projectIds)
    {
        // Both project_leader and inherited_project_leader are passed as the caps to check.
        return userHasCapabilityForContents(authUser,
                AuthorizableType.PROJECT,
                Lists.newArrayList(projectIds),
                Arrays.asList(Cap.project_leader, Cap.inherited_project_leader));
    }

    private boolean userCanPublishToProjects(final IAuthenticatedUser user, final Collection<Integer> projectIds)
    {
        // Short-circuit: the project write check runs only when the site role allows publishing.
        return userSiteRoleAllowsCapability(user, Cap.publish) &&
               userHasCapabilityForContents(user, AuthorizableType.PROJECT, Lists.newArrayList(projectIds), Cap.write);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDefaultPermissions(IAuthenticatedUser user, int siteId, AuthorizableType authorizableType, int contentId) {
        // Only the first loaded entity is used, since a single id was asked for. A null or empty
        // result means the id does not exist for that type.
        List authorizables = findByIds(authorizableType, Arrays.asList(contentId));
        if( authorizables == null || authorizables.isEmpty() ) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(authorizableType).getEntityClass(), contentId,
                    new ServerStatusInfo(new TableauErrorCode(-1348032738),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }
        IAuthorizable authorizable = (IAuthorizable)authorizables.get(0);
        // Passes the siteId argument, not the caller's site.
        m_explicitPermissionService.setDefaultPermissions(user, siteId, authorizableType, contentId, authorizable);
    }

    public Set<Cap> filterCapsByUser(final IUser user, final Set<Cap> inputCaps) {
        return m_userCapabilityService.filterCapsByUser(user, inputCaps);
    }

    public Set<Cap> getViewCapsIncludingVizqlCaps() {
        return ResourceCapabilityHelper.getViewCapsIncludingVizqlCaps();
    }

    public boolean doPermissionsMatchTemplates(IAuthenticatedUser user, AuthorizableType authorizableType, int containerId, Collection<ExplicitPermission> explicitPermissions) {
        return m_explicitPermissionService.doPermissionsMatchTemplates(user, authorizableType, containerId, explicitPermissions);
    }

    /**
     * Answers in a fixed order: service process user or system admin, then site admin of the
     * item's site, then capability rules for databases, tables and columns, then direct ownership,
     * then leadership of the containing project.
     */
    public boolean isEffectiveOwner(IAuthenticatedUser authUser, AuthorizableType contentType, int contentId)
    {
        if (authUser.isServiceProcessUser() || authUser.isSystemAdmin())
        {
            return true;
        }

        // The existence check comes after the service and system-admin shortcut, so those two get
        // true even for an id that does not exist.
        IAuthorizable authorizable = getAuthorizable(authUser.getSiteId(), contentType, contentId);

        if (authorizable == null) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(contentType).getEntityClass(), contentId,
                    new ServerStatusInfo(new TableauErrorCode(-86136895),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }

        boolean siteAdmin = authUser.isSiteAdmin() && authUser.getSiteId() == authorizable.getSiteId();
        if (siteAdmin)
        {
            return true;
        }

        // Databases and tables skip the owner and project checks entirely; change_permissions on
        // their permission sources decides.
        if (contentType == AuthorizableType.DATABASE || contentType == AuthorizableType.TABLE) {
            return userHasCapabilityForContent(authUser, contentType, contentId, Cap.change_permissions);
        }
        else if (contentType == AuthorizableType.COLUMN) {
            // Columns are judged by change_permissions on the table that contains them.
            return userHasCapabilityForColumn(authUser, authorizable, Cap.change_permissions);
        }

        // The null check runs first, so an item without an owner falls through to the project
        // check instead of being compared.
        boolean contentOwner = authorizable.getOwnerId() != null && authUser.getUserId() == authorizable.getOwnerId();
        if (contentOwner)
        {
            return true;
        }

        IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(authorizable.getSiteId());
        IContainerItem containerItem = m_containerService.findByChildResource(serviceProcessUser, authorizable);
        Integer containerId = containerItem != null ?
                containerItem.getId() :
                null;
        // Only a project container counts: leaders of the direct parent project are effective
        // owners, and any other container kind ends in false.
        if (containerId != null && AuthorizationHelper.getContainerTypeOfAuthorizable(authorizable) == ContainerType.Project) {
            return userIsProjectLeaderOfProjects(authUser, Set.of(containerId));
        }

        return false;
    }

    private boolean userHasCapabilityForColumn(IAuthenticatedUser authUser, IAuthorizable column, Cap cap)
    {
        // a column's permissions are checked on the table containing it
        IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(column.getSiteId());
        // The container is found as the service process user of the column's site, and its id is
        // checked as a TABLE.
        IContainerItem containerItem = m_containerService.findByChildResource(serviceProcessUser, column);
        Integer containerId = containerItem != null ?
                containerItem.getId() :
                null;
        return userHasCapabilityForContent(authUser, AuthorizableType.TABLE, containerId, cap);
    }

    public boolean userIsInheritedProjectLeaderOfProject(IAuthenticatedUser authUser, int projectId)
    {
        return m_effectivePermissionService.userIsInheritedProjectLeaderOfProject(authUser, projectId);
    }

    /**
     * Determines if <user> is the effective owner of the container <containerId> with type <containerType>. Note that
     * this checks for system admins, site admins, owner of the container, and project leaders of the parent project.
     * @param user the user whose effective ownership of the container we are verifying
     * @param containerType the type of container that we are verifying ownership over
     * @param containerId the id of the container that we are verifying
     * @throws com.elverel.domain.exceptions.PermissionDeniedException
     */
    private void verifyIsContainerOwner(final IAuthenticatedUser user, final ContainerType containerType, final int containerId)
    {
        // Converts the container type to its authorizable type, and throws
        // PermissionDeniedException naming user, type and id when isEffectiveOwner returns false.
        boolean isContainerEffectiveOwner = isEffectiveOwner(user,
                AuthorizationHelper.authorizableTypeFromContainerType(containerType),
                containerId);
        if (!isContainerEffectiveOwner)
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("User '%s' is not the effective owner of %s '%s'", user.getUser().getId(), containerType.toString(), containerId));
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void copyValidPermissionsFromContainer(IAuthenticatedUser serviceProcessUser, AuthorizableType destinationType, int destinationId,
                                                  AuthorizableType containerType, int containerId)
    {
        // Restricted to the service process user. The destination and the container are each
        // loaded before the copy, and each missing one throws its own ContentNotFoundException.
        verifyUserIsServiceProcessUser(serviceProcessUser, "Only a service process user can delete all permissions for a resource");
        List resources = findByIds(destinationType, Arrays.asList(destinationId));
        if(resources == null || resources.isEmpty()) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(destinationType).getEntityClass(), destinationId,
                    new ServerStatusInfo(new TableauErrorCode(-2084624129),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }

        IAuthorizable resource = (IAuthorizable)resources.get(0);

        List containers = findByIds(containerType, Arrays.asList(containerId));
        if(containers == null || containers.isEmpty() ) {
            throw new ContentNotFoundException(findAuthorizableDaoByType(containerType).getEntityClass(), containerId,
                    new ServerStatusInfo(new TableauErrorCode(1831825655),
                                         TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        }

        IAuthorizable containerAuthorizable = (IAuthorizable)containers.get(0);

        // Both loaded entities are handed over together with their ids and types.
        m_explicitPermissionService.copyValidPermissionsFromContainer(serviceProcessUser, destinationType, destinationId, resource, containerType, containerId, containerAuthorizable);
    }

    public void copyPermissions(IAuthenticatedUser serviceProcessUser, List<Integer> destinationIds, AuthorizableType authorizableType, int sourceId, boolean effectivePermissionsChanged){
        // Uses the service user's own site id for every destination.
        m_explicitPermissionService.copyPermissions(serviceProcessUser, serviceProcessUser.getSiteId(), destinationIds, authorizableType, sourceId, effectivePermissionsChanged);
    }

    @Override
    public IContainerItem getContainerForAuthorizable(IAuthenticatedUser user, AuthorizableType authorizableType, int authorizableId, int siteId){
        // Loads the item on the given site, then finds its container as the given user.
        IAuthorizable authorizable = getAuthorizable(siteId, authorizableType, authorizableId);
        return m_containerService.findByChildResource(user, authorizable);
    }

    /**
     * Get the thing holding permissions for the requested content.
     *
     * @param requestedContent The content for which we want to perform a permissions operation
     *
     * @return content holding permission
     */
    @VisibleForTesting
    public IAuthorizable getContentHoldingPermission(final IAuthorizable requestedContent, IAuthenticatedUser serviceProcessUser)
    {
        // The entity type is converted to the domain enum once, and every branch below compares
        // against it.
        AuthorizableType requestedAuthorizableType = AuthorizationHelper.getDomainAuthZType(requestedContent.getAuthorizableType());
        m_logger.debug("Get content holding permission for contentId = {} and contentType = {}", requestedContent.getId(), requestedAuthorizableType);

        // Projects take a separate path that looks at the project's own locked state.
        if (requestedAuthorizableType == AuthorizableType.PROJECT)
        {
            return getContentHoldingPermissionForProject(serviceProcessUser, requestedContent);
        }

        // if content is not a database, table or collection and its container controls permissions, use the controlling container
        else if (requestedAuthorizableType != AuthorizableType.DATABASE && requestedAuthorizableType != AuthorizableType.TABLE
                 && requestedAuthorizableType != AuthorizableType.COLLECTION)
        {
            // These types are expected to have a container, since its locked flag is read right
            // away.
            IContainerItem container = m_containerService.findByChildResource(serviceProcessUser, requestedContent);
            if (container.isControlledPermissionsEnabled())
            {
                // Only personal spaces and projects redirect here. A locked container of any other
                // kind breaks out, and the later checks apply.
                switch (container.getContainerType())
                {
                    case PersonalSpace:
                        return getAuthorizable(serviceProcessUser.getSiteId(), AuthorizableType.PERSONALSPACE, container.getId());

                    case Project:
                        IProject rootProject;
                        // With LockingSubProjects on, the project service names the controlling
                        // project; with it off, the top-level project above the locked container
                        // is used.
                        if (FeatureFlags.isFeatureFlagSet(m_app, "LockingSubProjects"))
                        {
                            rootProject = m_projectService.getControllingPermissionsProject(serviceProcessUser, container.getId());
                        }
                        else
                        {
                            rootProject = m_projectService.getTopLevelProject(serviceProcessUser, container.getId());
                        }
                        return getAuthorizable(rootProject.getSiteId(), AuthorizableType.PROJECT, rootProject.getId());
                    default:
                        break;
                }
            }
        }

        // Display tabbed views have their permission set handled by their parent workbook
        if (requestedAuthorizableType == AuthorizableType.VIEW)
        {
            // Structure rows are read by position, with index 5 as the workbook id and index 6 as
            // its tabs flag, and only the first row is used. Views reach this point only when
            // their container did not redirect above.
            List<Object[]> currentView = m_serverContentService.fetchStructureInfo(ContentType.VIEW, Sets.newHashSet(requestedContent.getId()));
            int workbookId = (int) currentView.get(0)[5];
            boolean workbookTabbed = (boolean) currentView.get(0)[6];
            if (workbookTabbed)
            {
                return getAuthorizable(serviceProcessUser.getSiteId(), AuthorizableType.WORKBOOK, workbookId);
            }
        }


        // tables use their database's permissions when the database controls permissions
        if (requestedAuthorizableType == AuthorizableType.TABLE) {
            // A table defers to its database only when the database has controlled permissions
            // turned on; otherwise the table holds its own permissions.
            IAuthorizable database = getAuthorizable(serviceProcessUser.getSiteId(), AuthorizableType.DATABASE, ((TableAsset) requestedContent).getDatabaseId());
            if (((DatabaseAsset) database).getControlledPermissionsEnabled())
                return database;
        }

        if (requestedAuthorizableType == AuthorizableType.VIRTUALCONNECTIONTABLE)
        {
            // Virtual connection tables take their permissions from the published connection they
            // belong to.
            return ((com.elverel.domain.content.publishedconnections.entity.Table) requestedContent).getPublishedConnection();
        }
        // Default: the content holds its own permissions.
        return requestedContent;
    }

    /**
     * Flag off: an unlocked or top-level project holds its own permissions, and otherwise its
     * top-level project does. Flag on: the project service names the controlling project.
     */
    private IAuthorizable getContentHoldingPermissionForProject(IAuthenticatedUser serviceProcessUser, IAuthorizable project)
    {
        IProject rootProject;
        if (FeatureFlags.isFeatureFlagSet(m_app, "LockingSubProjects"))
        {
            rootProject = m_projectService.getControllingPermissionsProject(serviceProcessUser, project.getId());
        }
        else
        {
            IProject iproject = m_projectService.findById(serviceProcessUser, project.getId());
            if (!iproject.isControlledPermissionsEnabled() || iproject.isTopLevelProject())
            {
                return project;
            }
            rootProject = m_projectService.getTopLevelProject(serviceProcessUser, project.getId());
        }
        // The chosen project is reloaded as an IAuthorizable on that project's site.
        return getAuthorizable(rootProject.getSiteId(), AuthorizableType.PROJECT, rootProject.getId());
    }

    @Instrumented("service.authorization.requestAccessForContent")
    public void requestAccessForContent(IAuthenticatedUser authUser, final int contentId, final ContentType contentType)
    {
        // Checks run in order (feature and site setting, content type, requester email), and only
        // then is any content loaded.
        m_logger.debug("requestAccessForContent called for UserId = {} and contentId = {} and contentType = {} ",
                authUser.getUserId(), contentId, contentType);

        // Verify feature is on for site
        verifyRequestAccessEnabledForSite(authUser);

        // Verify contentType supports request access
        validateContentTypeForRequestAccess(contentType);

        // Verify that requester has a valid email
        if (Strings.isNullOrEmpty(authUser.getEmail()))
        {
            throw new InvalidEmailException(CommonErrorCode.USER_INVALID_EMAIL_ADDRESS, String.format("Requester does not have email and so cannot request access userId=%s", authUser.getUserId()));
        }

        IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(authUser.getSiteId());
        // The content type is mapped through the entity authorization type to the domain type
        // before the lookup on the requester's site.
        IAuthorizable requestedContent = getAuthorizable(authUser.getSiteId(), AuthorizationHelper.getDomainAuthZType(AuthorizationHelper.getEntityAuthTypeFromContentType(contentType)), contentId);

        // Find the content holding permission and then the content owner
        IAuthorizable contentHoldingPermission = getContentHoldingPermission(requestedContent, serviceProcessUser);
        // The granter is the owner of the item holding permissions, not of the requested item,
        // looked up under the requester's visibility. For example, a view in a locked project goes
        // to the project's owner.
        IUser granter = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(authUser, contentHoldingPermission.getOwnerId()));

        // If the granter is unlicensed or has no email, throw exception
        validateGranter(granter);

        // Notify the owner
        m_requestAccessNotifier.notify(serviceProcessUser, authUser.getUser(), granter, requestedContent, contentHoldingPermission);
    }

    private void validateContentTypeForRequestAccess(ContentType contentType)
    {
        // The listed types fall through to the shared break; every other content type throws
        // NotFoundException with INVALID_CONTENT_TYPE.
        switch (contentType)
        {
            case VIEW:
            case WORKBOOK:
            case PROJECT:
            case DATASOURCE:
            case METRIC:
            case FLOW:
            case COLLECTION:
            case LENS:
            case VIRTUALCONNECTION:
            case VIRTUALCONNECTIONTABLE:
                break;
            default:
                throw new NotFoundException(ContentErrorCode.INVALID_CONTENT_TYPE, "Content type for request access must one of the following: View, Workbook, Project, Datasource, Metric, Flow, Collection, Virtual Connection");
        }
    }

    private void verifyRequestAccessEnabledForSite(IAuthenticatedUser authUser)
    {
        // Both the RequestAccess flag and the site setting must be on. The site setting is queried
        // only when the flag is set.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "RequestAccess") ||
                !m_siteSettingsService.isRequestAccessEnabled(authUser))
        {
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED,
                    String.format("Site does not have request access enabled. site id: %d", authUser.getSiteId()));
        }
    }

    private void validateGranter(IUser granter)
    {
        // Unlicensed or read-only owners are refused with a client-sourced
        // ForbiddenOperationException before the email check.
        if (granter.isUnlicensed() || granter.isReadOnly())
        {
            ForbiddenOperationException exception = new ForbiddenOperationException(CommonErrorCode.UNLICENSED_USER,
                    "Granter is " + " unlicensed. UserId = " + granter.getId());
            exception.withTableauErrorSource(TableauErrorSource.Client);
            throw exception;
        }

        // An owner without an email address cannot be notified, so InvalidEmailException is
        // thrown.
        if (Strings.isNullOrEmpty(granter.getEmail()))
        {
            throw new InvalidEmailException(CommonErrorCode.USER_INVALID_EMAIL_ADDRESS, String.format("Owner does not have an email and cannot be notified userId=%s", granter.getId()));
        }
    }

    public boolean canUserQueryOtherUsers(final IAuthenticatedUser user)
    {
        // Decided by the capability service, using the caller's underlying user.
        return m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
    }

    public boolean canUseDerivedPermissions(final IAuthenticatedUser serviceProcessUser,
                                            final ISite site,
                                            final String userLuid)
    {
        // Resolves the LUID on the service user's site, throwing if no user matches, and
        // impersonates that user before the site flag is checked.
        IUser user = getUserFromLuid(serviceProcessUser, UUID.fromString(userLuid));
        IAuthenticatedUser impersonatedUser = this.impersonateUser(serviceProcessUser, user.getId());
        // True only when the site has derived permissions enabled and the impersonated user's role
        // is explorer or above.
        return site.isDerivedPermissionsEnabled()
                && this.userIsExplorerOrAbove(impersonatedUser);
    }

    public void notifyOwnerChangedForResourcesByLuid(IAuthenticatedUser serviceUser, AuthorizableType authorizableType, List<UUID> authorizableLuids)
    {
        // The service-process check runs here before the LUIDs are resolved, and again in
        // notifyOwnerChangedForResources. If no LUID resolves, the empty list is rejected there.
        checkPermissionsForPermissionSets(serviceUser);
        List<Integer> authorizableIds = getIdsByLuids(authorizableType, serviceUser.getSiteId(), authorizableLuids);
        notifyOwnerChangedForResources(serviceUser, authorizableType, authorizableIds);
    }

    @Instrumented("service.authorization.notifyOwnerChangedForResources")
    public void notifyOwnerChangedForResources(IAuthenticatedUser serviceUser,
                                               AuthorizableType authorizableType,
                                               List<Integer> authorizableIds)
    {
        // Null or empty ids are rejected before the caller check.
        if (authorizableIds == null || authorizableIds.isEmpty())
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "authorizableIds cannot be null or empty");
        }

        // This check sits outside the try, so a non-service caller still gets
        // PermissionDeniedException; only publishing errors are swallowed.
        checkPermissionsForPermissionSets(serviceUser);

        try {
            // Publishes one event for all the ids, with the type converted to the entity enum.
            m_permissionSetService.publishResourceOwnerChangedEvent(serviceUser,
                    AuthorizationHelper.getEntityAuthZType(authorizableType),
                    authorizableIds);
        }
        catch (Exception e)
        {
            // failures are logged and recorded but not propagated
            m_logger.error("Exception while notifying owner change for authorizableType {} with ids {}", authorizableType, authorizableIds.toString(), e);
            // The exception is tagged with an errorType attribute so monitoring can group these
            // failures.
            Monitoring.recordException(e, Map.of("errorType", "notifyOwnerChangedForResources"));
        }
    }

    private void verifyUserIsServiceProcessUser(final IAuthenticatedUser authUser, String message)
    {
        // A null message falls back to a generic text.
        message = message == null ? "Only a service process user can perform this action" : message;
        if (!authUser.isServiceProcessUser())
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message);
    }
}
