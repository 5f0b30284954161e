package com.elverel.domain.content.datasources;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.IAuditService;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.lang3.tuple.Pair;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Datasource -- This class is for datasource specific actions.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource>
        implements IDatasourceService, IContentPermissionProvider, IContentProvider {

    private final IDatasourceDao m_datasourceDao;
    private final IAuditService m_auditService;
    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;
    private static JoinPoint.StaticPart ajc$tjp_127;
    private static Annotation ajc$anno$1;
    private static JoinPoint.StaticPart ajc$tjp_128;
    private static Annotation ajc$anno$2;
    private static JoinPoint.StaticPart ajc$tjp_129;
    private static Annotation ajc$anno$3;
    private static JoinPoint.StaticPart ajc$tjp_131;
    private static JoinPoint.StaticPart ajc$tjp_132;
    private static JoinPoint.StaticPart ajc$tjp_133;
    private static JoinPoint.StaticPart ajc$tjp_134;
    private static JoinPoint.StaticPart ajc$tjp_135;
    private static JoinPoint.StaticPart ajc$tjp_136;
    private static JoinPoint.StaticPart ajc$tjp_137;

    // Runs getNLPPermittedDatasources through the instrumentation aspect.
    static final Pair getNLPPermittedDatasources_aroundBody424(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        try {
            InstrumentationAspect instrumentationAspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = service;
            closureArgs[1] = user;
            closureArgs[2] = Conversions.intObject(workbookId);
            closureArgs[3] = joinPoint;
            AroundClosure closure;
            // The closure carries the arguments as Objects, which is why workbookId is boxed. The
            // slots are in parameter order, with the join point last.
            ProceedingJoinPoint proceedingJoinPoint = (closure = new DatasourceService$AjcClosure423(closureArgs))
                    .linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$1;
            // The Instrumented annotation is looked up by reflection only on the first call and
            // then kept in a static field. Two threads may both do the lookup at the same time;
            // each stores the annotation of the same method, so the second write is harmless.
            if (annotation == null) {
                // The name and parameter types must match the declared method exactly. If the
                // method is renamed or its parameters change, getDeclaredMethod throws
                // NoSuchMethodException on the first call.
                annotation = DatasourceService.class
                        .getDeclaredMethod("getNLPPermittedDatasources", IAuthenticatedUser.class, int.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$1 = annotation;
            }
            Instrumented instrumented = (Instrumented) annotation;
            Object result;
            try {
                result = instrumentationAspect.aroundAnnotatedMethod(proceedingJoinPoint, instrumented);
                // The closure is unlinked on both the normal and the exception path, so it never
                // stays linked after this call ends; any new exit path must unlink it too.
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            return (Pair) result;
        } catch (Throwable thrown) {
            // getDeclaredMethod and the around advice can throw checked exceptions that this
            // signature does not declare, so every Throwable is passed through rethrow$.
            throw rethrow$(thrown);
        }
    }

    // Runs getNLPPermittedDatasources inside a transaction.
    static final Pair getNLPPermittedDatasources_aroundBody426(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        // The transaction advice wraps the instrumented call. It receives the service, a closure
        // holding the boxed arguments, and the static join point for this method.
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(workbookId);
        closureArgs[3] = joinPoint;
        return (Pair) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new DatasourceService$AjcClosure425(closureArgs), ajc$tjp_127);
    }

    /**
     * Returns true as soon as one published datasource used in any view of the workbook is
     * NLP-permitted for the user. anyMatch stops at the first match. A workbook with no such
     * datasources gives false.
     */
    static final boolean hasNLPPermittedDatasources_aroundBody428(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        final List<com.elverel.domain.content.datasources.entity.Datasource> datasources = service.m_datasourceDao.findPublishedDatasourcesInAnyViewByWorkbookId(workbookId);
        return datasources.stream().anyMatch(d -> service.isNLPPermittedDatasource(user, d.getId()));
    }

    // Runs hasNLPPermittedDatasources through the instrumentation aspect.
    static final boolean hasNLPPermittedDatasources_aroundBody430(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        try {
            InstrumentationAspect instrumentationAspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = service;
            closureArgs[1] = user;
            closureArgs[2] = Conversions.intObject(workbookId);
            closureArgs[3] = joinPoint;
            AroundClosure closure;
            ProceedingJoinPoint proceedingJoinPoint = (closure = new DatasourceService$AjcClosure429(closureArgs))
                    .linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$2;
            if (annotation == null) {
                annotation = DatasourceService.class
                        .getDeclaredMethod("hasNLPPermittedDatasources", IAuthenticatedUser.class, int.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$2 = annotation;
            }
            Instrumented instrumented = (Instrumented) annotation;
            Object result;
            try {
                result = instrumentationAspect.aroundAnnotatedMethod(proceedingJoinPoint, instrumented);
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            // The advice returns the proceeded result as an Object, so it is unboxed back to a
            // boolean here.
            return Conversions.booleanValue(result);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Runs hasNLPPermittedDatasources inside a transaction.
    static final boolean hasNLPPermittedDatasources_aroundBody432(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(workbookId);
        closureArgs[3] = joinPoint;
        return Conversions.booleanValue(transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new DatasourceService$AjcClosure431(closureArgs), ajc$tjp_128));
    }

    /**
     * Lists the workbook's datasources for the user, unpublished ones first and published ones
     * after. Each is paired with a value from a per-user mapping. Only service process users skip
     * the workbook read check.
     */
    static final List getDataSourcesAndAskDataAvailability_aroundBody434(DatasourceService service,
            IAuthenticatedUser user, int workBookContentId, JoinPoint joinPoint) {
        // -1 marks a missing workbook
        if (workBookContentId == -1) {
            // This return comes before the permission check, so a missing workbook gives an empty
            // list rather than an exception.
            return Collections.emptyList();
        }
        if (!user.isServiceProcessUser()) {
            if (!service.m_authorizationService.userHasCapabilityForContent(Integer.valueOf(user.getUserId()), AuthorizableType.WORKBOOK,
                Integer.valueOf(workBookContentId), Cap.read)) {
                // A denied read is reported as WORKBOOK_NOT_FOUND, so the caller cannot tell a
                // hidden workbook from a missing one.
                throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    String.format("UserId=%s does not have permission to see WorkbookId=%d.",
                        Integer.valueOf(user.getUserId()), Integer.valueOf(workBookContentId)));
            }
        }
        final Stream<Pair> unpublishedDataSources = service.m_datasourceDao.findUnpublishedDatasourcesByWorkbookId(workBookContentId)
            .stream()
            .map(ds -> service._lambda$getDataSourcesAndAskDataAvailability$22(user, ds));
        final Stream<Pair> publishedDataSources = service.m_datasourceDao.findPublishedDatasourcesByWorkbookId(workBookContentId)
            .stream()
            .map(ds -> service._lambda$getDataSourcesAndAskDataAvailability$23(user, ds));
        // Stream.concat keeps the order: every unpublished entry comes before every published
        // entry.
        return (List) Stream.concat(unpublishedDataSources, publishedDataSources)
            .collect(Collectors.toList());
    }

    // Runs getDataSourcesAndAskDataAvailability through the instrumentation aspect.
    static final List getDataSourcesAndAskDataAvailability_aroundBody436(DatasourceService service,
            IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        try {
            InstrumentationAspect instrumentationAspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = service;
            closureArgs[1] = user;
            closureArgs[2] = Conversions.intObject(workbookId);
            closureArgs[3] = joinPoint;
            AroundClosure closure;
            ProceedingJoinPoint proceedingJoinPoint = (closure = new DatasourceService$AjcClosure435(closureArgs))
                    .linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$3;
            if (annotation == null) {
                annotation = DatasourceService.class
                        .getDeclaredMethod("getDataSourcesAndAskDataAvailability", IAuthenticatedUser.class, int.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$3 = annotation;
            }
            Instrumented instrumented = (Instrumented) annotation;
            Object result;
            try {
                result = instrumentationAspect.aroundAnnotatedMethod(proceedingJoinPoint, instrumented);
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            return (List) result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Runs getDataSourcesAndAskDataAvailability inside a transaction.
    static final List getDataSourcesAndAskDataAvailability_aroundBody438(DatasourceService service,
            IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(workbookId);
        closureArgs[3] = joinPoint;
        return (List) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new DatasourceService$AjcClosure437(closureArgs), ajc$tjp_129);
    }

    /**
     * Innermost step of the advice chain: it calls the target method directly with the same
     * arguments.
     */
    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody440(DatasourceService service,
            DatasourceService target, int siteId, int datasourceId, JoinPoint joinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody442(DatasourceService service,
            DatasourceService target, int siteId, int datasourceId, JoinPoint joinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }

    /**
     * Changes the Ask Data indexing setting, then audits the change and notifies observers. The
     * lookup uses the caller's own site id, so only datasources on that site can be reached.
     */
    static final void setAskDataSettings_aroundBody444(DatasourceService service, IAuthenticatedUser authUser,
            int datasourceId, AskDataIndexing askDataIndexing, JoinPoint joinPoint) {
        int siteId = authUser.getSiteId();
        // Loads the datasource through the long running transaction tracker
        JoinPoint lookupJoinPoint = Factory.makeJP(ajc$tjp_131, service, service, Conversions.intObject(siteId),
                Conversions.intObject(datasourceId));
        TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = service;
        closureArgs[1] = service;
        closureArgs[2] = Conversions.intObject(siteId);
        closureArgs[3] = Conversions.intObject(datasourceId);
        closureArgs[4] = lookupJoinPoint;
        // The datasource is fetched with the caller's site id and this datasource id, both boxed
        // into the closure in the same order as the join point arguments.
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) loggerAspect.trackLongRunningTransaction(((AroundClosure) new DatasourceService$AjcClosure443(closureArgs))
                .linkClosureAndJoinPoint(4112));

        // The permission check comes before any change to the entity. A denial throws before
        // setAskDataIndexing runs, so the datasource is left as it was.
        final boolean hasPermission = service.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_NLP_SETTING,
                authUser, datasource);
        if (!hasPermission) {
            String message = "User " + authUser.getUserId()
                    + " is not admin, project leader, nor project owner for datasource: " + datasourceId;
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message);
        }

        // A null askDataIndexing leaves the setting unchanged. The audit entry and the observer
        // notification below are still produced.
        if (askDataIndexing != null) {
            datasource.setAskDataIndexing(askDataIndexing);
        }

        //Audit log and notify metadata observers of change
        IDatasource finalDatasource = service.convertToIDatasource(authUser, datasource, true, false);
        // The audit and the notification both use the datasource as converted after the change, so
        // they record the new setting.
        service.m_auditService.auditUpdateDatasource(authUser.getUserId(), finalDatasource);
        final IDatasourceChangeMetadata datasourceMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
                .setChangeEventType(DatasourceLifeCycleEventType.Update)
                .setDatasource(finalDatasource)
                .setAuthenticatedUser(authUser)
                .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(authUser))
                .build();
        service.notifyObservers(datasourceMetadata);
    }

    // Runs setAskDataSettings inside a transaction.
    static final void setAskDataSettings_aroundBody446(DatasourceService service, IAuthenticatedUser user, int datasourceId,
            AskDataIndexing askDataIndexing, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(datasourceId);
        closureArgs[3] = askDataIndexing;
        closureArgs[4] = joinPoint;
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new DatasourceService$AjcClosure445(closureArgs), ajc$tjp_132);
    }

    /**
     * Innermost step for the move in updateDatasourceInformation; the tracker in that method
     * proceeds into this call.
     */
    static final void moveDatasource_aroundBody448(DatasourceService service, DatasourceService target,
            IAuthenticatedUser user, int datasourceId, int projectId, JoinPoint joinPoint) {
        target.moveDatasource(user, datasourceId, projectId);
    }

    /**
     * Innermost step for the owner change in updateDatasourceInformation.
     */
    static final void setDatasourceOwner_aroundBody450(DatasourceService service, DatasourceService target,
            IAuthenticatedUser user, int datasourceId, int ownerId, JoinPoint joinPoint) {
        target.setDatasourceOwner(user, datasourceId, ownerId);
    }

    /**
     * Innermost step for the certification change in updateDatasourceInformation.
     */
    static final void setDatasourceCertification_aroundBody452(DatasourceService service, DatasourceService target,
            IAuthenticatedUser user, int datasourceId, Boolean isCertified, String certificationNote, JoinPoint joinPoint) {
        target.setDatasourceCertification(user, datasourceId, isCertified, certificationNote);
    }

    /**
     * Innermost step for the rename in updateDatasourceInformation.
     */
    static final void setDatasourceName_aroundBody454(DatasourceService service, DatasourceService target,
            IAuthenticatedUser user, int datasourceId, String datasourceName, JoinPoint joinPoint) {
        target.setDatasourceName(user, datasourceId, datasourceName);
    }

    /**
     * Applies only the fields that differ from the stored datasource. Each change goes through its
     * own public method and the long-running transaction tracker, in this order: project, owner,
     * certification, name. The values compared against are read once, before any step runs.
     */
    static final void updateDatasourceInformation_aroundBody456(DatasourceService service, IAuthenticatedUser user,
            int datasourceId, int ownerId, Integer projectId, boolean isCertified, String certificationNote,
            String newDatasourceName, JoinPoint joinPoint) {

        // The lookup is scoped to the caller's site id.
        final com.elverel.domain.content.datasources.entity.Datasource datasource = service.m_datasourceDao.findBySiteIdAndId(user.getSiteId(), datasourceId);
        IDatasource ds = new Datasource(datasource);
        IProject currentProject = service.m_projectService.getParentProjectForContentItem(user, ds);
        // A null projectId keeps the current project. When the datasource has no parent project,
        // the move is skipped even if a projectId is given.
        if (currentProject != null && projectId != null && projectId.intValue() != currentProject.getId()) {
            int newProjectId = projectId;
            Object[] callArgs = new Object[3];
            callArgs[0] = user;
            callArgs[1] = Conversions.intObject(datasourceId);
            callArgs[2] = Conversions.intObject(newProjectId);
            JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_133, service, service, callArgs);
            TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = service;
            closureArgs[1] = service;
            closureArgs[2] = user;
            closureArgs[3] = Conversions.intObject(datasourceId);
            closureArgs[4] = Conversions.intObject(newProjectId);
            closureArgs[5] = callJoinPoint;
            loggerAspect.trackLongRunningTransaction(((AroundClosure) new DatasourceService$AjcClosure449(closureArgs))
                    .linkClosureAndJoinPoint(4112));
        }

        // The owner is compared with the owner read before the move, so a move does not affect
        // whether this step runs.
        if (ownerId != ds.getOwnerId()) {
            Object[] callArgs = new Object[3];
            callArgs[0] = user;
            callArgs[1] = Conversions.intObject(datasourceId);
            callArgs[2] = Conversions.intObject(ownerId);
            JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_134, service, service, callArgs);
            TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = service;
            closureArgs[1] = service;
            closureArgs[2] = user;
            closureArgs[3] = Conversions.intObject(datasourceId);
            closureArgs[4] = Conversions.intObject(ownerId);
            closureArgs[5] = callJoinPoint;
            loggerAspect.trackLongRunningTransaction(((AroundClosure) new DatasourceService$AjcClosure451(closureArgs))
                    .linkClosureAndJoinPoint(4112));
        }

        if (service.certificationDetailsChanged(ds, isCertified, certificationNote)) {
            // isCertified is boxed because setDatasourceCertification takes a Boolean.
            Boolean certified = isCertified;
            Object[] callArgs = new Object[4];
            callArgs[0] = user;
            callArgs[1] = Conversions.intObject(datasourceId);
            callArgs[2] = certified;
            callArgs[3] = certificationNote;
            JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_135, service, service, callArgs);
            TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[7];
            closureArgs[0] = service;
            closureArgs[1] = service;
            closureArgs[2] = user;
            closureArgs[3] = Conversions.intObject(datasourceId);
            closureArgs[4] = certified;
            closureArgs[5] = certificationNote;
            closureArgs[6] = callJoinPoint;
            loggerAspect.trackLongRunningTransaction(((AroundClosure) new DatasourceService$AjcClosure453(closureArgs))
                    .linkClosureAndJoinPoint(4112));
        }

        // A null name keeps the current name. The comparison is case-sensitive, so a change only
        // in letter case still renames the datasource.
        if (newDatasourceName != null && !newDatasourceName.equals(ds.getName())) {
            Object[] callArgs = new Object[3];
            callArgs[0] = user;
            callArgs[1] = Conversions.intObject(datasourceId);
            callArgs[2] = newDatasourceName;
            JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_136, service, service, callArgs);
            TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = service;
            closureArgs[1] = service;
            closureArgs[2] = user;
            closureArgs[3] = Conversions.intObject(datasourceId);
            closureArgs[4] = newDatasourceName;
            closureArgs[5] = callJoinPoint;
            loggerAspect.trackLongRunningTransaction(((AroundClosure) new DatasourceService$AjcClosure455(closureArgs))
                    .linkClosureAndJoinPoint(4112));
        }
    }

    // Runs updateDatasourceInformation inside a transaction.
    static final void updateDatasourceInformation_aroundBody458(DatasourceService service, IAuthenticatedUser user,
            int datasourceId, int ownerId, Integer projectId, boolean isCertified, String certificationNote,
            String newDatasourceName, JoinPoint joinPoint) {
        // All nine arguments are boxed into the closure in parameter order. projectId keeps its
        // null, which the body reads as "keep the current project".
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[9];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(datasourceId);
        closureArgs[3] = Conversions.intObject(ownerId);
        closureArgs[4] = projectId;
        closureArgs[5] = Conversions.booleanObject(isCertified);
        closureArgs[6] = certificationNote;
        closureArgs[7] = newDatasourceName;
        closureArgs[8] = joinPoint;
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new DatasourceService$AjcClosure457(closureArgs), ajc$tjp_137);
    }

    static final List getDataConnectionsForDatasource_aroundBody460(DatasourceService service,
            DatasourceService target, IAuthenticatedUser user, int datasourceId, JoinPoint joinPoint) {
        return target.getDataConnectionsForDatasource(user, datasourceId);
    }

    static final List getDataConnectionsForDatasource_aroundBody462(DatasourceService service,
            DatasourceService target, IAuthenticatedUser user, int datasourceId, JoinPoint joinPoint) {
        return target.getDataConnectionsForDatasource(user, datasourceId);
    }

    /**
     * Passes the set and the flag to the target unchanged.
     */
    static final void setDatasourceExtractCreationPending_aroundBody464(DatasourceService service,
            DatasourceService target, Set datasourceIds, boolean pendingExtractCreation, JoinPoint joinPoint) {
        target.setDatasourceExtractCreationPending(datasourceIds, pendingExtractCreation);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody466(DatasourceService service,
            DatasourceService target, Integer datasourceId, JoinPoint joinPoint) {
        return target.getDatasourceEntityById(datasourceId);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody468(DatasourceService service,
            DatasourceService target, Integer datasourceId, JoinPoint joinPoint) {
        return target.getDatasourceEntityById(datasourceId);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody470(DatasourceService service,
            DatasourceService target, int siteId, int datasourceId, JoinPoint joinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }
}
