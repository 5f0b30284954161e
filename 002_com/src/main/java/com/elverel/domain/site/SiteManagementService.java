/*
 * Creates, updates and deletes sites for a system administrator, and lets a site administrator
 * change the logo of their own site. createSite runs three steps through the cross-site query
 * handler (site entity, initial users and groups, default project), then audits and queues the
 * site for search indexing. deleteSite locks the site and removes its scheduled tasks, then
 * removes projects, personal spaces, groups and users page by page through
 * deleteObjectsWithPaging. It then removes what those passes kept back (the default project and
 * its owner, the all-users group, the guest user) and finally the site entity, restoring the
 * pre-lock status if any step throws. updateSiteAndLogo chains updateSite, the site admin settings
 * update and updateSiteLogo, each step optional on whether its argument is null.
 */
package com.elverel.domain.site;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.containerservice.IPersonalSpaceService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.IProgressUpdateCallback;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.keychain.IManagedKeychainService;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.audit.ISiteAuditingService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.site.exceptions.DefaultSiteDeletionException;
import com.elverel.domain.site.exceptions.SiteLogoUpdatePermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Provides functionality to create, update and delete sites in VizPortal. Creating the site
 * will do the following:
 *
 * <ul>
 *   <li> Create the site entity </li>
 *   <li> Create the initial users and groups </li>
 *   <li> Create a default project </li>
 * </ul>
 *
 */
@Component("VizPortalSiteManagementService")
public class SiteManagementService implements ISiteManagementService {
    /**
     * Page size for every retrieve-and-delete call; deleteObjectsWithPaging keeps going while a
     * call returns exactly this many items and stops at the first smaller count.
     */
    private static final int MAX_DELETE_PAGE_SIZE = 100;

    private final Logger m_logger = LoggerFactory.getLogger(SiteManagementService.class);
    private final ISiteAuditingService m_auditService;
    private final ILicensingRoleService m_licensingRoleService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final IUserManagementService m_userManagementService;
    private final IProjectService m_projectService;
    private final ITagService m_tagService;
    private final IGroupService m_groupService;
    private final ISchedulingService m_schedulingService;
    private final IManagedKeychainService m_managedKeychainService;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final ISystemUserService m_systemUserService;
    private final ISiteCustomizationService m_siteCustomizationService;
    private final IFileUploadService m_fileUploadService;
    private final IFeatureActivationService m_featureActivationService;
    private final IPersonalSpaceService m_personalSpaceService;
    /**
     * Built in the constructor rather than injected, and shares the licensing role and user
     * management services with this class.
     */
    private final UnlicensingProcessorsFactory m_unlicensingProcessorsFactory;

    /**
     * Supplies the pending-items tracker that queues SITE index updates after a site is created or
     * deleted.
     */
    private final IPendingItemsTrackerFactory m_trackerFactory;
    /**
     * Each cross-site call passes a description string together with the lambda that does the
     * actual work.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public SiteManagementService(IAuthorizationService authorizationService, ILicensingRoleService licensingRoleService,
                                 ISiteService siteService, ISiteSettingsService siteSettingsService,
                                 ISiteSAMLConfigurationService siteSAMLConfigurationService, ISiteAuditingService auditService,
                                 IUserManagementService userManagementService, IGroupService groupService,
                                 IProjectService projectService, ITagService tagService,
                                 ISchedulingService schedulingService, IManagedKeychainService managedKeychainService,
                                 IUserService userService, ISystemUserService systemUserService,
                                 ISiteCustomizationService siteCustomizationService, IPendingItemsTrackerFactory trackerFactory,
                                 IFileUploadService fileUploadService, ICrossSiteQueryHandler crossSiteQueryHandler,
                                 IFeatureActivationService featureActivationService, IPersonalSpaceService personalSpaceService) {
        m_licensingRoleService = licensingRoleService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        m_auditService = auditService;
        m_userManagementService = userManagementService;
        m_projectService = projectService;
        m_tagService = tagService;
        m_groupService = groupService;
        m_schedulingService = schedulingService;
        m_managedKeychainService = managedKeychainService;
        m_userService = userService;
        m_authorizationService = authorizationService;
        m_systemUserService = systemUserService;
        m_siteCustomizationService = siteCustomizationService;
        m_fileUploadService = fileUploadService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_featureActivationService = featureActivationService;
        m_personalSpaceService = personalSpaceService;

        // Must come after m_licensingRoleService and m_userManagementService are assigned, because
        // it reads those fields rather than the constructor arguments.
        m_unlicensingProcessorsFactory = new UnlicensingProcessorsFactory(m_licensingRoleService, m_userManagementService);
        m_trackerFactory = trackerFactory;
    }

    /**
     * Declared to roll back on any Exception, checked ones included, so the three creation steps
     * below are covered by one transaction declaration.
     */
    @Transactional(rollbackFor = Exception.class)
    public ISite createSite(final IAuthenticatedUser user, final SiteParams siteParams, final SiteAdminSiteParams siteAdminParams) {
        // The permission check comes before any work, so a non-admin caller changes nothing.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator can create a site");
        }
        ISite site = null;
        // Runs through the cross-site handler because the new site is not the site the caller is
        // authenticated in.
        site = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Can't create a site when authenticated in another site",
                () -> m_siteService.createSite(user, siteParams, siteAdminParams));

        // Note: No authorization checks are made for any of the newly created components because
        //  the caller is already known to be a system administrator

        // Create the initial set of users/groups for the site
        // The returned object is the initial user, who owns the default project
        final int siteId = site.getId();
        // Declared outside the try so it is usable after it; it is assigned exactly once, which
        // lets the default-project lambda below capture it.
        IUser initialUser;
        try {
            // The two catch blocks use different error codes, which tells which step found the
            // site missing.
            initialUser = m_crossSiteQueryHandler.makeCrossSiteQuery(
                    "Can't create initial users and groups when authenticated in another site",
                    () -> m_userManagementService.createInitialSiteUsersAndGroups(user, siteId));
        } catch (ContentNotFoundException e) {
            // Handle case where site is deleted externally while in the middle of the createSite workflow
            throw new TableauRuntimeException("Internal error: Likely race condition, the site being created was deleted mid-way.",
                    new ServerStatusInfo(new TableauErrorCode(1167608552), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        // Create default project for the new site
        try {
            // The initial user returned by the previous step becomes the owner of the default
            // project, which is why the steps run in this order.
            m_crossSiteQueryHandler.makeCrossSiteQuery(
                    "Can't create default project when authenticated in another site",
                    () -> m_projectService.createDefaultProject(user, siteId, initialUser.getId()));
        } catch (ContentNotFoundException e) {
            // Handle case where site is deleted externally while in the middle of the createSite workflow
            throw new TableauRuntimeException("Internal error: Likely race condition, the site being created was deleted mid-way.",
                    new ServerStatusInfo(new TableauErrorCode(-1867082774), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        // The audit entry is written only after the site, its users and groups, and its default
        // project all exist.
        m_auditService.auditCreateSite(user.getUserId(), site);

        // Queues an UPDATE index operation keyed by the new site id; deleteSitePostContentAndUsers
        // queues the matching DELETE operation.
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.SITE, IPendingSearchUpdate.IndexOperation.UPDATE, site.getId());
        // System admins are reindexed after both site creation and site deletion.
        m_systemUserService.reindexAllSystemAdmins(user);
        return site;
    }

    /**
     * Not transactional itself; each deletion phase in deleteSiteInternal carries its own
     * transaction annotation, and the whole sequence runs inside one cross-site query.
     */
    public void deleteSite(final IAuthenticatedUser user, final int siteId, final IProgressUpdateCallback deleteSiteProgressCallback)
            throws Exception {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator can delete a site");
        }

        m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
            "Delete site requires elevated privileges",
            () -> {
                // The handler expects a value-returning callable, so the void deletion is wrapped
                // and null is returned.
                deleteSiteInternal(user, siteId, deleteSiteProgressCallback);
                return null;
            });
    }

    /**
     * The service process user of the target site performs the deletions, while the calling user
     * is used for reading the site, the file uploads, the audit entry, the SAML configuration and
     * the logos.
     */
    private void deleteSiteInternal(IAuthenticatedUser user, int siteId, IProgressUpdateCallback deleteSiteProgressCallback) throws Exception {
        IAuthenticatedUser systemProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // The site is loaded, and the default-site check runs, before anything is locked, so
        // refusing the default site leaves its status untouched.
        final ISite site = m_siteService.getSite(user, siteId);

        if (site.isDefaultSite()) {
            throw new DefaultSiteDeletionException(SiteErrorCode.CANNOT_DELETE_DEFAULT_SITE, "Cannot delete the default site.");
        }

        // Get all the projects in the site so we can report progress in deleting them later.
        final Map<Integer, Integer> projectSizeMap = m_projectService.getProjectSizes(user, siteId);

        // Get all the users in the site for progress deletion reporting.  We need to get also the guest user since we
        // delete all users in the site when deleting a site.
        final int numberOfUsersInSite = m_userService.getUserCountForSite(user, siteId, EnumSet.of(UsersFilter.INCLUDE_HIDDEN_USERS, UsersFilter.INCLUDE_GUEST));

        // Totals for progress reporting are taken before any deletion starts: a user count that
        // includes hidden and guest users, and a size per project keyed by project id.
        final DeleteSiteProgress deleteSiteProgress = new DeleteSiteProgress(numberOfUsersInSite, projectSizeMap, deleteSiteProgressCallback);

        // Captured before the site is locked, so the catch block can put back the real earlier
        // status rather than the locked one.
        ISite.Status prevStatus = site.getStatus();
        // Everything from locking onward is inside the try, so a failure in any later phase also
        // triggers the status restore.
        try {
            m_logger.info("Deleting site " + siteId);
            // Lock the site and remove its scheduled tasks before deleting any content
            deleteSitePreContent(systemProcessUser, siteId);

            m_logger.debug("Deleting site content");
            deleteAllSiteContent(systemProcessUser, siteId, deleteSiteProgress);

            // Personal spaces are removed after the projects and before groups and users, and only
            // when the feature is active for the service process user's site.
            if (m_featureActivationService.isFeatureActive("PersonalSpace", systemProcessUser.getSiteId())) {
                m_logger.debug("Deleting Personal Spaces and its content");
                // The actor carries the site luid and the service process user's id rather than
                // the calling user's.
                IActor actor = ProtobufActor.newBuilder()
                        .setSiteLuid(site.getLuid())
                        .setUserId(systemProcessUser.getUserId()).build();
                // The luid is parsed as a UUID; a luid not in UUID form throws
                // IllegalArgumentException, which reaches the catch block and restores the status.
                m_personalSpaceService.deleteAllPersonalSpacesForSite(actor, UUID.fromString(site.getLuid()));
            }

            m_logger.debug("Deleting site groups");
            // Groups go before users; the all-users group is skipped here and removed in
            // deleteSitePostContentAndUsers.
            deleteAllSiteGroups(systemProcessUser, siteId);

            m_logger.debug("Deleting site users");
            deleteAllSiteUsers(systemProcessUser, siteId, deleteSiteProgress);

            m_logger.debug("Deleting site entity");
            // Removes the default project, remaining special users and groups, keychains, tags and
            // jobs, then the site row itself.
            deleteSitePostContentAndUsers(systemProcessUser, user, site, deleteSiteProgress);

            m_logger.debug("Deleting SiteSAML entity");
            // SAML configuration and logos are removed after the site row, using the calling user.
            deleteSiteSAMLEntity(user, site);

            m_logger.debug("Deleting site logos");
            deleteSiteLogos(user, site);

            m_logger.info("Deleted site " + siteId);
        } catch (Exception e) {
            // Restore the previous site status if we had an error so the user can retry the deletion.
            deleteSiteCleanUp(systemProcessUser, siteId, prevStatus);
            // Rethrows the original exception after cleanup; if deleteSiteCleanUp itself throws,
            // that exception propagates instead.
            throw e;
        }
    }

    @Transactional(rollbackFor = Exception.class)
    private void deleteSitePreContent(IAuthenticatedUser systemProcessUser, int siteId) {
        m_siteService.updateSiteAvailability(systemProcessUser, siteId, ISite.Status.locked);
        m_schedulingService.deleteTasksBySite(systemProcessUser, siteId);
    }

    /**
     * Deletes the top-level projects of the site, page by page, except the default project. The default project and
     * the site entity itself are deleted in deleteSitePostContentAndUsers, which should be performed last.
     */
    private void deleteAllSiteContent(final IAuthenticatedUser systemProcessUser, final int siteId, final DeleteSiteProgress deleteSiteProgress) {
        // The lambda parameters are named apart from the enclosing siteId because a Java lambda
        // parameter cannot reuse the name of a local variable or method parameter in scope.
        deleteObjectsWithPaging((user, pagingParams, pageSiteId ) -> {
            // startIndex is 0 on every call, so each call reads the first remaining top-level
            // projects.
            List<IProject> projects = m_projectService.getTopLevelProjects(user, pageSiteId, pagingParams.startIndex, pagingParams.maxItems);

            deletePageOfSiteContent(user, projects, deleteSiteProgress);

            // Returns the number retrieved, not the number deleted; a skipped default project
            // still counts toward the page size.
            return projects.size();
        }, systemProcessUser, siteId);
    }

    private void deleteAllSiteGroups(final IAuthenticatedUser systemProcessUser, final int siteId) {
        deleteObjectsWithPaging((user, pagingParams, pageSiteId ) -> {
            // The all-users group is retrieved here but skipped in deletePageOfSiteGroups.
            List<IGroup> groups = m_groupService.getGroups(user, pageSiteId, pagingParams.startIndex, pagingParams.maxItems);

            deletePageOfSiteGroups(user, groups);

            return groups.size();
        }, systemProcessUser, siteId);
    }

    private void deleteAllSiteUsers(final IAuthenticatedUser systemProcessUser, final int siteId, final DeleteSiteProgress deleteSiteProgress) {
        deleteObjectsWithPaging((user, pagingParams, pageSiteId ) -> {
            final List<IUser> users = m_userService.getUsers(user, pageSiteId, pagingParams.startIndex, pagingParams.maxItems);

            deletePageOfSiteUsers(user, users);

            // Progress is advanced by the full page size, counting the guest user and the default
            // project owner even though this pass skips them.
            deleteSiteProgress.incrementDeletedUsers(users.size());
            return users.size();
        }, systemProcessUser, siteId);
    }

    /**
     * Each call retrieves and deletes one page, and the returned count decides what happens next.
     * A full page of MAX_DELETE_PAGE_SIZE asks again at startIndex 0, because the deleted items
     * are gone and the remaining ones shift to the front; a shorter page ends the loop. A first
     * page of 0 items ends the loop after a single call.
     */
    private void deleteObjectsWithPaging(IDeletePage deletePage, final IAuthenticatedUser systemProcessUser, final int siteId) {
        // Created once and never modified, so every call uses startIndex 0 and maxItems 100.
        PagingParams pagingParams = new PagingParams(0, MAX_DELETE_PAGE_SIZE);
        while (true) {
            int size = deletePage.retrieveAndDeletePage(systemProcessUser, pagingParams, siteId);
            // For 250 deletable items the calls return 100, 100 and then 50, and the loop ends
            // after the third call.
            if (size < MAX_DELETE_PAGE_SIZE) {
                break;
            }
        }
    }

    /**
     * For each non-default project, the callback forwards that project's progress into
     * deleteSiteProgress under the project's id, matching the keys of projectSizeMap.
     */
    private void deletePageOfSiteContent(final IAuthenticatedUser systemProcessUser, final List<IProject> projects, final DeleteSiteProgress deleteSiteProgress) {
        for (final IProject project : projects) {
            // The default project is deleted last, in deleteSitePostContentAndUsers
            if (!project.isDefaultProject()) {
                m_projectService.deleteProjectInternal(systemProcessUser, project.getId(),
                        progress -> deleteSiteProgress.setProjectProgress(project.getId(), progress));
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    private void deletePageOfSiteGroups(final IAuthenticatedUser systemProcessUser, final List<IGroup> groups) {
        for (final IGroup group : groups) {
            // The all-users group is kept so it can be deleted after the default project, in
            // deleteSitePostContentAndUsers.
            if (!group.isAllUsersGroup()) {
                m_userManagementService.deleteGroupInternal(systemProcessUser, group.getId());
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    private void deletePageOfSiteUsers(final IAuthenticatedUser systemProcessUser, final List<IUser> users) {
        // The owner of the default project is kept here; it is deleted after the default project.
        final Optional<IProject> defaultProject = users.size() != 0
                ? Optional.of(m_projectService.getDefaultProject(systemProcessUser, users.get(0).getSiteId()))
                : Optional.empty();
        // -1 is used when the page is empty; the loop below then has no users to compare against
        // it.
        final int userIdForDefaultProjectOwner = defaultProject.isPresent()
                ? defaultProject.get().getOwnerId()
                : -1;
        for (final IUser user : users) {
            // The guest user is left for deleteSitePostContentAndUsers, which removes it
            // explicitly.
            if (user.isGuest()) {
                // This will be cleaned during site delete
            } else if (user.getId() != userIdForDefaultProjectOwner) {
                m_userManagementService.deleteUserForDeleteSite(systemProcessUser, user.getId());
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    private void deleteSitePostContentAndUsers(final IAuthenticatedUser systemProcessUser, final IAuthenticatedUser currentUser,
                                               final ISite site, final DeleteSiteProgress deleteSiteProgress) {
        // File uploads are removed through the calling user, not the service process user.
        m_fileUploadService.deleteBySiteId(currentUser);

        // Delete the default project, then its owner
        final IProject defaultProject = m_projectService.getDefaultProject(systemProcessUser, site.getId());
        // The owner id is read before the project is deleted, so it is still available for
        // deleting that user afterwards.
        final int userIdForDefaultProjectOwner = defaultProject.getOwnerId();

        // Deleting the default project before its owner is the reason the owner was skipped during
        // the user pages.
        m_projectService.deleteProjectInternal(systemProcessUser, defaultProject.getId(),
                progress -> deleteSiteProgress.setProjectProgress(defaultProject.getId(), progress));

        // Delete the all-users group, which was kept while deleting the other groups
        final IGroup allUsersGroup = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.getAllUsersGroup(systemProcessUser, site.getId()));
        if (allUsersGroup != null) {
            m_userManagementService.deleteGroupInternal(systemProcessUser, allUsersGroup.getId());
        }

        // Delete the guest user and the default project owner
        final IUser guestUser = m_userService.getGuestUser(site.getId());
        // The guest user may be absent, in which case only the default project owner is removed
        // here.
        if (guestUser != null) {
            m_logger.debug(String.format("Removing Guest User from site %s", site.getId()));
          m_userManagementService.deleteUserForDeleteSite(systemProcessUser, guestUser.getId());
        }
        m_userManagementService.deleteUserForDeleteSite(systemProcessUser, userIdForDefaultProjectOwner);

        // Delete any managed keychains
        m_managedKeychainService.deleteManagedKeychainsBySite(systemProcessUser, site.getId());

        // Delete all tag entities associated with the site
        m_tagService.deleteTagsBySite(systemProcessUser, site.getId());

        // Delete all remaining jobs associated with the site
        m_schedulingService.deleteBackgroundJobsBySite(systemProcessUser, site.getId());

        // The audit entry is written while the site row still exists, just before deleteSiteById.
        m_auditService.auditDeleteSite(currentUser.getUserId(), site);

        // Delete the site itself
        m_siteService.deleteSiteById(systemProcessUser, site.getId());
        // Queues a DELETE index operation for the removed site id, the counterpart of the UPDATE
        // queued by createSite.
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.SITE, IPendingSearchUpdate.IndexOperation.DELETE, site.getId());

        // The count is taken after this site's row is deleted; a value of 1 means only one site
        // remains.
        if (m_siteService.getSiteCount(systemProcessUser) == 1) {
            // Only one site is left: make system admins explicit members of the default site.
            m_userManagementService.ensureExplicitMemberOfDefaultSite(systemProcessUser);
        } else {
            // Otherwise make sure system admins still have a site membership.
            m_userManagementService.ensureSystemAdminsHaveSiteMembership(systemProcessUser);
        }
        m_systemUserService.reindexAllSystemAdmins(systemProcessUser);
    }

    private void deleteSiteSAMLEntity(final IAuthenticatedUser currentUser, final ISite site) {
        // Passes the calling user and the whole site object to the SAML configuration service.
        m_siteSAMLConfigurationService.deleteSite(currentUser, site);
    }

    private void deleteSiteLogos(final IAuthenticatedUser currentUser, final ISite site) {
        // Removes every logo of the site by id, unlike updateSiteLogo, which handles one logo
        // type.
        m_siteCustomizationService.deleteAllLogos(currentUser, site.getId());
    }

    // Clean up method to set the status of the site back to the state before the site was deleted.
    @Transactional(rollbackFor = Exception.class)
    void deleteSiteCleanUp(final IAuthenticatedUser systemProcessUser, final Integer siteId, final ISite.Status prevStatus) {
        // Writes prevStatus back through the service process user, reversing the lock set in
        // deleteSitePreContent.
        m_siteService.updateSiteAvailability(systemProcessUser, siteId, prevStatus);
    }

    /**
     * Returns a map from each requested site id to its size, computed by getSiteSizesInternal.
     */
    public Map<Integer, Integer> getSiteSizes(final IAuthenticatedUser user, final List<Integer> siteIds) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator can get site sizes.");
        }

        // Run as a cross-site query since the requested sites may differ from the user's site
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Getting site sizes for Server Admin",
                () -> getSiteSizesInternal(user, siteIds));
    }

    /**
     * A site's size is the sum of its project sizes plus its user count including the guest;
     * projects of sizes 10 and 5 with 3 users give 18.
     */
    private Map<Integer, Integer> getSiteSizesInternal(final IAuthenticatedUser user, final List<Integer> siteIds) {
        int siteSize = 0;
        final Map<Integer, Integer> siteSizes = Maps.newHashMap();

        // User counts for all requested sites come back in one call, keyed by site id, while
        // project sizes are fetched per site in the loop.
        final Map<Integer, Integer> userSizes = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUserCountForSites(user, siteIds, EnumSet.of(UsersFilter.INCLUDE_GUEST)));

        for (final int siteId : siteIds) {
            // Reset for each site so the totals of earlier sites are not carried forward.
            siteSize = 0;
            final Map<Integer, Integer> projectSizes = m_projectService.getProjectSizes(user, siteId);

            for (final int projectSize : projectSizes.values()) {
                siteSize += projectSize;
            }

            siteSize += userSizes.get(siteId);
            siteSizes.put(siteId, siteSize);
        }
        return siteSizes;
    }

    /**
     * Applies settings first, then unlicensing only for a valid new quota from the REST API, then
     * a status change, all under one rollback-on-any-exception declaration.
     */
    @Transactional(rollbackFor = Exception.class)
    public ISite updateSite(final IAuthenticatedUser authUser, final int siteId, final SiteParams siteParams,
                            final boolean isRestApiWithValidNewQuota, final ISite.Status siteStatus)
    {
        if (!authUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator can update a site");
        }

        // The returned site comes from the settings update, and that object is what the
        // unlicensing processors receive.
        final ISite site = m_siteSettingsService.updateSiteSettingsForServerAdmin(authUser, siteId, siteParams, isRestApiWithValidNewQuota);

        // Now go unlicense things that have exceeded the capacity.
        if (isRestApiWithValidNewQuota) {
            // The two processors run in list order: users beyond the site license capacity first,
            // then users beyond the site quota.
            for (Runnable processor : m_unlicensingProcessorsFactory.getSiteUnlicensingProcessors(authUser, site)) {
                processor.run();
            }
        }

        // Update the site status.
        if (siteStatus != null && siteStatus != site.getStatus()) {
            // A null siteStatus leaves the status alone, and a status equal to the current one
            // skips the write.
            m_logger.debug(String.format("Updating the site status for site '%s' from '%s' to '%s'",
                    siteId, site.getStatus(), siteStatus));
            m_siteService.updateSiteAvailability(authUser, siteId, siteStatus);
        }

        return site;
    }

    @Transactional(rollbackFor = Exception.class)
    public void updateSiteLogo(final IAuthenticatedUser authUser, final ISite site,
                               final LogoType logoType, final byte[] siteLogo)
    {
        // A site admin passes only for their own site; a system admin passes for any site.
        boolean allowed = authUser.isSystemAdmin() || (authUser.isSiteAdmin() && authUser.getSiteId() == site.getId());
        if (!allowed) {
            throw new SiteLogoUpdatePermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system or site administrator can update a site logo");
        }

        // A zero-length array deletes the logo of that type; updateSiteAndLogo calls this only
        // when the array is non-null.
        if (siteLogo.length > 0) {
            m_logger.debug(String.format("Updating the site logo for site '%s'", site.getLuid()));
            m_siteCustomizationService.uploadLogo(authUser, site.getId(), logoType, siteLogo);
        } else {
            m_logger.debug(String.format("Resetting the site logo for site '%s'", site.getLuid()));
            m_siteCustomizationService.deleteLogo(authUser, site.getId(), logoType);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public ISite updateSiteAndLogo(final IAuthenticatedUser authUser, final int siteId,
                                   final SiteParams siteParams, final SiteAdminSiteParams siteAdminParams,
                                   final boolean isRestApiCallWithValidNewUserQuota, final ISite.Status siteStatus,
                                   final byte[] siteLogo)
    {
        ISite site;

        // With siteParams present the call goes through updateSite and its system admin check;
        // otherwise the site is only loaded.
        if (siteParams != null) {
            // updateSite requires a system administrator
            site = updateSite(authUser, siteId, siteParams, isRestApiCallWithValidNewUserQuota, siteStatus);
        } else {
            // Otherwise just load the site
            site = m_siteService.getSite(authUser, siteId);
        }

        if (siteAdminParams != null) {
            // Apply the site admin settings
            site = m_siteSettingsService.updateSiteSettingsForSiteAdmin(authUser, siteId, siteAdminParams);
        }

        if (siteLogo != null) {
            // The logo passed here is always stored as the HEADER logo type.
            updateSiteLogo(authUser, site, LogoType.HEADER, siteLogo);
        }

        return site;
    }

    /**
     * Packages the two unlicensing steps that updateSite runs when the site quota changes.
     */
    static final class UnlicensingProcessorsFactory {
        private final ILicensingRoleService m_licensingRoleService;
        private final IUserManagementService m_userManagementService;

        UnlicensingProcessorsFactory(ILicensingRoleService licensingRoleService, IUserManagementService userManagementService) {
            m_licensingRoleService = licensingRoleService;
            m_userManagementService = userManagementService;
        }

        /**
         * Returns an immutable list of two runnables that capture the user and site; nothing runs
         * until the caller invokes them.
         */
        Collection<Runnable> getSiteUnlicensingProcessors(final IAuthenticatedUser authUser, final ISite site) {
            return ImmutableList.of(
                    () -> m_licensingRoleService.unlicenseUsersExceedingSiteLicenseCapacity(authUser, site.getId()),

                    () -> m_userManagementService.unlicenseUsersExceedingSiteQuota(authUser, site.getId())
            );
        }

    }

    /**
     * One page step for deleteObjectsWithPaging: fetch a page from index 0, delete what it should,
     * and return how many items were fetched, which decides whether another call follows.
     */
    private interface IDeletePage {
        int retrieveAndDeletePage(IAuthenticatedUser systemProcessUser, PagingParams pagingParams, int siteId);
    }
}
