/*
 * Runs a background job that encrypts either one published flow or one flow draft, as the job
 * arguments choose. execute reads a list of integers from the first argument: a flow ID and an
 * optional type code, where a missing code means a published flow. It takes the site from the
 * current job and gets a service-process user for that site. It then passes the ID to either the
 * flow service or the flow draft service. The job does not run on suspended sites.
 */
package com.elverel.domain.content.flows.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.flows.FlowEncryptionType;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EncryptFlowsWorker extends AbstractWorker
{
    private final static Logger S_LOGGER = LoggerFactory.getLogger(EncryptFlowsWorker.class);

    /**
     * The flow and flow draft services do the encryption, one for each encryption type, and the
     * authorization service supplies the user the encryption runs as.
     */
    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public EncryptFlowsWorker(
            final IBackgroundJobService backgroundJobService,
            final IFlowService flowService,
            final IFlowDraftService flowDraftService,
            final IInternationalizationService l10n,
            final IAuthorizationService authorizationService)
    {
        super(backgroundJobService, l10n);
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_authorizationService = authorizationService;
    }

    @Override
    @Instrumented("worker.encryptFlows.execute")
    @Trace(dispatcher = true, metricName = "worker.encryptFlows.execute")
    public void execute(final Object... args) throws Exception
    {
        // args[0] must be a List of Integer. The cast is unchecked, so a wrong element type only
        // fails when an element is read as an Integer.
        @SuppressWarnings("unchecked")
        List<Integer> flowArgs = (List<Integer>) args[0];
        // An empty list throws IndexOutOfBoundsException here, before anything is logged.
        final Integer flowId = flowArgs.get(0);

        final FlowEncryptionType flowType;
        // For example, a list of [42] encrypts flow 42 as a published flow, while [42, n] takes
        // its type from FlowEncryptionType.fromValue(n).
        if (flowArgs.size() > 1)
        {
            flowType = FlowEncryptionType.fromValue(flowArgs.get(1));
        }
        else
        {
            // Without an explicit type the job targets a published flow
            flowType = FlowEncryptionType.FLOW;
        }

        S_LOGGER.info("encryptFlows job for {} with ID {} start", flowType, flowId);

        // m_currentJob is held by the base worker. The site comes from that job record rather than
        // from the arguments, so a job with no site fails before any user is fetched.
        final Integer siteId = m_currentJob.getSiteId();
        if (siteId == null)
        {
            throw new TableauRuntimeException(
                    "siteId must not be null",
                    new ServerStatusInfo(new TableauErrorCode(-789305513), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        // The user is scoped to the job's site, so the encryption service is called with that
        // site's service identity and not a signed-in user.
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId.intValue());
        switch (flowType)
        {
            case FLOW:
                m_flowService.encryptFlow(user, flowId);
                break;
            case FLOW_DRAFT:
                m_flowDraftService.encryptFlowDraft(user, flowId);
                break;
            default:
                throw new TableauRuntimeException("Unsupported type: " + flowType,
                        new ServerStatusInfo(new TableauErrorCode(-1496677340), TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
        }

        S_LOGGER.info("encryptFlows job for {} with ID {} complete", flowType, flowId);
    }

    /**
     * Returning false keeps this job from running while its site is suspended.
     */
    @Override
    public boolean runIfSiteSuspended(Object... args) { return false; }

    /**
     * Ties this worker to EncryptFlows background jobs.
     */
    @Override
    public BackgroundJobType getImplementedJobType() { return BackgroundJobType.EncryptFlows; }
}
