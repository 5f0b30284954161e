/*
 * Wraps a list of flow input step view models. getInputSteps returns the same list instance that
 * was passed in.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class FlowInputStepListViewModel {

    public FlowInputStepListViewModel(List<FlowInputStepViewModel> steps){
        m_flowInputSteps = steps;
    }

    public List<FlowInputStepViewModel> getInputSteps(){
        return m_flowInputSteps;
    }

    private List<FlowInputStepViewModel> m_flowInputSteps;

}
