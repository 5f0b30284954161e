package com.elverel.domain.content.workbooks;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.customizedviews.CustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.dao.ICustomizedViewDao;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizexport.ISheetExportDeletionService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Registered under an explicit bean name, so injection points that select it by name must use this
 * exact string.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification="TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor {

    private final IAuthorizationService m_authorizationService;
    private final ICustomizedViewDao m_customizedViewDao;
    private final IWorkbookDao m_workbookDao;
    private final IBackgroundJobService m_backgroundJobService;
    private final ISheetExportDeletionService m_sheetExportDeletionService;

    /**
     * Field-injected rather than passed to the constructor, so it is not set until after
     * construction and must not be used from the constructor.
     */
    @Autowired
    private IDatasourceService m_datasourceService;

    private static final Logger LOGGER;

    private static JoinPoint.StaticPart ajc$tjp_134;
    private static JoinPoint.StaticPart ajc$tjp_135;
    private static JoinPoint.StaticPart ajc$tjp_136;
    private static JoinPoint.StaticPart ajc$tjp_137;
    private static JoinPoint.StaticPart ajc$tjp_138;
    private static JoinPoint.StaticPart ajc$tjp_141;
    private static JoinPoint.StaticPart ajc$tjp_142;
    private static JoinPoint.StaticPart ajc$tjp_146;
    private static JoinPoint.StaticPart ajc$tjp_147;

    /**
     * Cancels pending extract-creation jobs for a workbook. If none were pending, it clears the
     * pending flag on the workbook and its datasources so they do not stay marked pending with no
     * job to clear them.
     */
    static final void cancelExtractCreationJob_aroundBody482(WorkbookService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        // Load the workbook while tracking it as a long running transaction
        JoinPoint getWorkbookPoint = Factory.makeJP(ajc$tjp_134, service, service, user, Conversions.intObject(workbookId));
        // The array order must match the parameter order the closure hands to the body it runs.
        // The service appears twice because the body takes both a service and a target.
        Object[] getWorkbookArgs = new Object[] {
                service, service, user, Conversions.intObject(workbookId), getWorkbookPoint };
        IWorkbook workbook = (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new WorkbookService$AjcClosure479(getWorkbookArgs).linkClosureAndJoinPoint(4112));
        // A set, so when the caller owns the workbook only one notification is sent, not two.
        Set<Integer> usersToNotify = new HashSet<>(Arrays.asList(user.getUserId(), workbook.getOwnerId()));

        // The return value counts the jobs found pending. The recovery branch below depends on it
        // being zero only when no create-extracts job existed.
        final int totalPendingJobNum = service.m_backgroundJobService.cancelIncompleteBackgroundJobs(user, workbook.getId(), workbook.getName(),
                ITask.TargetType.Workbook, job -> service._lambda$cancelExtractCreationJob$35(workbook, (IBackgroundJob) job),
                BackgroundJobType.CreateExtracts, usersToNotify);

        //Possible recovery step here. The user has requested to cancel their extract creation job, we don't think there is anyone running it right now, so
        // make sure we are in a consistent state.
        if (totalPendingJobNum == 0) {
            LOGGER.info("Didn't find the pending creation job for workbook id {}, reset Pending status", workbook.getId());

            // Uses the caller's workbookId argument, not workbook.getId(), so both values must
            // refer to the same workbook.
            List<IDatasource> datasources = service.m_datasourceService.getDatasourcesForWorkbook(user, workbookId);
            // Grab the datasources currently being flipped to not pending, so that solr can be updated with the datasource names.
            Map<Integer, String> dsIdNames = datasources.stream()
                    .filter(ds -> ds.isExtractCreationPending())
                    .collect(Collectors.toMap(ISearchServiceItem::getId, IContentItem::getName));
            int id = workbook.getId();
            boolean pending = false;
            // pending is always false here: this path only clears the flag and never sets it.
            Object[] pendingArgs = new Object[] {
                    Conversions.intObject(id), dsIdNames, Conversions.booleanObject(pending) };
            JoinPoint setPendingPoint = Factory.makeJP(ajc$tjp_135, service, service, pendingArgs);
            Object[] setPendingClosureArgs = new Object[] {
                    service, service, Conversions.intObject(id), dsIdNames, Conversions.booleanObject(pending), setPendingPoint };
            TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                    new WorkbookService$AjcClosure481(setPendingClosureArgs).linkClosureAndJoinPoint(4112));
        }
    }

    /**
     * Runs the cancel body inside the transaction aspect's around advice, so the reset and
     * cancellation share one transaction.
     */
    static final void cancelExtractCreationJob_aroundBody484(WorkbookService service, IAuthenticatedUser user, int workbookId,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, Conversions.intObject(workbookId), joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure483(closureArgs),
                ajc$tjp_136);
    }

    static final void deleteSheetImagesByUser_aroundBody486(WorkbookService service, IAuthenticatedUser user, int userId,
            JoinPoint joinPoint) {
        // Only a system administrator may delete. Anyone else gets PermissionDeniedException and
        // nothing is deleted.
        if(user.isSystemAdmin()) {
            service.m_sheetExportDeletionService.deleteByUserId(userId);
        }else{
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator can delete a sheet image");
        }
    }

    static final void deleteSheetImagesByUser_aroundBody488(WorkbookService service, IAuthenticatedUser user, int userId,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, Conversions.intObject(userId), joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure487(closureArgs),
                ajc$tjp_137);
    }

    /**
     * Checks every workbook on the site, repairing them when repairInvalidResource is true, and
     * returns all per-workbook logs joined in page order. Only system administrators may call it.
     */
    static final String validateSiteWorkbooks_aroundBody490(WorkbookService service, IAuthenticatedUser user, int siteId,
            boolean repairInvalidResource, JoinPoint joinPoint) {
        if(!user.isSystemAdmin()) {
            String message = "User " + user.getUserId() + " is not a system admin.";
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message);
        }
        StringBuilder validationLog = new StringBuilder();
        // The page size caps how many workbooks are held in memory at once, not the total
        // validated.
        final int maxWorkbooksToValidate = 100;
        List<com.elverel.domain.content.workbooks.entity.Workbook> workbooksToValidate = service.m_workbookDao.findBySitePaged(
                siteId,
                0,
                maxWorkbooksToValidate
        );
        // The loop stops only when a page comes back empty. A site with no workbooks returns an
        // empty string.
        while (workbooksToValidate.size() > 0) {
            for (com.elverel.domain.content.workbooks.entity.Workbook workbookToValidate : workbooksToValidate) {
                String workbookValidationLog = service.validateResource(user, workbookToValidate.getId().intValue(), repairInvalidResource);
                validationLog.append(workbookValidationLog);
            }
            // The next page is requested with the id of the last workbook in the current page, not
            // a running count. With a page size of 100, the page after one ending at id 512 is
            // requested with 512.
            workbooksToValidate = service.m_workbookDao.findBySitePaged(
                    siteId,
                    workbooksToValidate.get(workbooksToValidate.size() - 1).getId(),
                    maxWorkbooksToValidate
            );
        }
        return validationLog.toString();
    }

    static final String validateSiteWorkbooks_aroundBody492(WorkbookService service, IAuthenticatedUser user, int siteId,
            boolean repairInvalidResource, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] {
                service, user, Conversions.intObject(siteId), Conversions.booleanObject(repairInvalidResource), joinPoint };
        return (String) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure491(closureArgs),
                ajc$tjp_138);
    }

    /**
     * Calls through the target so the call passes through the target's own handling again rather
     * than going straight to the body.
     */
    static final void replaceDataIdWithReducedDataId_aroundBody494(WorkbookService service, WorkbookService target,
            Integer workbookId, JoinPoint joinPoint) {
        target.replaceDataIdWithReducedDataId(workbookId);
    }

    static final void replaceReducedDataIdWithDataId_aroundBody496(WorkbookService service, WorkbookService target,
            Integer workbookId, JoinPoint joinPoint) {
        target.replaceReducedDataIdWithDataId(workbookId);
    }

    static final void replaceDataIdWithReducedDataId_aroundBody498(WorkbookService service, Integer workbookId,
            JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.findById(workbookId.intValue());
        // The order matters: dataId is overwritten before reducedDataId is cleared. Swapping the
        // two lines would copy null into dataId. The previous dataId is discarded.
        workbook.setDataId(workbook.getReducedDataId());
        workbook.setReducedDataId(null);
        service.m_workbookDao.persist(workbook);
    }

    static final void replaceDataIdWithReducedDataId_aroundBody500(WorkbookService service, Integer workbookId,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, workbookId, joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure499(closureArgs),
                ajc$tjp_141);
    }

    static final void replaceReducedDataIdWithDataId_aroundBody502(WorkbookService service, Integer workbookId,
            JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.findById(workbookId.intValue());
        // Mirror of the method above: reducedDataId is copied first, then dataId is cleared. The
        // previous reducedDataId is discarded, so the two methods are not inverses.
        workbook.setReducedDataId(workbook.getDataId());
        workbook.setDataId(null);
        service.m_workbookDao.persist(workbook);
    }

    static final void replaceReducedDataIdWithDataId_aroundBody504(WorkbookService service, Integer workbookId,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, workbookId, joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure503(closureArgs),
                ajc$tjp_142);
    }

    static final IWorkbook getWorkbook_aroundBody506(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, String url, JoinPoint joinPoint) {
        return target.getWorkbook(user, url);
    }

    static final List getWorkbookIdsBySite_aroundBody508(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, int siteId, JoinPoint joinPoint) {
        return target.getWorkbookIdsBySite(user, siteId);
    }

    static final IWorkbook findByIdAllSites_aroundBody510(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        return target.findByIdAllSites(user, workbookId);
    }

    static final ICustomizedView getCustomizedView_aroundBody512(WorkbookService service, IAuthenticatedUser user,
            int customizedViewId, JoinPoint joinPoint) {
        // The lookup is scoped to the caller's site, so an id from another site is reported as not
        // found.
        CustomizedViewEntity entity = service.m_customizedViewDao.findBySiteIdAndId(user.getSiteId(), customizedViewId);

        if (entity == null) {
            throw new NotFoundException(
                    CommonErrorCode.CUSTOMIZED_VIEW_NOT_FOUND,
                    "Custom view with id " + customizedViewId + " could not be found."
            );
        }
        // Service process users skip the check. Everyone else needs read capability on the view
        // the custom view belongs to, not on the custom view itself.
        if (!user.isServiceProcessUser() &&
                !service.m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.VIEW, entity.getViewId(), Cap.read)) {

            // Uses the same error code as the not-found case above, so callers get
            // CUSTOMIZED_VIEW_NOT_FOUND either way.
            throw new UserCannotSeeException(CommonErrorCode.CUSTOMIZED_VIEW_NOT_FOUND, String.format("User [%s] does not have permission to see custom view with id [%s].",
                                                                                                       user.getUserId(),
                                                                                                       customizedViewId));
        }
        return CustomizedView.toICustomizedView(entity);
    }

    static final ICustomizedView getCustomizedView_aroundBody514(WorkbookService service, IAuthenticatedUser user,
            int customizedViewId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, Conversions.intObject(customizedViewId), joinPoint };
        return (ICustomizedView) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure513(closureArgs),
                ajc$tjp_146);
    }

    /**
     * Returns at most one custom view per view of the workbook that matches the name. The list is
     * empty when nothing matches.
     */
    static final List getCustomizedViewsForWorkbookByCreatorAndName_aroundBody516(WorkbookService service,
            IAuthenticatedUser user, int creatorId, int workbookId, String name, JoinPoint joinPoint) {
        List <ICustomizedView> customizedViews = new ArrayList<>();
        // Callers asking for their own custom views see them whether shared or not. For any other
        // creator, only shared ones are returned.
        if (creatorId == user.getUserId()) {
            // The user requested is same as that of creator, then build a list of customized views.
            Collection<IView> views = service.getViewsForWorkbook(user, workbookId);
            CustomizedViewEntity customizedViewEntity;
            for (IView view : views) {
                customizedViewEntity = service.m_customizedViewDao.findByViewIdCreatorIdAndName(view.getId(),user.getUserId(), name );
                if (customizedViewEntity != null) {
                    LOGGER.debug("Customized view " + customizedViewEntity.getName() + " found for view "+ view.getName() + " for requesting/creator userId " + user.getUserId());
                    customizedViews.add(CustomizedView.toICustomizedView(customizedViewEntity));
                }
            }
        } else {
            // The user requested is different from creator, then shared views only.
            Collection<IView> views = service.getViewsForWorkbook(user, workbookId);
            CustomizedViewEntity customizedViewEntity;
            for (IView view : views) {
                // The creator here is creatorId, not the caller, and the lookup is restricted to
                // shared custom views.
                customizedViewEntity = service.m_customizedViewDao.findByViewIdCreatorIdSharedAndName(view.getId(),creatorId, name );
                if (customizedViewEntity != null) {
                    LOGGER.debug("Shared Customized view " + customizedViewEntity.getName() + " found for view " + view.getName() + " for creatorId " + creatorId);
                    customizedViews.add(CustomizedView.toICustomizedView(customizedViewEntity));
                }
            }
        }
        return customizedViews;
    }

    static final List getCustomizedViewsForWorkbookByCreatorAndName_aroundBody518(WorkbookService service,
            IAuthenticatedUser user, int creatorId, int workbookId, String name, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] {
                service, user, Conversions.intObject(creatorId), Conversions.intObject(workbookId), name, joinPoint };
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure517(closureArgs),
                ajc$tjp_147);
    }

    /**
     * Pass-through to the target. The pending flag and the datasource names in dsIdNames are
     * handled there.
     */
    static final void setExtractCreationPendingAndUpdateSolr_aroundBody520(WorkbookService service,
            WorkbookService target, int workbookId, Map dsIdNames, boolean pending, JoinPoint joinPoint) {
        target.setExtractCreationPendingAndUpdateSolr(workbookId, dsIdNames, pending);
    }

    static final void setExtractCreationPendingAndUpdateSolr_aroundBody522(WorkbookService service,
            WorkbookService target, int workbookId, Map dsIdNames, boolean pending, JoinPoint joinPoint) {
        target.setExtractCreationPendingAndUpdateSolr(workbookId, dsIdNames, pending);
    }
}
