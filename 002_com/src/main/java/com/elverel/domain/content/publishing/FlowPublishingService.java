/*
 * Publishes a flow for a user by passing the request to the injected flow service, guarded by a
 * boolean configuration flag that is read on every call.
 */
package com.elverel.domain.content.publishing;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.PublishFlowParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlowPublishingService implements IFlowPublishingService {

    protected Logger m_logger = LoggerFactory.getLogger(FlowPublishingService.class);

    private static final String MAESTRO_FEATURE_FLAG = "features.MaestroServerV1";

    private IAppConfig m_app;
    private IFlowService m_flowService;

    @Autowired
    FlowPublishingService(IAppConfig app, IFlowService flowService) {
        m_app = app;
        m_flowService = flowService;
    }

    /**
     * Returns whatever the flow service returns; this class adds no checks of its own on the user
     * or the params.
     */
    public IFlow publishFlow(IAuthenticatedUser user, PublishFlowParams flowParams) {
        // With the flag false this throws UnsupportedOperationException and the flow service is
        // never called, so callers must expect that exception.
        if (!m_app.getBool(MAESTRO_FEATURE_FLAG)) {
            throw new UnsupportedOperationException("Not implemented");
        } else {
            return m_flowService.publishFlow(user, flowParams);
        }
    }

}
