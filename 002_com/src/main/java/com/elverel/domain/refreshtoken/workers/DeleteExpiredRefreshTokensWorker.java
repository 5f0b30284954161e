/*
 * Runs a background job that deletes expired refresh tokens and then non-active devices through
 * the refresh-token service, and logs how many tokens went. Tasks are turned into queued jobs of
 * the same DeleteExpiredRefreshTokens type that this worker reports as implemented. execute does
 * the work and ignores its arguments. The job is never tied to a site, so the site-suspension hook
 * refuses to be called.
 */
package com.elverel.domain.refreshtoken.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.auth.IRefreshTokenService;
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
public class DeleteExpiredRefreshTokensWorker extends AbstractWorker {

    protected final Logger    m_logger = LoggerFactory.getLogger(DeleteExpiredRefreshTokensWorker.class);

    private final IRefreshTokenService m_refreshTokenService;

    @Autowired
    public DeleteExpiredRefreshTokensWorker(IBackgroundJobService backgroundJobService, IRefreshTokenService refreshTokenService,
                                     IInternationalizationService i18nService) {
        super(backgroundJobService, i18nService);
        this.m_refreshTokenService = refreshTokenService;
    }

    @Override
    @Trace(dispatcher = true, metricName = "worker.deleteExpiredRefreshTokens.execute")
    @Instrumented("worker.deleteExpiredRefreshTokens.execute")
    public void execute(Object... args) throws Exception {
        // Tokens are deleted before devices. Only the token count is kept, and any result from the
        // device deletion is dropped, so the log line below reports tokens alone.
        int totalDeletedTokens = m_refreshTokenService.deleteExpiredTokens();
        m_refreshTokenService.deleteNonActiveDevices();
        m_logger.info("Total Refresh Tokens deleted:" + totalDeletedTokens);
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // The job carries no site, so a question about running under a suspended site is treated
        // as a programming error and always throws instead of returning a boolean.
        throw new TableauRuntimeException("Bad method call. DeleteExpiredRefreshTokens job should have"
                + "no site associated with it.", new ServerStatusInfo(new TableauErrorCode(168105784), TableauErrorSource.NeedsClassification,
                                                                     TableauStatusCode.UNKNOWN));
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // The type check only runs when JVM assertions are enabled. Without them, any task that
        // reaches here still queues this job, and no data from the task is passed on.
        assert task.getType() == ITask.TaskType.DeleteExpiredRefreshTokensTask;
        m_backgroundJobService.queueJob(BackgroundJobType.DeleteExpiredRefreshTokens);
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.DeleteExpiredRefreshTokens;
    }
 
}
