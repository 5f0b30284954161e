/*
 * Background worker that reaps unused flow runtime owners through the flow service, acting as the
 * service process user. The constructor passes the job and localization services to AbstractWorker
 * and keeps the flow and authorization services for execute. addTaskToBackgroundJobQueue and
 * getImplementedJobType both use the ReapFlowRuntimeOwners job type, so what this worker queues
 * matches the type it declares.
 */
package com.elverel.domain.content.flows.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reaps unused flow runtime owners as the service process user.
 */
@Component
public class ReapFlowRuntimeOwnersWorker extends AbstractWorker {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ReapFlowRuntimeOwnersWorker.class);

    /**
     * Flow service that does the reaping in execute.
     */
    private final IFlowService m_flowService;
    /**
     * Supplies the service process user that execute acts as.
     */
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public ReapFlowRuntimeOwnersWorker(
            final IBackgroundJobService backgroundJobService,
            final IFlowService flowService,
            final IInternationalizationService i18nService,
            final IAuthorizationService authorizationService) {
        // The job and localization services go to AbstractWorker; this class queues work through
        // the inherited m_backgroundJobService.
        super(backgroundJobService, i18nService);
        m_flowService = flowService;
        m_authorizationService = authorizationService;
    }

    @Override
    @Instrumented(value = "worker.reapFlowRuntimeOwners.execute")
    @Trace(dispatcher = true, metricName = "worker.reapFlowRuntimeOwners.execute")
    public void execute(Object... args) {
        S_LOGGER.debug("Reaping unused flow runtime owners.");

        // Uses the overload with no site ID, where RekeyFlowsWorker asks for a site-scoped user;
        // the args passed to execute are never read.
        final IAuthenticatedUser currentUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        m_flowService.reapFlowRuntimeOwners(currentUser);
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Answers true to the suspended-site check whatever args are passed, where
        // RekeyFlowsWorker answers false.
        return true;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // The assert is checked only when assertions are enabled; otherwise any task is accepted,
        // and nothing from the task is passed on.
        assert task.getType() == ITask.TaskType.ReapFlowRuntimeOwnersTask;
        S_LOGGER.debug("Adding Reap Flow Runtime Owners to background worker queue.");
        m_backgroundJobService.queueJob(BackgroundJobType.ReapFlowRuntimeOwners);
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.ReapFlowRuntimeOwners;
    }

}
