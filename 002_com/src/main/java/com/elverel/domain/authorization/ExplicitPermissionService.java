package com.elverel.domain.authorization;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.vallalor.core.config.IAppConfig;
import com.elverel.auditing.IUserAuditHistoryEventBuilder;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.auditevent.PermissionsAuditEventHelpers;
import com.elverel.domain.authorization.exceptions.InvalidCapabilityException;
import com.elverel.domain.authorization.exceptions.PermissionConflictException;
import com.elverel.domain.authorization.exceptions.errorcodes.AuthorizationErrorCode;
import com.elverel.domain.authorization.models.ContainerKey;
import com.elverel.domain.authorization.models.ContainerMapping;
import com.elverel.domain.authorization.permissionsets.PermissionSetService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.entity.Table;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.DatabaseException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumentation;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores and reads explicit permissions on resources and permission templates on containers.
 * Writes that touch read or project leader capabilities also schedule search reindexing and
 * refresh the permission set cache.
 */
@SuppressWarnings("PMD.GodClass")
@Service
public class ExplicitPermissionService {

    @Autowired
    private IAppConfig m_app;
    @Autowired
    private IPermissionDao m_permissionDao;
    @Autowired
    private IPermissionTemplateDao m_permissionTemplateDao;
    @Autowired
    private ResourceCapabilityHelper m_resourceCapabilityHelper;
    @Autowired
    private ContainerService m_containerService;
    @Autowired
    private ILockService m_lockService;
    @Autowired
    private IPendingItemsTrackerFactory m_trackerFactory;
    @Autowired
    private IUserService m_userService;
    @Autowired
    private IGroupService m_groupService;
    @Autowired
    private IWorkbookService m_workbookService;
    @Autowired
    private ISiteSettingsService m_siteSettingsService;
    @Autowired
    private IAuthorizationService m_authorizationService;
    @Autowired
    private PermissionSetService m_permissionSetService;
    @Autowired
    private PermissionsAuditEventHelpers m_permissionsAuditEventHelpers;
    @Autowired
    private DatabaseTableContainerFinder m_explicitDatabaseTablePermissions;
    @Autowired
    private IDatabaseServiceFeatures m_databaseServiceFeatures;

    private final Logger m_logger = LoggerFactory.getLogger(ExplicitPermissionService.class);

    private Cache<Integer, Boolean> m_guestUserEnabledCache;
    /**
     * This is the upper bound on contentIds in assignPermissionsToContents: exactly 1000 is
     * allowed, and 1001 is rejected.
     */
    private static final int MAX_PAGE_SIZE = 1000;

    @PostConstruct
    void init() {
        final int cacheExpiresInSeconds = m_app.getInt("vizportal.permission_cache.expires_in_seconds");
        // Entries expire a fixed time after they are written, so a change to a site's guest
        // setting can take that long to change the excluded users. Example: with a value of 60,
        // the change takes up to 60 seconds. The value is read once at startup.
        m_guestUserEnabledCache = CacheBuilder.newBuilder().expireAfterWrite(cacheExpiresInSeconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Sets a single explicit permission for the specified user on the specified authorizable resource.
     *
     * @param authorizableType
     * @param authorizableId
     * @param userId
     * @param siteId
     * @param capabilityId
     * @param isAllowed is the params to decide whether it is allow / disallow.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void createUserPermission(AuthorizableType authorizableType, int authorizableId, int userId, int siteId,
            int capabilityId, boolean isAllowed) {

        com.elverel.domain.content.AuthorizableType entityAuthZType =
                AuthorizationHelper.getEntityAuthZType(authorizableType);
        com.elverel.domain.authorization.entity.Permission permission =
                new com.elverel.domain.authorization.entity.Permission(
                entityAuthZType,
                authorizableId,
                IPermission.GranteeType.User,
                userId,
                capabilityId,
                isAllowed
                        ? IPermission.ExplicitPermissionMode.USER_ALLOW.getIntValue()
                        : IPermission.ExplicitPermissionMode.USER_DISALLOW.getIntValue(),
                siteId);
        // The row is persisted without checking for an existing row with the same grantee and
        // capability.
        m_permissionDao.persist(permission);
        // Only read and the two project leader capabilities trigger reindexing and a cache update.
        // Any other capability is only persisted.
        if (capabilityId == getCapability(Cap.read).getId()
                || capabilityId == getCapability(Cap.project_leader).getId()
                || capabilityId == getCapability(Cap.inherited_project_leader).getId()) {
            // Types with no search index entity skip indexing but are still recached.
            AuthorizationHelper.getSearchIndexEntityType(authorizableType).ifPresent(entityType -> m_trackerFactory
                    .getPendingItemsTracker()
                    .scheduleForIndexing(entityType, IPendingSearchUpdate.IndexOperation.UPDATE, authorizableId));
            updatePermissionSetCache(siteId, authorizableType, authorizableId);
        }
    }

    /**
     * Sets a single explicit permission for the specified group on the specified authorizable resource.
     *
     * @param authorizableType
     * @param authorizableId
     * @param groupId
     * @param siteId
     * @param capabilityId
     * @param isAllowed is the params to decide whether it is allow / disallow.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void createGroupPermission(AuthorizableType authorizableType, int authorizableId, int groupId, int siteId,
            int capabilityId, boolean isAllowed) {

        com.elverel.domain.content.AuthorizableType entityAuthZType =
                AuthorizationHelper.getEntityAuthZType(authorizableType);
        com.elverel.domain.authorization.entity.Permission permission =
                new com.elverel.domain.authorization.entity.Permission(
                entityAuthZType,
                authorizableId,
                IPermission.GranteeType.Group,
                groupId,
                capabilityId,
                isAllowed
                        ? IPermission.ExplicitPermissionMode.GROUP_ALLOW.getIntValue()
                        : IPermission.ExplicitPermissionMode.GROUP_DISALLOW.getIntValue(),
                siteId);
        // The row is persisted without checking for an existing row with the same grantee and
        // capability.
        m_permissionDao.persist(permission);
        if (capabilityId == getCapability(Cap.read).getId()
                || capabilityId == getCapability(Cap.project_leader).getId()
                || capabilityId == getCapability(Cap.inherited_project_leader).getId()) {
            // Types with no search index entity skip indexing but are still recached.
            AuthorizationHelper.getSearchIndexEntityType(authorizableType).ifPresent(entityType -> m_trackerFactory
                    .getPendingItemsTracker()
                    .scheduleForIndexing(entityType, IPendingSearchUpdate.IndexOperation.UPDATE, authorizableId));
            updatePermissionSetCache(siteId, authorizableType, authorizableId);
        }
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    void deletePermissionsForResource(IAuthenticatedUser serviceProcessUser, AuthorizableType authorizableType,
            int resourceId) {
        // This is checked before any delete.
        verifyUserIsServiceProcess(serviceProcessUser);

        com.elverel.domain.content.AuthorizableType entityAuthZType =
                AuthorizationHelper.getEntityAuthZType(authorizableType);
        m_permissionDao.deletePermissions(entityAuthZType, Ints.asList(resourceId));
        // The resource's permission set entries are removed together with its rows.
        m_permissionSetService.deleteAuthorizablesPermissionSet(entityAuthZType,
                Arrays.asList(resourceId));

        // Only containers have templates, so this step is skipped for other types.
        if (AuthorizationHelper.isContainer(authorizableType)) {
            m_permissionTemplateDao.deleteAllPermissionTemplatesForContainer(
                    AuthorizationHelper.containerTypeFromAuthorizableType(authorizableType), resourceId);
        }
    }

    /**
     * Delete all permission templates for the given resources. After this method is called, the resources will
     * have no explicitly set permission templates.
     *
     * NOTE: This does not delete user and group permissions.
     *
     * @param serviceProcessUser The calling user must be a service process user
     * @param authorizableType Must be a container type that can have permission templates, e.g. a project.
     * @param resourceIds The resources to delete permission templates for,
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void deletePermissionTemplatesForResources(IAuthenticatedUser serviceProcessUser,
            AuthorizableType authorizableType, List<Integer> resourceIds) {
        verifyUserIsServiceProcess(serviceProcessUser);
        // For a non-container type this method does nothing.
        if (AuthorizationHelper.isContainer(authorizableType)) {
            m_permissionTemplateDao.deleteAllPermissionTemplatesForContainers(
                    AuthorizationHelper.containerTypeFromAuthorizableType(authorizableType), resourceIds);
        }
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    void deletePermissionsForResources(IAuthenticatedUser serviceProcessUser, AuthorizableType authorizableType,
            List<Integer> resourceIds) {
        verifyUserIsServiceProcess(serviceProcessUser);

        com.elverel.domain.content.AuthorizableType entityAuthZType =
                AuthorizationHelper.getEntityAuthZType(authorizableType);
        m_permissionDao.deletePermissions(entityAuthZType, resourceIds);
        m_permissionSetService.deleteAuthorizablesPermissionSet(entityAuthZType,
                resourceIds);

        if (AuthorizationHelper.isContainer(authorizableType)) {
            m_permissionTemplateDao.deleteAllPermissionTemplatesForContainers(
                    AuthorizationHelper.containerTypeFromAuthorizableType(authorizableType), resourceIds);
        }
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    void deletePermissionsAndTemplatesForGrantee(IAuthenticatedUser serviceProcessUser,
            IPermission.GranteeType granteeType, int granteeId) {
        verifyUserIsServiceProcess(serviceProcessUser);

        // Permissions, templates and permission set items of the grantee are removed together, so
        // no cached set keeps the grantee after its rows are gone.
        m_permissionDao.deletePermissions(granteeType, granteeId);
        m_permissionTemplateDao.deletePermissions(granteeType, granteeId);
        m_permissionSetService.deletePermissionSetItemOfGrantee(granteeType,
                Arrays.asList(granteeId));
    }

    public Collection<IPermission> fetchPermissionsForResource(IAuthenticatedUser user,
            AuthorizableType authorizableType, Integer resourceId,
            IAuthorizable resource) {

        // This is the single-resource form of the batch fetch, so resourceId and resource must
        // refer to the same item.
        return fetchPermissionsForResources(user, authorizableType,
                Collections.singletonList(resourceId), Collections.singletonList(resource));
    }

    List<IPermission> fetchPermissionsForResources(IAuthenticatedUser user,
            AuthorizableType authorizableType, Collection<Integer> resourceIds,
            Collection<IAuthorizable> resources) {
        return convertToIPermissions(fetchPermissionsForResourcesImpl(user, authorizableType,
                resourceIds, resources));
    }

    /**
     * Builds the effective permissions for resources of one type. These are either a resource's
     * own rows, or rows borrowed from the controlling project, personal space, database parent,
     * workbook or virtual connection. The results carry the resource's own id and type.
     */
    private List<com.elverel.domain.authorization.entity.Permission>
    fetchPermissionsForResourcesImpl(IAuthenticatedUser user,
            AuthorizableType authorizableType, Collection<Integer> resourceIds,
            Collection<IAuthorizable> resources) {
        com.elverel.domain.content.AuthorizableType entityAuthZType =
                AuthorizationHelper.getEntityAuthZType(authorizableType);
        List<com.elverel.domain.authorization.entity.Permission> permissionEntities =
                new ArrayList<>();

        Set<Integer> unlockedResourceIds = Sets.newHashSet();
        Map<Integer, Collection<Integer>> workbookIdToViewIdsMap = Maps.newHashMap();
        Map<Integer, Collection<Integer>> projectIdToResourceIdsMap = Maps.newHashMap();
        Map<ContainerKey, Collection<Integer>> containerKeyToResourceIdsMap = Maps.newHashMap();
        Map<Integer, Collection<Integer>> pconnIdToPConnTableIdsMap = Maps.newHashMap();
        Map<Integer, Collection<Integer>> personalSpaceIdToResourceIdsMap = Maps.newHashMap();
        // Only databases take part in the databases-in-projects feature. For every other type the
        // flag stays false, and containers keep the direct read below.
        boolean useDatabasesInProjects = authorizableType.equals(AuthorizableType.DATABASE)
                && m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user);

        // If a container type is passed, just grab the permission for that container type directly.
        // However, if the container is a database and databases in projects is enabled then treat container as a
        // child resource and check the children of the database for permission overrides.
        if (AuthorizationHelper.isContainer(authorizableType) && !useDatabasesInProjects) {
            // Container rows are returned as stored, with no controlled-permission substitution.
            // The guest user's rows are excluded unless the site has guest access enabled.
            permissionEntities = m_permissionDao.fetchAllPermissionsForAuthorizables(entityAuthZType, resourceIds,
                    getExcludedUserIds(user.getSiteId()));
        } else {

            populatePermissionOverridingDataStructures(workbookIdToViewIdsMap,
                    projectIdToResourceIdsMap, containerKeyToResourceIdsMap, pconnIdToPConnTableIdsMap,
                    personalSpaceIdToResourceIdsMap, unlockedResourceIds, authorizableType, resources);

            // The query is skipped when every resource was routed to a container, workbook or
            // published connection.
            if (!unlockedResourceIds.isEmpty()) {
                permissionEntities.addAll(m_permissionDao.fetchAllPermissionsForAuthorizables(entityAuthZType,
                        unlockedResourceIds, getExcludedUserIds(user.getSiteId())));
            }

            // Populate map of projectIDs -> content ids list;
            // For those items which have permission overriding enabled,
            // search for project permissions instead of item's.
            if (!projectIdToResourceIdsMap.keySet().isEmpty()) {
                permissionEntities.addAll(fetchControlledPermissions(
                        projectIdToResourceIdsMap, AuthorizableType.PROJECT,
                        authorizableType, user.getSiteId()));
            }

            if (!containerKeyToResourceIdsMap.keySet().isEmpty()) {
                for (Map.Entry<ContainerKey, Collection<Integer>> entry : containerKeyToResourceIdsMap.entrySet()) {
                    // Each database key is resolved on its own to the container above it. The
                    // mapping names which container type to read and which child type selects the
                    // templates. One fetch is made per database.
                    ContainerMapping containerMapping = m_explicitDatabaseTablePermissions
                            .findParentContainer(user.getSiteId(), entry.getKey().getContainerItem());
                    Map<Integer, Collection<Integer>> entryMap = new HashMap<>();
                    // A one-entry map lets the shared fetchControlledPermissions be reused per
                    // database.
                    entryMap.put(containerMapping.getContainerId(), entry.getValue());

                    permissionEntities.addAll(
                            fetchControlledPermissions(entryMap, containerMapping.getContainerType(),
                                    containerMapping.getChildType(), authorizableType, user.getSiteId()));
                }
            }

            if (!personalSpaceIdToResourceIdsMap.keySet().isEmpty()) {
                permissionEntities.addAll(fetchControlledPermissions(
                        personalSpaceIdToResourceIdsMap, AuthorizableType.PERSONALSPACE,
                        authorizableType, user.getSiteId()));
            }

            if (!workbookIdToViewIdsMap.keySet().isEmpty()) {
                permissionEntities.addAll(fetchControlledPermissions(
                        workbookIdToViewIdsMap, AuthorizableType.WORKBOOK,
                        authorizableType, user.getSiteId()));
            }

            if (!pconnIdToPConnTableIdsMap.keySet().isEmpty()) {
                permissionEntities.addAll(fetchControlledPermissions(
                        pconnIdToPConnTableIdsMap, AuthorizableType.VIRTUALCONNECTION,
                        authorizableType, user.getSiteId()));
            }
        }
        // Keep only permissions of existing grantees with capabilities supported by the resource type.
        permissionEntities = getValidPermissionEntities(user, permissionEntities, authorizableType);

        return permissionEntities;
    }

    private Collection<com.elverel.domain.authorization.entity.Permission>
    fetchControlledPermissions(Map<Integer, Collection<Integer>> containerIdToResourceIdsMap,
            AuthorizableType containerAuthorizableType, AuthorizableType resourceAuthorizableType, int siteId) {
        // Here the resource type is both the template selector and the type recorded on the
        // produced permissions. The five-argument form separates the two for databases, whose
        // template type comes from the container mapping's child type.
        return fetchControlledPermissions(
            containerIdToResourceIdsMap,
            containerAuthorizableType,
            resourceAuthorizableType,
            resourceAuthorizableType,
            siteId);
    }

    /**
     * Creates permissions for each resource from the permissions of the container that controls them.
     */
    private Collection<com.elverel.domain.authorization.entity.Permission> fetchControlledPermissions(
            Map<Integer, Collection<Integer>> containerIdToResourceIdsMap,
            AuthorizableType containerAuthorizableType,
            AuthorizableType resourceAuthorizableType,
            AuthorizableType actualAuthorizableType,
            int siteId) {

        com.elverel.domain.content.AuthorizableType containerEntityAuthZType =
                AuthorizationHelper.getEntityAuthZType(containerAuthorizableType);
        Collection<com.elverel.domain.authorization.entity.Permission> resourcePermissions =
                new ArrayList<>();

        // If the container is either a workbook or a virtual connection, then we should get
        // permissions from un-scoped permissions table; otherwise we should get the permissions
        // from the permission templates table.
        if (containerAuthorizableType == AuthorizableType.WORKBOOK
            || containerAuthorizableType == AuthorizableType.VIRTUALCONNECTION) {

            // Rows are keyed by the container's own id, so each row fans out once per child.
            // Example: a workbook with 3 permission rows and 4 views gives 12 view permissions.
            List<com.elverel.domain.authorization.entity.Permission> containerPermissionEntities =
                    m_permissionDao.fetchAllPermissionsForAuthorizables(containerEntityAuthZType,
                            containerIdToResourceIdsMap.keySet(), getExcludedUserIds(siteId));

            for (com.elverel.domain.authorization.entity.Permission permission
                    : containerPermissionEntities) {
                Integer containerId = permission.getAuthorizableId();
                for (Integer resourceId : containerIdToResourceIdsMap.get(containerId)) {
                    resourcePermissions.add(
                        createResourcePermission(permission, actualAuthorizableType, resourceId));
                }
            }
        } else if (AuthorizationHelper.isContainer(containerAuthorizableType)) {

            // Fetch permissions from permission templates table. The containers can be
            // projects, personal spaces and databases.
            List<com.elverel.domain.authorization.entity.PermissionTemplate>
            containerPermissionEntities = m_permissionTemplateDao.fetchPermissionTemplates(
                    AuthorizationHelper.templateTypeFromAuthorizableType(resourceAuthorizableType),
                    AuthorizationHelper.containerTypeFromAuthorizableType(containerAuthorizableType),
                    containerIdToResourceIdsMap.keySet(), getExcludedUserIds(siteId));

            // Templates are selected by resourceAuthorizableType, but the produced permissions are
            // typed as actualAuthorizableType.
            for (com.elverel.domain.authorization.entity.PermissionTemplate permission
                    : containerPermissionEntities) {
                Integer containerId = permission.getContainerId();
                for (Integer resourceId : containerIdToResourceIdsMap.get(containerId)) {
                    resourcePermissions.add(
                        createResourcePermission(permission, actualAuthorizableType, resourceId));
                }
            }
        }

        // A container type that is none of workbook, virtual connection or container gives an
        // empty collection, not an error.
        return resourcePermissions;
    }


    /**
     * Sorts each resource into exactly one bucket, filling the passed maps and set in place.
     */
    private void populatePermissionOverridingDataStructures(
        Map<Integer, Collection<Integer>> workbookIdToViewIdsMap,
        Map<Integer, Collection<Integer>> projectIdToResourceIdsMap,
        Map<ContainerKey, Collection<Integer>> containerKeyToResourceIdsMap,
        Map<Integer, Collection<Integer>> pconnIdToPConnTableIdsMap,
        Map<Integer, Collection<Integer>> personalSpaceIdToResourceIdsMap,
        Set<Integer> unlockedResourceIds,
        AuthorizableType authorizableType,
        Collection<IAuthorizable> resources) {

        for (IAuthorizable resource : resources) {
            // The lookup runs as the service process user of the resource's own site, so the
            // caller's visibility does not limit it. One lookup is made per resource.
            IContainerItem container = m_containerService.findByChildResource(
                        m_authorizationService.getAuthenticatedServiceProcessUser(resource.getSiteId()), resource);

            // Sources are tried in this order. A container with controlled permissions wins first.
            // Next, a view whose workbook has display tabs takes the workbook's permissions. Next,
            // a virtual connection table takes its published connection's permissions. Only the
            // resources left over are read from their own rows, and each resource lands in exactly
            // one collection.
            if (container != null && container.isControlledPermissionsEnabled()) {
                switch (container.getContainerType()) {
                    case Project:
                        addIdToMap(projectIdToResourceIdsMap, container.getId(), resource.getId());
                        break;
                    case PersonalSpace:
                        addIdToMap(personalSpaceIdToResourceIdsMap, container.getId(), resource.getId());
                        break;
                    case Database:
                        // Since Databases can be nested as children to their parents, in order to use the Database
                        // as a "container" resource to pull permissions for its child tables, we must include some
                        // additional metadata about the parent container when keying the map.
                        ContainerKey containerKey = ContainerKey.builder()
                            .containerId(container.getId())
                            .containerType(container.getContainerType())
                            .containerItem(container)
                            .build();
                        // A set is used here, so a table listed twice fans out only once.
                        containerKeyToResourceIdsMap.putIfAbsent(containerKey, new HashSet<>());
                        containerKeyToResourceIdsMap.get(containerKey).add(resource.getId());
                        break;
                    // Only Project, PersonalSpace and Database containers can supply controlled
                    // permissions here. Any other container type with controlled permissions
                    // enabled aborts the fetch for every resource in the batch.
                    default:
                        throw new IllegalArgumentException("Invalid containerType "
                                + container.getContainerType() + " to fetch permission from");
                }
            } else if (authorizableType == AuthorizableType.VIEW
                    && ((View) resource).getWorkbook().getDisplayTabs()) {
                addIdToMap(workbookIdToViewIdsMap, ((View) resource).getWorkbook().getId(),
                        resource.getId());
            } else if (authorizableType == AuthorizableType.VIRTUALCONNECTIONTABLE) {
                addIdToMap(pconnIdToPConnTableIdsMap,
                        ((Table) resource).getPublishedConnection().getId(), resource.getId());
            } else {
                unlockedResourceIds.add(resource.getId());
            }
        }
    }

    /**
     * Builds an in-memory permission for resourceId that carries the source's grantee, capability
     * and mode. It is only returned here, not persisted.
     */
    private com.elverel.domain.authorization.entity.Permission createResourcePermission(
            com.elverel.domain.authorization.entity.Permission permissionIn,
            AuthorizableType authorizableType,
            Integer resourceId) {

        com.elverel.domain.content.AuthorizableType entityAuthZType =
                AuthorizationHelper.getEntityAuthZType(authorizableType);
        com.elverel.domain.authorization.entity.Permission permissionOut =
                new com.elverel.domain.authorization.entity.Permission();

        permissionOut.setAuthorizableId(resourceId);
        permissionOut.setAuthorizableType(entityAuthZType);
        permissionOut.setCapabilityId(permissionIn.getCapabilityId());
        permissionOut.setGranteeId(permissionIn.getGranteeId());
        permissionOut.setGranteeType(permissionIn.getGranteeType());
        permissionOut.setPermission(permissionIn.getPermission());

        return permissionOut;
    }

    /**
     * The same copy, made from a template row. The template's container id and template type are
     * dropped, so the result looks like a row stored on the resource itself.
     */
    private com.elverel.domain.authorization.entity.Permission createResourcePermission(
            com.elverel.domain.authorization.entity.PermissionTemplate permissionIn,
            AuthorizableType authorizableType,
            Integer resourceId) {

        com.elverel.domain.content.AuthorizableType entityAuthZType =
                AuthorizationHelper.getEntityAuthZType(authorizableType);
        com.elverel.domain.authorization.entity.Permission permissionOut =
                new com.elverel.domain.authorization.entity.Permission();

        permissionOut.setAuthorizableId(resourceId);
        permissionOut.setAuthorizableType(entityAuthZType);
        permissionOut.setCapabilityId(permissionIn.getCapabilityId());
        permissionOut.setGranteeId(permissionIn.getGranteeId());
        permissionOut.setGranteeType(permissionIn.getGranteeType());
        permissionOut.setPermission(permissionIn.getPermission());

        return permissionOut;
    }

    @Transactional(readOnly = true, noRollbackFor = {Exception.class})
    List<IPermissionTemplate> fetchPermissionTemplates(IAuthenticatedUser user,
            IPermissionTemplate.TemplateType templateType, ContainerType containerType,
            int containerId) throws PermissionDeniedException, ContentNotFoundException {

        List<com.elverel.domain.authorization.entity.PermissionTemplate> templatePermissionEntities =
            m_permissionTemplateDao.fetchPermissionTemplates(templateType,
                        containerType, Collections.singletonList(containerId), getExcludedUserIds(user.getSiteId()));

        // Capabilities are checked against the content type the template applies to, not the
        // container type.
        AuthorizableType contentType = AuthorizationHelper.templateTypeToAuthorizableType(templateType);
        List<com.elverel.domain.authorization.entity.PermissionTemplate> validTemplatePermissionEntities =
            getValidTemplatePermissionEntities(user, templatePermissionEntities, contentType);

        return convertToIPermissionTemplates(validTemplatePermissionEntities);
    }

    /**
     * Retrieves all the valid permission entities for a given resource container from the relevant permission template
     * entities.
     *
     * This method verifies the existence of each grantee (group or user) represented in the permission template
     * entities and filters the entities for those belonging to the grantees and for capabilities supported by the
     * resource.
     *
     * @param user The user attempting to access the permissions of the container.
     * @param templatePermissionEntities The permission template entities for all grantees
     * @param contentType The content type of the container whose permissions are being requested
     *
     * @return Collection of permission entities attached to valid grantees and supported by the content type
     */
    private List<com.elverel.domain.authorization.entity.PermissionTemplate> getValidTemplatePermissionEntities(
        IAuthenticatedUser user,
        List<com.elverel.domain.authorization.entity.PermissionTemplate> templatePermissionEntities,
        AuthorizableType contentType) {

        int siteId = user.getSiteId();
        /* Grantees are not validated for users without a site; only filter by capability */
        if (siteId < 1) {
            // Templates of every grantee type are kept on this path.
            return filterPermissionTemplatesToSupportedCapabilities(user, templatePermissionEntities, contentType);
        }

        /* Separate the permission templates into lists for users and groups. */
        ArrayListMultimap<Integer, com.elverel.domain.authorization.entity.PermissionTemplate>
            userIdToPermissionTemplates = ArrayListMultimap.create();
        ArrayListMultimap<Integer, com.elverel.domain.authorization.entity.PermissionTemplate>
            groupIdToPermissionTemplates = ArrayListMultimap.create();

        /* create a lists of permission templates for each user or group so they can be joined later */
        for (com.elverel.domain.authorization.entity.PermissionTemplate entity : templatePermissionEntities) {
            // Grantee types other than User and Group match neither branch, so they are dropped on
            // the site path.
            if (entity.getGranteeType() == IPermission.GranteeType.User) {
                userIdToPermissionTemplates.put(entity.getGranteeId(), entity);
            } else if (entity.getGranteeType() == IPermission.GranteeType.Group) {
                groupIdToPermissionTemplates.put(entity.getGranteeId(), entity);
            }
        }

        /* validate which users still exist and are in visible user groups */
        List<Integer> validUserIds = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getExistingUserIds(
                        getAuthenticatedServiceProcessUser(siteId),
                        Lists.newArrayList(userIdToPermissionTemplates.keySet()))
        );

        /* validate which groups still exist */
        List<Integer> validGroupIds = m_groupService.getExistingGroupIds(
                    getAuthenticatedServiceProcessUser(siteId),
                    Lists.newArrayList(groupIdToPermissionTemplates.keySet()));
        
        /* Join the permission templates for valid grantees */
        List<com.elverel.domain.authorization.entity.PermissionTemplate> existingGranteePermissionTemplates =
            Lists.newArrayList();
        // The result is regrouped. All rows of valid users come first, in validUserIds order, then
        // groups, so the input order is not kept. A grantee id absent from the returned list loses
        // all its rows.
        for (Integer validUserId : validUserIds) {
            existingGranteePermissionTemplates.addAll(userIdToPermissionTemplates.get(validUserId));
        }
        for (Integer validGroupId : validGroupIds) {
            existingGranteePermissionTemplates.addAll(groupIdToPermissionTemplates.get(validGroupId));
        }

        return filterPermissionTemplatesToSupportedCapabilities(user, existingGranteePermissionTemplates, contentType);
    }

    /**
     * Retrieves all the valid permission entities for a given resource container from the relevant permission entities.
     *
     * This method verifies the existence of each grantee (group or user) represented in the permission entities and
     * filters the entities for those belonging to the grantees and for capabilities supported by the resource.
     *
     * @param user The user attempting to access the permission entities for a resource
     * @param permissionEntities The permission entities for all grantees
     * @param authorizableType The resource type for which the permissions are being requested
     *
     * @return Collection of permission entities attached to valid grantees and supported by the resource type
     */
    private List<com.elverel.domain.authorization.entity.Permission> getValidPermissionEntities(
        IAuthenticatedUser user,
        List<com.elverel.domain.authorization.entity.Permission> permissionEntities,
        AuthorizableType authorizableType) {

        /* Grantees are not validated for users without a site; only filter by capability */
        if (user.getSiteId() < 1) {
            return filterPermissionsToSupportedCapabilities(user, permissionEntities, authorizableType);
        }

        /* Group the permissions into lists for users and groups. */
        ArrayListMultimap<Integer, com.elverel.domain.authorization.entity.Permission> userIdToPermissions =
            ArrayListMultimap.create();
        ArrayListMultimap<Integer, com.elverel.domain.authorization.entity.Permission> groupIdToPermissions =
            ArrayListMultimap.create();

        /* create a map of permissions for each user or group so they can be found later */
        for (com.elverel.domain.authorization.entity.Permission entity : permissionEntities) {
            // Grantee types other than User and Group match neither branch, so they are dropped on
            // the site path.
            if (entity.getGranteeType() == IPermission.GranteeType.User) {
                userIdToPermissions.put(entity.getGranteeId(), entity);
            } else if (entity.getGranteeType() == IPermission.GranteeType.Group) {
                groupIdToPermissions.put(entity.getGranteeId(), entity);
            }
        }

        /* validate which users still exist and are in visible user groups */
        List<Integer> validUserIds = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getExistingUserIds(
                        getAuthenticatedServiceProcessUser(user.getSiteId()),
                        Lists.newArrayList(userIdToPermissions.keySet()))
        );

        /* validate which groups still exist */
        List<Integer> validGroupIds = m_groupService.getExistingGroupIds(
                    getAuthenticatedServiceProcessUser(user.getSiteId()),
                    Lists.newArrayList(groupIdToPermissions.keySet()));

        /* Join the permissions for valid grantees */
        List<com.elverel.domain.authorization.entity.Permission> existingGranteePermissions =
            Lists.newArrayList();
        // The result is regrouped: users first, then groups, in the order the services return
        // their ids.
        for (Integer validUserId : validUserIds) {
            existingGranteePermissions.addAll(userIdToPermissions.get(validUserId));
        }
        for (Integer validGroupId : validGroupIds) {
            existingGranteePermissions.addAll(groupIdToPermissions.get(validGroupId));
        }

        return filterPermissionsToSupportedCapabilities(user, existingGranteePermissions, authorizableType);
    }

    /**
     * Retains only the permission templates that are relevant to the given resource type
     *
     * @param user Current user accessing the permission templates
     * @param permissionTemplates Permission templates to filter
     * @param authorizableType The content type the permission templates apply to
     *
     * @return A list of permission templates that are supported by the specified content type
     */
    private List<com.elverel.domain.authorization.entity.PermissionTemplate>
        filterPermissionTemplatesToSupportedCapabilities(IAuthenticatedUser user,
                List<com.elverel.domain.authorization.entity.PermissionTemplate> permissionTemplates,
                AuthorizableType authorizableType) {

        List<com.elverel.domain.authorization.entity.PermissionTemplate> validPermissionTemplates =
                Lists.newArrayList();

        for (com.elverel.domain.authorization.entity.PermissionTemplate entity : permissionTemplates) {
            // Capabilities are checked per row, so one grantee can keep some capabilities and lose
            // others.
            if (m_resourceCapabilityHelper.doesResourceSupportCapability(user,
                    entity.getCapabilityId(), authorizableType)) {
                validPermissionTemplates.add(entity);
            }
        }

        return validPermissionTemplates;
    }

    /**
     * Retains only the permissions that are relevant to the given resource type
     *
     * @param user Current user accessing the permissions
     * @param permissions Permissions to filter
     * @param authorizableType The resource type of the permissions being retained
     *
     * @return A list of permissions that are supported by the specified resource type
     */
    private List<com.elverel.domain.authorization.entity.Permission>
        filterPermissionsToSupportedCapabilities(IAuthenticatedUser user,
                List<com.elverel.domain.authorization.entity.Permission> permissions,
                AuthorizableType authorizableType) {

        List<com.elverel.domain.authorization.entity.Permission> validPermissions = Lists.newArrayList();

        for (com.elverel.domain.authorization.entity.Permission entity : permissions) {
            if (m_resourceCapabilityHelper.doesResourceSupportCapability(user,
                        entity.getCapabilityId(), authorizableType)) {
                validPermissions.add(entity);
            }
        }

        return validPermissions;
    }

    /**
     * Delete any existing permissions for the given resource, and sets new permissions.
     *
     * @param user The calling user
     * @param authorizableType The resource type
     * @param resourceId The ID of the resource
     * @param explicitPermissions Explicit permissions to create. If permissions need to be removed - see
     * unspecifiedPermissions.
     * @param unspecifiedPermissions Permissions to delete.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void setPermissionsForResource(IAuthenticatedUser user, AuthorizableType authorizableType,
                                          int resourceId, Set<ExplicitPermission> explicitPermissions,
                                          Set<ExplicitPermission> unspecifiedPermissions)
            throws PermissionDeniedException, ContentNotFoundException {

        // The union drives the delete, the duplicate check and the index and cache decisions.
        // Removing a read capability through unspecifiedPermissions therefore still triggers
        // reindexing.
        Set<ExplicitPermission> explicitAndUnspecifiedPermissions = Sets.newHashSet();
        explicitAndUnspecifiedPermissions.addAll(explicitPermissions);
        explicitAndUnspecifiedPermissions.addAll(unspecifiedPermissions);

        // Validation runs before any write, so a rejected call leaves the stored permissions
        // untouched.
        validateSetPermissionsArgs(user, authorizableType, explicitPermissions,
            unspecifiedPermissions, explicitAndUnspecifiedPermissions);

        com.elverel.domain.content.AuthorizableType workgroupAuthType =
                com.elverel.domain.content.AuthorizableType.convertFrom(authorizableType);

        try {
            // Deleting the union first turns this into a replace. Entries in explicitPermissions
            // are removed and then inserted with the requested mode, and unspecified entries just
            // disappear.
            m_permissionDao.deletePermissions(resourceId, workgroupAuthType, explicitAndUnspecifiedPermissions);

            if (!explicitPermissions.isEmpty()) {
                m_permissionDao.insertPermissions(workgroupAuthType, resourceId,
                    explicitPermissions, user.getSiteId());
            }
        } catch (Exception ex) {
            // Any DAO failure is logged and rethrown as DatabaseException. Because rollbackFor
            // covers every Exception, the delete above is rolled back as well.
            m_logger.error("Failed to set permissions for resource type: " + authorizableType
                        + " with id: " + resourceId, ex);
            throw new DatabaseException(AuthorizationErrorCode.PERMISSIONS_SET_PERMISSIONS_FOR_RESOURCE_FAILED,
                "Failed to set permissions for resource", ex);
        }

        // Index and cache updates run only after both writes have succeeded.
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        updateIndexIfNeeded(tracker, authorizableType, resourceId, explicitAndUnspecifiedPermissions);
        updatePermissionSetCacheIfNeeded(user.getSiteId(), authorizableType, resourceId,
            explicitAndUnspecifiedPermissions);
    }

    /**
     *  <p>Recomputes the inherited project leader permissions for the projects in the given tree: the children of
     *     each project inherit its project leaders, and its owner unless the owner is the site's system user.</p>
     *
     *  @param authUser Must be a service process user
     *  @param contentTree IContentNode containing a project and all its descendants
     *  @param effectivePermissionsChanged whether the permission set cache of the updated projects is updated
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public void updateInheritedProjectLeaders(IAuthenticatedUser authUser, IContentNode contentTree,
            boolean effectivePermissionsChanged) {

        // Only service process users may recompute inherited leaders, and the check runs before
        // the lock is taken.
        verifyUserIsServiceProcess(authUser);

        // lock the site's projects while they are updated
        m_lockService.lockOnStringsWithBlocking(
                IProjectService.getSiteProjectLockKey(authUser.getSiteId()));

        ICapability inheritedCap = getCapability(Cap.inherited_project_leader);
        // Every inherited project leader row in the tree is removed before any is reinserted, so
        // leaders dropped from a parent stop being inherited by its descendants.
        m_permissionDao.deleteInheritedProjectLeaderPermissions(contentTree.toDescendantIdList());

        // the owner is not propagated for projects owned by the site's system user
        IUser siteSystemUser = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUserByName(authUser, "_system",
                        authUser.getSiteId(), false));

        // Any failure, checked or not, becomes InternalServerErrorException. The rollbackFor
        // setting then undoes the delete above.
        try {
           for (IContentNode node : contentTree.all()) {
                // If the site has no _system user, every owner propagates.
                Integer systemUserId = siteSystemUser != null ? siteSystemUser.getId() : null;
                boolean propagateOwner = systemUserId == null || !systemUserId.equals(node.getOwnerId());
                updateInheritedProjectLeadersImpl(authUser, inheritedCap, node, propagateOwner,
                        effectivePermissionsChanged);
            }
        } catch (Exception e) {
            throw new InternalServerErrorException(e);
        }
    }

    private void updateInheritedProjectLeadersImpl(IAuthenticatedUser serviceUser, ICapability inheritedCap,
            IContentNode contentNode, boolean propagateOwner, boolean effectivePermissionsChanged) {
        // A leaf project has nobody to pass leaders to.
        if (contentNode.children().isEmpty()) {
            return;
        }

        // inherit permissions which grant project leader on the project, and add them as "inherited project leaders"
        Set<ExplicitPermission> explicitPermissions = new HashSet<ExplicitPermission>();
        Integer parentProjectId = contentNode.getId();
        List<com.elverel.domain.authorization.entity.Permission> permissionEntities =
                m_permissionDao.fetchProjectLeaderPermissionsForProject(parentProjectId);
        for (IPermission permission : convertToIPermissions(permissionEntities)) {
            // Only allow rows are inherited. A project leader deny on the parent is not passed
            // down.
            if (permission.getPermission() == IPermission.ExplicitPermissionMode.GROUP_ALLOW
                    || permission.getPermission() == IPermission.ExplicitPermissionMode.USER_ALLOW) {
                explicitPermissions.add(new ExplicitPermission(permission.getGranteeId(),
                        permission.getGranteeType(), inheritedCap, permission.getPermission()));
            }
        }

        // add "grant-inherited-project-leader" for owner of the parent project
        if (propagateOwner) {
            // The owner is added as a user allow even when the owner holds no project leader row
            // of their own.
            explicitPermissions.add(new ExplicitPermission(contentNode.getOwnerId(), IPermission.GranteeType.User,
                    inheritedCap, IPermission.ExplicitPermissionMode.USER_ALLOW));
        }

        // With nothing to grant, the children of this node receive no inherited leader rows from
        // it.
        if (explicitPermissions.isEmpty()) {
            return;
        }

        // grant to all children of this node
        final com.elverel.domain.content.AuthorizableType workgroupAuthType =
                com.elverel.domain.content.AuthorizableType.Project;
        Set<Integer> childNodes = new HashSet<Integer>();
        // Only direct children receive rows here. Deeper descendants get theirs when the loop in
        // updateInheritedProjectLeaders reaches their own parent node.
        for (IContentNode childNode : contentNode.children()) {
            m_permissionDao.insertPermissions(workgroupAuthType, childNode.getId(), explicitPermissions,
                    serviceUser.getSiteId());
            childNodes.add(childNode.getId());
        }

        // update cache
        if (effectivePermissionsChanged && childNodes.size() > 0) {
            m_permissionSetService.updateAuthorizablesWithSamePermissionSet(serviceUser.getSiteId(),
                    workgroupAuthType, childNodes);
        }
    }

    /**
     * Deletes the inherited project leader permissions of the specified project, then schedules the project for
     * reindexing and updates its permission set cache.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public void deleteInheritedProjectLeaderPermissions(IAuthenticatedUser serviceUser, int projectId, int siteId) {

        verifyUserIsServiceProcess(serviceUser);

        m_permissionDao.deleteInheritedProjectLeaderPermissions(Lists.newArrayList(projectId));
        // The project is reindexed and recached unconditionally, even when it had no inherited
        // rows.
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.PROJECT,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, projectId);
        updatePermissionSetCache(siteId, AuthorizableType.PROJECT, projectId);
    }

    /**
     * Replace any existing permission templates under the container with the new permissions.
     *
     * @param user
     * @param templateType The type of template.
     * @param containerType The type of container (Project or Personal space)
     * @param containerIds The IDs of the containers.
     * @param explicitPermissions Set of new permission templates.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void setPermissionTemplates(IAuthenticatedUser user,
            IPermissionTemplate.TemplateType templateType, ContainerType containerType, List<Integer> containerIds,
            Set<ExplicitPermission> explicitPermissions, Set<ExplicitPermission> unspecifiedPermissions)
            throws PermissionDeniedException, ContentNotFoundException {

        Set<ExplicitPermission> explicitAndUnspecifiedPermissions = Sets.newHashSet();
        explicitAndUnspecifiedPermissions.addAll(explicitPermissions);
        explicitAndUnspecifiedPermissions.addAll(unspecifiedPermissions);

        validateSetPermissionsArgs(user,
                AuthorizationHelper.templateTypeToAuthorizableType(templateType),
                explicitPermissions, unspecifiedPermissions, explicitAndUnspecifiedPermissions);

        try {
            m_permissionTemplateDao.deletePermissionTemplates(templateType, containerType, containerIds,
                    explicitAndUnspecifiedPermissions);

            if (!explicitPermissions.isEmpty()) {
                m_permissionTemplateDao.insertPermissionTemplates(templateType, containerType, containerIds,
                        explicitPermissions, user.getSiteId());
            }
        } catch (Exception ex) {
            m_logger.error("Failed to set permission templates for container type: " + containerType
                    + "  with ids: " + containerIds, ex);
            throw new DatabaseException(AuthorizationErrorCode.PERMISSIONS_SET_PERMISSION_TEMPLATES_FAILED,
                "Failed to set permission templates", ex);
        }

        // The cache is recomputed only for containers that control their content;
        // updatePermissionSetCacheForContainer returns early for the rest.
        if (isPermissionSetAffected(AuthorizationHelper.templateTypeToAuthorizableType(templateType),
                explicitAndUnspecifiedPermissions)) {
            containerIds.forEach(containerId -> updatePermissionSetCacheForContainer(user.getSiteId(),
                containerType, containerId, templateType));
        }
    }

    private void updateIndexIfNeeded(IPendingItemsTracker tracker, AuthorizableType authorizableType,
            int resourceId, Set<ExplicitPermission> permissions) {
        IPendingSearchUpdate.IndexOperation indexOperation = computeIndexOperation(
            authorizableType, permissions);

        if (indexOperation != null) {
            m_logger.debug("Indexing resource: " + authorizableType.toString() + " id " + resourceId);
            AuthorizationHelper.getSearchIndexEntityType(authorizableType).ifPresent(entityType ->
                tracker.scheduleForIndexing(entityType, indexOperation, resourceId));
        }
    }

    /**
     * Projects are affected by project leader capabilities as well as read. The listed content
     * types are affected only by read. Any other type, such as a published connection or personal
     * space, never affects the permission set.
     */
    private boolean isPermissionSetAffected(AuthorizableType authorizableType, Set<ExplicitPermission> permissions) {
        switch (authorizableType) {
            case PROJECT:
                return containsCap(permissions, Cap.project_leader)
                    || containsCap(permissions, Cap.inherited_project_leader)
                    || containsCap(permissions, Cap.read);
            case WORKBOOK:
            case VIEW:
            case DATASOURCE:
            case FLOW:
            case FLOW_DRAFT:
            case METRIC:
            case DATABASE:
            case TABLE:
            case DATAROLE:
            case LENS:
            case VIRTUALCONNECTION:
            case VIRTUALCONNECTIONTABLE:
            case PREDICTIVEMODEL:
            case COLLECTION: return containsCap(permissions, Cap.read);
            default:
                return false;
        }
    }

    private void updatePermissionSetCacheIfNeeded(int siteId, AuthorizableType authorizableType,
        int authorizableId, Set<ExplicitPermission> permissions) {
        if (isPermissionSetAffected(authorizableType, permissions)) {
            updatePermissionSetCache(siteId, authorizableType, authorizableId);
        }
    }

    /**
     * The resource's own set is recomputed first. A workbook then also passes its set to views
     * that share it.
     */
    public void updatePermissionSetCache(int siteId, AuthorizableType authorizableType, int authorizableId) {
        m_permissionSetService.updatePermissionSetForAuthorizable(siteId,
                AuthorizationHelper.getEntityAuthZType(authorizableType), authorizableId);
        updateChildrenPermissionSetCaches(siteId, authorizableType, Lists.newArrayList(authorizableId));
    }

    private void updateSamePermissionSetCache(int siteId, AuthorizableType authorizableType,
            Set<Integer> authorizableIds) {
        m_permissionSetService.updateAuthorizablesWithSamePermissionSet(siteId,
                AuthorizationHelper.getEntityAuthZType(authorizableType), authorizableIds);
        updateChildrenPermissionSetCaches(siteId, authorizableType, authorizableIds);
    }

    private void updatePermissionSetCaches(int siteId,
            SetMultimap<com.elverel.domain.content.AuthorizableType, Integer> authorizableIdsByType) {
        m_permissionSetService.updatePermissionSetsForAuthorizables(siteId, authorizableIdsByType);
        Set<Integer> workbookIds = authorizableIdsByType.get(com.elverel.domain.content.AuthorizableType.Workbook);
        updateChildrenPermissionSetCaches(siteId, AuthorizableType.WORKBOOK, workbookIds);
    }

    /**
     * Only workbooks have children handled here; any other type returns without change.
     */
    private void updateChildrenPermissionSetCaches(int siteId, AuthorizableType authorizableType,
            Collection<Integer> authorizableIds) {
        if (authorizableIds == null) {
            return;
        }

        if (authorizableType == AuthorizableType.WORKBOOK) {
            IAuthenticatedUser svcUser = getAuthenticatedServiceProcessUser(siteId);
            for (Integer authorizableId : authorizableIds) {
                IWorkbook workbook = m_workbookService.getWorkbook(svcUser, authorizableId);
                IContainerItem container = m_authorizationService.getContainerForAuthorizable(svcUser,
                        authorizableType, authorizableId, siteId);
                // Assign all views the same permission set as the workbook if the views have the same permissions as
                // the workbook or the workbook's container controls the permissions.
                if (!(workbook.getDisplayTabs() || container.isControlledPermissionsEnabled())) {
                    continue;
                }
                Set<Integer> viewIds = workbook
                    .getViews()
                    .stream()
                    .map(ISearchServiceItem::getId)
                    .collect(Collectors.toSet());
                m_permissionSetService.updateAuthorizablesWithSamePermissionSet(siteId,
                    AuthorizationHelper.getEntityAuthZType(AuthorizableType.VIEW), viewIds);
            }
        }
    }

    /**
     * This does nothing unless the container controls permissions. Otherwise the content keeps its
     * own rows and the templates do not reach it.
     */
    private void updatePermissionSetCacheForContainer(int siteId, ContainerType containerType,
            int containerId, IPermissionTemplate.TemplateType templateType) {
        IAuthenticatedUser svcUser = getAuthenticatedServiceProcessUser(siteId);
        IContainerItem container = m_containerService.findById(svcUser, containerType, containerId);
        if (!container.isControlledPermissionsEnabled()) {
            return;
        }

        AuthorizableType contentAuthType = AuthorizationHelper.templateTypeToAuthorizableType(templateType);
        List<Integer> updatedAuthorizableIds = m_containerService.getContainerContentIds(svcUser, containerType,
                containerId, AuthorizationHelper.getContentType(contentAuthType));
        // With no content of this type in the container, there is nothing to recache.
        if (updatedAuthorizableIds == null || updatedAuthorizableIds.isEmpty()) {
            return;
        }
        // All content ids get one shared set, because controlled content all reads the same
        // templates.
        m_permissionSetService.updateAuthorizablesWithSamePermissionSet(siteId,
                AuthorizationHelper.getEntityAuthZType(contentAuthType), new HashSet<>(updatedAuthorizableIds));
        updateChildrenPermissionSetCaches(siteId, contentAuthType, updatedAuthorizableIds);
    }

    private IPendingSearchUpdate.IndexOperation computeIndexOperation(AuthorizableType authorizableType,
            Set<ExplicitPermission> explicitPermissions) {

        boolean containsRead = containsCap(explicitPermissions, Cap.read);

        IPendingSearchUpdate.IndexOperation indexOperation = null;

        // Unlike isPermissionSetAffected, an unlisted type throws here, so every AuthorizableType
        // must be listed.
        switch (authorizableType) {
            // A project is always reindexed, even without read: UPDATE_CHILDREN when project
            // leader capabilities change, UPDATE otherwise.
            case PROJECT:
                indexOperation = containsCap(explicitPermissions, Cap.project_leader)
                             || containsCap(explicitPermissions, Cap.inherited_project_leader)
                            ? IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN
                            : IPendingSearchUpdate.IndexOperation.UPDATE;
                break;
            // Workbooks, data sources and flows reindex their children when read changes. Views,
            // metrics, data roles, lenses and personal spaces reindex only themselves.
            case WORKBOOK:
                indexOperation = containsRead ? IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN : null;
                break;
            case VIEW:
                indexOperation = containsRead ? IPendingSearchUpdate.IndexOperation.UPDATE : null;
                break;
            case DATASOURCE:
                indexOperation = containsRead ? IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN : null;
                break;
            case FLOW:
                indexOperation = containsRead ? IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN : null;
                break;
            case FLOW_DRAFT:
                indexOperation = null;
                break;
            case METRIC:
                indexOperation = containsRead ? IPendingSearchUpdate.IndexOperation.UPDATE : null;
                break;
            // Permission changes never reindex these types.
            case TABLE:
            case DATABASE:
            case VIRTUALCONNECTION:
            case VIRTUALCONNECTIONTABLE:
            case COLLECTION:
            case PUBLISHEDCONNECTION:
            case PUBLISHEDCONNECTIONTABLE:
                indexOperation = null;
                break;
            case DATAROLE:
            case LENS:
            case PREDICTIVEMODEL:
                indexOperation = containsRead ? IPendingSearchUpdate.IndexOperation.UPDATE : null;
                break;
            case PERSONALSPACE:
                indexOperation = containsRead ? IPendingSearchUpdate.IndexOperation.UPDATE : null;
                break;
            default:
                // If someone added a new authorizableType, let's make sure we fail here.
                throw new InternalServerErrorException("Unknown authorizableType " + authorizableType);
        }
        return indexOperation;
    }

    /**
     * This is a linear scan that returns true if any entry has the capability, whatever its
     * grantee or mode.
     */
    private boolean containsCap(Set<ExplicitPermission> explicitPermissions, Cap cap) {
        for (ExplicitPermission explicitPermission : explicitPermissions) {
            if (explicitPermission.getCap().getCap() == cap) {
                return true;
            }
        }
        return false;
    }

    private void validateSetPermissionsArgs(IAuthenticatedUser user,
            AuthorizableType authorizableType, Set<ExplicitPermission> explicitPermissions,
            Set<ExplicitPermission> unspecifiedPermissions,
            Set<ExplicitPermission> combinedPermissions) {

        if (explicitPermissions == null || unspecifiedPermissions == null) {
            throw new IllegalArgumentException(
                    "explicitPermissions and unspecifiedPermissions must not be null");
        }

        // With both sets empty there would be nothing to delete or insert, so the call is
        // rejected.
        if (explicitPermissions.isEmpty() && unspecifiedPermissions.isEmpty()) {
            throw new IllegalArgumentException(
                    "at least one permission set (explicitPermissions or unspecifiedPermissions) "
                    + "must not be empty");
        }

        // Capability support is checked only for explicitPermissions. Unspecified entries are only
        // deleted, so any capability is accepted there.
        for (ExplicitPermission explicitPermission : explicitPermissions) {
            if (!m_resourceCapabilityHelper.doesResourceSupportCapability(user,
                    explicitPermission.getCap().getId(), authorizableType)) {
                throw new InvalidParameterException(
                        AuthorizationErrorCode.AUTHORIZATION_CAPABILITY_NOT_ALLOWED_FOR_CONTENT,
                        "Capability id " + explicitPermission.getCap().getId()
                        + " is not allowed for resource type "
                        + authorizableType);
            }
        }
        // This runs on the union. The same grantee and capability appearing in both sets, or twice
        // with opposite modes, is rejected.
        validateNoExplicitPermissionDuplicates(combinedPermissions);
        // Only grantees that will receive rows are verified, so an unspecified entry for a grantee
        // that no longer exists can still be removed.
        verifyGranteesExist(user, explicitPermissions);
    }

    /**
     * Helper method to perform validation necessary for {@link ExplicitPermissionService#addPermissionTemplates(IAuthenticatedUser, ContainerType, int, Set, TemplateType, IAuthorizable, boolean)}
     *
     * @param user
     * @param templateType The type of template.
     * @param explicitTemplates Set of new permission templates.
     */
    @VisibleForTesting
    void validateAddPermissionTemplatesArgs(IAuthenticatedUser user,
                                            IPermissionTemplate.TemplateType templateType, Set<ExplicitPermission> explicitTemplates)
            throws InvalidCapabilityException {
        // Unlike setPermissionTemplates, adding requires at least one template.
        if (explicitTemplates == null || explicitTemplates.isEmpty()) {
            throw new IllegalArgumentException("explicitPermissionTemplates must not be "
                    + (explicitTemplates == null ? "null" : "empty"));
        }

        AuthorizableType authorizableType = AuthorizationHelper.templateTypeToAuthorizableType(templateType);
        for (ExplicitPermission explicitTemplate : explicitTemplates) {
            Cap cap = explicitTemplate.getCap().getCap();
            if (!m_resourceCapabilityHelper.doesResourceSupportCapability(user, cap, authorizableType)) {
                throw new InvalidCapabilityException("Capability " + cap
                        + " is not allowed for resource type "
                        + authorizableType, cap, authorizableType);
            }
        }

        verifyGranteesExist(user, explicitTemplates);
    }

    /**
     * Grantee types other than User and Group are not verified. Each lookup is skipped when its id
     * set is empty.
     */
    private void verifyGranteesExist(IAuthenticatedUser user, Set<ExplicitPermission> explicitPermissions) {
        final Set<Integer> userIds = Sets.newHashSet();
        final Set<Integer> groupIds = Sets.newHashSet();

        for (ExplicitPermission explicitPermission : explicitPermissions) {
            IPermission.GranteeType granteeType = explicitPermission.getGranteeType();
            final int granteeId = explicitPermission.getGranteeId();
            if (granteeType == IPermission.GranteeType.User) {
                userIds.add(granteeId);
            } else if (granteeType.equals(IPermission.GranteeType.Group)) {
                groupIds.add(granteeId);
            }
        }

        if (userIds.size() > 0) {
            CheckedExceptionHandler.wrapUserVisibilityException(() -> {
                m_userService.verifyUserIds(user, userIds);
                return null;
            });
        }

        if (groupIds.size() > 0) {
            CheckedExceptionHandler.wrapUserVisibilityException(() -> {
                m_groupService.verifyGroupIds(user, groupIds);
                return null;
            });
        }
    }

    /**
     * Entries that differ only in mode produce the same key and are rejected here. Entries that
     * are equal as objects are already merged by the Set.
     */
    void validateNoExplicitPermissionDuplicates(Set<ExplicitPermission> inputPermissions) {
        Set<String> seenPermissionsSet = Sets.newHashSet();
        for (final ExplicitPermission inputPermission : inputPermissions) {
            String key = generateExplicitPermissionKey(inputPermission);
            if (seenPermissionsSet.contains(key)) {
                throw new IllegalArgumentException("Cannot set 2 permissions with the same grantee "
                        + inputPermission.getGranteeType() + " " + inputPermission.getGranteeId() + " "
                        + "and same capability " + inputPermission.getCap().getCap().toString());
            }
            seenPermissionsSet.add(key);
        }
    }

    /**
     * The key is grantee type, grantee id and capability name joined without separators. Example:
     * User, 12 and read give "User12read". The mode is not part of the key, so allow and deny for
     * the same grantee and capability collide.
     */
    private String generateExplicitPermissionKey(ExplicitPermission permission) {
        return permission.getGranteeType().toString() + permission.getGranteeId()
                + permission.getCap().getCap().name();
    }

    /**
     * Generate key of user granted, group granted permission
     *
     * @param permission
     */
    @VisibleForTesting
    String generateExplicitPermissionKey(IPermission permission) {
        // This must produce the same string as the ExplicitPermission overload, so that a stored
        // permission matches a requested one in excludeGrantedPermissions.
        return permission.getGranteeType().toString() + permission.getGranteeId()
                + permission.getCapability().getCap().name();
    }

    /**
     * Generate key of user granted, group granted permission template
     */
    @VisibleForTesting
    String generateExplicitPermissionTemplateKey(IPermissionTemplate template) {
        // The template type is part of the key, so the same grantee and capability under Workbook
        // and Datasource templates are different keys. This must produce the same string as the
        // ExplicitPermission overload below for excludeGrantedPermissionTemplates to match stored
        // rows.
        return template.getGranteeType().toString() + template.getGranteeId() + template.getTemplateType()
                + template.getCapability().getCap().name();
    }

    /**
     * Generate key of user granted, group granted permission template
     */
    @VisibleForTesting
    String generateExplicitPermissionTemplateKey(ExplicitPermission template,
            IPermissionTemplate.TemplateType templateType) {
        return template.getGranteeType().toString() + template.getGranteeId() + templateType
                + template.getCap().getCap().name();
    }

    /**
     * Sets the default permission for a new project.
     *
     * @param user Must be a system admin
     * @param siteId
     * @param allUsersGroupId
     * @param projectId
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void createDefaultPermissionsForNewDefaultProject(IAuthenticatedUser user, int siteId,
                                                             int allUsersGroupId, int projectId)
            throws PermissionDeniedException, ContentNotFoundException {

        // This is checked before any read or write.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only System Admins can set permissions for new default projects.");
        }

        List<com.elverel.domain.authorization.entity.Permission> existingPermissions =
                m_permissionDao.fetchAllPermissionsForAuthorizable(projectId,
                        com.elverel.domain.content.AuthorizableType.Project,
                        getExcludedUserIds(siteId));
        // Any existing project permission, except an excluded guest's, marks the project as not
        // new. A second call for the same project fails here before anything is inserted.
        if (!existingPermissions.isEmpty()) {
            throw new TableauRuntimeException("Default project is not new.", new ServerStatusInfo(
                    new TableauErrorCode(242035196), TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN));
        }

        // Project permissions
        Set<ExplicitPermission> projectPermissions =
                createExplicitPermissionsForGroup(allUsersGroupId,
                        ResourceCapabilityHelper.DEFAULT_PROJECT_CAPABILITIES_FOR_ALL_USERS_GROUP);
        // Project permissions go to the permissions table. The seven content defaults below are
        // stored as templates on the project.
        m_permissionDao.insertPermissions(com.elverel.domain.content.AuthorizableType.Project,
                projectId, projectPermissions, siteId);

        // Default content permissions
        Set<ExplicitPermission> datasourcePermissions =
                createExplicitPermissionsForGroup(allUsersGroupId,
                        ResourceCapabilityHelper.DEFAULT_DATASOURCE_CAPABILITIES_FOR_ALL_USERS_GROUP);
        Set<ExplicitPermission> workbookPermissions = createExplicitPermissionsForGroup(allUsersGroupId,
                ResourceCapabilityHelper.DEFAULT_WORKBOOK_CAPABILITIES_FOR_ALL_USERS_GROUP);
        Set<ExplicitPermission> flowPermissions = createExplicitPermissionsForGroup(allUsersGroupId,
                ResourceCapabilityHelper.DEFAULT_FLOW_CAPABILITIES_FOR_ALL_USERS_GROUP);
        Set<ExplicitPermission> metricPermissions = createExplicitPermissionsForGroup(allUsersGroupId,
                ResourceCapabilityHelper.DEFAULT_METRIC_CAPABILITIES_FOR_ALL_USERS_GROUP);
        Set<ExplicitPermission> dataRolePermissions = createExplicitPermissionsForGroup(allUsersGroupId,
                ResourceCapabilityHelper.DEFAULT_DATA_ROLE_CAPABILITIES_FOR_ALL_USERS_GROUP);
        Set<ExplicitPermission> lensPermissions = createExplicitPermissionsForGroup(allUsersGroupId,
                ResourceCapabilityHelper.DEFAULT_LENS_CAPABILITIES_FOR_ALL_USERS_GROUP);
        Set<ExplicitPermission> publishedConnectionPermissions = createExplicitPermissionsForGroup(allUsersGroupId,
                ResourceCapabilityHelper.DEFAULT_PUBLISHED_CONNECTION_CAPABILITIES_FOR_ALL_USERS_GROUP);

        m_permissionTemplateDao.insertPermissionTemplates(IPermissionTemplate.TemplateType.Datasource,
                ContainerType.Project, projectId, datasourcePermissions, siteId);
        m_permissionTemplateDao.insertPermissionTemplates(IPermissionTemplate.TemplateType.Workbook,
                ContainerType.Project, projectId, workbookPermissions, siteId);
        m_permissionTemplateDao.insertPermissionTemplates(IPermissionTemplate.TemplateType.Flow,
                ContainerType.Project, projectId, flowPermissions, siteId);
        m_permissionTemplateDao.insertPermissionTemplates(IPermissionTemplate.TemplateType.Metric,
                ContainerType.Project, projectId, metricPermissions, siteId);
        m_permissionTemplateDao.insertPermissionTemplates(IPermissionTemplate.TemplateType.DataRole,
                ContainerType.Project, projectId, dataRolePermissions, siteId);
        m_permissionTemplateDao.insertPermissionTemplates(IPermissionTemplate.TemplateType.Lens,
                ContainerType.Project, projectId, lensPermissions, siteId);
        m_permissionTemplateDao.insertPermissionTemplates(IPermissionTemplate.TemplateType.PConn,
                ContainerType.Project, projectId, publishedConnectionPermissions, siteId);
        // This runs once after all the inserts, so the cache sees both the project rows and its
        // templates.
        updatePermissionSetCache(siteId, AuthorizableType.PROJECT, projectId);
    }

    /**
     * Every entry is a group allow; this helper never creates a deny.
     */
    private Set<ExplicitPermission> createExplicitPermissionsForGroup(int groupId, List<Cap> capabilities) {
        Set<ExplicitPermission> explicitPermissions = Sets.newHashSet();

        for (Cap capability : capabilities) {
            ExplicitPermission permission = new ExplicitPermission(groupId, IPermission.GranteeType.Group,
                    getCapability(capability), IPermission.ExplicitPermissionMode.GROUP_ALLOW);
            explicitPermissions.add(permission);
        }

        return explicitPermissions;
    }

    /**
     * Add explicit permissions to a resource. Permissions that are already granted are skipped.
     *
     * @param user
     * @param authorizableType
     * @param resourceId
     * @param explicitPermissions
     * @throws InvalidCapabilityException if a capability is not supported by the resource type
     * @throws PermissionConflictException if a requested permission conflicts with another requested or
     *                                     existing permission
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void addPermissionsForResource(IAuthenticatedUser user, AuthorizableType authorizableType,
                                          int resourceId,
                                          Set<ExplicitPermission> explicitPermissions,
                                          IAuthorizable authorizable)
            throws PermissionDeniedException, ContentNotFoundException, InvalidCapabilityException,
            PermissionConflictException {

        // Validation comes before any read, and one unsupported capability rejects the whole
        // request.
        for (ExplicitPermission permission : explicitPermissions) {
            ICapability capability = permission.getCap();
            if (!m_resourceCapabilityHelper.doesResourceSupportCapability(user, capability.getCap(), authorizableType)) {
                throw new InvalidCapabilityException("", capability.getCap(), authorizableType);
            }
        }

        // The result may be empty when every requested permission already exists. The insert,
        // index and cache steps then change nothing.
        Set<ExplicitPermission> permissionsToAdd =
                getExplicitPermissionsToAdd(user, authorizableType, resourceId, explicitPermissions, authorizable);

        // The audit event lists only the permissions actually added, not everything that was
        // requested.
        IUserAuditHistoryEventBuilder auditEventBuilder = m_permissionsAuditEventHelpers
                .getCreateAuditEventBuilder(authorizableType, Collections.singleton(resourceId), permissionsToAdd, null);
        // The audit record is written in finally, so both success and failure are recorded. A
        // failure is marked on the builder first and then rethrown.
        try {
            // The row is typed with the authorizable's own type, while the capability checks and
            // indexing use authorizableType, so both must describe the same resource.
            insertPermissions(authorizable.getAuthorizableType(), resourceId, permissionsToAdd, user.getSiteId());
        } catch (Exception ex) {
            m_permissionsAuditEventHelpers.handleException(auditEventBuilder, ex);
            throw ex;
        } finally {
            m_permissionsAuditEventHelpers.record(user, auditEventBuilder);
        }

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        updateIndexIfNeeded(tracker, authorizableType, resourceId, permissionsToAdd);
        updatePermissionSetCacheIfNeeded(user.getSiteId(), authorizableType, resourceId, permissionsToAdd);
    }

    private void insertPermissions(com.elverel.domain.content.AuthorizableType contentType,
                                   int resourceId, Set<ExplicitPermission> permissionsToAdd, int siteId) {
        // This guards the DAO against an empty set, which the add and copy paths can produce.
        if (!permissionsToAdd.isEmpty()) {
            m_permissionDao.insertPermissions(
                    contentType, resourceId, permissionsToAdd, siteId);
        }
    }

    /**
     * Add or update explicit permissions to a resource.
     *
     * @param user
     * @param authorizableType
     * @param resourceId
     * @param explicitPermissions
     * @throws InvalidCapabilityException if a capability is not supported by the resource type
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void addOrUpdatePermissionsForResource(IAuthenticatedUser user,
                                                  AuthorizableType authorizableType,
                                                  int resourceId, Set<ExplicitPermission> explicitPermissions,
                                                  IAuthorizable authorizable)
            throws InvalidCapabilityException {

        for (ExplicitPermission permission : explicitPermissions) {
            ICapability capability = permission.getCap();
            if (!m_resourceCapabilityHelper.doesResourceSupportCapability(user, capability.getCap(), authorizableType)) {
                throw new InvalidCapabilityException("", capability.getCap(), authorizableType);
            }
        }

        // The audit lists every requested permission, including any already stored with the same
        // mode.
        IUserAuditHistoryEventBuilder eventBuilder =
            m_permissionsAuditEventHelpers.getUpdateAuditEventBuilder(authorizableType,
                Collections.singleton(resourceId), explicitPermissions, null);
        try {
            // There is no conflict check here. An existing opposite mode for the same grantee and
            // capability is left to the DAO's add-or-update instead of raising
            // PermissionConflictException.
            for (ExplicitPermission explicitPermission : explicitPermissions) {
                m_permissionDao.addOrUpdatePermission(authorizable.getAuthorizableType(), resourceId,
                        explicitPermission, user.getSiteId());
            }
        } catch (Exception ex) {
            m_permissionsAuditEventHelpers.handleException(eventBuilder, ex);
            throw ex;
        } finally {
            m_permissionsAuditEventHelpers.record(user, eventBuilder);
        }

        if (!explicitPermissions.isEmpty()) {
            // Schedule an index job only if the operation succeeds
            IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
            updateIndexIfNeeded(tracker, authorizableType, resourceId, explicitPermissions);
            updatePermissionSetCacheIfNeeded(user.getSiteId(), authorizableType, resourceId, explicitPermissions);
        }
    }

    /**
     * Add explicit permission templates for a container (Project or Personal Space). Templates that are already
     * granted are skipped.
     *
     * @param user
     * @param containerType
     * @param containerId
     * @param explicitTemplates
     * @param templateType
     * @throws InvalidCapabilityException if a capability is not supported by the template type
     * @throws PermissionConflictException if a requested template conflicts with another requested or
     *                                     existing template
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void addPermissionTemplates(IAuthenticatedUser user, ContainerType containerType,
                                       int containerId, Set<ExplicitPermission> explicitTemplates,
                                       IPermissionTemplate.TemplateType templateType,
                                       IAuthorizable authorizable,
                                       boolean containerLocked) throws PermissionDeniedException,
            ContentNotFoundException, InvalidCapabilityException, PermissionConflictException {

        // This rejects null or empty input and unsupported capabilities, and verifies the
        // grantees, before the stored templates are read.
        validateAddPermissionTemplatesArgs(user, templateType, explicitTemplates);
        Set<ExplicitPermission> permissionsToAdd = getExplicitPermissionTemplatesToAdd(user, templateType,
                containerType, containerId, explicitTemplates, authorizable);

        // When every requested template already exists, nothing is written, indexed or recached.
        if (!permissionsToAdd.isEmpty()) {
            m_permissionTemplateDao.insertPermissionTemplates(templateType,
                    containerType, containerId, permissionsToAdd, user.getSiteId());
            updateContainerIndexIfNecessary(containerLocked, containerType, containerId);

            if (isPermissionSetAffected(AuthorizationHelper.templateTypeToAuthorizableType(templateType),
                    explicitTemplates)) {
                updatePermissionSetCacheForContainer(user.getSiteId(), containerType, containerId, templateType);
            }
        }
    }

    /**
     * Children are reindexed only for a locked Project. Personal spaces and unlocked projects are
     * skipped.
     */
    private void updateContainerIndexIfNecessary(boolean containerLocked, ContainerType containerType, int containerId) {
        if (containerLocked && containerType == ContainerType.Project) {
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.PROJECT,
                    IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, containerId);
        }
    }

    /**
     * Add or update a permission template.
     *
     * @param user                   The user who is calling this method.
     * @param containerType          The type of container (project or personal space)
     * @param containerId            The id of the container.
     * @param templateType           The type of the template
     * @param explicitPermissions    The explicit permission to add to or update in the permission
     *                               templates.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void addOrUpdatePermissionTemplate(IAuthenticatedUser user, ContainerType containerType,
                                              int containerId, IPermissionTemplate.TemplateType templateType,
                                              Set<ExplicitPermission> explicitPermissions,
                                              boolean containerLocked)
        throws InvalidCapabilityException {
        // Every entry is upserted. Unlike addPermissionTemplates, there is no dedupe or conflict
        // check against stored templates.
        validateAddPermissionTemplatesArgs(user, templateType, explicitPermissions);
        for (ExplicitPermission explicitPermission : explicitPermissions) {
            m_permissionTemplateDao.addOrUpdatePermissionTemplate(templateType, containerType, containerId,
                    explicitPermission, user.getSiteId());
        }
        // This runs even when the stored templates did not change.
        updateContainerIndexIfNecessary(containerLocked, containerType, containerId);

        if (isPermissionSetAffected(AuthorizationHelper.templateTypeToAuthorizableType(templateType),
                explicitPermissions)) {
            updatePermissionSetCacheForContainer(user.getSiteId(), containerType, containerId, templateType);
        }
    }

    @VisibleForTesting
    Set<ExplicitPermission> getExplicitPermissionTemplatesToAdd(IAuthenticatedUser user,
            IPermissionTemplate.TemplateType templateType, ContainerType containerType, int containerId,
            Set<ExplicitPermission> inputTemplates, IAuthorizable authorizable)
            throws PermissionConflictException {

        final Map<String, ExplicitPermission> uniquePermissions =
                getUniqueExplicitPermissionTemplatesMap(templateType, inputTemplates);

        // Stored templates pass through the grantee and capability filters first. Rows of grantees
        // that no longer exist, or of unsupported capabilities, therefore never block a request or
        // conflict with it.
        final List<IPermissionTemplate> grantedTemplates =
                fetchPermissionTemplatesForContainer(user, templateType, containerType, containerId);

        return excludeGrantedPermissionTemplates(uniquePermissions, grantedTemplates);
    }

    /**
     * Performs deduping and conflict checking of the permission templates set by the client. This will throw if the
     * requested permission templates conflict with each other.
     *
     * @throws PermissionConflictException if the same Grantee and Capability combination is specified, but different
     * permission mode (allow vs. deny).
     */
    private Map<String, ExplicitPermission> getUniqueExplicitPermissionTemplatesMap(
            IPermissionTemplate.TemplateType templateType, Set<ExplicitPermission> inputTemplates)
            throws PermissionConflictException {
        final Map<String, ExplicitPermission> uniqueTemplatesMap = Maps.newHashMap();
        for (final ExplicitPermission inputTemplate : inputTemplates) {
            final String key =
                    generateExplicitPermissionTemplateKey(inputTemplate, templateType);
            final ExplicitPermission seenPermission = uniqueTemplatesMap.get(key);

            if (seenPermission == null) {
                // We haven't seen this permission model before.
                uniqueTemplatesMap.put(key, inputTemplate);
            } else if (seenPermission.getPerm() != inputTemplate.getPerm()) {
                // The user has asked for two conflicting tasks. Allow and deny a capability for the same
                // user/group combo not allowed.
                throw new PermissionConflictException("", inputTemplate.getGranteeType(),
                        inputTemplate.getGranteeId(), inputTemplate.getCap().getCap());
            }
        }
        return uniqueTemplatesMap;
    }

    /**
     * Performs deduping and conflict checking of the permissions set by the client. This will throw if the
     * requested permissions conflict with each other.
     *
     * @throws PermissionConflictException if the same Grantee and Capability combination is specified, but different
     * permission mode (allow vs. deny).
     */
    private Map<String, ExplicitPermission> getUniqueExplicitPermissionsMap(
            Set<ExplicitPermission> inputPermissions)
            throws PermissionConflictException {
        final Map<String, ExplicitPermission> uniquePermissionsMap = Maps.newHashMap();
        for (final ExplicitPermission inputPermission : inputPermissions) {
            final String key =
                    generateExplicitPermissionKey(inputPermission);
            final ExplicitPermission seenPermission = uniquePermissionsMap.get(key);

            if (seenPermission == null) {
                // We haven't seen this permission model before.
                uniquePermissionsMap.put(key, inputPermission);
            } else if (seenPermission.getPerm() != inputPermission.getPerm()) {
                // The user has asked for two conflicting tasks. Allow and deny a capability for the same
                // user/group combo not allowed.
                throw new PermissionConflictException("", inputPermission.getGranteeType(),
                        inputPermission.getGranteeId(), inputPermission.getCap().getCap());
            }
        }
        return uniquePermissionsMap;
    }

    @VisibleForTesting
    Set<ExplicitPermission> excludeGrantedPermissionTemplates(final Map<String, ExplicitPermission> uniqueTemplatesMap,
            final List<IPermissionTemplate> grantedPermissionTemplates)
            throws PermissionConflictException {

        // This mutates the caller's map: matches with the same mode are removed from it.
        for (IPermissionTemplate permissionTemplate : grantedPermissionTemplates) {
            final String key = generateExplicitPermissionTemplateKey(permissionTemplate);

            if (uniqueTemplatesMap.containsKey(key)) {
                final ExplicitPermission seenPermission = uniqueTemplatesMap.get(key);

                // If the permissions are the same, the requested permission is already granted so exclude it
                if (seenPermission.getPerm() == permissionTemplate.getPermission()) {
                    uniqueTemplatesMap.remove(key);
                } else {
                    // The user has asked to set an existing permission with opposite mode (allow vs. deny)
                    throw new PermissionConflictException("", permissionTemplate.getGranteeType(),
                            permissionTemplate.getGranteeId(), permissionTemplate.getCapability().getCap());
                }
            }
        }

        // Returns a new set. An empty set means every request was already granted.
        return Sets.newHashSet(uniqueTemplatesMap.values());
    }

    @VisibleForTesting
    Set<ExplicitPermission> excludeGrantedPermissions(final Map<String, ExplicitPermission> uniquePermissionsMap,
            final Collection<IPermission> grantedPermissions)
            throws ContentNotFoundException, PermissionConflictException {

        // This mutates the caller's map: permissions already granted with the same mode are
        // removed from it.
        for (IPermission existingPermission : grantedPermissions) {
            final String key = generateExplicitPermissionKey(existingPermission);

            if (uniquePermissionsMap.containsKey(key)) {
                final ExplicitPermission seenPermission = uniquePermissionsMap.get(key);

                // If the permissions are the same, the requested permission is already granted so exclude it
                if (seenPermission.getPerm() == existingPermission.getPermission()) {
                    uniquePermissionsMap.remove(key);
                } else {
                    // The user has asked to set an existing permission with opposite mode (allow vs. deny)
                    throw new PermissionConflictException("", existingPermission.getGranteeType(),
                            existingPermission.getGranteeId(), existingPermission.getCapability().getCap());
                }
            }
        }

        // Returns a new set. An empty set means every request was already granted.
        return Sets.newHashSet(uniquePermissionsMap.values());
    }

    /**
     * Fetches existing permissions for the specified content and removes the requested permissions which already exist.
     * If the requested permissions differ from the existing permission (example: requested <b>deny</b> but existing
     * <b>allow</b>), a {@link PermissionConflictException} is thrown. In general, permission conflicts cannot be
     * resolved by the {@link ExplicitPermissionService} and should be analyzed by the caller.
     *
     * @param inputPermissions the set of requested permissions
     * @param resource the resource in question
     *
     * @throws PermissionConflictException this indicates that at least one existing permission has an opposite mode to a
     *         requested permission
     *
     * @return {@code Set<ExplicitPermission>} with existing permissions removed (may be empty)
     */
    @VisibleForTesting
    Set<ExplicitPermission> getExplicitPermissionsToAdd(IAuthenticatedUser user, AuthorizableType authorizableType,
            int resourceId, Set<ExplicitPermission> inputPermissions, IAuthorizable resource)
            throws PermissionConflictException {

        final Map<String, ExplicitPermission> uniquePermissions = getUniqueExplicitPermissionsMap(inputPermissions);

        // The granted permissions come from fetchPermissionsForResource, which returns the
        // resource's effective permissions. For a resource whose container controls permissions,
        // or a view of a workbook with display tabs, those are the inherited entries. A request
        // equal to an inherited entry is therefore dropped, and a request with the opposite mode
        // throws PermissionConflictException.
        final Collection<IPermission> grantedPermissions = fetchPermissionsForResource(user, authorizableType,
                resourceId, resource);

        return excludeGrantedPermissions(uniquePermissions, grantedPermissions);
    }

    /**
     * Deletes the specified ExplicitPermission for the specified resource for the specified capability.
     *
     * @param authorizableType type of Authorizable
     * @param resourceId id of Authorizable
     * @param explicitPermission specifies the grantee and the mode of the permission (allow/deny) to delete
     * @return true if the permission was deleted; if it did not exist, a ContentNotFoundException is thrown
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public boolean deletePermissionForResource(IAuthenticatedUser user, AuthorizableType authorizableType,
            int resourceId, ExplicitPermission explicitPermission) throws PermissionDeniedException {

        // An unsupported capability raises UnsupportedOperationException here, unlike the
        // InvalidCapabilityException used by the add paths.
        if (!m_resourceCapabilityHelper.doesResourceSupportCapability(user, explicitPermission.getCap().getCap(),
                authorizableType)) {
            throw new UnsupportedOperationException("Capability "
                    + explicitPermission.getCap().toString() + " is not supported for contentType "
                    + authorizableType);
        }

        final com.elverel.domain.content.AuthorizableType entityAuthZType =
                AuthorizationHelper.getEntityAuthZType(authorizableType);

        final boolean permissionDeleted = m_permissionDao.deletePermissionForAuthorizable(entityAuthZType, resourceId,
                explicitPermission);

        // The method never returns false. Nothing deleted is reported as ContentNotFoundException,
        // which the signature does not have to declare.
        if (permissionDeleted) {
            IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
            updateIndexIfNeeded(tracker, authorizableType, resourceId, Sets.newHashSet(explicitPermission));
            updatePermissionSetCacheIfNeeded(user.getSiteId(), authorizableType, resourceId,
                    Sets.newHashSet(explicitPermission));
            return true;
        } else {
            throw new ContentNotFoundException(com.elverel.domain.authorization.entity.Permission.class,
                    "Permission for " + authorizableType + " " + resourceId);
        }
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void updatePermissionSetCacheForContainer(IAuthenticatedUser user,
            AuthorizableType authorizableContainerType, int containerId) {
        verifyUserIsServiceProcess(user);
        final ContainerType containerType = AuthorizationHelper.containerTypeFromAuthorizableType(
                authorizableContainerType);
        // The cache is refreshed once per template type the container type supports. Each call
        // returns early unless the container controls permissions.
        Collection<IPermissionTemplate.TemplateType> templateTypes =
                AuthorizationHelper.templateTypesFromContainer(containerType);
        for (IPermissionTemplate.TemplateType templateType : templateTypes) {
            updatePermissionSetCacheForContainer(user.getSiteId(), containerType, containerId, templateType);
        }
    }

    /**
     * Fetches the capability model for the given capability enum value
     */
    public ICapability getCapability(Cap cap) {
        return m_resourceCapabilityHelper.getCapability(cap);
    }

    /**
     * Fetches the capability model for the given capability id value
     */
    public ICapability getCapability(Integer id) {
        return m_resourceCapabilityHelper.getCapability(id);
    }

    /**
     * Find the permission templates for a given container. If template type is not specified, return the permission
     * templates which apply to both workbook and datasource.
     *
     * @param user Current user fetching the permission templates
     * @param templateType The type of template.
     * @param containerType The type of container (project or personal space).
     * @param containerId The id of the container.
     *
     * @return A List of permission templates.
     */
    public List<IPermissionTemplate> fetchPermissionTemplatesForContainer(IAuthenticatedUser user,
            IPermissionTemplate.TemplateType templateType, ContainerType containerType,
            int containerId) throws PermissionDeniedException, ContentNotFoundException {
        if (templateType != null) {
            return fetchPermissionTemplates(user, templateType, containerType, containerId);
        }

        // If permission type is not specified and the containerType is project, return the permissions for both
        // workbook and datasource.
        if (containerType == ContainerType.Project) {
            List<IPermissionTemplate> wbTemplates =
                fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Workbook,
                    ContainerType.Project, containerId);
            List<IPermissionTemplate> dsTemplates =
                fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Datasource,
                    ContainerType.Project, containerId);
            return mergeWorkbookAndDatasourcePermissionTemplates(wbTemplates, dsTemplates);
        } else {
            // Personal spaces and other containers need an explicit template type.
            throw new IllegalArgumentException("Permission template type need to be specified.");
        }
    }

    /**
     * Check to see if the user is either the leader or owner of any project.
     *
     * @param userId The id of the user.
     *
     * @return True if the user leads or owns a project.
     */
    public boolean isUserProjectLeaderOrProjectOwner(Integer userId) {
        return m_permissionDao.isUserProjectLeaderOrProjectOwner(userId);
    }

    /**
     * Check to see if the user has any content that is part of a project.
     *
     * @param user The current user.
     *
     * @return True if the user owns content within the project.
     */
    public boolean doesUserOwnResourceInProject(IAuthenticatedUser user, int projectId) {
        return m_permissionDao.doesUserOwnContentInProject(user.getUserId(), projectId);
    }

    /**
     * Merge workbook permission templates with datasource permission templates. Datasource templates are added only
     * if their capability is not a workbook capability.
     *
     * @param wbTemplates The workbook permission templates.
     * @param dsTemplates The datasource permission templates.
     * @return The merged list of permission templates.
     */
    private static List<IPermissionTemplate> mergeWorkbookAndDatasourcePermissionTemplates(
        List<IPermissionTemplate> wbTemplates,
        List<IPermissionTemplate> dsTemplates) {

        // Workbook templates come first and are always kept. A datasource template is dropped when
        // its capability is in WORKBOOK_CAPABILITIES, whatever its grantee or mode, so a
        // capability shared by both types shows only the workbook template.
        List<IPermissionTemplate> permissionTemplates = Lists.newArrayList(wbTemplates);
        Set<Cap> workbookCaps = ResourceCapabilityHelper.WORKBOOK_CAPABILITIES;
        for (IPermissionTemplate template : dsTemplates) {
            if (!workbookCaps.contains(template.getCapability().getCap())) {
                permissionTemplates.add(template);
            }
        }

        return permissionTemplates;
    }

    private void addIdToMap(Map<Integer, Collection<Integer>> map, Integer key,
                            Integer value) {
        // Values are lists, so adding the same resource id twice keeps both entries. The Database
        // branch uses a set instead.
        if (!map.containsKey(key)) {
            map.put(key, new ArrayList<Integer>());
        }
        map.get(key).add(value);
    }

    private List<IPermission> convertToIPermissions(
            List<com.elverel.domain.authorization.entity.Permission> permEntities) {
        List<IPermission> permissions = new ArrayList<>();
        for (com.elverel.domain.authorization.entity.Permission permEntity : permEntities) {
            IPermission permission = new Permission(permEntity,
                    getCapability(permEntity.getCapabilityId()));
            permissions.add(permission);
        }
        return permissions;
    }

    private List<IPermissionTemplate> convertToIPermissionTemplates(
            List<com.elverel.domain.authorization.entity.PermissionTemplate>
                    templatePermissionEntities) {
        List<IPermissionTemplate> permissionTemplates = new ArrayList<>();
        for (com.elverel.domain.authorization.entity.PermissionTemplate
                        permissionTemplateEntity : templatePermissionEntities) {
            IPermissionTemplate permissionTemplate = new PermissionTemplate(
                        permissionTemplateEntity, getCapability(
                                permissionTemplateEntity.getCapabilityId()));
            permissionTemplates.add(permissionTemplate);
        }
        return permissionTemplates;
    }

    /**
     * Get a user ids list to exclude from a fetch query. The guest user is excluded unless guest access is enabled
     * on the site.
     * @param siteId The site id.
     * @return The excluded user ids.
     */
    private List<Integer> getExcludedUserIds(int siteId) {
        // The list always holds exactly one id. It is the guest user's id when guest access is off
        // and the site has a guest user, and -1 otherwise.
        boolean isGuestEnabled = isGuestEnabled(siteId);
        int guestUserId = -1;
        if (!isGuestEnabled) {
            IUser guest = m_userService.getGuestUser(siteId);
            if (guest != null) {
                guestUserId = guest.getId();
            }
        }
        return Lists.newArrayList(guestUserId);
    }

    public IAuthenticatedUser getAuthenticatedServiceProcessUser(int siteId) {
        // A new instance is created per call, so no state is shared between calls.
        return new ServiceProcessUser(siteId);
    }

    public Set<ExplicitPermission> getSupportedContainerPermissions(IAuthenticatedUser user,
                                                                    AuthorizableType containerType, int containerId,
                                                                    AuthorizableType contentType, IAuthorizable authorizable) {
        return getSupportedContainerPermissionsHelper(user, containerType, containerId, contentType,
                authorizable);
    }

    private Set<ExplicitPermission> getSupportedContainerPermissionsHelper(IAuthenticatedUser user,
                                                                    AuthorizableType containerType, int containerId,
                                                                    AuthorizableType contentType,
                                                                    IAuthorizable container) {
        verifyUserIsServiceProcess(user);
        Set<ExplicitPermission> explicitPermissions = Sets.newHashSet();

        // For a container, the templates for the content type are the source. For a non-container,
        // the container's effective permissions are used, and those may themselves come from its
        // own container.
        if (AuthorizationHelper.isContainer(containerType)) {
            List<com.elverel.domain.authorization.entity.PermissionTemplate> containerPermissions =
                    m_permissionTemplateDao.fetchPermissionTemplates(
                            AuthorizationHelper.authorizableTypeToTemplateType(contentType),
                            AuthorizationHelper.containerTypeFromAuthorizableType(containerType),
                            Collections.singletonList(containerId), null);

            List<com.elverel.domain.authorization.entity.PermissionTemplate> validPermissionTemplates =
                getValidTemplatePermissionEntities(user, containerPermissions, contentType);

            for (com.elverel.domain.authorization.entity.PermissionTemplate
                    permissionTemplate : validPermissionTemplates) {
                explicitPermissions.add(toExplicitPermission(permissionTemplate));
            }
        } else {
            List<com.elverel.domain.authorization.entity.Permission> containerPermissions =
                    fetchPermissionsForResourcesImpl(user, containerType, Collections.singletonList(containerId),
                    Collections.singletonList(container));

            for (com.elverel.domain.authorization.entity.Permission permission : containerPermissions) {
                // Only return permissions that are applicable to the resource type we are looking at.
                if (!m_resourceCapabilityHelper.doesResourceSupportCapability(
                        user, permission.getCapabilityId(), contentType)) {
                    continue;
                }
                // The stored int mode is mapped back to its enum through INT_TO_ENUM.
                explicitPermissions.add(new ExplicitPermission(permission.getGranteeId(),
                        permission.getGranteeType(), getCapability(permission.getCapabilityId()),
                        Permission.INT_TO_ENUM.get(permission.getPermission())));
            }
        }

        return explicitPermissions;
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public void assignPermissionsToContents(IAuthenticatedUser user, AuthorizableType contentType,
            List<Integer> contentIds, Set<ExplicitPermission> containerPermissions, boolean effectivePermissionsChanged) {
        verifyUserIsServiceProcess(user);

        // An oversized request is metered with its size in the metric name before failing.
        // Example: 1500 ids give
        // service.authorization.assignPermissionsToContents.unexpectedSizeValue.1500.
        if (contentIds.size() > MAX_PAGE_SIZE) {

            Instrumentation.meter(String.join(".", "service.authorization",
                    "assignPermissionsToContents",
                    "unexpectedSizeValue",
                    String.valueOf(contentIds.size())));

            throw new IllegalArgumentException("Batch size must be under " + MAX_PAGE_SIZE);
        }

        com.elverel.domain.content.AuthorizableType contentAuthorizableType =
            AuthorizationHelper.getEntityAuthZType(contentType);

        // All existing permissions of the contents are deleted first, even when
        // containerPermissions is null or empty. In that case the contents are left with no
        // explicit permissions.
        m_permissionDao.deletePermissions(contentAuthorizableType, contentIds);

        boolean isContainerPermissionsEmpty = containerPermissions == null || containerPermissions.isEmpty();
        if (!isContainerPermissionsEmpty) {
            // The same permission set is inserted for each content id, with one insert and one
            // reindex scheduling per id.
            for (int contentId : contentIds) {
                m_permissionDao.insertPermissions(contentAuthorizableType,
                                contentId, containerPermissions, user.getSiteId());

                AuthorizationHelper.getSearchIndexEntityType(contentType).ifPresent(entityType -> m_trackerFactory
                    .getPendingItemsTracker()
                    .scheduleForIndexing(entityType, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, contentId));
            }
        }

        // The cache is updated only when the caller says effective permissions changed. All listed
        // contents then share one permission set.
        if (effectivePermissionsChanged) {
            updateSamePermissionSetCache(user.getSiteId(), contentType, Sets.newHashSet(contentIds));
        }
    }

    public List<Integer> getContentIdsWithDifferentPermissionsFromContainer(IAuthenticatedUser user,
                            AuthorizableType containerType, int containerId,
                            AuthorizableType contentType,
                            List<Integer> contentIds) {

        verifyUserIsServiceProcess(user);

        // No query is made for a null or empty list.
        if (contentIds == null || contentIds.size() == 0) {
           return new ArrayList<Integer>();
        }

        // Only capabilities the content type supports are compared, so differences in unsupported
        // capabilities never make content count as different.
        List<Integer> capabilityIds = new ArrayList<>();
        List<Cap> caps = m_resourceCapabilityHelper.getCapabilitiesByType(user, contentType);
        for (Cap cap : caps) {
            capabilityIds.add(getCapability(cap).getId());
        }

        if (AuthorizationHelper.isContainer(containerType)) {
            return m_permissionDao.getContentIdsWithDifferentPermissionsFromContainerTemplates(
                AuthorizationHelper.authorizableTypeToTemplateType(contentType),
                AuthorizationHelper.containerTypeFromAuthorizableType(containerType),
                containerId,
                AuthorizationHelper.getEntityAuthZType(contentType),
                contentIds, capabilityIds);
        } else {
            return m_permissionDao.getContentIdsWithDifferentPermissionsFromContainer(
                AuthorizationHelper.getEntityAuthZType(containerType),
                containerId,
                AuthorizationHelper.getEntityAuthZType(contentType),
                contentIds, capabilityIds);
        }
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void setDefaultPermissions(IAuthenticatedUser user, int siteId, AuthorizableType authorizableType,
            int resourceId, IAuthorizable authorizable) {
        verifyUserIsServiceProcess(user);
        AuthorizationHelper.verifyAuthorizableCanApplyContainerPermissions(authorizableType);

        IContainerItem container = m_containerService.findByChildResource(
            m_authorizationService.getAuthenticatedServiceProcessUser(siteId), authorizable);
        // When the container controls permissions, reads go through the container, so the
        // resource's own rows are left alone and only the cache is refreshed.
        if (!container.isControlledPermissionsEnabled()) {
            final Set<ExplicitPermission> containerPermissions = getSupportedContainerPermissionsHelper(user,
                    AuthorizationHelper.authorizableTypeFromContainerType(container.getContainerType()),
                    container.getId(), authorizableType, authorizable);

            final IUserAuditHistoryEventBuilder eventBuilder =
                m_permissionsAuditEventHelpers.getUpdateAuditEventBuilder(authorizableType,
                        Collections.singleton(resourceId), containerPermissions, null);
            try {
                // Existing rows are cleared before the container's permissions are copied in, so
                // the result mirrors the container, limited to capabilities the type supports.
                m_permissionDao.deletePermissions(authorizable.getAuthorizableType(),
                    Arrays.asList(authorizable.getId()));
                insertPermissions(AuthorizationHelper.getEntityAuthZType(authorizableType),
                        resourceId, containerPermissions, user.getSiteId());
            } catch (Exception ex) {
                m_permissionsAuditEventHelpers.handleException(eventBuilder, ex);
                throw ex;
            } finally {
                m_permissionsAuditEventHelpers.record(user, eventBuilder);
            }
        }
        // This runs in both branches.
        updatePermissionSetCache(siteId, authorizableType, resourceId);
    }

    private void verifyUserIsServiceProcess(IAuthenticatedUser user) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user must be a service process user to call this method");
        }
    }

    /**
     * Returns whether or not the existing explicit permission templates for the container corresponding to the input
     * resource type contains all of the explicit permissions passed in.
     *
     * @param user              The current user.
     * @param authorizableType  The authorizable type of the resource who's container we are interested in.
     * @param containerId       The ID of the container.
     * @param explicitPermissions The explicit permissions to compare with the explicit permission templates of the
     *                            corresponding container.
     *
     * @return true if all the existing explicit permission templates contain the explicit permissions passed in.
     */
    public boolean doPermissionsMatchTemplates(IAuthenticatedUser user,
                                               AuthorizableType authorizableType,
                                               int containerId,
                                               Collection<ExplicitPermission> explicitPermissions) {
        final List<com.elverel.domain.authorization.entity.PermissionTemplate>
                permissionTemplates = m_permissionTemplateDao.fetchPermissionTemplates(
                    AuthorizationHelper.authorizableTypeToTemplateType(authorizableType),
                    AuthorizationHelper.getContainerTypeOfAuthorizableType(authorizableType),
                    Collections.singletonList(containerId),
                    getExcludedUserIds(user.getSiteId()));

        final List<com.elverel.domain.authorization.entity.PermissionTemplate>
            validExistingPermissionTemplates = getValidTemplatePermissionEntities(user,
                permissionTemplates,
                authorizableType);

        // The set holds the stored templates, not the input. Each supported input key must remove
        // one entry, and anything left over means the container has templates the input lacks.
        final Set<String> explicitPermissionKeys = Sets.newHashSetWithExpectedSize(explicitPermissions.size());

        for (com.elverel.domain.authorization.entity.PermissionTemplate permissionTemplate
                : validExistingPermissionTemplates) {
            final ExplicitPermission existingExplicitPermission = toExplicitPermission(permissionTemplate);
            explicitPermissionKeys.add(generateKey(existingExplicitPermission));
        }

        // Example: the stored set is {A allow, B allow}. Input {A allow} leaves B behind and
        // returns false. Input {A allow, B deny} returns false at B. Input {A allow, B allow, X},
        // where X's capability is unsupported, returns true.
        for (ExplicitPermission explicitPermission : explicitPermissions) {
            // Skip this permission if the its capability is irrelevant for
            // the authorizable type of the resource whose tree permissions we are checking.
            if (!m_resourceCapabilityHelper.doesResourceSupportCapability(user, explicitPermission.getCap().getCap(),
                    authorizableType)) {
                continue;
            }

            // For any permission template, if it does not exist in the explicit permission templates, then the result
            // must be false.
            final boolean found = explicitPermissionKeys.remove(generateKey(explicitPermission));
            if (!found) {
                return false;
            }
        }

        // We have checked all the permissions specified have matched (and removed) existing explicit permissions for
        // their respective containers. If this set is empty, then we have a full match.
        return explicitPermissionKeys.isEmpty();
    }

    /**
     * Unlike the keys above, this one includes the mode as its int value and separates the parts
     * with "__". An allow and a deny for the same grantee and capability are therefore different
     * keys.
     */
    private String generateKey(ExplicitPermission explicitPermission) {
        return explicitPermission.getGranteeId() + "__"
                + explicitPermission.getGranteeType().toString() + "__"
                + explicitPermission.getCap().getCap().toString() + "__"
                + explicitPermission.getPerm().getIntValue();
    }

    /**
     * The stored int mode is mapped through INT_TO_ENUM.
     */
    private ExplicitPermission toExplicitPermission(
            com.elverel.domain.authorization.entity.PermissionTemplate permissionTemplate) {
        return new ExplicitPermission(
                permissionTemplate.getGranteeId(),
                permissionTemplate.getGranteeType(),
                getCapability(permissionTemplate.getCapabilityId()),
                Permission.INT_TO_ENUM.get(permissionTemplate.getPermission()));
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void copyValidPermissionsFromContainer(IAuthenticatedUser serviceProcessUser,
            AuthorizableType destinationType,
            int destinationId,
            IAuthorizable destinationResource,
            AuthorizableType containerType,
            int containerId,
            IAuthorizable container) {

        boolean updatePermissionSetCacheOnly = false;
        IContainerItem containerItem = m_containerService.findByChildResource(serviceProcessUser, destinationResource);
        // A content resource takes the cache-only path when its container controls permissions. A
        // destination that is itself a container never takes it through this check.
        if (!AuthorizationHelper.isContainer(destinationType) && containerItem.isControlledPermissionsEnabled()) {
            updatePermissionSetCacheOnly = true;
        }
        // A view of a workbook with display tabs reads the workbook's permissions, so no rows are
        // copied to it.
        if (destinationType == AuthorizableType.VIEW
            && ((View) destinationResource).getWorkbook().getDisplayTabs()) {
            updatePermissionSetCacheOnly = true;
        }

        // If the destination's container controls its permissions, or the destination is a view that shares its
        // workbook's permissions, then only the permission set cache is updated.
        if (!updatePermissionSetCacheOnly) {
            // Rows are inserted without deleting the destination's existing rows first.
            Set<ExplicitPermission> containerPermissions = getSupportedContainerPermissionsHelper(
                serviceProcessUser,
                containerType,
                containerId,
                destinationType,
                container);

            final IUserAuditHistoryEventBuilder eventBuilder =
                m_permissionsAuditEventHelpers.getUpdateAuditEventBuilder(destinationType, Collections.singleton(destinationId),
                    containerPermissions, null);
            try {
                insertPermissions(AuthorizationHelper.getEntityAuthZType(destinationType), destinationId, containerPermissions,
                        serviceProcessUser.getSiteId());
            } catch (Exception ex) {
                m_permissionsAuditEventHelpers.handleException(eventBuilder, ex);
                throw ex;
            } finally {
                m_permissionsAuditEventHelpers.record(serviceProcessUser, eventBuilder);
            }
        }
        // The site id is taken from the container resource.
        updatePermissionSetCache(container.getSiteId(), destinationType, destinationId);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public void copyPermissions(IAuthenticatedUser serviceProcessUser, int siteId,
                                List<Integer> destinationIds, AuthorizableType authorizableType,
                                int sourceId, boolean effectivePermissionsChanged) {
        verifyUserIsServiceProcess(serviceProcessUser);
        com.elverel.domain.content.AuthorizableType entityAuthZType =
                        AuthorizationHelper.getEntityAuthZType(authorizableType);
        // Source and destination share one type, and sourceId's rows are copied to every
        // destination id in one DAO call.
        m_permissionDao.copyPermissions(entityAuthZType, destinationIds, entityAuthZType, sourceId, siteId);

        if (effectivePermissionsChanged) {
            // The cache is refreshed only on request, and all destinations share one permission
            // set.
            updateSamePermissionSetCache(siteId, authorizableType, Sets.newHashSet(destinationIds));
        }
    }

    private boolean isGuestEnabled(final int siteId) {
        // This is check-then-put without a lock. Concurrent misses may each query the site
        // settings, and the last put wins.
        Boolean enabled = m_guestUserEnabledCache.getIfPresent(siteId);

        if (enabled == null) {
            enabled = m_siteSettingsService.isGuestEnabledOnSite(siteId);
            m_guestUserEnabledCache.put(siteId, enabled);
        }
        return enabled;
    }
}
