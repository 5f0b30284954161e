/*
 * Runs usage-statistics aggregation as a background job with no site, calling
 * UsageStatsService.aggregateUsageStatistics with false where AggregateAllUsageStatisticsWorker
 * passes true. addTaskToBackgroundJobQueue validates the task type and queues
 * AggregateDayUsageStatistics, the type that getImplementedJobType reports, and execute does the
 * work when the job runs. runIfSiteSuspended throws instead of deciding anything.
 */
package com.elverel.domain.content.usagestats.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.usagestats.UsageStatsService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Worker for aggregating daily usage statistics.
 */
@Component
public class AggregateDayUsageStatisticsWorker extends AbstractWorker {

    protected Logger m_logger = LoggerFactory.getLogger(AggregateDayUsageStatisticsWorker.class);
    private final IAppConfig m_app;
    private final UsageStatsService m_usageStatisticsService;

    /**
     * Spring injects the four beans; the first and last go to AbstractWorker, and queuing uses the
     * inherited m_backgroundJobService.
     */
    @Autowired
    public AggregateDayUsageStatisticsWorker(final IBackgroundJobService backgroundJobService, final IAppConfig app, final UsageStatsService usageStatisticsService, final IInternationalizationService i18nService) {
        super(backgroundJobService, i18nService);
        m_app = app;
        m_usageStatisticsService = usageStatisticsService;
    }

    /**
     * Job arguments are ignored, and exceptions from the service propagate to the job runner. The
     * false flag is the only difference from the execute in AggregateAllUsageStatisticsWorker.
     */
    @Override
    @Instrumented("worker.aggregateDayUsageStatistics.execute")
    @Trace(dispatcher = true, metricName = "worker.aggregateDayUsageStatistics.execute")
    public void execute(final Object... args) throws Exception {
        m_usageStatisticsService.aggregateUsageStatistics(false);
    }

    /*
     * UsageStatistics jobs should not run in the context of a site.
     */
    @Override
    public boolean runIfSiteSuspended(final Object... args) {
        // Throws on every call with a System-source INVALID_ARGUMENT status, the same pair
        // AggregateAllUsageStatisticsWorker uses but with a different error code.
        throw new TableauRuntimeException("Bad method call. AggregateDayUsageStatisticsWorker job should have no site associated with it.",
                                          new ServerStatusInfo(new TableauErrorCode(1692577789), TableauErrorSource.System,
                                                               TableauStatusCode.INVALID_ARGUMENT));
    }

    @Override
    public void addTaskToBackgroundJobQueue(final ITask task) {
        // Guava throws IllegalArgumentException before queuing if the task has any other type. The
        // message is concatenated on every call, even when the check passes.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.AggregateDayUsageStatisticsTask, "Task was not of type " + ITask.TaskType.AggregateDayUsageStatisticsTask);
        // Only the job type is queued; the task itself goes no further.
        m_backgroundJobService.queueJob(BackgroundJobType.AggregateDayUsageStatistics);
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.AggregateDayUsageStatistics;
    }
}
