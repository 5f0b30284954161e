package com.elverel.domain.content.workbooks;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.content.workbooks.permissions.WorkbookActionsPermissionsHelper;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ToggleDisplayTabsForbiddenException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.keychain.Keychain;
import com.elverel.model.auditing.IAuditService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Workbook operations for display tabs, owner changes, ownership checks and allowed actions. Both
 * owner-change paths move embedded datasources and views to the new owner, strip stored passwords,
 * schedule search reindexing and publish WORKBOOK_DERIVED_PERMS_CHANGED.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = {"NP_NULL_ON_SOME_PATH"}, justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor {
    private final IAuthorizationService m_authorizationService;
    private final IDataConnectionDao m_dataConnectionDao;
    private final IViewDao m_viewDao;
    private final IWorkbookDao m_workbookDao;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IDatasourceDao m_datasourceDao;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ILocationService m_locationService;
    private final IFeatureActivationService m_featureActivationService;
    private final ISiteService m_siteService;
    @Autowired
    private IDataConnectionService m_dataConnectionService;
    @Autowired
    private WorkbookActionsPermissionsHelper m_workbookActionsPermissionsHelper;
    @Autowired
    private IUserService m_userService;
    @Autowired
    private IAuditService m_auditService;
    private static final Logger LOGGER;

    // Shows or hides a workbook's views as tabs, then audits the change, reindexes the workbook's
    // children and notifies observers.
    private Object setDisplayTabsLambda(IAuthenticatedUser user, Integer workbookId, boolean displayTabs) {
        int siteId = user.getSiteId();
        // Fetched once for the per-view permission cache refresh below, which runs as this user
        // rather than the caller.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        com.elverel.domain.content.workbooks.entity.Workbook entity = getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        // Setting the current value returns before the permission check, so a caller without
        // TOGGLE_DISPLAY_TABS rights gets no error, and no audit, reindex or notification happens.
        if (entity.getDisplayTabs().booleanValue() == displayTabs) {
            LOGGER.debug("No change to the tabs, returning without checking any permissions or making updates");
            return null;
        }
        if (!m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.TOGGLE_DISPLAY_TABS, user, entity)) {
            throw new ToggleDisplayTabsForbiddenException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have change_permissions permissions for workbook: " + workbookId);
        }
        entity.setDisplayTabs(displayTabs);
        m_auditService.auditUpdateWorkbook(user.getUserId(), new Workbook(entity));

        // views that become visible as tabs need their cached permission sets refreshed
        if (displayTabs) {
            for (View view : entity.getViews()) {
                m_authorizationService.updatePermissionSetCache(serviceProcessUser, siteId, AuthorizableType.VIEW, view.getId());
            }
        }
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);

        final IWorkbookChangeMetadata changeMetadata = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setChangeEventType(WorkbookLifeCycleEventType.Update)
                .setWorkbook(new Workbook(entity))
                .setUser(user)
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
                .setChangeDateTime(entity.getUpdatedAt())
                .setWorkbookUsageEventType(ContentUsageEventType.TOGGLE_DISPLAY_TABS)
                .build();
        notifyObservers(changeMetadata);
        return null;
    }

    // Not limited to one site. The paging start and size are passed through unchanged.
    private List<?> getWorkbooksAcrossSitesLambda(PagingParams pagingParams) {
        return m_workbookDao.findInAllSites(pagingParams.startIndex, pagingParams.maxItems);
    }

    private Object transferWorkbooksAndViewsOwnershipLambda(IAuthenticatedUser authenticatedUser, int oldUserId, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, int newUserId) {
        // Only a service process user may transfer ownership. Each workbook's own site id goes
        // into its notification, not the caller's.
        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can transfer workbook and view ownership");
        }

        // grab all of the workbook owned by the old user so that we can transfer ownership.
        List<Integer> workbookIds = m_workbookDao.findIdsOwnedByUserIds(Ints.asList(oldUserId), 0, Integer.MAX_VALUE);

        // record the transferred workbooks in the audit event.
        auditEventDataBuilder.withContentIds(workbookIds);

        // One tracker is reused for every workbook and view in this transfer.
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        // loop over all of the workbooks and switch ownership.
        for (final int workbookId: workbookIds) {
            // Each workbook is reloaded and changed in place. Unlike a single owner change, the
            // whole embedded key is cleared, including managed OAuth entries, and no audit or
            // observer event is sent per workbook.
            com.elverel.domain.content.workbooks.entity.Workbook persistedWorkbook = m_workbookDao.findById(workbookId);
            persistedWorkbook.setOwnerId(newUserId);

            // Ensure embedded passwords are removed
            persistedWorkbook.setEmbeddedAndAssetKey(null);
            List<Datasource> embeddedDatasources = m_datasourceDao.findByParentWorkbookId(workbookId);
            Iterator<Datasource> iterator = embeddedDatasources.iterator();
            while (iterator.hasNext()) {
                Datasource ds = iterator.next();
                ds.setOwnerId(newUserId);
            }
            tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
            tracker.scheduleOwnerChangeNotification(ContentType.WORKBOOK.name(), workbookId);

            m_vizportalNotificationService.publish(Topic.WORKBOOK_DERIVED_PERMS_CHANGED,
                    WorkbookEventParams.builder()
                            .setWorkbookId(workbookId)
                            .setSiteId(persistedWorkbook.getSiteId())
                            .setAffectsDerivedPermissions(true)
                            .build());
        }
        // now do the same for Views
        if (workbookIds.size() > 0) {
            // Skipped when the old user owned no workbooks, so the view lookup never gets an empty
            // id list. Views are only reindexed, with no owner-change notification.
            List<Integer> viewIds = m_viewDao.findIdsByWorkbookIds(workbookIds, 0, Integer.MAX_VALUE);
            for (final int viewId: viewIds) {
                View persistedView = m_viewDao.findById(viewId);
                persistedView.setOwnerId(newUserId);
                tracker.scheduleForIndexing(SearchIndexEntityType.VIEW, IPendingSearchUpdate.IndexOperation.UPDATE, viewId);
            }
        }
        return null;
    }

    // Changes a workbook's owner and moves its embedded datasources and views with it. Checks run
    // in order: feature enabled, not in a personal space, caller permission, new owner visible to
    // the caller, new owner not a guest. Any failure throws before the first owner is set.
    private Object setWorkbookOwnerLambda(int workbookId, IAuthenticatedUser user, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, int ownerId) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        int oldOwnerId = workbook.getOwnerId();
        // The old owner is recorded before the no-op check, so the audit event carries it even
        // when the owner does not change.
        auditEventDataBuilder.withOldOwnerId(oldOwnerId);

        if (ownerId == oldOwnerId) {
            // no action required.
            return null;
        }

        if (!m_workbookActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER)) {
            throw new FeatureNotEnabledException(CommonErrorCode.NONE, "Changing workbook owner is not enabled");
        }
        // The personal space lookup only happens when that feature is active on the caller's site.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
            ContentParams contentParams = new ContentParams(workbookId, ContentType.WORKBOOK);
            IContainer container = m_locationService.getContainerForContent(user, contentParams);
            if (container.getContainerType() == ContainerType.PERSONAL_SPACE) {
                throw new ForbiddenOperationException(WorkbookErrorCode.WORKBOOK_CHANGE_OWNER_NOT_ALLOWED_IN_PERSONAL_SPACE);
            }
        }

        if (!m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, user, workbook)) {
            throw new ChangeOwnerPermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user "
                    + "does not have permissions for this method.");
        }

        // The new owner is looked up as the caller, so a user the caller cannot see is reported as
        // not found, the same as an unknown id.
        List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(user, Lists.newArrayList(ownerId)));
        if (users.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User '" + ownerId + "' could not be found.");
        }
        IUser newOwner = users.get(0);
        if (newOwner.isGuest()) {
            throw new GuestCannotBeOwnerException(CommonErrorCode.NONE, "New owner cannot be guest.");
        }

        LOGGER.info(String.format("Changing owner of workbook '%d' from '%d' to '%d'.", workbookId,
                oldOwnerId, newOwner.getId()));
        workbook.setOwnerId(newOwner.getId());

        List<Datasource> embeddedDatasources = m_datasourceDao.findByParentWorkbookId(workbookId);
        Iterator<Datasource> iterator = embeddedDatasources.iterator();
        while (iterator.hasNext()) {
            Datasource ds = iterator.next();
            ds.setOwnerId(newOwner.getId());
        }

        List<View> views = m_viewDao.findViewsByWorkbook(workbook);
        Iterator<View> iterator1 = views.iterator();
        while (iterator1.hasNext()) {
            View view = iterator1.next();
            view.setOwnerId(newOwner.getId());
        }

        // drop stored passwords that are not managed OAuth credentials, both in the workbook keychain and its connections
        UnencryptedAttribute unencryptedAttribute = m_encryptedAttributesService.decryptAttribute(workbook.getEmbeddedAndAssetKey());
        Keychain keychain = new Keychain(unencryptedAttribute.getPlainText());
        keychain.deletePasswordsForNonManagedOAuthKeychain();
        // The keychain is decrypted, edited and re-encrypted as a whole, so the stored key is
        // always replaced, even when nothing was deleted.
        workbook.setEmbeddedAndAssetKey(m_encryptedAttributesService.encryptAttribute(keychain.getString()));

        List<DataConnection> dataConnections = m_dataConnectionDao.findByWorkbookId(workbookId);

        List<Integer> dcId = dataConnections.stream()
                .map(dc -> dc.getId())
                .collect(Collectors.toList());

        // Runs as the service process user rather than the caller, so clearing connection
        // passwords does not depend on the caller's own rights on each connection. An empty id
        // list means the workbook has no connections.
        m_dataConnectionService.removeDCPasswordsForNonManagedOAuth(m_authorizationService.getAuthenticatedServiceProcessUser(), dcId);
        // Fetched as the caller after all changes and used only for the audit record.
        IUser oldOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, oldOwnerId));
        m_auditService.auditSetWorkbookOwner(user.getUserId(), new Workbook(workbook), oldOwner, newOwner);

        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
        m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.WORKBOOK.name(), workbookId);

        final IWorkbookChangeMetadata changeMetadata = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setChangeEventType(WorkbookLifeCycleEventType.Update)
                .setWorkbook(new Workbook(workbook))
                .setUser(user)
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
                .setChangeDateTime(new Date())
                .setWorkbookUsageEventType(ContentUsageEventType.CHANGE_OWNER)
                .build();
        notifyObservers(changeMetadata);

        // The caller's site id matches the workbook's here, because the workbook was loaded by
        // that site id.
        m_vizportalNotificationService.publish(Topic.WORKBOOK_DERIVED_PERMS_CHANGED,
                WorkbookEventParams.builder()
                        .setWorkbookId(workbookId)
                        .setSiteId(user.getSiteId())
                        .setAffectsDerivedPermissions(true)
                        .build());
        return null;
    }

    private List<IUser> findVisibleUsersForOwnerCheck(IAuthenticatedUser authUser, int userId) throws Exception {
        return m_userService.getUsers(authUser, Lists.newArrayList(userId));
    }

    private IUser findUserForOwnerCheck(IAuthenticatedUser authUser, int userId) throws Exception {
        return m_userService.getUserForId(authUser, userId);
    }

    // Only system admins, service process users and site admins may ask. A site admin gets false
    // for a user they cannot see, while the other two get NotFoundException for an unknown id.
    private boolean isUserOwnerOfAnyWorkbookImpl(IAuthenticatedUser authUser, int userId) {
        if (!authUser.isSystemAdmin() && !authUser.isServiceProcessUser() && !authUser.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }
        // site admins may only ask about users visible to them; an invisible user owns nothing from their view
        if (!authUser.isSystemAdmin() && !authUser.isServiceProcessUser()) {
            List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> findVisibleUsersForOwnerCheck(authUser, userId));
            if (users.isEmpty()) {
                return false;
            }
        } else {
            IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> findUserForOwnerCheck(authUser, userId));
            if (user == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                        String.format("User not found, id = %d", userId));
            }
        }
        // Only whether the list is empty matters, so at most one id is requested.
        List<Integer> foundWorkbookIdsOwnedByUserId = m_workbookDao.findIdsOwnedByUserIds(Lists.newArrayList(userId), -1, 1);
        return !foundWorkbookIdsOwnedByUserId.isEmpty();
    }

    private void verifyUserCanManageVersionsImpl(IAuthenticatedUser user, int workbookId) {
        // The workbook is resolved within the caller's site before the version check runs.
        com.elverel.domain.content.workbooks.entity.Workbook workbook = getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        verifyUserCanManageVersions(user, workbook);
    }

    private Map<ContentAction, Boolean> getWorkbookActionsImpl(IAuthenticatedUser user, int workbookId) {
        com.elverel.domain.content.workbooks.entity.Workbook entity = getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        Map<ContentAction, Boolean> actionsMap = m_workbookActionsPermissionsHelper.getActionsMap(user, entity);
        // extracts can only be managed when the workbook has refreshable extracts
        Boolean manageExtracts = actionsMap.get(ContentAction.MANAGE_EXTRACT);
        // A missing MANAGE_EXTRACT entry counts as false, and a workbook without refreshable
        // extracts turns a granted action into false.
        actionsMap.put(ContentAction.MANAGE_EXTRACT, Boolean.TRUE.equals(manageExtracts) && entity.getRefreshableExtracts());
        return actionsMap;
    }
}
