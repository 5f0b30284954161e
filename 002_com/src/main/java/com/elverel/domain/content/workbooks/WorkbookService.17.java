package com.elverel.domain.content.workbooks;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.views.permissions.ViewActionsPermissionsHelper;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.content.workbooks.permissions.WorkbookActionsPermissionsHelper;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.auditing.IAuditService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service layer for manipulating workbooks.
 */
@Component( "VizPortalWorkbookService" )
@SuppressFBWarnings(value="NP_NULL_ON_SOME_PATH", justification="TFS 1198521")
public class WorkbookService
implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor
{
    //
    // ALL IMPORTS, RESOURCES, AND DIRECT INJECTED PROPERTIES ARE TO BE DEFINED DIRECTLY BELOW HERE!
    //

    private final IAuthorizationService m_authorizationService;
    private final IWorkbookDao m_workbookDao;
    private final ITagService m_tagService;
    private final ViewActionsPermissionsHelper m_viewActionsPermissionsHelper;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ISiteService m_siteService;

    @Autowired
    private WorkbookActionsPermissionsHelper m_workbookActionsPermissionsHelper;

    @Autowired
    private IUserService m_userService;

    @Autowired
    private IAuditService m_auditService;

    @Autowired
    protected IProjectService m_projectService;

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookService.class);

    //
    // IWorkbookService METHODS
    //

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public List<IWorkbook>  getWorkbooksForProject(IAuthenticatedUser user, Integer projectId, List<Cap> capabilities)
    {
        // Returns the project's workbooks. When capabilities are given, only workbooks on which
        // the user holds every listed capability are kept. A null or empty capability list returns
        // every workbook in the project unfiltered.
        final List<Workbook> entities = m_workbookDao.findByProject(projectId);
        List<IWorkbook> workbooks;

        if (capabilities == null || capabilities.isEmpty())
        {
            workbooks = convertToIWorkbooks(entities);
        }
        else
        {
            // With no workbooks there is nothing to check, so the permission lookup is skipped and
            // an empty list is returned.
            if (entities == null || entities.isEmpty())
            {
                 workbooks = new ArrayList<IWorkbook>();
            }
            else
            {
                List<Workbook> filteredWorkbooks;
                // Guava's Lists.transform gives a lazy view, so each id is read from its entity
                // when the list is traversed rather than copied up front.
                List<Integer> contentIds = Lists.transform(
                    entities,
                    new Function<Workbook, Integer>() {
                        @Override
                        public Integer apply(Workbook input) {
                            return input.getId();
                        }

                    });

                // The permission matrix is fetched as the site's service process user but asks
                // only about the requesting user. One call covers all workbooks and capabilities.
                IAuthenticatedUser spUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
                IEffectivePermissionsMatrix matrix = m_authorizationService.getEffectivePermissions(
                        spUser,
                        Collections.singletonList(user.getUserId()),
                        AuthorizableType.WORKBOOK,
                        contentIds,
                        capabilities);

                filteredWorkbooks = new ArrayList<Workbook>(entities.size());
                for(Workbook workbook : entities)
                {
                    // A workbook is kept only if every requested capability is allowed, and one
                    // denial excludes it. For example, with read and write requested, a workbook
                    // that allows read but not write is dropped.
                    boolean hasAllCapabilities = true;
                    for(Cap capability : capabilities)
                    {
                        if(!matrix.getEffectivePermission(user.getUserId(),
                                                          workbook.getId(),
                                                          capability).getPermissionReason().isAllowed())
                        {
                            hasAllCapabilities = false;
                        }
                    }
                    if(hasAllCapabilities)
                    {
                        filteredWorkbooks.add(workbook);
                    }
                }

                workbooks = convertToIWorkbooks(filteredWorkbooks);
            }

        }

        return workbooks;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void moveWorkbook(IAuthenticatedUser user, int workbookId, Integer projectIdTo, String workbookName)
    {
        // Moves a workbook to another project and optionally renames it. A blank name keeps the
        // current name.
        int siteId = user.getSiteId();

        final IAuthenticatedUser spUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // The destination is looked up as the service process user, so a missing project is
        // reported as not found regardless of what the caller can see. The caller's write access
        // is checked separately below.
        final IProject destProject = m_projectService.getProject(spUser, projectIdTo);
        if (destProject == null)
        {
            throw new NotFoundException(
                WorkbookErrorCode.WORKBOOK_DESTINATION_PROJECT_NOT_FOUND,
                String.format("The project %s could not be found.", projectIdTo));
        }
        final Workbook workbookEntity = getValidWorkbookEntityByIdAndSiteId(workbookId, siteId);
        final IWorkbook workbook = new com.elverel.domain.content.workbooks.Workbook(workbookEntity);

        // Ensure the source project exists
        final IProject srcProject = m_projectService.getParentProjectForContentItem(spUser, workbook);
        // With no source project the call returns without changing anything and without raising an
        // error.
        if (srcProject == null)
        {
            LOGGER.debug("Couldn't find source project.");
            return;
        }

        // The same project with no new name is a no-op. The same project with a new name goes on
        // as a rename, still subject to the permission and name checks.
        if (srcProject.getId() == projectIdTo && StringUtils.isBlank(workbookName))
        {
            LOGGER.debug("current workbook project is the target project and name is not changing- no move necessary");
            return;
        }

        // Both checks must pass: write on the destination project, and the change-project action
        // on the workbook itself.
        if (!m_authorizationService.userHasCapabilityForContent(
            user.getUserId(), AuthorizableType.PROJECT, destProject.getId(), Cap.write))
        {
            throw new MoveResourceNoProjectPermissionsException(
                WorkbookErrorCode.WORKBOOK_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT,
                "User " + user.getName() + " does not have 'write' permissions for project " + destProject.getId());
        }

        // Do we have permission to change the workbook's project
        if (!m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_PROJECT, user, workbookEntity))
        {
            throw new MoveResourceNoResourcePermissionsException(
                WorkbookErrorCode.WORKBOOK_MOVE_INSUFFICIENT_PERMISSIONS_ON_WORKBOOK,
                "User " + user.getName() + " does not have permissions to change the project for workbook " + workbookId);
        }

        // Figure out what the final name for the workbook is, be it one supplied with the move or the one already on the workbook.
        workbookName = StringUtils.isBlank(workbookName) ? workbookEntity.getName() : workbookName;

        // Check for unique-name violation
        Workbook existingWorkbook = m_workbookDao.findByProjectIdAndName(projectIdTo, workbookName);
        // A match is ignored when it is this workbook, so keeping its own name in its current
        // project does not count as a clash.
        if (existingWorkbook != null && existingWorkbook.getId() != workbookId)
        {
            throw new ResourceWithNameExistsException(
                WorkbookErrorCode.WORKBOOK_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT,
                String.format("Workbook '%s' already exists in project '%s'", workbookName, destProject.getName()));
        }

        // Change project
        workbookEntity.setProjectId(projectIdTo);

        // If dest project is not controlled but src project is, we need to make sure
        // user permissions for this workbook get wiped so we fully inherit the new project permissions.
        boolean shouldWipePerms = srcProject.isControlledPermissionsEnabled() &&
            !destProject.isControlledPermissionsEnabled();

        // Only a move from a controlled-permissions project to an uncontrolled one resets
        // permissions to defaults. Every other combination keeps the existing rules.
        if (shouldWipePerms)
        {
            m_authorizationService.setDefaultPermissions(spUser, siteId, AuthorizableType.WORKBOOK, workbookEntity.getId());

            // Views get their own reset only when the workbook does not display tabs. With tabs
            // shown, only the workbook's permissions are reset.
            if (!workbookEntity.getDisplayTabs())
            {
            final Set<View> views = workbookEntity.getViews();
            for (View view : views)
                {
                    m_authorizationService.setDefaultPermissions(spUser, siteId, AuthorizableType.VIEW, view.getId());
                }
            }
        }

        // Runs on every move, whether or not permissions were reset above.
        m_authorizationService.updatePermissionSetCache(spUser, siteId, AuthorizableType.WORKBOOK, workbookId);

        // Scheduled with UPDATE_CHILDREN, unlike the plain UPDATE used by the tag operations
        // below.
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
            SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);

        m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.WORKBOOK.name(), workbookId);

        LOGGER.info("Moving workbook '" + workbookId + "' from '" + srcProject.getName() + "' to '" + destProject.getName() + "'.");

        // Audit the move
        m_auditService.auditMoveWorkbook(
            user.getUserId(), new com.elverel.domain.content.workbooks.Workbook(workbookEntity), srcProject.getId(), destProject.getId());

        // Publish the workbook update event
        IWorkbookChangeMetadata changeMetadata = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                        .setChangeEventType(WorkbookLifeCycleEventType.Update)
                        .setWorkbook(new com.elverel.domain.content.workbooks.Workbook(workbookEntity))
                        .setUser(spUser)
                        .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(spUser))
                        .setChangeDateTime(workbookEntity.getUpdatedAt())
                        .setWorkbookUsageEventType(ContentUsageEventType.MOVE)
                        .build();

        // The audit, observer event and notification all run after setProjectId, so the workbook
        // snapshots they build carry the destination project.
        notifyObservers(changeMetadata);

        // Derived permissions are flagged as affected on every move, whether or not a reset
        // happened.
        m_vizportalNotificationService.publish(
            Topic.WORKBOOK_DERIVED_PERMS_CHANGED,
            WorkbookEventParams.builder()
                .setWorkbookId(workbookId)
                .setSiteId(user.getSiteId())
                .setAffectsDerivedPermissions(true)
                .build());
    }







    @Override
    @Transactional
    public List<IWorkbook> getWorkbooksForProject(IAuthenticatedUser requestingUser,
                                                  Integer projectId, int startId, int maxItems)
    {
        // Paged listing is restricted to system admins. It returns workbooks with no per-workbook
        // permission filtering.
        if (!requestingUser.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + requestingUser.getName() + " is not a system admin.");
        }

        List<Workbook> entities;
        entities = m_workbookDao.findByProjectPaged(projectId, startId, maxItems);

        return convertToIWorkbooks(entities);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void addWorkbookTags(IAuthenticatedUser user, int id, Set<String> tags)
    {
        Workbook workbookEntity = getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());

        if (!m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, workbookEntity))
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " does not have sufficient permissions to add tags for workbook " + id);
        }
        // Tags go onto each of the workbook's views as VIEW content, not onto the workbook itself.
        // A workbook with no views gets no tags but is still reindexed.
        List<Integer> viewsToTag = workbookEntity.getViews().stream().map(View::getId).collect(Collectors.toList());

        m_tagService.addTagsForContents(user, viewsToTag, tags, ContentType.VIEW);

        // Make sure the user is a member of the site
        m_userService.ensureSiteMembership(user);

        // Add reindex task for the workbook
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, workbookEntity.getId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void removeWorkbookTags(IAuthenticatedUser user, int id, Set<String> tags)
    {
        Workbook workbookEntity = getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());

        if (!m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, workbookEntity))
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " does not have sufficient permissions to add tags for workbook " + id);
        }
        // Removal mirrors the add, taking tags off every view of the workbook. Unlike the add,
        // site membership is not ensured here.
        List<Integer> viewsToUntag = workbookEntity.getViews().stream().map(View::getId).collect(Collectors.toList());

        m_tagService.removeTagsForContents(user, viewsToUntag, tags, ContentType.VIEW);

        // Add reindex task for the workbook
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, workbookEntity.getId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void addViewTags(IAuthenticatedUser user, int id, Set<String> tags)
    {
        View viewEntity = getViewEntityBySite(user.getSiteId(), id);

        if (!m_viewActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, viewEntity))
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User does not have sufficient permissions to add tags to this view");
        }
        // Tags only this view. Both the view and its parent workbook are reindexed below.
        m_tagService.addTagsForContent(user, id, tags, ContentType.VIEW);

        // Make sure the user is a member of the site
        m_userService.ensureSiteMembership(user);

        // Add reindex tasks for the view and its workbook
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(
                SearchIndexEntityType.VIEW, IPendingSearchUpdate.IndexOperation.UPDATE, id);
        tracker.scheduleForIndexing(
                SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, viewEntity.getWorkbookId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void removeViewTags(IAuthenticatedUser user, int id, Set<String> tags)
    {
        View viewEntity = getViewEntityBySite(user.getSiteId(), id);

        if (!m_viewActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, viewEntity))
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User does not have sufficient permissions to remove tags from this view");
        }
        // Untags only this view. Both the view and its parent workbook are reindexed below.
        m_tagService.removeTagsForContent(user, id, tags, ContentType.VIEW);

        // Add reindex tasks for the view and its workbook
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(
                SearchIndexEntityType.VIEW, IPendingSearchUpdate.IndexOperation.UPDATE, id);
        tracker.scheduleForIndexing(
                SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, viewEntity.getWorkbookId());
    }
}
