/*
 * Cleans up extract sessions as a background job. addTaskToBackgroundJobQueue only queues a
 * CleanExtractSession job, and execute later does the deletion inside a call to the cross-site
 * query handler. Configuration read once in the constructor decides which cleanup calls execute
 * makes and how old a data source session may get. The job carries no site, so runIfSiteSuspended
 * rejects every call by throwing.
 */
package com.elverel.model.workgroup.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.instrumentation.Instrumented;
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
 * Used by the background task runner to clean the extract session that are inactive.
 */
@Component
public class CleanExtractSessionWorker extends AbstractWorker {
    private final IExtractSessionService m_extractSessionService;
    private static final Logger LOGGER = LoggerFactory.getLogger(CleanExtractSessionWorker.class);
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final boolean m_isTableauOnline;
    private final int m_maxDataServerExtractSessionAgeHours;

    /**
     * Constructor.
     *
     * @param appConfig            config properties
     * @param backgroundJobService background job service
     * @param sessionService       extract session service
     * @param i18nService          internationalization service
     * @param crossSiteQueryHandler handler for queries across sites
     */
    @Autowired
    public CleanExtractSessionWorker(IAppConfig appConfig,
                                     IBackgroundJobService backgroundJobService,
                                     IExtractSessionService sessionService,
                                     IInternationalizationService i18nService,
                                     ICrossSiteQueryHandler crossSiteQueryHandler) {
        super(backgroundJobService, i18nService);
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_extractSessionService = sessionService;
        // Read only once at construction, so a later change to "saas.enabled" is not seen by an
        // existing instance.
        m_isTableauOnline = appConfig.getBool("saas.enabled");
        // Falls back to 24 hours when "dataserver.max_extract_session_age_hours" is absent. The
        // value is only used on the SaaS branch of execute.
        m_maxDataServerExtractSessionAgeHours = appConfig
                .getProperty("dataserver.max_extract_session_age_hours", Integer.class)
                .orElse(24);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.elverel.model.workgroup.workers.AbstractWorker#addTaskToBackgroundJobQueue(com.elverel.domain.backgroundjobs.ITask)
     */
    @Instrumented("worker.cleanExtractSession.execute")
    @Trace(dispatcher = true, metricName = "worker.cleanExtractSession.execute")
    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // The assert is checked only when JVM assertions are enabled. Without them, a task of any
        // type still queues this job.
        assert (task.getType() == ITask.TaskType.CleanExtractSessionTask);
        // Nothing is deleted here. Queuing the job is the only effect, and the cleanup itself
        // happens in execute.
        this.m_backgroundJobService.queueJob(BackgroundJobType.CleanExtractSession);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.elverel.model.workgroup.workers.IWorker#execute(java.lang.Object[])
     */
    @Override
    public void execute(Object... params) throws Exception {
        // The lambda's int result is the number of entries deleted, and it comes back as the
        // return value of makeCrossSiteQuery. The string argument is a description of the query.
        int numEntryDeleted = m_crossSiteQueryHandler.makeCrossSiteQuery("clean inactive extract sessions",
                () -> {
                    if (m_isTableauOnline) {
                        // With SaaS enabled, two cleanups run and their counts are summed. The
                        // first removes inactive workbook sessions using the value 30, and the
                        // second removes data source sessions older than the configured hours. For
                        // example, 3 workbook plus 2 data source deletions give 5.
                        return m_extractSessionService.cleanInactiveExtractSessions(
                                30,
                                IExtractSession.SessionType.Workbook)
                                + m_extractSessionService.cleanOldExtractSessions(m_maxDataServerExtractSessionAgeHours,
                                IExtractSession.SessionType.Datasource);
                    } else {
                        // Without SaaS, a single call with the same value 30 runs, and no session
                        // type is passed.
                        return m_extractSessionService.cleanInactiveExtractSessions(30);
                    }
                });

        // A zero count takes this branch and logs that nothing inactive was found. Any other count
        // is logged with its number.
        if (numEntryDeleted == 0) {
            LOGGER.info("CleanExtractSession: No inactive host found.");
        } else {
            LOGGER.info(String.format("CleanExtractSession: Deleted %d inactive entries.", numEntryDeleted));
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.elverel.model.workgroup.workers.IWorker#runIfSiteSuspended(java.lang.Object[])
     */
    @Override
    public boolean runIfSiteSuspended(Object... params) {
        // Always throws, whatever the params, because this job has no site.
        throw new TableauRuntimeException("Bad method call. CleanExtractSession job should have no site associated with it.",
                new ServerStatusInfo(new TableauErrorCode(-732114557), TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    /**
     * {@inheritDoc}
     *
     * @see com.elverel.model.workgroup.workers.AbstractWorker#getImplementedJobType()
     */
    @Override
    public BackgroundJobType getImplementedJobType() {
        // This is the same type that addTaskToBackgroundJobQueue queues.
        return BackgroundJobType.CleanExtractSession;
    }
}
