/*
 * Spring-managed background worker that, when executed, asks the materialized view service to
 * remove expired materialized views for the worker's language code, then deletes stored sos ids
 * older than a configured retention window, logging each count. Queuing a task puts a
 * ReapExpiredMaterializedViews job on the inherited background job service, and that is also the
 * job type this worker reports.
 */
package com.elverel.domain.materializedviews.workers;

import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReapExpiredMaterliazedViewsWorker extends AbstractWorker {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ReapExpiredMaterliazedViewsWorker.class);

    private final IMaterializedViewService m_materializedViewService;

    @Autowired
    public ReapExpiredMaterliazedViewsWorker(IBackgroundJobService backgroundJobService,
            IInternationalizationService i18nService,
            IMaterializedViewService materializedViewService,
            IAuthorizationService authorizationService) {
        super(backgroundJobService, i18nService);
        m_materializedViewService = materializedViewService;
    }

    @Override
    public void execute(Object... altNames) throws Exception {
        S_LOGGER.debug("tableau-materialized-views: running background job for cleaning up expired materialized views");

        // Runs first; an exception here leaves execute before the sos id deletion below runs.
        cleanupExpiredMaterializedViews();
        deleteSosIdForCompleteJobs();
    }

    private void deleteSosIdForCompleteJobs() {
        // Cutoff is now minus the configured hours, e.g. a retain period of 24 deletes ids older
        // than 24 hours before this call; a period of 0 makes the cutoff the current time.
        final int deleted = m_materializedViewService.deleteSosIdsOlderThan(
                DateUtils.addHours(new Date(), -m_materializedViewService.getMaterializedViewsConfigs().getJobSosIdRetainPeriodInHour())
        );
        if (deleted > 0) {
            S_LOGGER.info("tableau-materialized-views: deleted {} sos ids.", deleted);
        }
    }

    private void cleanupExpiredMaterializedViews() {
        final int numDeleted = m_materializedViewService.cleanupExpiredMaterializedViews(getLanguageCode());

        // Kept when the count is zero or lower, so an idle run still logs at debug level.
        String loggingMsg = "Did not find any materialized views to delete.";
        if (numDeleted > 0) {
            loggingMsg = String.format("tableau-materialized-views: deleted %d expired materialized views", numDeleted);
        }
        S_LOGGER.debug(loggingMsg);
    }

    @Override
    public boolean runIfSiteSuspended(Object... parameters) {
        // Returns true for any parameters, so this cleanup is not skipped for suspended sites.
        return true;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // The type check only runs when JVM assertions are enabled; without them, any task queues
        // the reaper job.
        assert (task.getType() == ITask.TaskType.ReapExpiredMaterializedViewsTask);
        S_LOGGER.debug("tableau-materialized-views: adding background job for materialized views reaper to background job queue");

        m_backgroundJobService.queueJob(BackgroundJobType.ReapExpiredMaterializedViews);
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.ReapExpiredMaterializedViews;
    }

}
