package com.elverel.domain.content.workbooks;
import com.google.common.collect.Lists;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.reducedresource.IReducedResourceService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.views.WorkbookViewDeleteAction;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.views.permissions.ViewActionsPermissionsHelper;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.content.workbooks.permissions.WorkbookActionsPermissionsHelper;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.WorkbookNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Workbook operations: permission checks, deletion with cleanup of dependent content, view removal
 * with re-indexing of the remaining views, and description and name updates. Each update notifies
 * observers.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(
    value = "NP_NULL_ON_SOME_PATH",
    justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService,
    IContentPermissionProvider,
    IContentProvider,
    ISiteImportProcessor
{
    private final IAuthorizationService m_authorizationService;
    private final ILockService m_lockService;
    private final ISchedulingService m_schedulingService;
    private final IWorkbookDao m_workbookDao;
    private final ITagService m_tagService;
    private final ViewActionsPermissionsHelper m_viewActionsPermissionsHelper;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ILocationService m_locationService;
    private final IFeatureActivationService m_featureActivationService;
    private final IWorkbookVersionService m_workbookVersionService;
    private final ISiteService m_siteService;
    @Autowired
    private IDataConnectionService m_dataConnectionService;
    @Autowired
    private IDatasourceService m_datasourceService;
    @Autowired
    private WorkbookActionsPermissionsHelper m_workbookActionsPermissionsHelper;
    @Autowired
    private IViewOptionService m_viewOptionsService;
    @Autowired
    private IKeychainService m_keychainService;
    @Autowired
    private IExtractRefreshAlertService m_alertService;
    @Autowired
    ISubscriptionService m_subscriptionService;
    @Autowired
    private IReducedResourceService m_reducedResourceService;
    @Autowired
    private WorkbookViewDeleteAction m_viewDeleteAction;
    @Autowired
    protected IProjectService m_projectService;
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookService.class);

    /**
     * Read-only, joining any caller transaction. noRollbackFor Exception keeps a thrown not-found
     * or permission error from marking the caller's transaction rollback-only.
     */
    @Transactional(readOnly=true,
            noRollbackFor = {Exception.class},
            propagation = Propagation.REQUIRED)
    public void verifyUserCanManageVersions(IAuthenticatedUser user, int workbookId)
    {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findById(user.getSiteId(), workbookId);
        if (workbook == null) {
            throw new WorkbookNotFoundException(user.getSiteId(), workbookId);
        }
        verifyUserCanManageVersions(user, workbook);
    }

    private void verifyUserCanManageVersions(IAuthenticatedUser user, com.elverel.domain.content.workbooks.entity.Workbook workbook)
    {
        if (m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.VERSION_MANAGEMENT, user, workbook))
        {
            return;
        }

        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + " cannot manage versions, user lacks publish ability to project for workbook with id " + workbook.getId());
    }

    /**
     * Service process users skip all checks. Every cap must be held, so an empty caps array passes
     * without checks.
     */
    protected final void validateUserCapabilityOnResource(final IAuthenticatedUser user, final int resourceId, final Cap... caps)
    {
        // Allow service process users to do anything.
        if (user.isServiceProcessUser())
        {
            return;
        }

        // Ensure the user has every required capability, otherwise throw an exception.
        for (final Cap cap : caps)
        {
            boolean hasCap = m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, resourceId, cap);
            if (!hasCap)
            {
                throw new PermissionDeniedException(
                        CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "User " + user.getUserId() + " not authorized for capability " + cap + " on workbook with id " + resourceId);
            }
        }

        // The guard avoids building the String.format message when debug logging is off.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug(String.format("User %s passed capability checks for %s.", user.getUserId(), Arrays.toString(caps)));
        }
    }

    public Map<ContentAction, Boolean> getViewActions(IAuthenticatedUser user, int viewId)
    {
        Map<Integer, Map<ContentAction, Boolean>> forMultipleViews =
                getViewActions(user, Collections.singleton(viewId));
        // Map.get returns null when the map has no entry for viewId.
        return forMultipleViews.get(viewId);
    }

    public Map<Integer, Map<ContentAction, Boolean>> getViewActions(IAuthenticatedUser user, Collection<Integer> viewIds)
    {
       final List<View> viewEntities = getViewEntitiesBySite(user.getSiteId(), viewIds);
       return m_viewActionsPermissionsHelper.getActionsMap(user, viewEntities);
    }

    @Transactional(readOnly=true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public Map<ContentAction, Boolean> getWorkbookActions(IAuthenticatedUser user, int workbookId)
    {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findById(user.getSiteId(), workbookId);
        if (workbook == null)
        {
            throw new WorkbookNotFoundException(user.getSiteId(), workbookId);
        }
        return m_workbookActionsPermissionsHelper.getActionsMap(user, workbook);
    }


    @Override
    @Transactional(readOnly=true,
        noRollbackFor = {Exception.class},
        propagation = Propagation.REQUIRED)
    public boolean canPerformAction(IAuthenticatedUser user, Collection<ContentAction> actions, int workbookId)
    {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findById(user.getSiteId(), workbookId);
        if (workbook == null)
        {
            throw new WorkbookNotFoundException(user.getSiteId(), workbookId);
        }
        // allMatch returns true for an empty actions collection, so no actions means permitted.
        return actions.stream().allMatch(a -> m_workbookActionsPermissionsHelper.canPerformAction(a, user, workbook));
    }

    /**
     * NotFound and PermissionDenied are thrown before anything is changed. They are excluded from
     * rollback so a caller's joined transaction is not marked rollback-only.
     */
    @Transactional(
            rollbackFor = Exception.class,
            noRollbackFor = {
                    NotFoundException.class,
                    PermissionDeniedException.class},
            propagation = Propagation.REQUIRED)
    public void deleteWorkbook(IAuthenticatedUser user, int workbookId)
    {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findByIdWithViews(user.getSiteId(), workbookId);
        if (null == workbook)
        {
            throw new WorkbookNotFoundException(user.getSiteId(), workbookId);
        }
        // Two separate checks must both pass: the DELETE action on the workbook, and edit rights
        // on the object.
        m_workbookActionsPermissionsHelper.verifyAuthorized(ContentAction.DELETE, user, workbook);
        // convertToIWorkbooks is given a one-element list, so element 0 is this workbook.
        IWorkbook workbookEntity = (IWorkbook) convertToIWorkbooks(Lists.newArrayList(workbook)).get(0);
        m_authorizationService.validateUserCanEditObject(user, workbookEntity);
        deleteWorkbook(workbook, false);
    }

    @Transactional(
            rollbackFor = Exception.class,
            noRollbackFor = {
                    NotFoundException.class,
                    PermissionDeniedException.class},
            propagation = Propagation.REQUIRED)
    public void deleteWorkbookInternal(IAuthenticatedUser serviceProcessUser, int workbookId)
    {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findByIdWithViews(serviceProcessUser.getSiteId(), workbookId);
        if (null == workbook)
        {
            throw new WorkbookNotFoundException(serviceProcessUser.getSiteId(), workbookId);
        }
        deleteWorkbook(workbook, false);
    }

    /**
     * @param workbook The workbook to delete.
     * @param ignoreViews If true, the views of the workbook are not deleted here.
     */
    private void deleteWorkbook(com.elverel.domain.content.workbooks.entity.Workbook workbook, boolean ignoreViews)
    {
        final int workbookId = workbook.getId();
        LOGGER.info("Deleting workbook " + workbook.getId());

        final int siteId = workbook.getSiteId();
        // All cleanup runs as the site's service process user, so the removals below do not depend
        // on the requesting user's capabilities.
        final IAuthenticatedUser serviceProcessUser =  m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // The lock is taken before any cleanup runs. Workbooks in a personal space are never
        // locked.
        lockDeletedWorkbook(workbook, siteId, serviceProcessUser);

        // WARNING: the following cleanup code is data destructive. Be sure that things later in the list
        // don't to go back and read data that was deleted by code earlier in the list.

        // Remove the workbook from its container
        if (m_featureActivationService.isFeatureActive(
                "PersonalSpace", serviceProcessUser.getSiteId()))
        {
            ContentParams contentParams = new ContentParams(
                    workbookId,
                    ContentType.WORKBOOK,
                    workbook.getLuid());
            m_locationService.deleteContentFromContainer(serviceProcessUser, contentParams);
        }

        // Delete all the subscriptions for this workbook
        m_subscriptionService.deleteAllSubscriptionsForWorkbook(serviceProcessUser, workbookId);

        // Delete all of the views for this workbook
        if (!ignoreViews)
        {
            // One tracker collects the search updates for all of this workbook's views.
            final IPendingItemsTracker searchChangeTracker = m_trackerFactory.getPendingItemsTracker();
            for (View view : workbook.getViews())
            {
                m_viewDeleteAction.deleteView(serviceProcessUser, searchChangeTracker, view.getId());
            }
        }

        // Delete any embedded data connections with data connection permissions
        m_dataConnectionService.deleteByOwner(
                serviceProcessUser,
                IDataConnection.OwnerType.Workbook,
                workbookId);

        // Delete any embedded datasources and datasource permissions
        m_datasourceService.deleteEmbeddedDatasources(serviceProcessUser, workbookId);

        // Delete the regular permissions for this workbook
        m_authorizationService.deletePermissionsForContent(
                serviceProcessUser,
                AuthorizableType.WORKBOOK,
                workbookId);

        // Dissociate external files linked in connections
        m_reducedResourceService.dissociateExternalFilesWithContent(ContentType.WORKBOOK, workbookId);

        // The IWorkbook is built before the database row is deleted. It is reused for task
        // deletion and for the change notification, which both run after most related data is
        // gone.
        final IWorkbook wb = convertToIWorkbooks(Lists.newArrayList(workbook)).get(0);

        // Delete any tasks for this workbook
        m_schedulingService.deleteTasksByObject(
                serviceProcessUser,
                ITask.TargetType.Workbook,
                wb);

        // Failed-event records tied to this workbook as a task target are removed along with its
        // tasks.
        m_alertService.deleteFailedEvent(workbookId, ITask.TargetType.Workbook);

        // Remove tags for this workbook
        m_tagService.removeTaggingByContent(workbookId, ContentType.WORKBOOK);

        // Remove keychain entry usage by this workbook
        m_keychainService.removeKeychainEntryUsageFromWorkbook(workbookId);

        // Remove view options for this workbook
        m_viewOptionsService.deleteAllViewOptionsForWorkbook(workbook.getLuid(), siteId);

        // Delete index items for this workbook
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
            SearchIndexEntityType.WORKBOOK,
            IPendingSearchUpdate.IndexOperation.DELETE,
            workbookId);

        // Schedule a background job to clean up versions
        m_workbookVersionService.deleteVersionsInBackground(siteId, workbookId);

        // Delete the DB entry for this workbook
        m_workbookDao.deleteById(workbookId);

        // Notify all observers of the successful deletion
        IWorkbookChangeMetadata changeMetadata =
            new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setContentEventType(IContentChangeMetadata.ContentLifeCycleEventType.Delete)
                .setChangeEventType(WorkbookLifeCycleEventType.Delete)
                .setWorkbook(wb)
                .setUser(serviceProcessUser)
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(serviceProcessUser))
                .setChangeDateTime(new Date())
                .setChangedByWebAuthoring(false)
                .build();
        notifyObservers(changeMetadata);

        // This is published after the observers have run, so the topic only goes out once every
        // earlier step has completed without throwing.
        m_vizportalNotificationService.publish(Topic.WORKBOOK_DELETED,
            WorkbookEventParams.builder().setWorkbookId(workbookId).setSiteId(siteId).build());

    }

    private void lockDeletedWorkbook(com.elverel.domain.content.workbooks.entity.Workbook workbook, final int siteId, final IAuthenticatedUser serviceProcessUser)
    {
        boolean locationsEnabled = m_featureActivationService.isFeatureActive(
                "PersonalSpace",
                serviceProcessUser.getSiteId());
        if (locationsEnabled)
        {
            ContentParams contentParams = new ContentParams(workbook.getId().intValue(), ContentType.WORKBOOK);
            // This checks the same feature flag as deleteWorkbook, so the container lookup happens
            // only when locations are enabled.
            IContainer container =  m_locationService.getContainerForContent(serviceProcessUser, contentParams);
            // Workbooks in a personal space are not locked
            if (container.getContainerType() == com.elverel.domain.containerservice.ContainerType.PERSONAL_SPACE )
            {
                return;
            }
        }
        // The lock key is the site, the parent project id and the workbook name. The call does not
        // wait for the lock.
        IProject workbookProject = m_projectService.getParentProjectForContentItem(serviceProcessUser, new Workbook(workbook));
        m_lockService.lockOnWorkbookWithoutBlocking(siteId, workbookProject.getId(), workbook.getName());
    }

    @Transactional(
            rollbackFor = Exception.class,
            noRollbackFor = {
                    PermissionDeniedException.class},
            propagation = Propagation.REQUIRED)
    public void deleteView(IAuthenticatedUser user, int viewId)
    {
        final IPendingItemsTracker searchChangeTracker = m_trackerFactory.getPendingItemsTracker();

        List<View> views = getViewEntitiesBySite(user.getSiteId(), Collections.singleton(viewId));
        // Both a null and an empty list are treated as not found. NotFoundException is not in
        // noRollbackFor, so it rolls back.
        if (views == null || views.isEmpty())
        {
            throw new NotFoundException(CommonErrorCode.RESOURCE_NOT_FOUND, "View " + viewId + " not found in site " + user.getSiteId() + " for user " + user.getUserId());
        }
        View view = views.get(0);

        // The action check and the delete capability check on the view content must both pass.
        m_viewActionsPermissionsHelper.verifyAuthorized(ContentAction.DELETE, user, Collections.singletonList(view));
        m_authorizationService.validateUserHasDeleteCapabilityOnViewContent(user, view.getId());

        // The tracker is created before the lookup, and the same tracker records both the view
        // deletion and the workbook's child reindex.
        hardDeleteViewAndUpdateWorkbook(searchChangeTracker, user, view);
    }

    private void hardDeleteViewAndUpdateWorkbook(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser user, View view)
    {
        m_viewDeleteAction.deleteView(user, pendingItemsTracker, view.getId());
        updateWorkbookThatViewWasDeleted(pendingItemsTracker, view);
    }

    /**
     * Updates the view count, the default view and the view indexes of the workbook
     * after one of its views was deleted, and deletes the workbook once no view is left.
     */
    private void updateWorkbookThatViewWasDeleted(IPendingItemsTracker pendingItemsTracker, View view)
    {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = view.getWorkbook();
        // The count is decremented in memory on the entity loaded with the view. When it reaches
        // zero the workbook is deleted with ignoreViews set, since the last view is already gone.
        workbook.setViewCount(workbook.getViewCount()-1);
        if (workbook.getViewCount()==0)
        {
            // The views are skipped here because the last view was already deleted above.
            deleteWorkbook(workbook, true);
        }
        else
        {
            // Decrement the index of every view of this workbook whose index is greater than
            // the deleted view's, moving the default view index along with it:
            //
            // indexes before deleting index 2:    1234
            // indexes after:                      1 23
            final int indexOfDeletedView = view.getIndex();

            // A null default, or a default pointing at the deleted view, falls back to index 1.
            // The loop below does not move it again, because no view that gets shifted can have
            // index 1.
            if (workbook.getDefaultViewIndex() == null || workbook.getDefaultViewIndex().intValue() == indexOfDeletedView)
            {

                // if there is no default view or the one deleted was the default view, set default by index
                workbook.setDefaultViewIndex(1);
            }

            // Each view after the deleted one moves down by one. The default-view check runs
            // before setIndex because it compares against the old index. For example, deleting
            // index 2 of four views with default 4 turns views 3 and 4 into 2 and 3, and the
            // default becomes 3.
            workbook.getViews()
                    .stream()
                    .filter(v-> v.getIndex().intValue() > indexOfDeletedView)
                    .forEach(v ->{
                        int decrementedViewIndex = v.getIndex()-1;
                        if (v.getIndex().equals(workbook.getDefaultViewIndex()))
                        {
                            workbook.setDefaultViewIndex(decrementedViewIndex);
                        }
                        v.setIndex(decrementedViewIndex);
                    });
            // Every later view's index may have changed, so the workbook's children are reindexed
            // rather than just the workbook itself.
            pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbook.getId());
        }
    }

    @Transactional(
        rollbackFor = Exception.class,
        noRollbackFor = {
                NotFoundException.class,
                PermissionDeniedException.class,
                InvalidParameterException.class},
        propagation = Propagation.REQUIRED)
    public void setWorkbookDescription(IAuthenticatedUser user, int workbookId, String description)
    {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findById(user.getSiteId(), workbookId);
        if (null == workbook)
        {
            throw new NotFoundException(CommonErrorCode.RESOURCE_NOT_FOUND, "Workbook " + workbookId + " not found in site " + user.getSiteId() + " for user " + user.getUserId());
        }

        m_workbookActionsPermissionsHelper.verifyAuthorized(ContentAction.EDIT_DESCRIPTION, user, workbook);

        // Surrounding whitespace is trimmed and a blank result is stored as null. For example, "
        // Sales  " becomes "Sales", and "   " becomes null.
        description = description == null ? null : description.trim().isEmpty() ? null : description.trim();
        workbook.setDescription(description);

        // The search index is updated after the description changes so searches reflect the new
        // text.
        m_trackerFactory.getPendingItemsTracker()
                .scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, workbookId);
        // Notify all workbook observers
        final IWorkbook wb = convertToIWorkbooks(Lists.newArrayList(workbook)).get(0);
        IWorkbookChangeMetadata changeMetadata = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setContentEventType(IContentChangeMetadata.ContentLifeCycleEventType.Update)
                .setChangeEventType(WorkbookLifeCycleEventType.UpdateDescription)
                .setWorkbook(wb)
                .setUser(user)
                .setSiteLuid(m_siteService
                        .getSiteLuidOrEmptyStringForUser(user))
                .setChangeDateTime(new Date())
                .setChangedByWebAuthoring(false)
                .build();
        notifyObservers(changeMetadata);
    }

    @Transactional(
        rollbackFor = Exception.class,
        noRollbackFor = {
                WorkbookNotFoundException.class,
                PermissionDeniedException.class
        },
        propagation = Propagation.REQUIRED)
    public void setWorkbookName(IAuthenticatedUser user, int id, String newName)
    {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findById(user.getSiteId(), id);
        if (null == workbook)
        {
            throw new WorkbookNotFoundException(user.getSiteId(), id);
        }

        m_workbookActionsPermissionsHelper.verifyAuthorized(ContentAction.EDIT, user, workbook);
        // The edit check uses a conversion taken before the rename. The notification below
        // converts again so observers see the new name.
        m_authorizationService.validateUserCanEditObject(user, convertToIWorkbooks(Lists.newArrayList(workbook)).get(0));

        // The new name is stored exactly as given, without trimming.
        workbook.setName(newName);

        m_trackerFactory.getPendingItemsTracker()
            .scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, id);
        // Notify all workbook observers
        final IWorkbook wb = convertToIWorkbooks(Lists.newArrayList(workbook)).get(0);
        IWorkbookChangeMetadata changeMetadata = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
            .setContentEventType(IContentChangeMetadata.ContentLifeCycleEventType.Update)
            .setChangeEventType(WorkbookLifeCycleEventType.UpdateName)
            .setWorkbook(wb)
            .setUser(user)
            .setSiteLuid(m_siteService
                .getSiteLuidOrEmptyStringForUser(user))
            .setChangeDateTime(new Date())
            .setChangedByWebAuthoring(false)
            .build();
        notifyObservers(changeMetadata);
    }
}
