package com.elverel.domain.content.workbooks;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.workbooks.auditevent.DisplayTabsAuditEventDataBuilder;
import com.elverel.domain.content.workbooks.auditevent.WorkbookDisplayTabsAuditEventHelpers;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.WorkbookNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.auditing.IAuditService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.util.List;

import javax.persistence.LockModeType;
import javax.persistence.OptimisticLockException;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.jpa.JpaOptimisticLockingFailureException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component(value = "VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor {

    private final IAppConfig m_app;
    private final IWorkbookDao m_workbookDao;
    private final IUsageService m_usageService;
    private final IWorkbookChecksumService m_workbookChecksumService;
    private final WorkbookDisplayTabsAuditEventHelpers m_workbookDisplayTabsAuditEventHelpers;
    private final ISiteService m_siteService;
    /**
     * Field-injected rather than set in the constructor, so this field is still null while the
     * constructor runs.
     */
    @Autowired
    private IAuditService m_auditService;

    private static final Logger LOGGER;
    /**
     * Each static part identifies one advised call and is passed to the transaction or logging
     * aspect together with the arguments.
     */
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_81;

    /**
     * Call-through: invokes the real method on target once the advice lets the call proceed.
     */
    static final void recordDownloadWorkbook_aroundBody242(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, boolean recordUsage,
            com.elverel.domain.content.workbooks.entity.Workbook workbookEntity,
            File workbookFile, IWorkbook workbook, JoinPoint point) {
        target.recordDownloadWorkbook(user, recordUsage, workbookEntity, workbookFile, workbook);
    }

    /**
     * Records a completed download: checksum, usage, audit, then the lifecycle notification.
     */
    static final void recordDownloadWorkbook_aroundBody244(WorkbookService service, IAuthenticatedUser user,
            boolean recordUsage, com.elverel.domain.content.workbooks.entity.Workbook workbookEntity,
            File workbookFile, IWorkbook workbook, JoinPoint point)
    {
        // Record downloading workbook with the last workbook checksum
        if (service.isPublic() && service.m_app.getBool("vizportal.download_workbook_cleanup.enable")) {
            service.m_workbookChecksumService.addWorkbookChecksum(
                user, workbookEntity.getId(), workbookFile);
        }

        // recordUsage lets a caller record the download without adding a usage event.
        if (recordUsage) {
            service.m_usageService.recordUsage(user, ContentType.WORKBOOK,
                workbook.getId(), workbook.getName());
        }
        // Any Throwable from auditing is caught and logged at warn level. A failing audit
        // therefore never stops the observers below from being notified.
        try {
            service.m_auditService.auditDownloadWorkbook(user.getUserId(), new Workbook(workbookEntity));
        } catch (Throwable e) {
            LOGGER.warn("Audit Download Workbook failed in recordDownloadworkbook: " + e.toString());
        }

        // The change time is the entity's updatedAt, not the time of the download. The site luid
        // may be an empty string when the user has none.
        IWorkbookChangeMetadata changeMetadata = new
            WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setChangeEventType(WorkbookLifeCycleEventType.Download)
                .setWorkbook(new Workbook(workbookEntity))
                .setUser(user)
                .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(user))
                .setChangeDateTime(workbookEntity.getUpdatedAt())
                .setWorkbookUsageEventType(ContentUsageEventType.DOWNLOAD)
                .build();

        // Observers are notified last, after usage and audit have been recorded.
        service.notifyObservers(changeMetadata);
    }

    // Runs recordDownloadWorkbook inside a Spring transaction
    static final void recordDownloadWorkbook_aroundBody246(WorkbookService service, IAuthenticatedUser user,
            boolean recordUsage, com.elverel.domain.content.workbooks.entity.Workbook workbookEntity,
            File workbookFile, IWorkbook workbook, JoinPoint point) {
        // The array order must match the order in which WorkbookService$AjcClosure245 unpacks it.
        // The boolean is boxed because the array holds Objects.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[7];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.booleanObject(recordUsage);
        args[3] = workbookEntity;
        args[4] = workbookFile;
        args[5] = workbook;
        args[6] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure245(args), ajc$tjp_70);
    }

    static final boolean isEditWorkbookForDataserverOrWdcConnections_aroundBody248(WorkbookService service,
            WorkbookService target, com.elverel.domain.content.workbooks.entity.Workbook workbookEntity,
            JoinPoint point) {
        return target.isEditWorkbookForDataserverOrWdcConnections(workbookEntity);
    }

    static final List getViewsForWorkbook_aroundBody250(WorkbookService service, WorkbookService target,
            com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, JoinPoint point) {
        return target.getViewsForWorkbook(workbookEntity);
    }

    static final void setDisplayTabs_aroundBody252(WorkbookService service, IAuthenticatedUser user,
            Integer workbookId, boolean displayTabs, JoinPoint point)
    {
        // The builder carries the workbook id and requested flag for the audit record.
        // AuditHistoryEventWrapper runs the lambda that actually changes the tabs and records the
        // event around it.
        final DisplayTabsAuditEventDataBuilder displayTabsAuditEventDataBuilder =
            new DisplayTabsAuditEventDataBuilder().withWorkbookId(
                workbookId).withDisplayTabs(displayTabs);
        new AuditHistoryEventWrapper(user,
            displayTabsAuditEventDataBuilder, service.m_workbookDisplayTabsAuditEventHelpers)
        .audit(() -> service._lambda$setDisplayTabs$11(user, workbookId, displayTabs));
    }

    // Runs setDisplayTabs inside a Spring transaction
    static final void setDisplayTabs_aroundBody254(WorkbookService service, IAuthenticatedUser user,
            Integer workbookId, boolean displayTabs, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = workbookId;
        args[3] = Conversions.booleanObject(displayTabs);
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure253(args), ajc$tjp_73);
    }

    static final void updateWorkbookTransactional_aroundBody256(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, int workbookId, int ownerId, Integer projectId, boolean displayTabs,
            String newWorkbookName, Integer thumbnailsUserId, JoinPoint point) {
        target.updateWorkbookTransactional(user, workbookId, ownerId, projectId, displayTabs, newWorkbookName,
                thumbnailsUserId);
    }

    /**
     * Delegates the whole update to updateWorkbookTransactional through TransactionLoggerAspect,
     * then returns the reloaded workbook with its tags.
     */
    static final IWorkbook updateWorkbook_aroundBody258(WorkbookService service, IAuthenticatedUser user,
            int workbookId, int ownerId, Integer projectId, boolean displayTabs, String newWorkbookName,
            Integer thumbnailsUserId, JoinPoint point)
    {
        // updateWorkbookTransactional, tracked as a long running transaction
        Object[] joinPointArgs = new Object[7];
        joinPointArgs[0] = user;
        joinPointArgs[1] = Conversions.intObject(workbookId);
        joinPointArgs[2] = Conversions.intObject(ownerId);
        joinPointArgs[3] = projectId;
        joinPointArgs[4] = Conversions.booleanObject(displayTabs);
        joinPointArgs[5] = newWorkbookName;
        joinPointArgs[6] = thumbnailsUserId;
        // The join point holds the seven parameters of updateWorkbookTransactional. The closure
        // array holds those same values plus the service twice (as this and target) and the join
        // point, ten in all.
        JoinPoint callPoint = Factory.makeJP(ajc$tjp_74, service, service, joinPointArgs);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[10];
        closureArgs[0] = service;
        closureArgs[1] = service;
        closureArgs[2] = user;
        closureArgs[3] = Conversions.intObject(workbookId);
        closureArgs[4] = Conversions.intObject(ownerId);
        closureArgs[5] = projectId;
        closureArgs[6] = Conversions.booleanObject(displayTabs);
        closureArgs[7] = newWorkbookName;
        closureArgs[8] = thumbnailsUserId;
        closureArgs[9] = callPoint;
        aspect.trackLongRunningTransaction(new WorkbookService$AjcClosure257(closureArgs)
                .linkClosureAndJoinPoint(4112));

        // The workbook is read again after all steps so the returned value carries the updated
        // name, project, owner and tags.
        final com.elverel.domain.content.workbooks.entity.Workbook workbook = (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.findById(workbookId);
        return new Workbook(workbook, service.getWorkbookTags(workbook));
    }

    // Runs updateWorkbook inside a Spring transaction
    static final IWorkbook updateWorkbook_aroundBody260(WorkbookService service, IAuthenticatedUser user,
            int workbookId, int ownerId, Integer projectId, boolean displayTabs, String newWorkbookName,
            Integer thumbnailsUserId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[9];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(workbookId);
        args[3] = Conversions.intObject(ownerId);
        args[4] = projectId;
        args[5] = Conversions.booleanObject(displayTabs);
        args[6] = newWorkbookName;
        args[7] = thumbnailsUserId;
        args[8] = point;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure259(args), ajc$tjp_75);
    }

    static final void moveWorkbook_aroundBody262(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, int workbookId, Integer projectIdTo, String newWorkbookName, JoinPoint point) {
        target.moveWorkbook(user, workbookId, projectIdTo, newWorkbookName);
    }

    static final void setDisplayTabs_aroundBody264(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, Integer workbookId, boolean displayTabs, JoinPoint point) {
        target.setDisplayTabs(user, workbookId, displayTabs);
    }

    static final void setWorkbookName_aroundBody266(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, int workbookId, String newWorkbookName, JoinPoint point) {
        target.setWorkbookName(user, workbookId, newWorkbookName);
    }

    static final void setWorkbookOwner_aroundBody268(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, int workbookId, int ownerId, JoinPoint point) {
        target.setWorkbookOwner(user, workbookId, ownerId);
    }

    /**
     * Steps run in a fixed order: optional move, display tabs, optional rename, optional
     * thumbnails user, then owner. The owner change comes last, so the earlier steps are still
     * applied under the existing ownership. Each step except the thumbnails user goes through
     * TransactionLoggerAspect.
     */
    static final void updateWorkbookTransactional_aroundBody270(WorkbookService service, IAuthenticatedUser user,
            int workbookId, int ownerId, Integer projectId, boolean displayTabs, String newWorkbookName,
            Integer thumbnailsUserId, JoinPoint point)
    {
        // Each step below is tracked as a long running transaction
        if (projectId != null) {
            Object[] moveArgs = new Object[4];
            moveArgs[0] = user;
            moveArgs[1] = Conversions.intObject(workbookId);
            moveArgs[2] = projectId;
            moveArgs[3] = newWorkbookName;
            JoinPoint movePoint = Factory.makeJP(ajc$tjp_76, service, service, moveArgs);
            TransactionLoggerAspect moveAspect = TransactionLoggerAspect.aspectOf();
            Object[] moveClosureArgs = new Object[7];
            moveClosureArgs[0] = service;
            moveClosureArgs[1] = service;
            moveClosureArgs[2] = user;
            moveClosureArgs[3] = Conversions.intObject(workbookId);
            moveClosureArgs[4] = projectId;
            moveClosureArgs[5] = newWorkbookName;
            moveClosureArgs[6] = movePoint;
            moveAspect.trackLongRunningTransaction(new WorkbookService$AjcClosure263(moveClosureArgs)
                    .linkClosureAndJoinPoint(4112));
        }

        // The id is boxed once because setDisplayTabs takes an Integer. The same box is shared by
        // the join point and closure arrays.
        Integer boxedWorkbookId = workbookId;
        Object[] displayTabsArgs = new Object[3];
        displayTabsArgs[0] = user;
        displayTabsArgs[1] = boxedWorkbookId;
        displayTabsArgs[2] = Conversions.booleanObject(displayTabs);
        JoinPoint displayTabsPoint = Factory.makeJP(ajc$tjp_77, service, service, displayTabsArgs);
        TransactionLoggerAspect displayTabsAspect = TransactionLoggerAspect.aspectOf();
        Object[] displayTabsClosureArgs = new Object[6];
        displayTabsClosureArgs[0] = service;
        displayTabsClosureArgs[1] = service;
        displayTabsClosureArgs[2] = user;
        displayTabsClosureArgs[3] = boxedWorkbookId;
        displayTabsClosureArgs[4] = Conversions.booleanObject(displayTabs);
        displayTabsClosureArgs[5] = displayTabsPoint;
        displayTabsAspect.trackLongRunningTransaction(new WorkbookService$AjcClosure265(displayTabsClosureArgs)
                .linkClosureAndJoinPoint(4112));

        // Null, empty or whitespace-only names skip the rename. For example, "  " leaves the
        // current name unchanged.
        if (!StringUtils.isBlank(newWorkbookName)) {
            Object[] nameArgs = new Object[3];
            nameArgs[0] = user;
            nameArgs[1] = Conversions.intObject(workbookId);
            nameArgs[2] = newWorkbookName;
            JoinPoint namePoint = Factory.makeJP(ajc$tjp_78, service, service, nameArgs);
            TransactionLoggerAspect nameAspect = TransactionLoggerAspect.aspectOf();
            Object[] nameClosureArgs = new Object[6];
            nameClosureArgs[0] = service;
            nameClosureArgs[1] = service;
            nameClosureArgs[2] = user;
            nameClosureArgs[3] = Conversions.intObject(workbookId);
            nameClosureArgs[4] = newWorkbookName;
            nameClosureArgs[5] = namePoint;
            nameAspect.trackLongRunningTransaction(new WorkbookService$AjcClosure267(nameClosureArgs)
                    .linkClosureAndJoinPoint(4112));
        }

        // The lookup goes through wrapUserVisibilityException, and a null result is reported as
        // SITE_USER_NOT_FOUND. When this throws, the move, display tabs and rename steps above
        // have already run in this call.
        if (thumbnailsUserId != null) {
            IUser thumbnailsUser = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() ->
                service._lambda$updateWorkbookTransactional$12(user, thumbnailsUserId));
            if (thumbnailsUser == null) {
                throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User " + thumbnailsUserId + " not found.");
            }
            service.setUserForWorkbookThumbnails(user, workbookId, thumbnailsUser);
        }

        // The owner is set on every call, even when ownerId equals the current owner.
        Object[] ownerArgs = new Object[3];
        ownerArgs[0] = user;
        ownerArgs[1] = Conversions.intObject(workbookId);
        ownerArgs[2] = Conversions.intObject(ownerId);
        JoinPoint ownerPoint = Factory.makeJP(ajc$tjp_79, service, service, ownerArgs);
        TransactionLoggerAspect ownerAspect = TransactionLoggerAspect.aspectOf();
        Object[] ownerClosureArgs = new Object[6];
        ownerClosureArgs[0] = service;
        ownerClosureArgs[1] = service;
        ownerClosureArgs[2] = user;
        ownerClosureArgs[3] = Conversions.intObject(workbookId);
        ownerClosureArgs[4] = Conversions.intObject(ownerId);
        ownerClosureArgs[5] = ownerPoint;
        ownerAspect.trackLongRunningTransaction(new WorkbookService$AjcClosure269(ownerClosureArgs)
                .linkClosureAndJoinPoint(4112));
    }

    // Runs updateWorkbookTransactional inside a Spring transaction
    static final void updateWorkbookTransactional_aroundBody272(WorkbookService service, IAuthenticatedUser user,
            int workbookId, int ownerId, Integer projectId, boolean displayTabs, String newWorkbookName,
            Integer thumbnailsUserId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[9];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(workbookId);
        args[3] = Conversions.intObject(ownerId);
        args[4] = projectId;
        args[5] = Conversions.booleanObject(displayTabs);
        args[6] = newWorkbookName;
        args[7] = thumbnailsUserId;
        args[8] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure271(args), ajc$tjp_80);
    }

    /**
     * Only service process users may overwrite a workbook after an extract. The check comes before
     * the locked read, so other callers never take the row lock.
     */
    static final IWorkbook obtainLockAndUpdateWorkbook_aroundBody274(WorkbookService service,
        IAuthenticatedUser user, IWorkbook workbook, JoinPoint point) {
        if(!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can update a workbook after extract");
        }
        // PESSIMISTIC_WRITE holds the row lock until the surrounding transaction ends. That
        // transaction is opened by obtainLockAndUpdateWorkbook_aroundBody276, so concurrent
        // writers of this workbook wait here instead of racing the merge.
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
            (com.elverel.domain.content.workbooks.entity.Workbook)
                service.m_workbookDao.findById(workbook.getId(), LockModeType.PESSIMISTIC_WRITE);
        if (workbookEntity == null) {
            throw new WorkbookNotFoundException();
        }
        // The caller's structural object is what gets merged. Only the embedded and asset key is
        // taken from the freshly locked row, so the merge keeps the stored key rather than
        // whatever value the caller's copy carried.
        final com.elverel.domain.content.workbooks.entity.Workbook oldWorkbookObject =
            (com.elverel.domain.content.workbooks.entity.Workbook)
                workbook.getStructuralObject();
        oldWorkbookObject.setEmbeddedAndAssetKey(
            workbookEntity.getEmbeddedAndAssetKey());
        // An optimistic lock failure is rethrown as Spring's JpaOptimisticLockingFailureException,
        // so callers handle it as a Spring data-access exception rather than a JPA one.
        try {
            workbookEntity = (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.merge(oldWorkbookObject);
        } catch (OptimisticLockException exc) {
            throw new JpaOptimisticLockingFailureException(exc);
        }
        // The result wraps the entity returned by merge, not the caller's object, so it reflects
        // the persisted state.
        return new Workbook(workbookEntity);
    }

    // Runs obtainLockAndUpdateWorkbook inside a Spring transaction
    static final IWorkbook obtainLockAndUpdateWorkbook_aroundBody276(WorkbookService service, IAuthenticatedUser user,
            IWorkbook workbook, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = user;
        args[2] = workbook;
        args[3] = point;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure275(args), ajc$tjp_81);
    }

}
