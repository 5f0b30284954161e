package com.elverel.domain.publishing.workbook;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.dataconnections.CreateDataConnectionsForOwnerParams;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.publishing.datasource.IDatasourceEmbedder;
import com.elverel.domain.publishing.workbook.operation.IPublishWorkbookAction;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.DatasourceInfo;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.stereotype.Component;

@Component
public class PublishWorkbookAction implements IPublishWorkbookAction {

    // Join-point bodies for the monitored calls; each one forwards to the advised call.

    static final IWorkbook updateDatabaseForPublishWorkbook_aroundBody252(PublishWorkbookAction action,
            IPublishWorkbookContext context, WorkbookExternalFileInfo externalFileInfo, Optional existingWorkbook,
            List taggedViews, IMetric metric, JoinPoint joinPoint) {
        // The aspect instance comes from AspectJ's aspectOf, not from Spring injection. All
        // monitored calls in this class go through this one shared aspect.
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        // The closure reads these slots by position. The order must match this method's
        // parameters, with the join point last in slot 6. Moving or dropping a slot breaks the
        // forwarding.
        Object[] arguments = new Object[7];
        arguments[0] = action;
        arguments[1] = context;
        arguments[2] = externalFileInfo;
        arguments[3] = existingWorkbook;
        arguments[4] = taggedViews;
        arguments[5] = metric;
        arguments[6] = joinPoint;
        // The closure holds the arguments so the aspect can run its own code around the call and
        // then proceed to the advised call.
        PublishWorkbookAction$AjcClosure251 closure;
        // The cast assumes the advised call returns an IWorkbook. Any other return type fails here
        // with a ClassCastException. Pass the number to linkClosureAndJoinPoint unchanged.
        return (IWorkbook) aspect.instrumentAnnotatedMethods(((AroundClosure) (closure = new PublishWorkbookAction$AjcClosure251(arguments)))
                .linkClosureAndJoinPoint(69648));
    }

    /**
     * The remaining bodies only forward one call each. The action and join point parameters go
     * unused, so these bodies add no checks of their own.
     */
    static final PublishWorkbookParams getInput_aroundBody254(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getInput();
    }

    /**
     * The call is made on target, not on action, even though both have the same type.
     */
    static final Integer getImpersonateId_aroundBody256(PublishWorkbookAction action, PublishWorkbookAction target,
            IAuthenticatedUser user, ISite site, PublishWorkbookParams params, LanguageCode languageCode, JoinPoint joinPoint) {
        return target.getImpersonateId(user, site, params, languageCode);
    }

    /**
     * The Optional is passed through as received. Whether a workbook is created or updated is
     * decided inside createOrUpdateWorkbook.
     */
    static final Workbook createOrUpdateWorkbook_aroundBody258(PublishWorkbookAction action,
            PublishWorkbookDatabaseAction databaseAction, IPublishWorkbookContext context, Optional existingWorkbook, Date date,
            String firstText, String secondText, Integer number, JoinPoint joinPoint) {
        return databaseAction.createOrUpdateWorkbook(context, existingWorkbook, date, firstText, secondText, number);
    }

    /**
     * Any pending persistence work is written out here. Failures from the store surface from this
     * call.
     */
    static final void flush_aroundBody260(PublishWorkbookAction action, IPersistenceContextDao dao, JoinPoint joinPoint) {
        dao.flush();
    }

    static final Integer getId_aroundBody262(PublishWorkbookAction action, Workbook workbook, JoinPoint joinPoint) {
        return workbook.getId();
    }

    static final void deleteByOwner_aroundBody264(PublishWorkbookAction action, IDataConnectionService service,
            IDataConnection.OwnerType ownerType, Integer ownerId, JoinPoint joinPoint) {
        service.deleteByOwner(ownerType, ownerId);
    }

    static final Integer getId_aroundBody266(PublishWorkbookAction action, Workbook workbook, JoinPoint joinPoint) {
        return workbook.getId();
    }

    /**
     * The id is a primitive int here. If a nullable Integer from getId is passed in, unboxing it
     * throws a NullPointerException before the service runs.
     */
    static final void deleteEmbeddedDatasources_aroundBody268(PublishWorkbookAction action, IDatasourceService service,
            int workbookId, JoinPoint joinPoint) {
        service.deleteEmbeddedDatasources(workbookId);
    }

    static final IContainerParams getContainerParams_aroundBody270(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getContainerParams();
    }

    static final int getId_aroundBody272(PublishWorkbookAction action, ISite site, JoinPoint joinPoint) {
        return site.getId();
    }

    static final int getUserId_aroundBody274(PublishWorkbookAction action, IAuthenticatedUser user, JoinPoint joinPoint) {
        return user.getUserId();
    }

    static final Integer getId_aroundBody276(PublishWorkbookAction action, Workbook workbook, JoinPoint joinPoint) {
        return workbook.getId();
    }

    /**
     * The two int values and the Integer are passed to the embedder in this exact order. Swapping
     * them would not fail to compile, because both ints share a type.
     */
    static final int createEmbeddedDatasource_aroundBody278(PublishWorkbookAction action, IDatasourceEmbedder embedder,
            IAuthenticatedUser user, int firstNumber, IContainerParams params, Integer number, Date date, DatasourceInfo datasourceInfo,
            int secondNumber, JoinPoint joinPoint) {
        return embedder.createEmbeddedDatasource(user, firstNumber, params, number, date, datasourceInfo, secondNumber);
    }

    static final LanguageCode getLanguageCode_aroundBody280(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getLanguageCode();
    }

    static final String getCode_aroundBody282(PublishWorkbookAction action, LanguageCode languageCode, JoinPoint joinPoint) {
        return languageCode.getCode();
    }

    static final void addContentToContainer_aroundBody284(PublishWorkbookAction action, ILocationService service,
            IAuthenticatedUser user, IContainerParams containerParams, ContentParams contentParams, boolean flag, String text,
            JoinPoint joinPoint) {
        service.addContentToContainer(user, containerParams, contentParams, flag, text);
    }

    static final Integer getId_aroundBody286(PublishWorkbookAction action, Workbook workbook, JoinPoint joinPoint) {
        return workbook.getId();
    }

    static final int getId_aroundBody288(PublishWorkbookAction action, ISite site, JoinPoint joinPoint) {
        return site.getId();
    }

    static final List createDataConnectionsForOwner_aroundBody290(PublishWorkbookAction action,
            IDataConnectionService service, IAuthenticatedUser user, CreateDataConnectionsForOwnerParams params,
            JoinPoint joinPoint) {
        return service.createDataConnectionsForOwner(user, params);
    }

    /**
     * This body and the next one are identical. Each stands for its own join point, so the two
     * annotate calls are monitored separately.
     */
    static final IMetric annotate_aroundBody292(PublishWorkbookAction action, IMetric metric, String key, Object value,
            JoinPoint joinPoint) {
        return metric.annotate(key, value);
    }

    static final IMetric annotate_aroundBody294(PublishWorkbookAction action, IMetric metric, String key, Object value,
            JoinPoint joinPoint) {
        return metric.annotate(key, value);
    }

    static final IContainerParams getContainerParams_aroundBody296(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getContainerParams();
    }

    /**
     * The tagged views and the existing workbook are forwarded unchanged to
     * applyViewOptionsToWorkbook on target.
     */
    static final void applyViewOptionsToWorkbook_aroundBody298(PublishWorkbookAction action,
            PublishWorkbookAction target, IContainerParams params, IWorkbook workbook, Optional existingWorkbook, List taggedViews,
            IAuthenticatedUser user, JoinPoint joinPoint) {
        target.applyViewOptionsToWorkbook(params, workbook, existingWorkbook, taggedViews, user);
    }
}
