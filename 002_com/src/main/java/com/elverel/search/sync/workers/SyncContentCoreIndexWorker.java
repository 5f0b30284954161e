package com.elverel.search.sync.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SyncIndexResult;
import com.elverel.domain.user.IAuthenticatedUser;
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
 * This worker synchronizes the Content Core index through the search service.
 *
 * NOTE: This job is associated with a Task (@see {@link ITask#getType()}).
 */
@Component
public class SyncContentCoreIndexWorker extends AbstractWorker {
    /**
     * Per-instance logger; these messages are logged at debug, not info as in the other workers.
     */
    private final Logger m_logger = LoggerFactory.getLogger(SyncContentCoreIndexWorker.class);

    private final IAppConfig m_app;
    private final ISearchService m_searchService;
    private final IAuthorizationService m_authorizationService;

    /**
     * Ctor
     *
     * @param app Provides access to application configuration.
     * @param backgroundJobService The job service.
     * @param searchService The search service.
     * @param authorizationService This service acts as a facade for the authorization subsystem.
     * @param i18nService This service handles localization needs.
     */
    @Autowired
    public SyncContentCoreIndexWorker(IAppConfig app,
                                      IBackgroundJobService backgroundJobService,
                                      ISearchService searchService,
                                      IAuthorizationService authorizationService,
                                      IInternationalizationService i18nService) {
        super(backgroundJobService, i18nService);
        m_app = app;
        m_searchService = searchService;
        m_authorizationService = authorizationService;
    }

    /**
     * This shouldn't run inside a particular site.
     * It specifically *cannot* run in a site, so if runIfSiteSuspended() is
     * being called it's an error.
     */
    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Always throws. This job synchronizes a single index and has no site.
        throw new TableauRuntimeException(
            "Bad method call. SyncContentCoreIndexWorker should have no site associated.",
            new ServerStatusInfo(
                new TableauErrorCode(691593947),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN
            )
        );
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // Unlike the other workers, this gate is an app config key, not a feature activation flag.
        // It is checked before the verification setting.
        if (!m_app.getBool("features.SolidContentCore")) {
            m_logger.debug(String.format(
                "%s is disabled. Skip enqueuing '%s'...",
                "features.SolidContentCore",
                getImplementedJobType().getJobName()
            ));
            return;
        }

        if (m_app.getBool("backgrounder.search_index_verification.enabled")) {
            // The task type is checked only when verification is enabled. Otherwise a mismatched
            // task is just skipped.
            Preconditions.checkArgument(task.getType() == ITask.TaskType.SyncContentCoreIndexTask);
            m_backgroundJobService.queueJob(getImplementedJobType());
        } else {
            m_logger.debug(String.format(
                "%s = false. Skip enqueuing '%s'...",
                "backgrounder.search_index_verification.enabled",
                getImplementedJobType().getJobName()
            ));
        }
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.SyncContentCoreIndex;
    }

    /**
     * Performs the synchronization task.
     *
     * @param args None expected.
     * @throws Exception If an error occurs.
     */
    @Instrumented(value = "worker.syncContentCoreIndex.execute")
    @Trace(dispatcher = true, metricName = "worker.syncContentCoreIndex.execute")
    @Override
    public void execute(Object... args) throws Exception {
        // Checked again at run time, so a job queued before the setting was turned off does
        // nothing.
        if (!m_app.getBool("features.SolidContentCore")) {
            m_logger.debug(String.format("%s is disabled. Skipping '%s'...",
                    "features.SolidContentCore", getImplementedJobType().getJobName()));
            return;
        }

        IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // Runs as the service process user, and progress is reported through that user's job
        // progress handler.
        SyncIndexResult result = m_searchService.syncContentCoreIndex(processUser, getJobProgressHandler(processUser));
        String resultString = result.toString();
        m_logger.info("syncContentCoreIndex" + " complete:" + resultString);
        // Stores the same text as the log line above as the note on the job being run.
        m_backgroundJobService.setNote(m_currentJob.getId(), resultString);
    }

}
