/*
 * Keeps materialized views in step with workbook life-cycle events. A delete is handed straight to
 * the materialized view service's deletion handler. An update, publish or republish on a workbook
 * enabled for materialized views invalidates its views and, when the site allows it, queues a
 * background materialization job. notify is the single entry point: it reads the site, workbook
 * id, user, timestamp and change type from the metadata and calls the service in a fixed order,
 * with invalidation always before any new job is queued. Event types outside the handled set
 * return at once.
 */
package com.elverel.domain.materializedviews.observers;

import com.google.common.collect.Sets;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.content.workbooks.observers.IWorkbookChangesObserver;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@UseDelayedInstantiationProxy(justification = "Used service requires WorkbookService to be wired in")
public class MaterializedViewsWorkbookObserver implements IWorkbookChangesObserver {
    private static Logger s_logger = LoggerFactory.getLogger(MaterializedViewsWorkbookObserver.class);

    private final IMaterializedViewService m_materializedViewsService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;

    /**
     * Only these four change types reach the service; any other type is dropped by the first check
     * in notify.
     */
    private static final Set<WorkbookLifeCycleEventType> EVENTS_TO_HANDLE = Sets
            .newHashSet(WorkbookLifeCycleEventType.Delete, WorkbookLifeCycleEventType.Update,
                    WorkbookLifeCycleEventType.Publish, WorkbookLifeCycleEventType.Republish);

    @Autowired
    public MaterializedViewsWorkbookObserver(IMaterializedViewService materializeViewService,
            IDatasourceService datasourceService, IWorkbookService workbookService) {
        m_materializedViewsService = materializeViewService;
        m_datasourceService = datasourceService;
        m_workbookService = workbookService;
    }

    @Override
    public void notify(IWorkbookChangeMetadata metadata) {
        if (!EVENTS_TO_HANDLE.contains(metadata.getChangeEventType())) {
            return;
        }
        int siteId = metadata.getSiteId();
        int objectId = metadata.getWorkbookId();
        WorkbookLifeCycleEventType changeType = metadata.getChangeEventType();
        // Delete is handled before the enabled check, so removal of a workbook's materialized
        // views does not depend on isObjectEnabledForMaterializedViews.
        if (changeType == WorkbookLifeCycleEventType.Delete) {
            s_logger.debug("tableau-materialized-views: observer deleting materialized views for workbookId {}",
                    objectId);
            m_materializedViewsService.handleObjectDeletion(metadata.getAuthenticatedUser(), objectId, siteId,
                    metadata.getChangeTimestamp(), IMaterializedViewService.MaterializedViewTriggerEvent.WorkbookDeleted);
            return;
        }
        // For update, publish and republish, a workbook that is not enabled is left untouched:
        // nothing is invalidated and no job is queued.
        if (!m_materializedViewsService.isObjectEnabledForMaterializedViews(objectId, siteId)) {
            return;
        }
        // Invalidation runs whether or not the site will materialize, so existing views are marked
        // out of date even when no replacement job follows.
        m_materializedViewsService.invalidateMaterializedViews(objectId, metadata.getChangeTimestamp());

        if (m_materializedViewsService.shouldMaterializeViewsForSite(metadata.getAuthenticatedUser(), siteId)) {
            // The branch only chooses the trigger event recorded with the job, WebAuthoringSave or
            // WorkbookPublished; both calls pass the same user, workbook id and false flag.
            if (metadata.changedByWebAuthoring()) {
                s_logger.debug(
                        "tableau-materialized-views: observer submitting a materialization job for workbookId {} initiated from web authoring",
                        objectId);
                m_materializedViewsService.materializeObjectOnBackgrounder(metadata.getAuthenticatedUser(), objectId,
                        IMaterializedViewService.MaterializedViewTriggerEvent.WebAuthoringSave, false);
            } else {
                s_logger.debug("tableau-materialized-views: observer submitting a materialization job for workbookId {}",
                        objectId);
                m_materializedViewsService.materializeObjectOnBackgrounder(metadata.getAuthenticatedUser(), objectId,
                        IMaterializedViewService.MaterializedViewTriggerEvent.WorkbookPublished, false);
            }

        }
    }
}
