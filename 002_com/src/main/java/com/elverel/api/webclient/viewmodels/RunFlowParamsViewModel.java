/*
 * Holds request data for running a flow, built by Jackson: the flow id from the JSON key "id" and
 * its parameter values from "parameterParams".
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

// View model for 'runNow' actions data for a flow.
public class RunFlowParamsViewModel {

    public final int m_id;
    public final List<FlowParameterParamsViewModel> m_flowParameterParamsViewModel;

    /**
     * The JSON names differ from the field names, and getId and getFlowParameterParamsViewModel
     * expose the values; with default Jackson settings, a missing parameterParams leaves the list
     * null.
     */
    @JsonCreator
    public RunFlowParamsViewModel(
            final @JsonProperty("id")int  id,
            final @JsonProperty("parameterParams") List<FlowParameterParamsViewModel> flowParameterParamsViewModel
    ) {
        m_id = id;
        m_flowParameterParamsViewModel = flowParameterParamsViewModel;
    }

    public int getId() {
        return m_id;
    }

    public List<FlowParameterParamsViewModel> getFlowParameterParamsViewModel() {
        return m_flowParameterParamsViewModel;
    }
}
