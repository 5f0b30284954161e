/*
 * Runs the decryption of one flow or flow draft as a background job. execute reads the target id
 * and an optional type code from the first argument, then resolves a service user for the current
 * job's site. It dispatches to the flow service or the flow draft service by type. A missing site
 * id or an unhandled type raises a runtime exception that carries server status info, and the job
 * declines to run on suspended sites.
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
public class DecryptFlowsWorker extends AbstractWorker {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(DecryptFlowsWorker.class);

    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public DecryptFlowsWorker(IBackgroundJobService backgroundJobService, IFlowService flowService, IFlowDraftService flowDraftService,
                              IInternationalizationService i18nService, IAuthorizationService authorizationService) {
        super(backgroundJobService, i18nService);
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_authorizationService = authorizationService;
    }

    @Trace(dispatcher = true, metricName = "worker.decryptFlows.execute")
    @Instrumented("worker.decryptFlows.execute")
    public void execute(final Object... args) throws Exception {
        // args[0] must be a List whose elements are Integers; the raw cast is unchecked.
        List<Integer> parameterList = (List)args[0];
        // Element 0 is the id of the flow or draft to decrypt.
        final Integer id = parameterList.get(0);
        // Element 1, when present, is converted with FlowEncryptionType.fromValue; a one-element
        // list means a plain flow, e.g. [42] decrypts flow 42.
        final FlowEncryptionType flowEncryptionType = parameterList.size() > 1 ? FlowEncryptionType.fromValue(parameterList.get(1)) : FlowEncryptionType.FLOW;
        S_LOGGER.info("decryptFlows job for {} with ID {} start", flowEncryptionType, id);
        // The site comes from the job being executed, not from the arguments, and is needed to
        // pick the site-scoped service user.
        final Integer siteId  = m_currentJob.getSiteId();
        // Without a site no service user can be resolved, so the job fails before any decryption
        // starts.
        if (siteId == null){
            final TableauErrorCode errorCode = new TableauErrorCode(2144729664);
            ServerStatusInfo info = new ServerStatusInfo(errorCode, TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
            throw new TableauRuntimeException("siteId must not be null", info);
        }
        // Decryption runs as this site's service process user.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        switch (flowEncryptionType) {
            case FLOW:
                m_flowService.decryptFlow(serviceUser, id);
                break;
            case FLOW_DRAFT:
                m_flowDraftService.decryptFlowDraft(serviceUser, id);
                break;
            // Any type other than the two handled above is rejected with an exception rather than
            // ignored.
            default:
                final TableauErrorCode errorCode = new TableauErrorCode(-1020500688);
                ServerStatusInfo info = new ServerStatusInfo(errorCode, TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
                throw new TableauRuntimeException("Unsupported type: " + flowEncryptionType, info);
        }
        S_LOGGER.info("decryptFlows job for {} with ID {} complete", flowEncryptionType, id);
    }

    @Override
    public boolean runIfSiteSuspended(final Object... args) {
        // Returns false for any args, unlike the cleanup worker, so this job declines to run on
        // suspended sites.
        return false;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.DecryptFlows;
    }
}
