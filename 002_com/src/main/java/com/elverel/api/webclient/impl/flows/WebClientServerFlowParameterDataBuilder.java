/*
 * Server-level parameter data builder for the base class's hooks. The enabled check is made for
 * the authenticated user through the server-scoped service call. The three data lookups run as the
 * service process user, each through the service's server-suffixed method.
 */
package com.elverel.api.webclient.impl.flows;

import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebClientServerFlowParameterDataBuilder extends WebClientFlowParameterDataBuilder {

    private final IFlowParameterService m_flowParameterService;

    public WebClientServerFlowParameterDataBuilder(IAuthenticatedUser user, IAuthenticatedUser serviceProcessUser, Set<Integer> flowRunSpecIds, List<Integer> outputStepIds, IFlowParameterService flowParameterService) {
        super(user, serviceProcessUser, flowRunSpecIds, outputStepIds);
        m_flowParameterService = flowParameterService;
    }

    @Override
    protected boolean areFlowParametersEnabled() {
        // The only hook here that passes the authenticated user rather than the service process
        // user.
        return m_flowParameterService.isFlowParametersEnabledForServer(m_authUser);
    }
    
    @Override
    protected List<IFlowParameter> findParametersByIds(List<Integer> ids) {
        return m_flowParameterService.findParametersByIdsForServer(m_serviceProcessUser, ids);
    }
    
    @Override
    protected Map<Integer, List<IFlowParameter>> findParametersForFlowOutputSteps(List<Integer> flowOutputStepIds) {
        // Passes a fixed true flag to the service on every call.
        return m_flowParameterService.findParametersForFlowOutputStepsForServer(m_serviceProcessUser, flowOutputStepIds, true);
    }
    
    @Override
    protected Map<Integer, List<IFlowRunSpecParameter>> findFlowRunSpecParametersByFlowRunSpecIds(Set<Integer> flowRunSpecIds) {
        return m_flowParameterService.findFlowRunSpecParametersByFlowRunSpecIdsForServer(m_serviceProcessUser, flowRunSpecIds);
    }
    
}
