/*
 * Queues and runs the server-wide data monitoring reaper background job. Queuing depends only on
 * the server-level configuration check in DataMonitoringConfigsInMonolith, with no user or site
 * involved, and the queued job carries no site id or arguments. When the job runs, execute hands
 * all the work to ViewReaper.reapAllSites. Asking whether to run for a suspended site is rejected,
 * because the job is never tied to a site.
 */
package com.elverel.recommendations.datamonitoring;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This worker executes the data monitoring reaper job
 */
@Component
public class DataMonitoringReaperWorker extends AbstractWorker
{

    public DataMonitoringReaperWorker(IBackgroundJobService i_backgroundJobService,
                                      IInternationalizationService i_internationalizationService,
                                      DataMonitoringConfigsInMonolith i_dmConfigs,
                                      ViewReaper i_viewReaper)
    {
        super(i_backgroundJobService, i_internationalizationService);

        m_configs = i_dmConfigs;
        m_viewReaper = i_viewReaper;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask i_task)
    {
        // The task type is checked only when Java assertions are enabled; without them a task of
        // any type is queued as this job.
        assert (i_task.getType() == ITask.TaskType.DataMonitoringReaperTask);

        String jobType = getImplementedJobType().getJobType();

        // Only the server-level settings are consulted here, so per-user or per-site treatments
        // have no effect on whether the reaper is queued.
        if (!m_configs.isDataMonitoringEnabledFromTSM())
        {
            LOGGER.warn(jobType + " was not queued because the feature is disabled for the server");
            return;
        }

        LOGGER.debug(jobType + " is being queued.");
        m_backgroundJobService.queueJob(BackgroundJobType.DataMonitoringReaper);
    }

    @Override
    @Instrumented("worker.dataMontoringReaper.execute")
    @Trace(dispatcher = true, metricName = "worker.dataMontoringReaper.execute")
    public void execute(Object... args) throws Exception
    {
        // The arguments are ignored and all of the work is delegated to the view reaper.
        m_viewReaper.reapAllSites();
    }
    @Override
    public boolean runIfSiteSuspended(Object... args)
    {
        // Throws every time, because the job is queued without a site id and a per-site suspension
        // check has no meaning for it.
        throw new TableauRuntimeException("Bad method call. DataMonitoringReaper job should have no site associated with it.",
                                          new ServerStatusInfo(new TableauErrorCode(-2035191078),
                                                               TableauErrorSource.NeedsClassification,
                                                               TableauStatusCode.UNKNOWN));
    }
    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.DataMonitoringReaper;
    }
    private static final Logger LOGGER = LoggerFactory.getLogger(DataMonitoringReaperWorker.class);

    private final DataMonitoringConfigsInMonolith m_configs;
    private final ViewReaper m_viewReaper;
}
