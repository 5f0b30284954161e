/*
 * User-level parameter data builder for the base class's hooks. The enabled check asks whether
 * parameters are enabled for the authenticated user. The three lookups use the service's
 * non-server methods under the service process user, and their results fill the base class's
 * cached maps.
 */
package com.elverel.api.webclient.impl.flows;

import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebClientSiteFlowParameterDataBuilder extends WebClientFlowParameterDataBuilder {
    
    private final IFlowParameterService m_flowParameterService;

    public WebClientSiteFlowParameterDataBuilder(IAuthenticatedUser user, IAuthenticatedUser serviceProcessUser, Set<Integer> flowRunSpecIds, List<Integer> outputStepIds,
            IFlowParameterService flowParameterService) {
        super(user, serviceProcessUser, flowRunSpecIds, outputStepIds);
        m_flowParameterService = flowParameterService;
    }

    @Override
    protected boolean areFlowParametersEnabled() {
        // Uses the user-scoped service call, so this decides for the requesting user whether any
        // lookup runs.
        return m_flowParameterService.isFlowParametersEnabledForUser(m_authUser);
    }

    @Override
    protected List<IFlowParameter> findParametersByIds(List<Integer> ids) {
        return m_flowParameterService.findParametersByIds(m_serviceProcessUser, ids);
    }
    
    @Override
    protected Map<Integer, List<IFlowParameter>> findParametersForFlowOutputSteps(List<Integer> flowOutputStepIds) {
        // Passes a fixed true flag to the service on every call, as the server builder does.
        return m_flowParameterService.findParametersForFlowOutputSteps(m_serviceProcessUser, flowOutputStepIds, true);
    }

    @Override
    protected Map<Integer, List<IFlowRunSpecParameter>> findFlowRunSpecParametersByFlowRunSpecIds(Set<Integer> flowRunSpecIds) {
        return m_flowParameterService.findFlowRunSpecParametersByFlowRunSpecIds(m_serviceProcessUser, flowRunSpecIds);
    }
    
}
