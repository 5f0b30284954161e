package com.elverel.domain.content.workbooks;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.views.permissions.ViewActionsPermissionsHelper;
import com.elverel.domain.content.workbooks.auditevent.WorkbookOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.content.workbooks.permissions.WorkbookActionsPermissionsHelper;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.model.auditing.IAuditService;
import com.elverel.utils.UnicodeUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Collection;
import java.util.Collections;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component("VizPortalWorkbookService")
@SuppressFBWarnings(
  value = "NP_NULL_ON_SOME_PATH",
  justification = "TFS 1198521"
)
public class WorkbookService
  implements IWorkbookService, IContentPermissionProvider, IContentProvider,
             ISiteImportProcessor {

    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final IViewDao m_viewDao;
    private final IWorkbookDao m_workbookDao;
    private final IUsageService m_usageService;
    private final WorkbookOwnerChangeAuditEventHelpers m_workbookOwnerChangeAuditEventHelpers;
    private final ViewActionsPermissionsHelper m_viewActionsPermissionsHelper;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final ILocationService m_locationService;
    private final IFeatureActivationService m_featureActivationService;
    private final ISiteService m_siteService;
    @Autowired
    private IFavoritesService m_favoritesService;
    @Autowired
    private WorkbookActionsPermissionsHelper m_workbookActionsPermissionsHelper;
    @Autowired
    private IAuditService m_auditService;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;

    /**
     * Checks every action against one workbook and returns true only if all pass. A missing
     * workbook gives false rather than an exception. An empty action collection gives true as long
     * as the workbook exists. A null user or null actions throws before any lookup.
     */
    static final boolean canPerformAction_aroundBody30(
                                             WorkbookService service,
                                             IAuthenticatedUser user,
                                             Collection actions,
                                             int workbookId,
                                             JoinPoint point) {
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(actions);

        // This lookup is by id alone and is not limited to the caller's site.
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
            (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.findById(workbookId);
        if (workbook == null) {
            return false;
        }

        // Stops at the first action that is denied, so later actions in the collection are never
        // checked.
        for (ContentAction ca : (Collection<ContentAction>) actions) {
            if (!service.m_workbookActionsPermissionsHelper.canPerformAction(ca, user, workbook)) {
                return false;
            }
        }
        return true;
    }

    // Runs canPerformAction_aroundBody30 inside the transaction aspect.
    static final boolean canPerformAction_aroundBody32(
                                             WorkbookService service,
                                             IAuthenticatedUser user,
                                             Collection actions,
                                             int workbookId,
                                             JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Slots hold the body's parameters in declaration order. The int is boxed because the
        // array holds objects.
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = actions;
        args[3] = Conversions.intObject(workbookId);
        args[4] = point;
        // The around advice returns an Object, which is unboxed back to the body's boolean result.
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure31(args), ajc$tjp_12));
    }

    /**
     * Deletes a workbook on behalf of a user, after looking it up within that user's site and
     * checking delete permission on it.
     */
    static final void deleteWorkbook_aroundBody34(
      WorkbookService service,
      IAuthenticatedUser user,
      int workbookId,
      JoinPoint point) {

        com.elverel.domain.content.workbooks.entity.Workbook workbook =
            service.getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());

        // Delete permission is checked on the loaded entity, so the lookup has to come first.
        if (!service.m_workbookActionsPermissionsHelper.canPerformAction(
            ContentAction.DELETE, user, workbook)) {

            throw new PermissionDeniedException(CommonErrorCode.
                CALLING_USER_INSUFFICIENT_PERMISSIONS,
                ("User " + user.getName() + " does not have delete permissions for workbook "
                    + workbook.getId()));
        }
        // The audit entry is written before the delete, while the workbook entity is still loaded.
        service.m_auditService.auditDeleteWorkbook(user.getUserId(), new Workbook(workbook));
        service.deleteWorkbook(workbook, false);
    }

    // Runs deleteWorkbook_aroundBody34 inside the transaction aspect.
    static final void deleteWorkbook_aroundBody36(
      WorkbookService service,
      IAuthenticatedUser user,
      int workbookId,
      JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(workbookId);
        args[3] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure35(args), ajc$tjp_13);
    }

    /**
     * Deletes a workbook without checking the caller's delete permissions on the content.
     * Only a service process user may do this.
     */
    static final void deleteWorkbookInternal_aroundBody38(
        WorkbookService service,
        IAuthenticatedUser serviceProcessUser,
        int workbookId,
        JoinPoint point) {

        // This check runs before any lookup, so a caller who is not a service process user learns
        // nothing about whether the workbook exists.
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.
                CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can delete a workbook internally");
        }

        // Unlike the user-facing delete, this lookup is not limited to a site, and no audit entry
        // is written here.
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
            service.getValidWorkbookEntityById(workbookId);
        service.deleteWorkbook(workbook, false);
    }

    // Runs deleteWorkbookInternal_aroundBody38 inside the transaction aspect.
    static final void deleteWorkbookInternal_aroundBody40(
        WorkbookService service,
        IAuthenticatedUser serviceProcessUser,
        int workbookId,
        JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = serviceProcessUser;
        args[2] = Conversions.intObject(workbookId);
        args[3] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure39(args), ajc$tjp_14);
    }

    /**
     * Deletes a single view after a site-scoped lookup and a delete permission check. The view is
     * audited before the hard delete, which also updates the owning workbook.
     */
    static final void deleteView_aroundBody42(
        WorkbookService service,
        IAuthenticatedUser user,
        int viewId,
        JoinPoint point) {

        View view = service.getViewEntityBySite(user.getSiteId(), viewId);
        if (!service.m_viewActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, view)) {
            throw new PermissionDeniedException(CommonErrorCode.
                CALLING_USER_INSUFFICIENT_PERMISSIONS,
                ("User " + user.getName() + " does not have delete permissions for view " + viewId));
        }
        service.m_auditService.auditDeleteView(user.getUserId(),
            new com.elverel.domain.content.views.View(view));
        // The pending-items tracker is passed in so that the search index work from the delete is
        // collected alongside it.
        IPendingItemsTracker tracker = service.m_trackerFactory.getPendingItemsTracker();
        service.hardDeleteViewAndUpdateWorkbook(tracker, user, view);
    }

    // Runs deleteView_aroundBody42 inside the transaction aspect.
    static final void deleteView_aroundBody44(
        WorkbookService service,
        IAuthenticatedUser user,
        int viewId,
        JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(viewId);
        args[3] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure43(args), ajc$tjp_15);
    }

    /**
     * Sets workbook's description for a given workbook
     *
     * @param user        the user making the request
     * @param id          the id of the workbook
     * @param description the new description for the workbook
     */
    static final void setWorkbookDescription_aroundBody46(
      WorkbookService service,
      IAuthenticatedUser user,
      int id,
      String description,
      JoinPoint point) {

        // Trimming first means leading and trailing whitespace neither counts toward the limit nor
        // gets stored. A null description fails here.
        description = description.trim();

        // The limit comes from configuration. A description of exactly that many characters is
        // allowed, because only a longer one is rejected.
        int maxDescriptionLength = service.m_app.getInt("vizportal.max_description_length");
        // Length is measured with UnicodeUtils.getUnicodeCharacterCount, not String.length().
        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescriptionLength) {
            throw new InvalidParameterException(WorkbookErrorCode.
              WORKBOOK_DESCRIPTION_TOO_LONG,
              "description cannot have more than " + maxDescriptionLength + " characters");
        }

        // Validation happens before this lookup, so a too-long description is reported before a
        // missing workbook or a permission failure.
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
            service.getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());

        if (!service.m_workbookActionsPermissionsHelper.
            canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, workbook)) {

            throw new PermissionDeniedException(CommonErrorCode.
              CALLING_USER_INSUFFICIENT_PERMISSIONS,
              ("User " + user.getName() + " is not admin, project leader, or workbook owner, " +
                       "nor does the user have write permissions for workbook: " + id));
        }

        workbook.setDescription(description);

        service.m_auditService.auditUpdateWorkbook(user.getUserId(), new Workbook(workbook));

        // The operation is UPDATE_CHILDREN rather than UPDATE, so items under the workbook are
        // reindexed as well.
        service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
          SearchIndexEntityType.WORKBOOK,
          IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
          id);

        // Of the workbook updates here, only the description change sets a usage event type on the
        // metadata.
        IWorkbookChangeMetadata workbookChangeMetadata  = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setChangeEventType(WorkbookLifeCycleEventType.Update)
                .setWorkbook(new Workbook(workbook))
                .setUser(user)
                .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(user))
                .setChangeDateTime(workbook.getUpdatedAt())
                .setWorkbookUsageEventType(ContentUsageEventType.CHANGE_DESCRIPTION)
                .build();

        service.notifyObservers(workbookChangeMetadata);
    }

    // Runs setWorkbookDescription_aroundBody46 inside the transaction aspect.
    static final void setWorkbookDescription_aroundBody48(
      WorkbookService service,
      IAuthenticatedUser user,
      int id,
      String description,
      JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(id);
        args[3] = description;
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure47(args), ajc$tjp_16);
    }

    /**
     * Sets name for a given workbook
     *
     * @param user    the user making the request
     * @param id      the id of the workbook to be renamed
     * @param newName the new name for the workbook
     */
    static final void setWorkbookName_aroundBody50(WorkbookService service,
    IAuthenticatedUser user,
    int id,
    String newName,
    JoinPoint point) {
        //Check name length
        ContentHelper.
                checkNameLength(newName, 255, WorkbookErrorCode.WORKBOOK_NAME_TOO_LONG);

        // The capability check uses the id alone, before the site-scoped lookup. The caller must
        // have write on the workbook, and the name length is checked even before that.
        if (!service.m_authorizationService.
                userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, id, Cap.write)) {
            throw new PermissionDeniedException(WorkbookErrorCode
                    .WORKBOOK_SET_NAME_INSUFFICIENT_PERMISSIONS,
                    ("User " + user.getName() + " does not have permission to rename workbook " + id));
        }

        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                service.getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());
        String previousName = workbook.getName();
        // Renaming to exactly the current name does nothing: no audit, no index update and no
        // notification.
        if (!previousName.equals(newName)) {
            // Despite the variable name, this is true when the new name differs from the old one
            // only in case. For example, "Sales" to "SALES" skips the uniqueness check, because
            // only the workbook's own name could clash.
            boolean newNameIgnoringCaseAlreadyExists = previousName.equalsIgnoreCase(newName);
            if (!newNameIgnoringCaseAlreadyExists) {
                service.checkForNameUniqueness(user, newName, workbook, previousName);
            }

            workbook.setName(newName);
            // Location services hear about the new name only when the PersonalSpace feature is
            // active for the user's site.
            if (service.m_featureActivationService.isFeatureActive("PersonalSpace",
                    user.getSiteId())) {
                ContentParams contentParams = new ContentParams(id, ContentType.WORKBOOK);
                service.m_locationService.notifyOfNameChange(user, contentParams, newName);
            }

            service.m_auditService.auditRenameWorkbook(user.getUserId(), new Workbook(workbook), previousName);
            // Favorites and usage records keep their own copy of the name, so both are updated
            // along with the workbook.
            service.m_favoritesService.setNameByTypeAndUseableId(user, ContentType.WORKBOOK, id, newName);
            service.m_usageService.setNameByTypeAndUseableId(user, ContentType.WORKBOOK, id, newName);

            service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                    SearchIndexEntityType.WORKBOOK,
                    IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
                    id);

            IWorkbookChangeMetadata changeMetadata =
                    new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                            .setChangeEventType(WorkbookLifeCycleEventType.Update)
                            .setWorkbook(new Workbook(workbook))
                            .setUser(user)
                            .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(user))
                            .setChangeDateTime(workbook.getUpdatedAt())
                            .build();

            service.notifyObservers(changeMetadata);
        }
    }

    // Runs setWorkbookName_aroundBody50 inside the transaction aspect.
    static final void setWorkbookName_aroundBody52(WorkbookService service,
    IAuthenticatedUser user,
    int id,
    String newName,
    JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(id);
        args[3] = newName;
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure51(args), ajc$tjp_17);
    }

    /**
     * Sets name for a given view
     *
     * @param user    the user making the request
     * @param id      the id of the view to be renamed
     * @param newName the new name for the view
     */
    static final void setViewName_aroundBody54(WorkbookService service,
                                            IAuthenticatedUser user,
                                            int id,
                                            String newName,
                                            JoinPoint point) {
        // Rename must be enabled before any other check runs.
        service.verifyRenameViewsEnabled();

        //Check name length
        ContentHelper.
                checkNameLength(newName, 255, WorkbookErrorCode.VIEW_NAME_TOO_LONG);

        // Renaming a view needs web_authoring on the view, not write.
        if (!service.m_authorizationService.
                userHasCapabilityForContent(user.getUserId(), AuthorizableType.VIEW, id, Cap.web_authoring)) {
            throw new PermissionDeniedException(CommonErrorCode.
                    CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    ("User " + user.getName() + " does not have permission to rename view " + id));
        }

        // This lookup is by id alone, not limited to the user's site. A missing view throws
        // NotFoundException after the permission check has already passed.
        View workbookUsingView = service.m_viewDao.findById(id);
        if (workbookUsingView == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "View " + id +
                    " could not be found.");
        }

        String previousName = workbookUsingView.getName();
        if (!previousName.equals(newName)) {
            boolean newNameIgnoringCaseAlreadyExists = previousName.equalsIgnoreCase(newName);
            if (!newNameIgnoringCaseAlreadyExists) {
                // View names only have to be unique within the view's own workbook.
                View workbookViewByName = service.m_viewDao.findByNameAndWorkbook(newName, workbookUsingView.getWorkbookId());
                if (workbookViewByName != null) {
                    throw new AlreadyExistsException(WorkbookErrorCode.VIEW_NAME_ALREADY_EXISTS, "View " +
                            newName + " already exists");
                }
            }

            workbookUsingView.setName(newName);
            service.m_favoritesService.setNameByTypeAndUseableId(user, ContentType.VIEW, id, newName);
            service.m_usageService.setNameByTypeAndUseableId(user, ContentType.VIEW, id, newName);

            service.m_auditService.auditRenameView(user.getUserId(),
                    new com.elverel.domain.content.views.View(workbookUsingView), previousName);
            // Only the view itself is reindexed (UPDATE). Unlike a workbook rename, no observers
            // are notified.
            service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.VIEW,
                    IPendingSearchUpdate.IndexOperation.UPDATE, id);

        }
    }

    // Runs setViewName_aroundBody54 inside the transaction aspect.
    static final void setViewName_aroundBody56(WorkbookService service,
                                            IAuthenticatedUser user,
                                            int id,
                                            String newName,
                                            JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(id);
        args[3] = newName;
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure55(args), ajc$tjp_18);
    }

    /**
     * The audit event builder is seeded with the single workbook id and the new owner. The same
     * builder goes to both the wrapper and the change lambda, so the audited event and the change
     * share it.
     */
    static final void setWorkbookOwner_aroundBody58(final WorkbookService service, final IAuthenticatedUser user,
            final int workbookId, final int ownerId, JoinPoint point) {
        final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = service.m_workbookOwnerChangeAuditEventHelpers
                .getOwnerChangeEventDataBuilder()
                .withContentIds(Collections.singletonList(workbookId))
                .withNewOwnerId(ownerId);

        AuditHistoryEventWrapper wrapper = new AuditHistoryEventWrapper(user, auditEventDataBuilder,
                service.m_workbookOwnerChangeAuditEventHelpers);
        // The ownership change runs inside wrapper.audit, so the audit handling wraps the change
        // itself.
        wrapper.audit(() -> service._lambda$setWorkbookOwner$7(workbookId, user, auditEventDataBuilder, ownerId));
    }

    // Runs setWorkbookOwner_aroundBody58 inside the transaction aspect.
    static final void setWorkbookOwner_aroundBody60(WorkbookService service, IAuthenticatedUser user,
            int workbookId, int ownerId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(workbookId);
        args[3] = Conversions.intObject(ownerId);
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure59(args), ajc$tjp_19);
    }

    /**
     * The event is seeded with the old and new owner ids instead of content ids, because the
     * affected workbooks and views are not listed up front.
     */
    static final void transferWorkbooksAndViewsOwnership_aroundBody62(final WorkbookService service,
            final IAuthenticatedUser installer, final int oldOwnerId, final int newOwnerId, JoinPoint point) {
        final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = service.m_workbookOwnerChangeAuditEventHelpers
                .getOwnerChangeEventDataBuilder()
                .withOldOwnerId(oldOwnerId)
                .withNewOwnerId(newOwnerId);

        AuditHistoryEventWrapper wrapper = new AuditHistoryEventWrapper(installer, auditEventDataBuilder,
                service.m_workbookOwnerChangeAuditEventHelpers);
        // The installer is the acting user for both the audit entry and the transfer.
        wrapper.audit(() -> service._lambda$transferWorkbooksAndViewsOwnership$8(installer, oldOwnerId,
                auditEventDataBuilder, newOwnerId));
    }

    // Runs transferWorkbooksAndViewsOwnership_aroundBody62 inside the transaction aspect.
    static final void transferWorkbooksAndViewsOwnership_aroundBody64(WorkbookService service,
            IAuthenticatedUser installer, int oldOwnerId, int newOwnerId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = installer;
        args[2] = Conversions.intObject(oldOwnerId);
        args[3] = Conversions.intObject(newOwnerId);
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure63(args), ajc$tjp_20);
    }

}
