/*
 * Loads flow parameter data for a fixed set of flow run spec ids and output step ids on first use,
 * then serves it through the public getters. Each getter first calls init, which asks the subclass
 * whether parameters are enabled and, only if they are, fills both maps once through the abstract
 * lookup hooks. Later calls reuse the cached maps. When parameters are disabled, no lookup runs
 * and every getter returns a new empty collection. Subclasses choose which service call and which
 * user back each hook.
 */
package com.elverel.api.webclient.impl.flows;

import com.google.common.collect.Lists;
import com.elverel.api.webclient.viewmodels.FlowParameterRunViewModel;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebClientFlowParameterDataBuilder {

    private final Logger m_logger = LoggerFactory.getLogger(WebClientFlowParameterDataBuilder.class);
    
    protected final IAuthenticatedUser m_authUser;
    protected final IAuthenticatedUser m_serviceProcessUser;
    /**
     * Set by init after the first load, so the subclass lookups run at most once per instance.
     */
    private boolean m_initialized;
    
    private Set<Integer> m_flowRunSpecIds;
    
    private List<Integer> m_outputStepIds;
    
    private Map<Integer, List<FlowParameterRunViewModel>> m_frsIdToFlowParameterRunMap;
    
    private Map<Integer, List<IFlowParameter>> m_flowOutputStepsParameters;
    
    private boolean m_isFlowParametersEnabled;
    
    public WebClientFlowParameterDataBuilder(IAuthenticatedUser user, IAuthenticatedUser serviceProcessUser, Set<Integer> flowRunSpecIds, List<Integer> outputStepIds) {
        m_authUser = user;
        m_serviceProcessUser = serviceProcessUser;
        m_flowRunSpecIds = flowRunSpecIds;
        m_outputStepIds = outputStepIds;
        m_initialized = false;
    }
    
    /**
     * Order matters: the enabled flag must be assigned before getFrsToFlowParameterRunMap runs,
     * because that method returns an empty map while the flag is still false.
     */
    private void init() {
        if (m_initialized) {
            return;
        }
        
        m_isFlowParametersEnabled = areFlowParametersEnabled();
        m_frsIdToFlowParameterRunMap = m_isFlowParametersEnabled ?
                getFrsToFlowParameterRunMap(m_flowRunSpecIds) : Collections.emptyMap();
        m_flowOutputStepsParameters = m_isFlowParametersEnabled ?
                findParametersForFlowOutputSteps(m_outputStepIds) : Collections.emptyMap();
        
        m_initialized = true;
    }
    
    public Map<Integer, List<IFlowParameter>> getFlowOutputStepsParameters() {
        init();
        if (!m_isFlowParametersEnabled) {
            return new HashMap<>();
        }
        return m_flowOutputStepsParameters;
    }
    
    public List<FlowParameterRunViewModel> getParameterRunsForFlowRunSpecId(Integer flowRunSpecId) {
        init();
        if (!m_isFlowParametersEnabled) {
            return new ArrayList<>();
        }
        // Reads the cached map, so only ids passed to the constructor have an entry; each of those
        // maps to a list, possibly empty.
        return m_frsIdToFlowParameterRunMap.get(flowRunSpecId);
    }
    
    /**
     * Concatenates the cached lists for the given ids in the set's iteration order; ids outside
     * the constructor's set are logged at info level and skipped rather than failing.
     */
    public List<FlowParameterRunViewModel> getFlowParameterRunViewModels(Set<Integer> flowRunSpecIds) {
        init();
        List<FlowParameterRunViewModel> flowParameterViewModels = new ArrayList<>();
        if (!m_isFlowParametersEnabled) {
            return new ArrayList<>();
        }
        for (int frsId : flowRunSpecIds) {
            if (m_frsIdToFlowParameterRunMap.containsKey(frsId)) {
                flowParameterViewModels.addAll(m_frsIdToFlowParameterRunMap.get(frsId));
            } else {
                m_logger.info("No flow parameter run found for flow run spec id {}", frsId);
            }
        }
        return flowParameterViewModels;
    }
    
    private Map<Integer, List<FlowParameterRunViewModel>> getFrsToFlowParameterRunMap(Set<Integer> flowRunSpecIds) {
        if (!m_isFlowParametersEnabled) {
            return new HashMap<>();
        }
        
        Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParameters = findFlowRunSpecParametersByFlowRunSpecIds(flowRunSpecIds);
        
        //create a unique list of all flow parameter ids and fetch all their param data
        Set<Integer> flowParameterIds = frsToFrsParameters.values().stream()
                .flatMap(frsParamsList -> frsParamsList.stream()
                        .map(IFlowRunSpecParameter::getFlowParameterId))
                        .collect(Collectors.toSet());
        // Collectors.toMap throws IllegalStateException if the lookup returns two parameters with
        // the same id.
        Map<Integer,IFlowParameter> flowParameterIdToParameter = findParametersByIds(new ArrayList<>(flowParameterIds))
                .stream().collect(Collectors.toMap(IFlowParameter::getId, p -> p));
        
        // for each frs id, make a new list of all flow run spec parameter viewmodels
        Map<Integer, List<FlowParameterRunViewModel>> frsToParameterViewModelsMap = new HashMap<>();
        // Iterates the requested ids rather than the lookup's keys, so every requested id gets an
        // entry; for ids {4, 7} with parameters found only for 4, id 7 maps to an empty list.
        for (Integer frsId : flowRunSpecIds) {
            List<FlowParameterRunViewModel> parameterRunViewModels = frsToFrsParameters.getOrDefault(frsId, Lists.newArrayList())
                    .stream()
                    .map(frsParameter -> new FlowParameterRunViewModel(flowParameterIdToParameter.get(frsParameter.getFlowParameterId()), frsParameter))
                    .collect(Collectors.toList());
            frsToParameterViewModelsMap.put(frsId, parameterRunViewModels);
        }
        
        return frsToParameterViewModelsMap;
    }
    
    /**
     * Called once from init; a false result means no other hook is ever invoked.
     */
    protected abstract boolean areFlowParametersEnabled();
    
    /**
     * Receives the distinct parameter ids gathered across all run spec parameters, as a list.
     */
    protected abstract List<IFlowParameter> findParametersByIds(List<Integer> ids);
    
    /**
     * The result is cached as is and returned directly by getFlowOutputStepsParameters.
     */
    protected abstract Map<Integer, List<IFlowParameter>> findParametersForFlowOutputSteps(List<Integer> flowOutputStepIds);
    
    /**
     * Run spec ids with no entry in the result are treated as having no parameters.
     */
    protected abstract Map<Integer, List<IFlowRunSpecParameter>> findFlowRunSpecParametersByFlowRunSpecIds(Set<Integer> flowRunSpecIds);
    
}
