package com.elverel.domain.publicservice.sharedview.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.publicservice.sharedview.ISharedViewService;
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
 * Background worker to reap expired shared views.
 */
@Component
public class ReapSharedViewsWorker extends AbstractWorker
{
//region Private Member Variables
    protected Logger m_logger = LoggerFactory.getLogger(ReapSharedViewsWorker.class);
    /**
     * This field is injected by Spring after the constructor returns, so it is still null inside
     * the constructor.
     */
    @Autowired protected ISharedViewService m_sharedViewService;

//endregion

//region Constructors

    /**
     * Constructor for the class.
     *
     * @param backgroundJobService    The service to delegate background job infrastructure stuff to.
     */
    @Autowired
    public ReapSharedViewsWorker(final IBackgroundJobService backgroundJobService,
            IInternationalizationService i18nService)
    {
        super(backgroundJobService, i18nService);
    }

//endregion

//region Public Methods

    /**
     * Used to reap expired shared views.
     *
     * @param backgroundArgs Unused.
     */
    @Instrumented("worker.reapSharedViews.execute")
    @Trace(dispatcher = true, metricName = "worker.reapSharedViews.execute")
    @Override
    public void execute(final Object... backgroundArgs) throws Exception
    {
        // Let the service do the work.
        m_sharedViewService.reapSharedViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean runIfSiteSuspended(final Object... args)
    {
        // This job has no site, so this call always throws rather than returning a value.
        throw new TableauRuntimeException("Bad method call. ReapSharedViews job should have no site associated with it.",
                new ServerStatusInfo(new TableauErrorCode(1808701010), TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    /**
     * Used to queue up the ReapSharedViews task in the background job service.
     * @param task ReapSharedViewsTask
     */
    @SuppressWarnings("UnusedDeclaration")
    public void addTaskToBackgroundJobQueue(final ITask task)
    {
        // Asserts are checked only when the JVM runs with -ea.
        assert task.getType() == ITask.TaskType.ReapSharedViewsTask;

        // Queued unconditionally, with no config flag to switch reaping off.
        m_backgroundJobService.queueJob(BackgroundJobType.ReapSharedViews);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public BackgroundJobType getImplementedJobType() {
        // This must be the same job type that addTaskToBackgroundJobQueue queues, so the queued
        // job maps back to this worker.
        return BackgroundJobType.ReapSharedViews;
    }

//endregion
}
