/*
 * Background worker that rekeys one flow or one flow draft, chosen by an optional type code in the
 * job arguments. execute reads the item ID and type from its first argument and requires the
 * current job to carry a site ID. It then fetches that site's service process user and hands the
 * ID to the flow service or the flow draft service. Its suspended-site check answers false, and it
 * maps to the RekeyFlows job type.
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
public class RekeyFlowsWorker extends AbstractWorker{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(RekeyFlowsWorker.class);

    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public RekeyFlowsWorker(
        final IBackgroundJobService backgroundJobService,
        final IFlowService flowService,
        final IFlowDraftService flowDraftService,
        final IInternationalizationService i18nService,
        final IAuthorizationService authorizationService) {
        // The job and localization services go to AbstractWorker; the other three services are
        // kept for execute.
        super(backgroundJobService, i18nService);
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_authorizationService = authorizationService;
    }


    /**
     * The first argument is a list holding the ID and, optionally, the flow encryption type value.
     */
    @Override
    @Instrumented(value = "worker.rekeyFlows.execute")
    @Trace(dispatcher = true, metricName = "worker.rekeyFlows.execute")
    public void execute(Object... args) throws Exception {
        // Unchecked cast: args[0] must be a List<Integer>. If the argument array is empty or the
        // list is empty, execute throws here or at get(0), before anything is logged.
        List<Integer> params = (List<Integer>)args[0];
        // even though this worker is named RekeyFlows, it can rekey other flow specific encryptable items
        Integer id = params.get(0);
        // default to FLOW type. If there are 2 parameters, construct FlowEncryptionType from second one.
        FlowEncryptionType flowEncryptionType = (params.size() > 1 ? FlowEncryptionType.fromValue(params.get(1)) : FlowEncryptionType.FLOW);
        S_LOGGER.info("rekeyFlows job for {} with ID {} start", flowEncryptionType, id);
        // m_currentJob comes from the superclass. The site ID is checked before the user lookup
        // because the service process user is fetched per site.
        Integer siteId = m_currentJob.getSiteId();
        if (siteId == null) {
            throw new TableauRuntimeException(
                "siteId must not be null",
                new ServerStatusInfo(
                    new TableauErrorCode(1359125353),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN));
        }
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // Only FLOW and FLOW_DRAFT are handled; any other type throws after the start log line, so
        // the complete log line appears only after a rekey call returns.
        switch (flowEncryptionType) {
            case FLOW:
                m_flowService.rekeyFlow(serviceProcessUser, id);
                break;
            case FLOW_DRAFT:
                m_flowDraftService.rekeyFlowDraft(serviceProcessUser, id);
                break;
            default:
                throw new TableauRuntimeException(
                    "Unsupported type: " + flowEncryptionType,
                    new ServerStatusInfo(
                        new TableauErrorCode(-502102804),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
        }
        S_LOGGER.info("rekeyFlows job for {} with ID {} complete", flowEncryptionType, id);
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Answers false to the suspended-site check, where ReapFlowRuntimeOwnersWorker answers
        // true.
        return false;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.RekeyFlows;
    }

}
