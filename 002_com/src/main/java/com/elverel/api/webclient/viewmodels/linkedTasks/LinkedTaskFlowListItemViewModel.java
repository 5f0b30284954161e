/*
 * Pairs a step's position with the total number of steps, e.g. step 2 of 5. Both are boxed and may
 * be null, and nothing checks that the step lies within the total.
 */
package com.elverel.api.webclient.viewmodels.linkedTasks;

public class LinkedTaskFlowListItemViewModel
{

    public LinkedTaskFlowListItemViewModel(Integer stepNumber, Integer totalSteps)
    {
        m_stepNumber = stepNumber;
        m_totalSteps = totalSteps;
    }

    public Integer getStepNumber(){ return m_stepNumber;}

    public Integer getTotalSteps(){ return m_totalSteps;}

    private final Integer m_stepNumber;
    private final Integer m_totalSteps;
}
