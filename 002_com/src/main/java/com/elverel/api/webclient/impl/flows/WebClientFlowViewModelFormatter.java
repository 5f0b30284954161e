/*
 * Builds one output step view model per flow output step, in input order, each with a shared
 * datasource-to-connection id map and its own converted parameters. It first gathers the distinct
 * datasource ids across all steps and resolves them in a single service call, then maps each step.
 */
package com.elverel.api.webclient.impl.flows;

import com.elverel.api.webclient.viewmodels.FlowOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterViewModel;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebClientFlowViewModelFormatter {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(WebClientFlowViewModelFormatter.class);

    public static List<FlowOutputStepViewModel> convertToFlowOutputStepViewModel(IDataConnectionService dataConnectionService,
                                                                                 IAuthenticatedUser user, List<IFlowOutputStep> outputSteps, Map<Integer,List<IFlowParameter>> flowOutputStepsParameters) {

        // Generate a list of datasourceIds relevant for the set of output steps
        Set<Integer> datasourceIds = outputSteps.stream()
                .flatMap(outputStep -> outputStep.getAllDatasourceIds().stream())
                .collect(Collectors.toSet());
        // Generate the map of datasourceId to UDC Id, which is needed to select the datasource in the FlowOutputStepViewModel
        Map<Integer, Integer> dsIdMap = dataConnectionService.getPublishedDatasourceIdToUnifiedDataConnectionIdMap(user, datasourceIds).entrySet().stream()
                .filter(entry -> !entry.getValue().isEmpty())
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> {
                    // A datasource with several connection ids keeps only the first one its
                    // collection's iterator yields; this is logged at debug level, not treated as
                    // an error.
                    if (entry.getValue().size() > 1) {
                        S_LOGGER.debug("Found multiple unified data connections for datasource {}", entry.getKey());
                    }
                    // Empty collections were filtered out above, so next() always has an element
                    // here.
                    return entry.getValue().iterator().next();
                }));

        // Steps absent from flowOutputStepsParameters get an empty parameter list, so every step
        // receives a non-null list; each parameter is wrapped in its own view model.
        return outputSteps.stream()
                .map(step -> new FlowOutputStepViewModel(step, dsIdMap, flowOutputStepsParameters.getOrDefault(step.getId(),
                                        Collections.emptyList()).stream().map(FlowParameterViewModel::new).collect(Collectors.toList())))
                .collect(Collectors.toList());
    }
}
