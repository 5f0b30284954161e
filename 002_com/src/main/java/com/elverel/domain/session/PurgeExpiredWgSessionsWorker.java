/*
 * Runs the background job that purges old sessions by handing the work to the session service. The
 * job service is injected through the constructor, but the session service arrives by field
 * injection after construction, so execute relies on that injection having happened. Queuing a
 * task and reporting the implemented job type both use PurgeExpiredWgSessions. The job has no
 * site, so the site-suspension hook throws.
 */
package com.elverel.domain.session;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.auth.ISessionService;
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

@Component
public class PurgeExpiredWgSessionsWorker extends AbstractWorker {

    protected Logger          m_logger = LoggerFactory.getLogger(PurgeExpiredWgSessionsWorker.class);

    @Autowired
    protected ISessionService m_sessionService;

    @Autowired
    public PurgeExpiredWgSessionsWorker(IBackgroundJobService backgroundJobService, IInternationalizationService i18nService) {
        super(backgroundJobService, i18nService);
    }

    @Override
    @Trace(dispatcher = true, metricName = "worker.purgeExpiredWgSessions.execute")
    @Instrumented("worker.purgeExpiredWgSessions.execute")
    public void execute(Object... args) throws Exception {
        // Which sessions count as old is decided inside deleteOldSessions; args are ignored.
        m_sessionService.deleteOldSessions();
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Calling this is treated as a programming error because the job has no site, so it never
        // returns a value.
        throw new TableauRuntimeException("Bad method call. PurgeExpiredWgSessions job should have"
                + " no site associated with it.", new ServerStatusInfo(new TableauErrorCode(-2014667926),
                                                                      TableauErrorSource.NeedsClassification,
                                                                      TableauStatusCode.UNKNOWN));
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // Checked only when assertions are enabled; otherwise a task of any other type would still
        // queue this job.
        assert task.getType() == ITask.TaskType.PurgeExpiredWgSessionsTask;
        m_backgroundJobService.queueJob(BackgroundJobType.PurgeExpiredWgSessions);
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.PurgeExpiredWgSessions;
    }
}
