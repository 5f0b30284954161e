/*
 * Queues the viz recommendations trainer job only when three config switches are all true. To run
 * the job, it logs the raw args at debug level, unpacks them and passes them to
 * VizRecommendationsWorker. Jobs of this type match on type alone. The site-suspended hook always
 * throws because the job has no site, and a failure only produces a debug log line.
 */
package com.elverel.recommendations.workers;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.recommendations.util.RecommendationsWorkerHelper;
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
 * Worker that queues and runs the viz recommendations trainer job.
 */
@Component
public class VizRecommendationsTrainerWorker extends AbstractWorker {

    /**
     * Created per instance in the constructor rather than held as a static field.
     */
    private final Logger m_logger;
    /**
     * This key and the next two must all read true before anything is queued.
     */
    private static final String RECOMMENDATIONS_ENABLED = "recommendations.enabled";
    private static final String VIZ_RECOMMENDATIONS_ENABLED = "recommendations.vizrecs.enabled";
    private static final String VIZREC_FEATURE_FLAG = "features.VizRecommendationsEnabled";
    private final IAppConfig m_app;
    private final VizRecommendationsWorker m_vizRecommendationsWorker;

    @Autowired
    public VizRecommendationsTrainerWorker(
            final IBackgroundJobService backgroundJobService,
            final IAppConfig app,
            final VizRecommendationsWorker vizWorker,
            final IInternationalizationService i18nService) {
        super(backgroundJobService, i18nService);
        m_logger = LoggerFactory.getLogger(VizRecommendationsTrainerWorker.class);

        m_app = app;
        m_vizRecommendationsWorker = vizWorker;
    }

    public void addTaskToBackgroundJobQueue(ITask task) {
        // This check runs only with assertions enabled; without them, a task of another type would
        // still queue this job.
        assert task.getType() == ITask.TaskType.VizRecommendationsTrainerTask;

        // Evaluation stops at the first false switch: if recommendations.enabled is false, the
        // other two keys are never read and nothing is queued.
        if (!m_app.getBool(RECOMMENDATIONS_ENABLED) ||
                !m_app.getBool(VIZ_RECOMMENDATIONS_ENABLED) ||
                !m_app.getBool(VIZREC_FEATURE_FLAG)) {
            return;
        }

        // Only the job type is queued; no data from the task is passed along.
        m_backgroundJobService.queueJob(BackgroundJobType.VizRecommendationsTrainer);
    }

    /**
     * Any two jobs of this type count as matching, whatever their arguments.
     */
    @Override
    public boolean compareJobs(IBackgroundJob job1, IBackgroundJob job2) {
        // Only need to consider the type when comparing VizRecommendationsTrainerJobs
        return (job1.getJobType().equals(job2.getJobType()));
    }

    @Instrumented("worker.vizRecommendationsTrainer.execute")
    public void execute(Object... args) throws Exception {
        // The message string is built before the call, so the concatenation runs even when debug
        // logging is off.
        m_logger.debug("VizRecommendationsTrainerWorker.execute called.  args = " + objectsToString(args));
        // The result is an empty array if there are no args or the first is null. Otherwise it is
        // the elements of the List in the first arg; any later args are dropped.
        Object[] inputs = RecommendationsWorkerHelper.getObjectsFromBackgroundJobArgs(args);
        m_vizRecommendationsWorker.execute(inputs);
    }

    /**
     * The vizrecs trainer job should never need to be run if a site is suspended.
     */
    public boolean runIfSiteSuspended(Object... args) {
        // Always throws, so no boolean is ever returned.
        throw new TableauRuntimeException(
                "Bad method call. VizRecommendationsTrainer job should have no site associated with it.",
                new ServerStatusInfo(new TableauErrorCode(784192076),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.VizRecommendationsTrainer;
    }

    public void sendNotificationOnFailure(Object... args) {
        // Only logs; nothing is forwarded to VizRecommendationsWorker, unlike the other trainer
        // worker, which delegates failure notification.
        m_logger.debug("VizRecommendationsTrainerWorker.sendNotificationOnFailure called.  args = " + objectsToString(args));
    }

    /**
     * Appends each arg's string form with no separator: args ("a", 1, null) give "a1null", since
     * StringBuffer writes "null" for a null. A List arg prints its elements in brackets.
     */
    private static String objectsToString(Object... args) {
        StringBuffer buf = new StringBuffer();

        for (Object arg : args) {
            buf.append(arg);
        }
        return buf.toString();
    }
}
