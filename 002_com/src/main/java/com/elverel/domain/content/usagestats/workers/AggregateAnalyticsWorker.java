/*
 * Runs analytics aggregation as a background job with no site. It calls the same
 * UsageStatsService.aggregateAnalytics as AggregateAnalyticsAllWorker, but with the flag false.
 * Queuing goes through addTaskToBackgroundJobQueue with job type AggregateAnalytics, matching
 * getImplementedJobType, and the later execute call does the aggregation. runIfSiteSuspended
 * always throws.
 */
package com.elverel.domain.content.usagestats.workers;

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
 * Worker for aggregating analytics data.
 */
@Component
public class AggregateAnalyticsWorker extends AbstractWorker {

    protected Logger m_logger = LoggerFactory.getLogger(AggregateAnalyticsWorker.class);
    private final UsageStatsService m_usageStatsService;
    private IAppConfig m_app;

    /**
     * Spring supplies the collaborators; the job and localization services are handed to
     * AbstractWorker before the fields are set.
     */
    @Autowired
    public AggregateAnalyticsWorker(final IBackgroundJobService backgroundJobService, final UsageStatsService usageStatsService, final IInternationalizationService i18nService, final IAppConfig appConfig) {
        super(backgroundJobService, i18nService);
        m_usageStatsService = usageStatsService;
        m_app = appConfig;
    }

    /**
     * Ignores args, and any exception thrown by the service propagates. The Instrumented and Trace
     * annotations record the call under one metric name.
     */
    @Override
    @Instrumented("worker.aggregateAnalytics.execute")
    @Trace(dispatcher = true, metricName = "worker.aggregateAnalytics.execute")
    public void execute(final Object... args) throws Exception {
        m_usageStatsService.aggregateAnalytics(false);
    }

    /*
     * UsageStatistics jobs should not run in the context of a site.
     */
    @Override
    public boolean runIfSiteSuspended(final Object... args) {
        // Throws on every call rather than answering. Its error code differs from the one in
        // AggregateAnalyticsAllWorker, while source and status match.
        throw new TableauRuntimeException("Bad method call. AggregateAnalyticsWorker job should have no site associated with it.",
                                          new ServerStatusInfo(new TableauErrorCode(1692577789), TableauErrorSource.NeedsClassification,
                                                               TableauStatusCode.UNKNOWN));
    }

    @Override
    public void addTaskToBackgroundJobQueue(final ITask task) {
        // Checked only when assertions are enabled; otherwise getType is never called and the
        // AggregateAnalytics job is queued for any task.
        assert task.getType() == ITask.TaskType.AggregateAnalyticsTask;
        // The queued job carries only its type, not the task.
        m_backgroundJobService.queueJob(BackgroundJobType.AggregateAnalytics);
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.AggregateAnalytics;
    }
}
