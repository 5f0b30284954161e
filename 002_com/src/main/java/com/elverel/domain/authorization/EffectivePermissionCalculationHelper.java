/*
 * Collects the reasons behind effective permissions for a set of users, content items and
 * capabilities, and writes them into a shared ConcurrentEffectivePermissionsResultHolder through
 * applyReasonToCells or applyReasonToCell. Each analyze method covers one source of permission:
 * admin and licensing role, project and content ownership, project leader grants, personal space
 * rules, explicit grants on items, permission templates on locked containers, and grants inherited
 * from a parent item such as workbook to views, published connection to tables, or project to
 * databases to tables. Callers pass multimaps built beforehand, keyed by container, owner or
 * group, so that one grant fans out to many items or users. groupToUsers maps each group id to its
 * member user ids and comes from getGroupMappingForUsers. Every field is an injected collaborator
 * set once in the constructor, so the helper keeps no state between calls; all results go to the
 * holder passed in.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;
import com.elverel.domain.authorization.entity.Permission;
import com.elverel.domain.authorization.entity.PermissionTemplate;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumentation;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * A helper class that gathers the reasons behind the effective permissions of users on a group of
 * content items and records them in a result holder.
 */
@Component
class EffectivePermissionCalculationHelper {
    public static final int MAX_PIPELINE_LENGTH = 9;
    private final Logger m_logger = LoggerFactory.getLogger(EffectivePermissionCalculationHelper.class);
    private final IPermissionDao m_permissionDao;
    private final IPermissionTemplateDao m_permissionTemplateDao;
    private final IGroupService m_groupService;
    private final ResourceCapabilityHelper m_resourceCapabilityHelper;
    private final IUserCapabilityService m_capabilityService;
    private final IUserService m_userService;
    private final IServerContentService m_contentService;
    /**
     * Holds one DAO per entity authorizable type; findAuthorizableDaoByType picks the one whose
     * getAuthorizableType matches.
     */
    private final Collection<IAuthorizableDao<IAuthorizable>> m_authorizableDaos;
    private final ILocationService m_locationService;

    /**
     * Spring injects every IAuthorizableDao bean as a single collection, along with the DAOs and
     * services that the analyze methods query.
     */
    @Autowired
    EffectivePermissionCalculationHelper(IPermissionDao permissionDao, IPermissionTemplateDao permissionTemplateDao,
                                         IGroupService groupService, ResourceCapabilityHelper resourceCapabilityHelper,
                                         IUserCapabilityService capabilitiesService, IServerContentService contentService,
                                         Collection<IAuthorizableDao<?>> authorizableDaos, IUserService userService,
                                         ILocationService locationService) {
        m_permissionDao = permissionDao;
        m_permissionTemplateDao   = permissionTemplateDao;
        m_groupService = groupService;
        m_resourceCapabilityHelper = resourceCapabilityHelper;
        m_capabilityService = capabilitiesService;
        m_contentService = contentService;
        // Unchecked double cast through Collection<?> so that each DAO can be used as
        // IAuthorizableDao<IAuthorizable>; no element is checked at runtime, and the results are
        // only read through IAuthorizable methods here.
        m_authorizableDaos = (Collection<IAuthorizableDao<IAuthorizable>>) (Collection<?>) authorizableDaos;
        m_userService = userService;
        m_locationService = locationService;
    }

    /**
     * Converts the entity type to the domain authorization type and then to a ContentType, because
     * fetchStructureInfo is keyed by ContentType.
     */
    List<Object[]> getRawStructureInfo(com.elverel.domain.content.AuthorizableType authorizableType,
                                       Set<Integer> contentIds) {
        final AuthorizableType domainAuthorizableType = AuthorizationHelper.getDomainAuthZType(authorizableType);
        final ContentType contentType = AuthorizationHelper.getContentType(domainAuthorizableType);
        // The row layout of each Object[] is set by fetchStructureInfo; the unmodifiable wrapper
        // stops callers from changing the shared list.
        return Collections.unmodifiableList(m_contentService.fetchStructureInfo(contentType, contentIds));
    }

    /**
     * Loads each database item as the actor, one service call per id, and then asks the location
     * service for a map from content id to its container.
     */
    Map<Integer, IContainer> getDatabaseContentContainer(IAuthenticatedUser iActor, Set<Integer> databaseIds) {
        final ContentType contentType = ContentType.DATABASE;
        // Because the input is a Set there are no duplicate ids; an empty set yields an empty item
        // set and whatever map the location service returns for it.
        final Set<IContentItem> contentItems = databaseIds.stream()
            .map(contentId -> m_contentService.getItemById(iActor, contentType, contentId))
            .collect(Collectors.toSet());
        return m_locationService.getContentIdToContainerMap(iActor, contentType, contentItems);
    }

    /**
     * Read-only, and joins the caller's transaction if there is one (REQUIRED); noRollbackFor =
     * Exception means an exception thrown here does not mark a shared transaction rollback-only.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    List<Object[]> getOwnerInfo(com.elverel.domain.content.AuthorizableType authorizableType, Set<Integer> contentIds) {
        // The work sits in the static body so that the around closure can run the same code with
        // the helper passed in explicitly.
        return getOwnerInfoBody(this, authorizableType, contentIds);
    }

    // Body of getOwnerInfo, also invoked through the transactional around-closure
    static final List<Object[]> getOwnerInfoBody(EffectivePermissionCalculationHelper helper,
            com.elverel.domain.content.AuthorizableType authorizableType, Set<Integer> contentIds) {
        // Fails with IllegalArgumentException from findAuthorizableDaoByType when no DAO handles
        // the type, before any lookup is made.
        final List<IAuthorizable> authorizables = helper.findAuthorizableDaoByType(authorizableType).findByIds(contentIds);

        // One row per authorizable the DAO returns, laid out as {contentId, ownerId}; for example,
        // workbook 12 owned by user 7 gives [12, 7].
        final List<Object[]> ownerToAuthorizableId = authorizables.stream()
            .map(authorizable -> new Object[]{authorizable.getId(), authorizable.getOwnerId()} )
            .collect(Collectors.toList());
        return Collections.unmodifiableList(ownerToAuthorizableId);
    }

    IAuthorizableDao<IAuthorizable> findAuthorizableDaoByType(
            com.elverel.domain.content.AuthorizableType authorizableType) {
        // The enum is compared with ==; if two DAOs reported the same type, findAny could return
        // either of them.
        return m_authorizableDaos.stream()
                .filter(d -> d.getAuthorizableType() == authorizableType)
                .findAny()
                .orElseThrow(() -> new IllegalArgumentException(
                        "Unsupported authorizableType: " + authorizableType.toString()));
    }

    /**
     * Overload for the authorization package's AuthorizableType; it maps to the entity type and
     * then takes the same lookup path.
     */
    IAuthorizableDao<IAuthorizable> findAuthorizableDaoByType(AuthorizableType authorizableType) {
        return findAuthorizableDaoByType(AuthorizationHelper.getEntityAuthZType(authorizableType));
    }

    /**
     * Records admin and licensing reasons for each user the actor can see, across every content
     * id; users the service does not return get no reason.
     */
    void analyzeUserRole(
            Set<Integer> userIds,
            Set<Integer> contentIds,
            Set<Cap> caps,
            IAuthenticatedUser actor,
            ConcurrentEffectivePermissionsResultHolder result) {
        m_logger.debug("Analyzing user role");
        // Loads users as the actor; wrapUserVisibilityException turns the checked visibility
        // exception thrown by getUsersForIds into one the lambda can throw.
        final Collection<IUser> users =
                CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUsersForIds(actor, userIds));
        users.forEach(user -> {
            // Site and system admins get USER_ADMIN only for the caps that filterCapsByUser keeps;
            // when none are kept, nothing is recorded for that user.
            if (user.isSiteAdmin() || user.isSystemAdmin()) {
                Set<Cap> capsAllowedForAdmins = m_capabilityService.filterCapsByUser(user, caps);
                if (!capsAllowedForAdmins.isEmpty()) {
                    result.applyReasonToCells(
                            Collections.singletonList(user.getId()), contentIds, capsAllowedForAdmins,
                            IPermission.EffectivePermissionReason.USER_ADMIN);
                }
            }
            // Runs for every user, admins included, so one user can get both USER_ADMIN and
            // USER_LICENSING; the admin reason is always applied first.
            Set<Cap> deniedCaps = m_capabilityService.getDeniedCapsByUser(user, caps);
            if (!deniedCaps.isEmpty()) {
                result.applyReasonToCells(
                        Collections.singletonList(user.getId()), contentIds, deniedCaps,
                        IPermission.EffectivePermissionReason.USER_LICENSING);
            }
        });
    }

    /**
     * projectsOwnersToItems maps each project owner to the item ids in the projects they own; for
     * example {5:[10,11], 8:[12]} with potential owners {5} gives user 5 USER_PROJECT_OWNER on
     * items 10 and 11 for every requested cap.
     */
    void analyzeProjectOwnership(
            ListMultimap<Integer, Integer> projectsOwnersToItems,
            Set<Integer> potentialProjectOwnerIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result) {
        m_logger.debug("Analyzing project ownership");
        // Owners outside potentialProjectOwnerIds are dropped, so the result only gains reasons
        // for users being calculated.
        final Collection<Integer> projectOwners = projectsOwnersToItems.keySet();
        projectOwners.stream()
                .filter(projectOwnerId -> potentialProjectOwnerIds.contains(projectOwnerId))
                .forEach(projectOwnerId ->
                        result.applyReasonToCells(
                                Collections.singletonList(projectOwnerId),
                                projectsOwnersToItems.get(projectOwnerId),
                                caps, IPermission.EffectivePermissionReason.USER_PROJECT_OWNER));
    }

    /**
     * Looks only at the inherited_project_leader capability on the projects; an allowing grant
     * gives the leader a reason on every requested cap of every item in that project.
     */
    void analyzeInheritedProjectLeader(
            ListMultimap<Integer, Integer> projectsToItems,
            ListMultimap<Integer, Integer> groupToUsers,
            Set<Integer> userIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result,
            int siteId) {
        m_logger.debug("Analyzing inherited project leaders");
        com.elverel.domain.content.AuthorizableType projectType = com.elverel.domain.content.AuthorizableType.Project;
        final Collection<Integer> projectIds = projectsToItems.keySet();
        // A single capability id restricts both DAO queries to inherited project leader rows.
        final Collection<Integer> capList = Collections.singletonList(
                m_resourceCapabilityHelper.getCapability(Cap.inherited_project_leader).getId());
        List<Permission> permissions = m_permissionDao.fetchPermissions(
                projectType, IPermission.GranteeType.User,  projectIds, userIds, capList, siteId);
        permissions.stream().forEach(p -> {
            // Only USER_ALLOW counts; disallow rows and any other value leave the result unchanged
            // here, unlike convertToUserReason, which would throw on an unknown value.
            if (p.getPermission().intValue() == IPermission.ExplicitPermissionMode.USER_ALLOW.getIntValue()) {
                result.applyReasonToCells(
                        Collections.singletonList(p.getGranteeId()),
                        projectsToItems.get(p.getAuthorizableId()), caps,
                        IPermission.EffectivePermissionReason.USER_PROJECT_LEADER);
            }
        });

        // The group query is skipped when no groups were mapped, so the DAO is never called with
        // an empty grantee set.
        if (!groupToUsers.keySet().isEmpty()) {
            permissions = m_permissionDao.fetchPermissions(
                    projectType, IPermission.GranteeType.Group, projectIds, groupToUsers.keySet(),
                    capList, siteId);
            permissions.stream().forEach(p -> {
                // A GROUP_ALLOW row gives GROUP_PROJECT_LEADER to every member of the granted
                // group, on each item of the project.
                if (p.getPermission().intValue() == IPermission.ExplicitPermissionMode.GROUP_ALLOW.getIntValue()) {
                    result.applyReasonToCells(
                            groupToUsers.get(p.getGranteeId()),
                            projectsToItems.get(p.getAuthorizableId()),
                            caps,
                            IPermission.EffectivePermissionReason.GROUP_PROJECT_LEADER);
                }
            });
        }
    }

    /**
     * Unlike the inherited variant, user and group project_leader rows are first combined in
     * EffectiveProjectLeaderPermissions, keyed by user and then by project, and only the combined
     * value per user and project is written to the result.
     */
    void analyzeProjectLeader(
            ListMultimap<Integer, Integer> projectsToItems,
            ListMultimap<Integer, Integer> groupToUsers,
            Set<Integer> userIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result,
            int siteId) {
        m_logger.debug("Analyzing project leaders");
        com.elverel.domain.content.AuthorizableType projectType = com.elverel.domain.content.AuthorizableType.Project;
        final Collection<Integer> projectIds = projectsToItems.keySet();
        final Collection<Integer> plCapIds = Collections.singletonList(
                m_resourceCapabilityHelper.getCapability(Cap.project_leader).getId());
        // Collects per-user, per-project permission values before anything is written to the
        // result; how a user row and a group row for the same project are merged is decided inside
        // applyToUser and applyToUsers.
        final EffectiveProjectLeaderPermissions projectLeaderPermissions = new EffectiveProjectLeaderPermissions();
        List<Permission> permissions = m_permissionDao.fetchPermissions(
                projectType, IPermission.GranteeType.User, projectIds, userIds, plCapIds, siteId);

        // User rows are applied before group rows; group rows are spread over every member through
        // applyToUsers.
        permissions.stream().forEach(
                p -> projectLeaderPermissions.applyToUser(p.getGranteeId(),
                p.getAuthorizableId(), p.getPermission()));

        if (!groupToUsers.keySet().isEmpty()) {
            permissions = m_permissionDao.fetchPermissions(
                    projectType, IPermission.GranteeType.Group, projectIds, groupToUsers.keySet(),
                    plCapIds, siteId);
            permissions.stream().forEach(
                    p -> projectLeaderPermissions.applyToUsers(
                            groupToUsers.get(p.getGranteeId()), p.getAuthorizableId(),
                            p.getPermission()));
        }
        // Walks each leader and each project they hold a value for, turning the combined value
        // into a reason on all of that project's items.
        for (Integer leaderId : projectLeaderPermissions.keySet()) {
            final Map<Integer, Integer> leaderProjects =
                    projectLeaderPermissions.get(leaderId);
            for (Integer projectId : leaderProjects.keySet()) {
                final Integer permission = leaderProjects.get(projectId);
                // USER_ALLOW maps to USER_PROJECT_LEADER and GROUP_ALLOW to GROUP_PROJECT_LEADER;
                // any other value, such as a disallow, writes nothing for that user and project.
                if (permission.intValue() == IPermission.ExplicitPermissionMode.USER_ALLOW.getIntValue()) {
                    result.applyReasonToCells(
                            Collections.singletonList(leaderId),
                            projectsToItems.get(projectId), caps,
                            IPermission.EffectivePermissionReason.USER_PROJECT_LEADER);
                } else if (permission.intValue() == IPermission.ExplicitPermissionMode.GROUP_ALLOW.getIntValue()) {
                    result.applyReasonToCells(
                            Collections.singletonList(leaderId),
                            projectsToItems.get(projectId),
                            caps,
                            IPermission.EffectivePermissionReason.GROUP_PROJECT_LEADER);
                }
            }
        }
    }

    /**
     * Analyze system denied capabilities:
     * <p>
     * Here we filter the cap list to make sure we only consider capabilities that are on the caps
     * list to calculate permissions for.
     */
    void analyzeSystemDeniedCapabilities(Set<Integer> contentIds, Set<Integer> userIds,
                                         Set<Cap> deniedCaps, Set<Cap> caps,
                                         ConcurrentEffectivePermissionsResultHolder result) {
        m_logger.debug("Analyzing system denied capabilities");
        // Sets.intersection is a live view holding only the requested caps that are also denied;
        // for example, caps {read, write} and denied {write, delete} give {write}.
        final Set<Cap> capsToDeny = Sets.intersection(caps, deniedCaps);
        if (!capsToDeny.isEmpty()) {
            // Applies SYSTEM_DENIED to every user and item pair for each cap in the intersection.
            result.applyReasonToCells(userIds, contentIds, capsToDeny,
                    IPermission.EffectivePermissionReason.SYSTEM_DENIED);
        }
    }

    /**
     * Analyze capabilities allowed on personal space content for personal space owner. Personal
     * space owner should have all possible permissions from a list of allowed ones for personal
     * space owner.
     * <p>
     * Here we filter the cap list to make sure we only consider capabilities that are on the caps
     * list to calculate permissions for.
     */
    void analyzePersonalSpaceOwnerCapabilities(Set<Integer> contentIds, Set<Integer> userIds,
                                               Set<Cap> allowedCaps, Set<Cap> caps,
                                               ConcurrentEffectivePermissionsResultHolder result) {
        m_logger.debug("Analyzing capabilities allowed on personal space content for "
                + "personal space owner");
        // Keeps only the allowed caps that were requested; for example, allowed {delete} with
        // requested {read, write} gives an empty set, and nothing is recorded.
        final Set<Cap> capsToAllow = Sets.intersection(caps, allowedCaps);
        if (!capsToAllow.isEmpty()) {
            result.applyReasonToCells(
                    userIds,
                    contentIds,
                    capsToAllow,
                    IPermission.EffectivePermissionReason.PERSONAL_SPACE_OWNER);
        }
    }

    /**
     * Users whose site role doesn't allow project ownership can't move personal space content items
     * to other projects. So we explicitly deny 'change_hierarchy' capability on the given content
     * for such users.
     */
    void disableMovingOutPersonalSpaceContentForExplorerCannotPublish(
            IAuthenticatedUser actor,
            Set<Integer> contentIds,
            Set<Integer> userIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result) {
        // Loads users as the actor, so users the actor cannot see are skipped.
        final Collection<IUser> users =
                CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUsersForIds(actor, userIds));
        users.forEach(user -> {
            // Only roles that do not allow project ownership are denied; the change_hierarchy
            // reason is recorded only if change_hierarchy is among the requested caps, because
            // analyzeSystemDeniedCapabilities intersects with caps.
            if (!getSiteRole(user).allowsProjectOwnership()) {
                analyzeSystemDeniedCapabilities(
                        contentIds,
                        new HashSet<>(Arrays.asList(user.getId())),
                        new HashSet<>(Arrays.asList(Cap.change_hierarchy)),
                        caps,
                        result);
            }
        });
    }


    /**
     * Allow personal space content owner all personal space permissions if that content is in
     * personal space:
     * <p>
     * - 'write' (edit) if content owner is Explorer or above
     * <p>
     * - 'delete' if content owner is Viewer or above
     */
    void allowPersonalSpaceOwnerCapabilityForOwnedContent(
            IAuthenticatedUser actor,
            ListMultimap<Integer, Integer> contentOwnerToContentIdMap,
            Set<Integer> personalSpaceOwnedContentIds,
            Set<Integer> userIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result) {
        // Visible users only; each user is handled on its own, so one user's role never affects
        // another user's reasons.
        final Collection<IUser> users =
                CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUsersForIds(actor, userIds));
        users.forEach(user -> {
            // A user who owns nothing gets an empty list from the multimap and so an empty owned
            // set.
            final Set<Integer> contentOwnedByUser =
                    Sets.newHashSet(contentOwnerToContentIdMap.get(user.getId()));
            // Owned items that are also in personal space; for example, owned {1,2,3} and personal
            // space {2,3,9} give {2,3}.
            final Set<Integer> contentFromPersonalSpace =
                    Sets.intersection(contentOwnedByUser, personalSpaceOwnedContentIds);
            // Viewer or above gets PERSONAL_SPACE_OWNER for delete on those items, if delete was
            // requested.
            if (getSiteRole(user).isViewerOrAbove()) {
                analyzePersonalSpaceOwnerCapabilities(
                        contentFromPersonalSpace,
                        new HashSet<>(Arrays.asList(user.getId())),
                        new HashSet<>(Arrays.asList(Cap.delete)),
                        caps,
                        result);
            }
            // A separate check rather than else-if, so a user passing both role checks gets both
            // delete and write.
            if (getSiteRole(user).isExplorerOrAbove()) {
                analyzePersonalSpaceOwnerCapabilities(
                        contentFromPersonalSpace,
                        new HashSet<>(Arrays.asList(user.getId())),
                        new HashSet<>(Arrays.asList(Cap.write)),
                        caps,
                        result);
            }
        });
    }

    private SiteRole getSiteRole(IUser user) {
        return user.getSiteRole();
    }

    /**
     * contentOwnerToContentMap maps each owner user id to the item ids they own; only owners in
     * potentialOwnerIds get USER_AUTHORIZABLE_OWNER on all requested caps for their items.
     */
    void analyzeContentOwnership(
            ListMultimap<Integer, Integer> contentOwnerToContentMap,
            Set<Integer> potentialOwnerIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result) {
        m_logger.debug("Analyzing content ownership");
        final Collection<Integer> contentOwners = contentOwnerToContentMap.keySet();
        contentOwners.stream()
                .filter(contentOwnerId -> potentialOwnerIds.contains(contentOwnerId))
                .forEach(contentOwnerId ->
                        result.applyReasonToCells(
                                Collections.singletonList(contentOwnerId),
                                contentOwnerToContentMap.get(contentOwnerId),
                                caps, IPermission.EffectivePermissionReason.USER_AUTHORIZABLE_OWNER));
    }

    /**
     * Turns the item type into its template type and delegates to analyzePermissionTemplates; an
     * unsupported type throws IllegalStateException before any query is made.
     */
    void analyzeLockedContentPermissions(
            com.elverel.domain.content.AuthorizableType authorizableType, ContainerType containerType,
            ListMultimap<Integer, Integer>  containerToItems,
            ListMultimap<Integer, Integer> groupToUsers,
            Set<Integer> userIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result) {
        m_logger.debug("Analyzing content in locked " + containerType);
        // View items are checked against Workbook templates, and PConnTable items against PConn
        // templates, through convertToTemplateType.
        analyzePermissionTemplates(
                convertToTemplateType(authorizableType),
                containerType, containerToItems,
                groupToUsers, userIds, caps, result);
    }

    /**
     * Applies template grants stored on containers to every item in that container;
     * containersToItems maps container id to item ids, and each template row names one grantee,
     * one container and one capability.
     */
    void analyzePermissionTemplates(
            IPermissionTemplate.TemplateType templateType,
            ContainerType containerType,
            ListMultimap<Integer, Integer>  containersToItems,
            ListMultimap<Integer, Integer> groupToUsers,
            Set<Integer> userIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result) {
        m_logger.debug("Analyzing permission templates");
        final Collection<Integer> containerIds = containersToItems.keySet();
        // Requested caps become capability ids so that the DAO returns template rows for those
        // caps only.
        final Collection<Integer> capIds = caps.stream()
                .map(c -> m_resourceCapabilityHelper.getCapability(c).getId())
                .collect(Collectors.toList());
        List<PermissionTemplate> permissionTemplates =
                m_permissionTemplateDao.fetchPermissionTemplates(
                        templateType, IPermission.GranteeType.User,
                        containerType, containerIds, userIds, capIds);
        // Each user template row gives its grantee the row's single cap on every item of its
        // container, with USER_ALLOW or USER_DISALLOW; any other permission value throws
        // IllegalStateException.
        permissionTemplates.stream().forEach(p -> result.applyReasonToCells(
                Collections.singletonList(p.getGranteeId()),
                containersToItems.get(p.getContainerId()),
                Collections.singleton(m_resourceCapabilityHelper.getCapability(p.getCapabilityId()).getCap()),
                convertToUserReason(p.getPermission())));
        // Group templates are fetched only when groups were mapped, and each row applies to every
        // member of the group with a group reason.
        if (!groupToUsers.keySet().isEmpty()) {
            permissionTemplates = m_permissionTemplateDao.fetchPermissionTemplates(
                    templateType, IPermission.GranteeType.Group,
                    containerType, containerIds, groupToUsers.keySet(), capIds);
            permissionTemplates.stream().forEach(p -> result.applyReasonToCells(
                    groupToUsers.get(p.getGranteeId()),
                    containersToItems.get(p.getContainerId()),
                    Collections.singleton(m_resourceCapabilityHelper.getCapability(p.getCapabilityId()).getCap()),
                    convertToGroupReason(p.getPermission())));
        }
    }

    /**
     * For each of the projects in projectsToDatabaseIds, find the databases in those projects. For
     * each of those databases, find the tables they contain.
     *
     * In other words, project => [databases] => [tables]
     */
    void analyzeTablesIndirectlyLockedToProject(
            ListMultimap<Integer, Integer> projectToDatabaseIds,
            ListMultimap<Integer, Integer> databaseToTableIds,
            ListMultimap<Integer, Integer> groupToUsers,
            Set<Integer> userIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result) {
        // Uses Database templates stored on projects and applies them to tables; for example,
        // project 3 holding databases [20,21], with 20 holding tables [100,101] and 21 holding
        // [102], means a user template on project 3 reaches tables 100, 101 and 102.
        final Collection<Integer> capIds = caps.stream()
                .map(c -> m_resourceCapabilityHelper.getCapability(c).getId())
                .collect(Collectors.toList());

        final Collection<Integer> projectIds = projectToDatabaseIds.keySet();
        List<PermissionTemplate> userProjectToDatabaseTemplates =
                m_permissionTemplateDao.fetchPermissionTemplates(
                        IPermissionTemplate.TemplateType.Database, IPermission.GranteeType.User,
                        ContainerType.Project, projectIds, userIds, capIds);
        // For user templates the grantee is the template's own user id and the reason comes from
        // convertToUserReason.
        reasonTableIndirectlyLockedToProject(
                projectToDatabaseIds, databaseToTableIds, result, userProjectToDatabaseTemplates,
                permissionTemplate -> Collections.singletonList(permissionTemplate.getGranteeId()),
                permissionTemplate -> convertToUserReason(permissionTemplate.getPermission()));

        // size() is zero only when the multimap has no entries, so this matches the keySet empty
        // checks in the other methods.
        if (groupToUsers.size() == 0) {
          // Nothing more to do
          return;
        }

        List<PermissionTemplate> groupProjectToDatabaseTemplates =
                m_permissionTemplateDao.fetchPermissionTemplates(
                        IPermissionTemplate.TemplateType.Database, IPermission.GranteeType.Group,
                        ContainerType.Project, projectIds, groupToUsers.keySet(), capIds);
        // For group templates every member of the granted group receives the reason, taken from
        // convertToGroupReason.
        reasonTableIndirectlyLockedToProject(
                projectToDatabaseIds, databaseToTableIds, result, groupProjectToDatabaseTemplates,
                permissionTemplate -> groupToUsers.get(permissionTemplate.getGranteeId()),
                permissionTemplate -> convertToGroupReason(permissionTemplate.getPermission()));
    }

    /**
     * Attribute the table's permission to the source project's user/group.
     */
    private void reasonTableIndirectlyLockedToProject(
            ListMultimap<Integer, Integer> projectToDatabaseIds,
            ListMultimap<Integer, Integer> databaseToTableIds,
            ConcurrentEffectivePermissionsResultHolder result,
            List<PermissionTemplate> userProjectToDatabaseTemplates,
            Function<PermissionTemplate, Collection<Integer>> computeGrantees,
            Function<PermissionTemplate, IPermission.EffectivePermissionReason> computeReason) {
        // One result write per template row, covering all tables under all databases of the row's
        // project.
        for (PermissionTemplate permissionTemplate : userProjectToDatabaseTemplates) {
            final int projectId = permissionTemplate.getContainerId();
            // A project with no databases in the map yields an empty list and so an empty table
            // list for that row.
            final Collection<Integer> databaseIds = projectToDatabaseIds.get(projectId);
            // Flattens project to databases to tables; a database missing from databaseToTableIds
            // adds no tables.
            final Collection<Integer> tableIds = databaseIds.stream()
                    .flatMap(dbId -> databaseToTableIds.get(dbId).stream())
                    .collect(Collectors.toList());
            // The capability id on the template is turned back into a Cap so that the holder
            // records it against the tables.
            result.applyReasonToCells(
                    computeGrantees.apply(permissionTemplate),
                    tableIds,
                    Collections.singleton(m_resourceCapabilityHelper.getCapability(permissionTemplate.getCapabilityId()).getCap()),
                    computeReason.apply(permissionTemplate));
        }
    }

    /**
     * For each of the views in workbookToViewsMapping, find the containing workbooks and calculate
     * the permissions for each view depending on workbook permissions.
     */
    void analyzeTabbedWorkbookPermissions(
            ListMultimap<Integer, Integer>  workbookToViewsMapping,
            ListMultimap<Integer, Integer> groupToUsers,
            Set<Integer> userIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result,
            int siteId) {
        // Reads explicit permissions on the workbooks and copies each one onto every view mapped
        // under that workbook in workbookToViewsMapping.
        m_logger.debug("Analyzing views in tabbed workbooks");
        com.elverel.domain.content.AuthorizableType typeWorkbook = com.elverel.domain.content.AuthorizableType.Workbook;
        final Collection<Integer> workbookIds = workbookToViewsMapping.keySet();
        final Collection<Integer> capIds = caps.stream()
                .map(c -> m_resourceCapabilityHelper.getCapability(c).getId())
                .collect(Collectors.toList());

        // User rows give the grantee a reason on each of the workbook's views for the row's one
        // cap; a value other than allow or disallow throws IllegalStateException.
        List<Permission> permissions = m_permissionDao.fetchPermissions(
                typeWorkbook, IPermission.GranteeType.User, workbookIds, userIds, capIds, siteId);
        permissions.stream()
                .forEach(p -> result.applyReasonToCells(
                        Collections.singletonList(p.getGranteeId()),
                        workbookToViewsMapping.get(p.getAuthorizableId()),
                        Collections.singleton(m_resourceCapabilityHelper.getCapability(p.getCapabilityId()).getCap()),
                        convertToUserReason(p.getPermission())));
        // Group rows are fetched only when groups were mapped and spread to each member of the
        // group.
        if (!groupToUsers.keySet().isEmpty()) {
            permissions = m_permissionDao.fetchPermissions(
                    typeWorkbook, IPermission.GranteeType.Group, workbookIds, groupToUsers.keySet(),
                    capIds, siteId);
            permissions.stream()
                    .forEach(p -> result.applyReasonToCells(
                        groupToUsers.get(p.getGranteeId()),
                        workbookToViewsMapping.get(p.getAuthorizableId()),
                        Collections.singleton(m_resourceCapabilityHelper.getCapability(p.getCapabilityId()).getCap()),
                        convertToGroupReason(p.getPermission())));
        }
    }

    /**
     * For each of the pconn tables in pconnToPConnTableMapping, find the containing pconns and
     * calculate the permission for each table depending on pconn permissions.
     */
    void analyzePublishedConnectionPermissions(
            ListMultimap<Integer, Integer>  pconnToPConnTableMapping,
            ListMultimap<Integer, Integer> groupToUsers,
            Set<Integer> userIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result, 
            int siteId) {
        // Reads explicit permissions on published connections and copies each one onto every table
        // mapped under that connection.
        m_logger.debug("Analyzing virtual connection tables in pconns");
        com.elverel.domain.content.AuthorizableType typePublishedConnection = com.elverel.domain.content.AuthorizableType.PublishedConnection;
        final Collection<Integer> pconnIds = pconnToPConnTableMapping.keySet();
        final Collection<Integer> capIds = caps.stream()
                .map(c -> m_resourceCapabilityHelper.getCapability(c).getId())
                .collect(Collectors.toList());

        // User rows give the grantee a reason on every table of the connection for the row's one
        // cap.
        List<Permission> permissions = m_permissionDao.fetchPermissions(
                typePublishedConnection, IPermission.GranteeType.User, pconnIds, userIds, 
                capIds, siteId);        
        permissions.stream()
                .forEach(p -> result.applyReasonToCells(
                        Collections.singletonList(p.getGranteeId()),
                        pconnToPConnTableMapping.get(p.getAuthorizableId()),
                        Collections.singleton(m_resourceCapabilityHelper.getCapability(p.getCapabilityId()).getCap()),
                        convertToUserReason(p.getPermission())));
        // The group query runs only when at least one group was mapped, and each group row reaches
        // all of its members.
        if (!groupToUsers.keySet().isEmpty()) {
            permissions = m_permissionDao.fetchPermissions(
                    typePublishedConnection, IPermission.GranteeType.Group, pconnIds, groupToUsers.keySet(), 
                    capIds, siteId);
            permissions.stream()
                    .forEach(p -> result.applyReasonToCells(
                        groupToUsers.get(p.getGranteeId()),
                        pconnToPConnTableMapping.get(p.getAuthorizableId()),
                        Collections.singleton(m_resourceCapabilityHelper.getCapability(p.getCapabilityId()).getCap()),
                        convertToGroupReason(p.getPermission())));
        }
    }

    /**
     * Records explicit grants on the items themselves: user rows map to one cell each, and group
     * rows expand to every member of the group.
     */
    void analyzeExplicitPermissions(
            com.elverel.domain.content.AuthorizableType authorizableType,
            ListMultimap<Integer, Integer> groupToUsers,
            Collection<Integer> userIds,
            Collection<Integer> contentIds,
            Collection<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result, 
            int siteId) {
        // Caps are converted to capability ids first so that both queries return rows for the
        // requested caps only.
        m_logger.debug("Analyzing explicitly assigned permissions");
        final Collection<Integer> capIds = caps.stream()
                .map(c -> m_resourceCapabilityHelper.getCapability(c).getId())
                .collect(Collectors.toList());
        /**
         * Fetch explicitly assigned permissions for content and try to determine if there are
         * permissions for specific users. We first check for permissions assigned directly to a
         * user and then check for permissions assigned to groups that user a part of.
         */
        final List<Permission> permissions =
                m_permissionDao.fetchPermissions(authorizableType, IPermission.GranteeType.User,
                                                 contentIds, userIds, capIds, siteId);
        // applyReasonToCell records one user, one item and one cap per row, since a user row names
        // exactly one of each.
        permissions.stream()
                .forEach(p -> result.applyReasonToCell(
                        p.getGranteeId(), p.getAuthorizableId(),
                        m_resourceCapabilityHelper.getCapability(p.getCapabilityId()).getCap(),
                        convertToUserReason(p.getPermission())));

        /**
         * Fetch group permissions for the groups in groupToUsers, which maps each group to the
         * users that are members of it, and apply them to those users.
         */
        if (!groupToUsers.keySet().isEmpty()) {
            // Skipped when no groups are mapped; each group row is written for every member listed
            // in groupToUsers for that group.
            final List<Permission> groupPermissions =
                    m_permissionDao.fetchPermissions(authorizableType, IPermission.GranteeType.Group,
                                                     contentIds, groupToUsers.keySet(), capIds, siteId);
            groupPermissions.stream()
                    .forEach(p -> result.applyReasonToCells(
                            groupToUsers.get(p.getGranteeId()),
                            Collections.singleton(p.getAuthorizableId()),
                            Collections.singleton(m_resourceCapabilityHelper.getCapability(p.getCapabilityId()).getCap()),
                            convertToGroupReason(p.getPermission())));
        }
    }

    /**
     * Returns group id to member user ids for the given users, in the shape the analyze methods
     * take as groupToUsers.
     */
    ListMultimap<Integer, Integer> getGroupMappingForUsers(IAuthenticatedUser actor,
                                                           Set<Integer> userIds) {
        return m_groupService.getGroupMappingForUsers(actor, userIds);
    }

    /**
     * Returns a map of siteRole to list of userIds with that role.
     */
    private ListMultimap<SiteRole, Integer> collectLicenseRoles(Collection<IUser> users) {
        ListMultimap<SiteRole, Integer> siteRoleToUserMapping = ArrayListMultimap.create();
        for (IUser user : users) {
            final SiteRole siteRole = getSiteRole(user);
            siteRoleToUserMapping.put(siteRole, user.getId());
        }
        return siteRoleToUserMapping;
    }

    /**
     * Only USER_ALLOW and USER_DISALLOW are accepted; any other value, a group value included,
     * bumps a meter named after it and throws IllegalStateException, and a null value fails with
     * NullPointerException on intValue.
     */
    private static IPermission.EffectivePermissionReason convertToUserReason(Integer value) {
        if (value.intValue() == IPermission.ExplicitPermissionMode.USER_ALLOW.getIntValue()) {
            return IPermission.EffectivePermissionReason.USER_ALLOW;
        } else if (value.intValue() == IPermission.ExplicitPermissionMode.USER_DISALLOW.getIntValue()) {
            return IPermission.EffectivePermissionReason.USER_DISALLOW;
        } else {
            // The meter name joins its parts with dots, ending in the unexpected value itself, so
            // each bad value is counted separately.
            Instrumentation.meter(String.join(".", "service.authorization", "convertToUserReason",
                "unexpectedPermissionValue", value.toString()));
            throw new IllegalStateException("Unexpected value for user permission: " + value);
        }
    }

    /**
     * Group counterpart of convertToUserReason: only GROUP_ALLOW and GROUP_DISALLOW map, and any
     * other value is metered and rejected with IllegalStateException.
     */
    private static IPermission.EffectivePermissionReason convertToGroupReason(Integer value) {
        if (value.intValue() == IPermission.ExplicitPermissionMode.GROUP_ALLOW.getIntValue()) {
            return IPermission.EffectivePermissionReason.GROUP_ALLOW;
        } else if (value.intValue() == IPermission.ExplicitPermissionMode.GROUP_DISALLOW.getIntValue()) {
            return IPermission.EffectivePermissionReason.GROUP_DISALLOW;
        } else {
            Instrumentation.meter(String.join(".", "service.authorization", "convertToGroupReason",
                "unexpectedPermissionValue", value.toString()));
            throw new IllegalStateException("Unexpected value for group permission: " + value);
        }
    }

    /**
     * Maps an item type to the template type that governs it; View shares Workbook templates,
     * PConnTable shares PConn templates, and types such as Project fall to the default branch,
     * which meters the type and throws IllegalStateException.
     */
    private static IPermissionTemplate.TemplateType convertToTemplateType(
            com.elverel.domain.content.AuthorizableType authorizableType) {
        switch (authorizableType) {
            case Workbook:
            case View:
                return IPermissionTemplate.TemplateType.Workbook;
            case Datasource:
                return IPermissionTemplate.TemplateType.Datasource;
            case Flow:
                return IPermissionTemplate.TemplateType.Flow;
            case Metric:
                return IPermissionTemplate.TemplateType.Metric;
            case DataRole:
                return IPermissionTemplate.TemplateType.DataRole;
            case Lens:
                return IPermissionTemplate.TemplateType.Lens;
            case Database:
                return IPermissionTemplate.TemplateType.Database;
            case Table:
                return IPermissionTemplate.TemplateType.Table;
            case PublishedConnection:
            case PConnTable:
                return IPermissionTemplate.TemplateType.PConn;
            default: {
                Instrumentation.meter(String.join(".", "service.authorization", "convertToTemplateType",
                    "unexpectedAuthorizableType", authorizableType.toString()));
                throw new IllegalStateException("Unexpected type to convert into template type: " + authorizableType);
            }
        }
    }
}
