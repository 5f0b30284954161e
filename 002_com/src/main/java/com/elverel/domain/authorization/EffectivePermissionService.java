/*
 * Computes effective permissions, meaning whether each user holds each capability on each resource
 * or container and for what reason, and exposes them as flat lists, matrices, per-resource maps,
 * filtered id sets and yes/no checks. Most public methods reach calculateEffectivePermissions
 * through getEffectivePermissionsByResource, which checks guest access and maps the caller's
 * AuthorizableType to the content AuthorizableType. The calculation runs under a synthetic
 * ServiceProcessUser for the site. It may finish early after a user role analysis; otherwise it
 * runs the steps from a per-type pipeline builder against one shared
 * ConcurrentEffectivePermissionsResultHolder, either in order on the calling thread or on a shared
 * thread pool. Afterwards the cells are given IMPLICIT_DENY for the capabilities the type
 * supports. Template calculations follow the same path, keyed by container type.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.domain.authorization.exceptions.errorcodes.AuthorizationErrorCode;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EffectivePermissionService {
    /**
     * Configuration key for the pool's maximum thread count; the constructor falls back to 9 when
     * it is absent.
     */
    private static final String MAX_THREAD_NUM_PARAM = "vizportal.authorization.max_effective_permissions_threads";
    private final Logger m_logger = LoggerFactory.getLogger(EffectivePermissionService.class);
    private final IPermissionDao m_permissionDao;
    private final ResourceCapabilityHelper m_resourceCapabilityHelper;
    private final IUserCapabilityService m_capabilityService;
    private final EffectivePermissionCalculationHelper m_helper;
    private final DerivedPermissionCalculationHelper m_derivedPermissionCalculationHelper;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final IFeatureActivationService m_featureActivationService;
    private final IAppConfig m_app;

    /**
     * Keyed by the content-package AuthorizableType, not the same-package AuthorizableType that
     * public methods take; getEffectivePermissionsByResourceInternal converts between them. Filled
     * in the constructor and only read afterwards by this class.
     */
    final Map<com.elverel.domain.content.AuthorizableType, IEffectivePermissionCalculationPipelineBuilder> m_pipelineBuilders;
    /**
     * Only Database and Project are registered, and they reuse the same builder objects that sit
     * in m_pipelineBuilders.
     */
    final Map<ContainerType, IEffectivePermissionTemplateCalculationPipelineBuilder> m_permissionTemplatePipelineBuilders;

    /**
     * Shared by every parallel calculation for the life of the bean and shut down by shutdown().
     */
    private ExecutorService m_executor;

    /**
     * Set by field injection after the constructor has run, so the constructor must not use it;
     * validateGetGuestEffectivePermissions uses it to look up the site's guest user.
     */
    @Autowired
    private IUserService m_userService;
    
    /**
     * Field-injected like m_userService; isGuestEnabled reads it to check whether guest access is
     * on for a site.
     */
    @Autowired
    private ISiteSettingsService m_siteSettingsService;

    @Autowired
    public EffectivePermissionService(IAppConfig app,
            IPermissionDao permissionDao,
            ResourceCapabilityHelper resourceCapabilityHelper,
            IUserCapabilityService capabilityService,
            EffectivePermissionCalculationHelper helper,
            DerivedPermissionCalculationHelper derivedPermissionCalculationHelper,
            SiteContextDecorator siteContextDecorator,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            IFeatureActivationService featureActivationService,
            IDatabaseServiceFeatures databaseServiceFeatures) {
        m_app = app;
        m_permissionDao = permissionDao;
        m_resourceCapabilityHelper = resourceCapabilityHelper;
        m_capabilityService = capabilityService;
        m_helper = helper;
        m_derivedPermissionCalculationHelper = derivedPermissionCalculationHelper;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_featureActivationService = featureActivationService;

        // Traced: with no property set, max = 9 and min = min(9, 9) = 9; with the property set to
        // 4, min = 4 and max = 4; with 20, the core size stays at 9 and the maximum is 20.
        int maxNumberOfThreads = m_app.getProperty(MAX_THREAD_NUM_PARAM, Integer.class).orElse(9);
        int minNumberOfThreads = Math.min(9, maxNumberOfThreads);
        // Pool tasks are submitted through a SiteIsolationExecutor built around the site context
        // decorator, not directly to the ThreadPoolExecutor.
        m_executor = new SiteIsolationExecutor(siteContextDecorator, createInternalExecutor(minNumberOfThreads, maxNumberOfThreads));

        m_pipelineBuilders = new HashMap<>();
        m_permissionTemplatePipelineBuilders = new HashMap<>();

        // Kept in locals because each of these two builders is registered twice, once for content
        // types and once for permission templates.
        ProjectEffectivePermissionCalculationPipelineBuilder projectPipelineBuilder =
            new ProjectEffectivePermissionCalculationPipelineBuilder(helper, m_app, m_featureActivationService);
        DatabaseEffectivePermissionCalculationPipelineBuilder databasePipelineBuilder =
            new DatabaseEffectivePermissionCalculationPipelineBuilder(helper, derivedPermissionCalculationHelper,
                    m_app, m_featureActivationService, databaseServiceFeatures);

        // Types that need no special handling get a
        // DefaultEffectivePermissionCalculationPipelineBuilder parameterised by that type; the
        // others get a type-specific builder.
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.Project, projectPipelineBuilder);
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.Workbook,
            new DefaultEffectivePermissionCalculationPipelineBuilder(helper, com.elverel.domain.content.AuthorizableType.Workbook, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.Datasource,
            new DefaultEffectivePermissionCalculationPipelineBuilder(helper, com.elverel.domain.content.AuthorizableType.Datasource, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.Flow,
            new DefaultEffectivePermissionCalculationPipelineBuilder(helper, com.elverel.domain.content.AuthorizableType.Flow, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.FlowDraft,
            new FlowDraftEffectivePermissionCalculationPipelineBuilder(helper, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.View,
            new ViewEffectivePermissionCalculationPipelineBuilder(helper, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.Metric,
            new DefaultEffectivePermissionCalculationPipelineBuilder(helper, com.elverel.domain.content.AuthorizableType.Metric, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.DataRole,
            new DefaultEffectivePermissionCalculationPipelineBuilder(helper, com.elverel.domain.content.AuthorizableType.DataRole, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.Lens,
            new DefaultEffectivePermissionCalculationPipelineBuilder(helper, com.elverel.domain.content.AuthorizableType.Lens, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.Database, databasePipelineBuilder);
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.Table,
            new TableEffectivePermissionCalculationPipelineBuilder(helper, derivedPermissionCalculationHelper, m_app,
                    m_featureActivationService, databaseServiceFeatures));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.PublishedConnection,
            new DefaultEffectivePermissionCalculationPipelineBuilder(helper, com.elverel.domain.content.AuthorizableType.PublishedConnection, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.PConnTable,
            new PublishedConnectionTableEffectivePermissionCalculationPipelineBuilder(helper, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.Collection,
            new CollectionEffectivePermissionCalculationPipelineBuilder(helper, m_app, m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.PersonalSpace,
            new PersonalSpaceEffectivePermissionCalculationPipelineBuilder(helper, m_app,
                    m_featureActivationService));
        m_pipelineBuilders.put(com.elverel.domain.content.AuthorizableType.PredictiveModel,
            new DefaultEffectivePermissionCalculationPipelineBuilder(helper, com.elverel.domain.content.AuthorizableType.PredictiveModel, m_app,
                    m_featureActivationService));

        // Template lookups at calculateEffectivePermissionTemplates use ContainerType, so only
        // templates inside databases or projects have a builder.
        m_permissionTemplatePipelineBuilders.put(ContainerType.Database, databasePipelineBuilder);
        m_permissionTemplatePipelineBuilders.put(ContainerType.Project, projectPipelineBuilder);
    }

    /**
     * Builds the raw pool that the SiteIsolationExecutor wraps. Threads are named
     * effective-permission-calc-0, effective-permission-calc-1 and so on, and they are daemon
     * threads so they do not keep the JVM running.
     */
    private ThreadPoolExecutor createInternalExecutor(int minNumberOfThreads, int maxNumberOfThreads) {
        ThreadFactory threadFactory = new ThreadFactoryBuilder()
            .setNameFormat("effective-permission-calc-%d")
            .setDaemon(true)
            .build();

        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

        // Threads above the core count are released after 60 seconds idle.
        ThreadPoolExecutor executor =  new ThreadPoolExecutor(minNumberOfThreads,
                maxNumberOfThreads,
                60L,
                TimeUnit.SECONDS,
                queue,
                threadFactory);
        return executor;
    }

    /**
     * Shuts down the thread pool used for the calculations.
     */
    @PreDestroy
    void shutdown() {
        // shutdownNow stops the pool taking new work, drops queued tasks and interrupts running
        // ones; the container calls it through @PreDestroy when the bean is destroyed.
        m_executor.shutdownNow();
    }

    /**
     * Returns a List of effective permissions For given userIds, contentIds (of contentTypeDTO) and input capabilities
     */
    public List<IEffectivePermission> getEffectivePermissions(int siteId,
                                                              com.elverel.domain.content.AuthorizableType authorizableType,
                                                              List<Integer> userIds,
                                                              List<Integer> resourceIds,
                                                              List<Cap> capabilities)
    {

        // EnumSet.copyOf cannot be used on an empty collection
        if (m_logger.isDebugEnabled()){
            // EnumSet prints the caps in enum declaration order, whatever order the caller passed.
            final EnumSet<Cap> effectiveCaps = capabilities.isEmpty() ? EnumSet.noneOf(Cap.class) : EnumSet.copyOf(capabilities);
            m_logger.info("Calculating effective permissions for users" + userIds + ", resources" + resourceIds + " of type "
                    + authorizableType + " and caps" + effectiveCaps);
        }

        // This is a synthetic user built for internal data retrieval purposes
        IAuthenticatedUser actor = new ServiceProcessUser(siteId);

        // Duplicates are dropped before the calculation, so resourceIds [5, 5, 7] become {5, 7};
        // the result holder is sized from these sets.
        Set<Integer> uniqueUsers = new HashSet<>(userIds);
        Set<Integer> uniqueContentIds = new HashSet<>(resourceIds);
        Set<Cap> uniqueCaps = new HashSet<>(capabilities);

        // Runs with the synthetic actor, not a real caller, and does no guest validation on this
        // path.
        ConcurrentEffectivePermissionsResultHolder res =
                calculateEffectivePermissions(actor, authorizableType, uniqueUsers, uniqueContentIds, uniqueCaps);

        return res.toListOfEffectivePermissions();
    }

    /**
     * Returns a List of effective permissions In given Matrix for given userIds, contentIds and input capabilities
     *
     * @param throwIfCannotViewPermissions if false, resources the authenticatedUser cannot read are left out
     */
    @Instrumented("service.authorization.getEffectivePermissions")
    public IEffectivePermissionsMatrix getEffectivePermissions(IAuthenticatedUser authenticatedUser,
                                                                      List<Integer> userIds,
                                                                      AuthorizableType authorizableType,
                                                                      List<Integer> resourceIds,
                                                                      List<Cap> caps,
                                                               boolean throwIfCannotViewPermissions) {
        // With throwIfCannotViewPermissions false, resources the caller cannot read are removed
        // first. For example, with [1, 2, 3] where only 2 is readable, the rest of the method
        // works on [2]. The parameter is reassigned, so every later step sees the filtered list.
        if (!throwIfCannotViewPermissions) {
            // Returning here avoids running a read calculation for no resources.
            if (resourceIds.size() == 0) {
                return buildEmptyEffectivePermissionsMatrix(userIds, resourceIds, caps);
            }
            // This read check goes through getEffectivePermissionsByResource, so it applies guest
            // validation for the caller's own id.
            resourceIds = getResourcesForWhichUserHasCapability(authenticatedUser, authorizableType, resourceIds, Cap.read);
            if (resourceIds.size() == 0) {
                return buildEmptyEffectivePermissionsMatrix(userIds, resourceIds, caps);
            }
        }

        // Checked only after the read filtering, so when nothing is readable an empty matrix is
        // returned even if the caps are not valid for the type.
        boolean doesResourceSupportCaps = m_resourceCapabilityHelper.doesResourceSupportCapabilities(authenticatedUser,
                caps,
                authorizableType);
        if (!doesResourceSupportCaps) {
            throw new InvalidParameterException(AuthorizationErrorCode.AUTHORIZATION_CAPABILITY_NOT_ALLOWED_FOR_CONTENT,
                    "One or more of the given capabilities are not allowed for resource type " + authorizableType);
        }
        return getEffectivePermissionsByResource(authenticatedUser, userIds, authorizableType, resourceIds, caps);
    }

    /**
     * Builds a matrix without any effective permissions for the given users, resources and caps.
     */
    private static IEffectivePermissionsMatrix buildEmptyEffectivePermissionsMatrix(List<Integer> userIds, List<Integer> resourceIds, List<Cap> caps) {
        // No permissions are calculated; the builder gets only the requested users, resources and
        // caps.
        List<IEffectivePermission> rawEffectivePermissions = Collections.emptyList();
        final EffectivePermissionsMatrixBuilder builder = new EffectivePermissionsMatrixBuilder(rawEffectivePermissions,
                userIds, resourceIds, caps);
        return builder.build();
    }

    /**
     * This returns the permission templates for a type of container and a specific container ID user/group information
     * switched to be used as a permission template for resources of this type created within the container
     */
    public IEffectivePermissionsMatrix getEffectivePermissionTemplates(IAuthenticatedUser authenticatedUser,
                                                                       List<Integer> userIds,
                                                                       IPermissionTemplate.TemplateType templateType,
                                                                       List<Integer> containerIds,
                                                                       ContainerType containerType)
        throws PermissionDeniedException, ContentNotFoundException
    {
        // The template type alone decides the capability set, so every template of one type is
        // evaluated against the same caps whatever the container. For example, Workbook gives
        // WORKBOOK_CAPABILITIES.
        Set<Cap> caps = null;
        if (templateType == IPermissionTemplate.TemplateType.Workbook) {
            caps = ResourceCapabilityHelper.WORKBOOK_CAPABILITIES;
        } else if (templateType == IPermissionTemplate.TemplateType.Datasource) {
            caps = ResourceCapabilityHelper.DATASOURCE_CAPABILITIES;
        } else if (templateType == IPermissionTemplate.TemplateType.Flow) {
            caps = ResourceCapabilityHelper.FLOW_CAPABILITIES;
        } else if (templateType == IPermissionTemplate.TemplateType.Metric) {
            caps = ResourceCapabilityHelper.METRIC_CAPABILITIES;
        } else if (templateType == IPermissionTemplate.TemplateType.DataRole) {
            caps = ResourceCapabilityHelper.DATA_ROLE_CAPABILITIES;
        } else if (templateType == IPermissionTemplate.TemplateType.Lens) {
            caps = ResourceCapabilityHelper.LENS_CAPABILITIES;
        } else if (templateType == IPermissionTemplate.TemplateType.Database) {
            caps = ResourceCapabilityHelper.DATABASE_CAPABILITIES;
        } else if (templateType == IPermissionTemplate.TemplateType.Table) {
            caps = ResourceCapabilityHelper.TABLE_CAPABILITIES;
        } else if (templateType == IPermissionTemplate.TemplateType.PConn) {
            caps = ResourceCapabilityHelper.PUBLISHED_CONNECTION_CAPABILITIES;
        } else if (templateType == IPermissionTemplate.TemplateType.PredictiveModel) {
            caps = ResourceCapabilityHelper.PREDICTIVE_MODEL_CAPABILITIES;
        } else {
            // Any template type not listed above increments a meter named
            // service.authorization.getEffectivePermissionTemplates.unexpectedTemplateType.<type>
            // and then throws. A null templateType also lands in this branch and fails at toString
            // before the exception is built.
            Instrumentation
                    .meter(String.join(".", "service.authorization",
                            "getEffectivePermissionTemplates", "unexpectedTemplateType",
                            templateType.toString()));
            throw new TableauRuntimeException("Unexpected template type " + templateType,
                    new ServerStatusInfo(new TableauErrorCode(-1702382627),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        // Copies the chosen capability set into a new list, because the template path takes a
        // List<Cap>.
        return getEffectivePermissionTemplatesByResource(authenticatedUser, userIds, templateType, containerIds, containerType, new ArrayList<Cap>(caps));
    }

    /**
     * Returns a Map of resource to capabilities for the given user. The Map is a form of Map[resourceId][Cap] =
     * EffectivePermissionReason
     */
    public Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> getUserPermissionForResourcesByCapabilities(
            IAuthenticatedUser user,
            AuthorizableType authorizableType,
            List<Integer> resourceIds,
            List<Cap> capabilities)
    {
        // Shape is resourceId → (Cap → reason), calculated for one user only: the caller.
        final Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> result = Maps.newHashMap();

        final List<Integer> userIds = Lists.newArrayList(user.getUserId());
        final List<IEffectivePermission> effectivePermissions =
                getEffectivePermissionsByResource(user, userIds, authorizableType, resourceIds, capabilities)
                        .getEffectivePermissions();

        // Resource entries are created lazily, so each resource id that appears in the returned
        // permissions gets exactly one inner map.
        for (final IEffectivePermission permission : effectivePermissions) {
            Map<Cap, IPermission.EffectivePermissionReason> resourcePermissions = result.get(permission.getResourceId());
            if (resourcePermissions == null) {
                resourcePermissions = Maps.newHashMap();
                result.put(permission.getResourceId(),
                        resourcePermissions);
            }

            // Resolves the permission's capability through the capability helper to get the Cap
            // used as the inner key.
            ICapability capability = getCapability(permission.getCapability());
            resourcePermissions.put(capability.getCap(),
                    permission.getPermissionReason());
        }

        return result;
    }

    public Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> getUserCapabilitiesForResources(IAuthenticatedUser user,
            AuthorizableType authorizableType, List<Integer> resourceIds)
    {
        final Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> result = Maps.newHashMap();
        // Asks the helper which capabilities apply to this user and type, and uses all of them as
        // the caps to calculate.
        final List<ICapability> capabilities = m_resourceCapabilityHelper.getCapabilitiesInDisplayOrder(user, authorizableType);

        final List<Cap> caps = new ArrayList<Cap>();
        for (final ICapability cap : capabilities) {
            caps.add(cap.getCap());
        }

        return getUserPermissionForResourcesByCapabilities(user, authorizableType, resourceIds, caps);
    }

    /**
     * Check whether the given user has the given capability against the specified resource.
     */
    public boolean userHasCapabilityForResource(IAuthenticatedUser authUser,
                                        AuthorizableType authorizableType,
                                        Integer resourceId,
                                        Cap cap)
    {
        // A single-resource check is the list version with a one-element list, so the same size
        // and allowance rules apply.
        return userHasCapabilityForResources(authUser, authorizableType, Collections.singletonList(resourceId), cap);
    }

    /**
     * Check whether effective permissions allowed for all resources.
     */
    private boolean checkIfEffectivePermissionsAllowed(List<IEffectivePermission> permissions, int resourceIdsSize) {
        // Expects one permission per resource, meaning a single user and a single cap. For
        // example, 3 resources with only 2 permissions throws an internal error instead of
        // returning false.
        if (permissions.size() != resourceIdsSize) {
            throw new TableauRuntimeException("Expected permissions size " + permissions.size() + " to be equal to "
                + " resourceIds size " + resourceIdsSize,
                new ServerStatusInfo(new TableauErrorCode(-1876113488),
                        TableauErrorSource.System,
                        TableauStatusCode.INTERNAL));
        }

        boolean isPermissionsAllowed = true;
        // One denied permission is enough to return false; for example, reasons that are allowed,
        // denied and allowed give false. An empty list with a size of 0 gives true.
        for (IEffectivePermission effectivePermission : permissions) {
            if (!(effectivePermission.getPermissionReason().isAllowed())) {
                isPermissionsAllowed = false;
                break;
            }
        }
        return isPermissionsAllowed;
    }

    /**
     * Checks whether, for some resource type, the user has one of the caps on all of its resources
     */
    public boolean userHasCapabilityForResources (IAuthenticatedUser authUser,
                                          Map<AuthorizableType, Collection<Integer>> aggregatedPermissions,
                                          Collection<Cap> caps) {
        // Checked once up front, because the loop below uses the internal method that skips
        // validateGetGuestEffectivePermissions.
        boolean isGuestEnabled = isGuestEnabled(authUser.getSiteId());
        if (!isGuestEnabled && authUser.isGuest()) {
            throw new UnsupportedOperationException("cannot check capability for resources if guest is disabled and user is the guest user");
        }

        // Returns true at the first type where some single cap is allowed on every resource of
        // that type. For example, with {Workbook: [1, 2]} and caps {read, write}, if read is
        // allowed on 1 only but write on both, the result is true. An empty map returns false.
        for (Map.Entry<AuthorizableType, Collection<Integer>> entry: aggregatedPermissions.entrySet()) {
            List<Integer> resourceIds = Lists.newArrayList(entry.getValue());
            List<IEffectivePermission> permissions = getEffectivePermissionsByResourceInternal(authUser, Collections.singletonList(authUser.getUserId()),
                    entry.getKey(), resourceIds, Lists.newArrayList(caps)).getEffectivePermissions();
            // Grouping by capability makes each group hold one user's permissions for one cap
            // across the type's resources, which is the shape checkIfEffectivePermissionsAllowed
            // expects.
            Collection<List<IEffectivePermission>> permissionsGroupByCap = permissions.stream()
                    .collect(Collectors.groupingBy(IEffectivePermission::getCapability))
                    .values();
            for(List<IEffectivePermission> permission : permissionsGroupByCap) {
                // A group whose size differs from the resource count makes the check throw instead
                // of moving on to the next cap.
                if (checkIfEffectivePermissionsAllowed(permission, resourceIds.size())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean userHasCapabilityForResources(IAuthenticatedUser authUser,
                                                 AuthorizableType authorizableType,
                                                 List<Integer> resourceIds,
                                                 Cap cap) {
        // Only the caller's own id is checked, and the call goes through guest validation.
        final int userId = authUser.getUserId();
        List<IEffectivePermission> permissions = getEffectivePermissionsByResource(authUser,
                Lists.newArrayList(userId),
                authorizableType,
                resourceIds,
                Lists.newArrayList(cap)).getEffectivePermissions();
        if (checkIfEffectivePermissionsAllowed(permissions, resourceIds.size())) {
            return true;
        }
        return false;
    }

    /**
     * Given a set of userIds, returns the set of userIds who have the indicated capability for the indicated resource
     */
    public Set<Integer> filterUsersWithCapabilityOnResource(IAuthenticatedUser authUser,
                                                                   Collection<Integer> userIdList,
                                                                   AuthorizableType authorizableType,
                                                                   int resourceId,
                                                                   Cap capability)
    {
        Set<Integer> usersWithCapabilityOnResource = new HashSet<>();

        // Builds one matrix for all users at once, for one resource and one cap, then reads it
        // cell by cell.
        IEffectivePermissionsMatrix permissionsMatrix = getEffectivePermissionsByResource (authUser,
                    Lists.newArrayList(userIdList),
                    authorizableType,
                    Lists.newArrayList(resourceId),
                    Lists.newArrayList(capability)
            );
        // A missing cell (null) counts as not allowed. Duplicate ids in userIdList collapse in the
        // returned set.
        for (Integer userId: userIdList) {
            IEffectivePermission effectivePermission = permissionsMatrix.getEffectivePermission(userId,
                    resourceId,
                    capability);
            if (effectivePermission != null && effectivePermission.getPermissionReason().isAllowed()) {
                usersWithCapabilityOnResource.add(userId);
            }
        }
        return usersWithCapabilityOnResource;
    }

    /**
     *  Given a set of resourceIds, returns the set of resourceIds for which the indicated user has all of the indicated capabilities
     */
    public Set<Integer> filterResourceIdsByCapForUser(IAuthenticatedUser authUser,
                                                      Integer userId,
                                                      AuthorizableType authorizableType,
                                                      Collection<Integer> resourceIds,
                                                      List<Cap> capabilities)
    {
        m_logger.info("Filtering resources for user["+userId+"], from resouces"+resourceIds+" of type "+authorizableType+" by having caps"
                +capabilities);
        Set<Integer> result = null;
        // Runs one calculation per cap and intersects the results. For example, read allowed on
        // {1, 2, 3} and write on {2} gives {2}. With an empty capabilities list the loop never
        // runs and null is returned.
        for (Cap capability: capabilities) {
            IEffectivePermissionsMatrix permissionsMatrix = getEffectivePermissionsByResource (authUser,
                    Lists.newArrayList(userId),
                    authorizableType,
                    Lists.newArrayList(resourceIds),
                    Lists.newArrayList(capability)
                    );

            Set<Integer> resourcesForCap =
                    permissionsMatrix.getEffectivePermissions().stream()
                            .filter(ep -> ep.getPermissionReason().isAllowed())
                            .map(ep -> ep.getResourceId())
                            .collect(Collectors.toSet());

            if (result == null) {
                result = resourcesForCap;
            } else {
                result.retainAll(resourcesForCap);
            }

            // Stops as soon as the intersection is empty, since later caps cannot add resources
            // back; the remaining caps are not calculated.
            if (result.isEmpty()) {
                m_logger.info("User["+userId+"] is granted "+capabilities+" for resources "+result);
                return result;
            }
        }

        m_logger.info("User["+userId+"] is granted "+capabilities+" for resources "+result);
        return result;
    }

    /**
     * Used by the matrix method to keep only readable resources; ids come back in the order of the
     * returned permissions.
     */
    private List<Integer> getResourcesForWhichUserHasCapability(IAuthenticatedUser authUser,
                                                                AuthorizableType authorizableType,
                                                                List<Integer> resourceIds,
                                                                Cap cap)
    {
        final int userId = authUser.getUserId();
        List<IEffectivePermission> permissions = getEffectivePermissionsByResource(authUser,
                                       Lists.newArrayList(userId),
                                       authorizableType,
                                       resourceIds,
                                       Lists.newArrayList(cap)).getEffectivePermissions();

        // Only allowed permissions contribute, so resources with a denied or other non-allowed
        // reason are dropped.
        return permissions.stream()
                          .filter(permission -> permission.getPermissionReason().isAllowed())
                          .map(permission -> permission.getResourceId())
                          .collect(Collectors.toList());
    }

    /**
     * Returns a Matrix of effective permissions for given userIds, resourceIds and capabilities,
     * without validating guest access.
     */
    private IEffectivePermissionsMatrix getEffectivePermissionsByResourceInternal(IAuthenticatedUser authUser,
                                                                                  List<Integer> userIds,
                                                                                  AuthorizableType authorizableType,
                                                                                  List<Integer> resourceIds,
                                                                                  List<Cap> capabilities)
    {
        // Converts the API type to the content type used as the key of m_pipelineBuilders, then
        // runs the site-level calculation for the caller's site.
        com.elverel.domain.content.AuthorizableType entityAuthZType = AuthorizationHelper.getEntityAuthZType(authorizableType);
        List<IEffectivePermission> rawEffectivePermissions = getEffectivePermissions(authUser.getSiteId(),
                entityAuthZType,
                userIds,
                resourceIds,
                capabilities);
        // The builder gets the caller's original lists, not the de-duplicated sets used in the
        // calculation.
        final EffectivePermissionsMatrixBuilder builder = new EffectivePermissionsMatrixBuilder(rawEffectivePermissions,
                                                                                                userIds,
                                                                                                resourceIds,
                                                                                                capabilities);
        return builder.build();
    }

    /**
     * Returns a Matrix of effective permissions for given userIds, contentIds and capabilities
     */
    IEffectivePermissionsMatrix getEffectivePermissionsByResource(IAuthenticatedUser authUser,
                                                                         List<Integer> userIds,
                                                                         AuthorizableType authorizableType,
                                                                         List<Integer> resourceIds,
                                                                         List<Cap> capabilities)
    {
        // Guest validation must run before the calculation; the internal method deliberately skips
        // it for callers that do their own guest check.
        validateGetGuestEffectivePermissions(authUser, userIds);
        return getEffectivePermissionsByResourceInternal(authUser, userIds, authorizableType, resourceIds, capabilities);
    }

    /**
     * Returns a Matrix of effective permission templates for given userIds, containerIds and capabilities
     */
    IEffectivePermissionsMatrix getEffectivePermissionTemplatesByResource(IAuthenticatedUser authUser,
                                                                          List<Integer> userIds,
                                                                          IPermissionTemplate.TemplateType templateType,
                                                                          List<Integer> containerIds,
                                                                          ContainerType containerType,
                                                                          List<Cap> capabilities)
    {

        // Validation comes first, so a disabled guest is rejected before any template work starts.
        validateGetGuestEffectivePermissions(authUser, userIds);

        m_logger.info("Calculating effective permissions templates for users {}, containers {}, resources of type {} and caps {}",
                userIds, containerIds, templateType, capabilities);

        // Container ids play the role of resource ids in the holder, so the result matrix is
        // indexed by container.
        Set<Integer> uniqueUsers = new HashSet<>(userIds);
        Set<Integer> uniqueContainerIds = new HashSet<>(containerIds);
        Set<Cap> uniqueCaps = new HashSet<>(capabilities);

        // This is a synthetic user built for internal data retrieval purposes
        final IAuthenticatedUser actor = new ServiceProcessUser(authUser.getSiteId());

        // The calculation runs as the synthetic site user, while the guest check above used the
        // real caller.
        final List<IEffectivePermission> rawEffectivePermissions =
            calculateEffectivePermissionTemplates(actor,
                                          templateType,
                                          uniqueUsers,
                                          uniqueContainerIds,
                                          containerType,
                                          uniqueCaps).toListOfEffectivePermissions();

        final EffectivePermissionsMatrixBuilder builder =
            new EffectivePermissionsMatrixBuilder(rawEffectivePermissions, userIds, containerIds, capabilities);
        return builder.build();
    }

    private void validateGetGuestEffectivePermissions(IAuthenticatedUser authUser,
                                                      List<Integer> userIds) {
        // A guest asking about its own permissions is let through here, even when the request also
        // lists other users and even when guest is disabled on the site.
        if (authUser.isGuest() && userIds.contains(authUser.getUserId())) {
            return;
        }
        
        int siteId = authUser.getSiteId();
        boolean isGuestEnabled = isGuestEnabled(siteId);
        // The guest user is looked up on every call that gets past the early return, even when
        // guest is enabled.
        IUser guest = m_userService.getGuestUser(siteId);
        // value doesn't matter, just ensure it's not that of guest
        int guestUserId = guest == null ? -1 : guest.getId();
        // Rejects any request that includes the guest's id while guest is disabled. For example,
        // with the guest id 12, disabled guest access and userIds [3, 12], this throws.
        if (!isGuestEnabled && userIds.contains(guestUserId)) {
            throw new UnsupportedOperationException("Cannot request guest effective permission templates if guest is disabled");
        }
    }

    /**
     * Checks whether the user is an inherited project leader of the project
     */
    public boolean userIsInheritedProjectLeaderOfProject(IAuthenticatedUser authUser, int projectId) {
        final int userId = authUser.getUserId();

        // The capability check comes first; only when it passes is the permission DAO asked
        // whether the leadership is inherited.
        if (userHasCapabilityForResources(authUser, AuthorizableType.PROJECT,
                Collections.singletonList(projectId), Cap.inherited_project_leader)) {
            return m_permissionDao.isUserInheritedProjectLeader(userId, projectId);
        }
        return false;
    }

    /**
     * Returns the capability for a given cap.
     */
    public ICapability getCapability(Cap cap) {
        return m_resourceCapabilityHelper.getCapability(cap);
    }

    public ICapability getCapability(Integer id) {
        return m_resourceCapabilityHelper.getCapability(id);
    }
    
    /**
     * Delegates to the site settings service for the given site id.
     */
    private boolean isGuestEnabled(int siteId) {
        return m_siteSettingsService.isGuestEnabledOnSite(siteId);
    }

    /**
     * Calculates the effective permissions for the given userIds, contentIds and caps
     */
    @Instrumented("service.authorization.effectivePermissions.calculate")
    private ConcurrentEffectivePermissionsResultHolder calculateEffectivePermissions(
            final IAuthenticatedUser actor,
            final com.elverel.domain.content.AuthorizableType authorizableType,
            final Set<Integer> userIds,
            final Set<Integer> contentIds,
            final Set<Cap> caps)
    {

        // The holder covers the full caps set, including caps that filterCapIdsByAuthorizableType
        // removes on the next line.
        final ConcurrentEffectivePermissionsResultHolder result =
                new ConcurrentEffectivePermissionsResultHolder(userIds, contentIds, caps);

        // Caps the type does not support are dropped; only filteredCaps are calculated or given
        // IMPLICIT_DENY.
        Set<Cap> filteredCaps = filterCapIdsByAuthorizableType(actor, authorizableType, caps);

        try {
            // user role analysis is skipped while the PersonalSpace feature is active
            if (!m_featureActivationService.isFeatureActive("PersonalSpace", actor.getSiteId())) {
                m_helper.analyzeUserRole(userIds, contentIds, filteredCaps, actor, result);

                // A complete result returns here, before any pipeline runs and without the
                // IMPLICIT_DENY pass at the end.
                if (result.isComplete()) {
                    return result;
                }
            }

            // A type with no registered builder has no entry in the map.
            IEffectivePermissionCalculationPipelineBuilder pipelineBuilder = m_pipelineBuilders.get(authorizableType);

            // Every step writes into the same holder, which is why it must be safe to share
            // between threads.
            List<Runnable> pipeline = pipelineBuilder.build(actor, userIds, contentIds, filteredCaps, result);

            // Simple results are processed sequentially, all others in parallel
            if (result.isSimple()) {
                processPipelineSequentially(pipeline, result);
            } else {
                processPipelineInParallel(pipeline, actor.getSiteId());
            }
        } catch (Exception ex) {
            m_logger.error("Exception when calculating effective permissions", ex);
            throw ex;  // rethrow
        }

        // Runs only after every step has finished, sequentially or in parallel, and covers userIds
        // × contentIds × filteredCaps; for example, 2 users, 3 resources and 1 cap gives 6 cells.
        result.applyReasonToCells(userIds, contentIds, filteredCaps, IPermission.EffectivePermissionReason.IMPLICIT_DENY);

        return result;
    }

    /**
     * Calculates the effective permission templates for the given userIds, containers and caps.
     */
    @Instrumented("service.authorization.effectivePermissionsTemplates.calculate")
    private ConcurrentEffectivePermissionsResultHolder calculateEffectivePermissionTemplates(final IAuthenticatedUser actor,
                                                                                             IPermissionTemplate.TemplateType templateType,
                                                                                             final Set<Integer> userIds,
                                                                                             final Set<Integer> projectIds,
                                                                                             final ContainerType containerType,
                                                                                             final Set<Cap> caps)
    {

        // Project ids here are whatever container ids the caller passed, database ids included.
        final ConcurrentEffectivePermissionsResultHolder result =
                new ConcurrentEffectivePermissionsResultHolder(userIds, projectIds, caps);

        // The capabilities are filtered by the template type, not by the container type
        Set<Cap> filteredCaps = filterCapIdsByAuthorizableType(actor, AuthorizationHelper.getEntityAuthZType(templateType), caps);

        try {
            // user role analysis is skipped while the PersonalSpace feature is active
            if (!m_featureActivationService.isFeatureActive("PersonalSpace")) {
                m_helper.analyzeUserRole(userIds, projectIds, filteredCaps, actor, result);

                if (result.isComplete()) {
                    return result;
                }
            }

            // Only ContainerType.Database and ContainerType.Project are registered here.
            IEffectivePermissionTemplateCalculationPipelineBuilder pipelineBuilder = m_permissionTemplatePipelineBuilders.get(containerType);
            List<Runnable> pipeline = pipelineBuilder.buildForPermissionTemplate(actor, templateType,
                    userIds, projectIds, filteredCaps, result);

            // Simple results are processed sequentially, all others in parallel
            if (result.isSimple()) {
                processPipelineSequentially(pipeline, result);
            } else {
                processPipelineInParallel(pipeline, actor.getSiteId());
            }
        } catch (Exception ex) {
            m_logger.error("Exception when calculating effective permissions", ex);
            throw ex;  // rethrow
        }

        // Same final IMPLICIT_DENY pass as for content, over users × containers × filteredCaps.
        result.applyReasonToCells(userIds, projectIds, filteredCaps, IPermission.EffectivePermissionReason.IMPLICIT_DENY);

        return result;
    }

    /**
     * Perform given pipeline sequentially
     */
    void processPipelineSequentially(List<Runnable> pipeline,
                                             ConcurrentEffectivePermissionsResultHolder result) {
        // Steps run in order on the calling thread, so later steps see what earlier ones wrote to
        // the holder.
        m_logger.info("Executing effective permision pipeline of size " + pipeline.size() + " sequentially");

        for (Runnable step : pipeline) {
            step.run();

            // Stops at the first step that completes the holder; the remaining steps are skipped.
            if (result.isComplete()) {
                return;
            }
        }
    }

    /**
     * Perform given pipeline in parallel, it will block until all tasks are done.
     */
    void processPipelineInParallel(List<Runnable> pipeline, int siteId) {
        m_logger.info("Executing effective permision pipeline of size " + pipeline.size() + " in parallel");

        // Futures come back in completion order; steps carry no return value, so each yields null
        // and is only waited on.
        CompletionService<Exception> compService = new ExecutorCompletionService<>(m_executor);
        // Each submission is made through makeSingleSiteQuery for the given site.
        pipeline.stream().forEach(step -> m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () ->
            compService.submit(step, null)));

        try {
            // Waits for exactly one future per step. Unlike the sequential path, all steps run
            // even after the holder is complete. The first failure ends the wait while the other
            // steps may still be running.
            for (int i = 0; i < pipeline.size(); i++) {
                compService.take().get();
            }
        } catch (InterruptedException ex) {
            throw new InternalServerErrorException("Effective permissions calculation interrupted", ex);
        } catch (ExecutionException ex) {
            // The meter name includes the failing step's cause message, so different failures are
            // counted under different names.
            Instrumentation.meter(String.join(".", "service.authorization",
                "processPipelineInParallel", "internalServerError", ex.getCause().getMessage()));
            throw new InternalServerErrorException("Effective permissions calculation failed", ex);
        }
    }

    /**
     * Filters the caps down to those that apply to the given resource type
     */
     public Set<Cap> filterCapIdsByAuthorizableType(IAuthenticatedUser user, com.elverel.domain.content.AuthorizableType authorizableType, Set<Cap> caps) {
         // Delegates to the resource capability helper; the calculation methods call it to narrow
         // caps before running any step.
         return m_resourceCapabilityHelper.filterCapsByAuthorizableType(user, authorizableType, caps);
     }

}
