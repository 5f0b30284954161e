/*
 * Extends the shared run-flow task view model with a linked task list item, a task type and a
 * linked task id. The constructor hands the task, last run time, flow, output and parameter
 * settings to the base class and keeps the three extra values for their getters.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.TaskType;
import com.elverel.api.webclient.viewmodels.linkedTasks.LinkedTaskFlowListItemViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.RunFlowTaskBaseViewModel;
import com.elverel.domain.backgroundjobs.ITask;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RunFlowTaskViewModel extends RunFlowTaskBaseViewModel
{
    private final LinkedTaskFlowListItemViewModel m_linkedTaskFlowListItem;
    private final TaskType m_taskType;
    private final Integer m_linkedTaskId;

    /**
     * The base constructor takes suspended before status, which is the reverse of this
     * constructor's parameter order, so the two must not be swapped when editing the call.
     */
    public RunFlowTaskViewModel(
            ITask task,
            Date lastRunAt,
            Integer flowId,
            boolean runAllOutputs,
            Boolean isIncremental,
            List<Integer> outputStepIds,
            Map<Integer, FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParamsMap,
            List<FlowParameterRunViewModel> flowParameters,
            Integer flowRunSpecId,
            String status,
            boolean suspended,
            LinkedTaskFlowListItemViewModel linkedTaskFlowListItem,
            TaskType taskType,
            Integer linkedTaskId) {

        // The last two arguments are passed as empty lists.
        super(task, lastRunAt, flowId, runAllOutputs, isIncremental, outputStepIds, flowRunSpecOutputStepParamsMap,
                flowParameters, flowRunSpecId, suspended, status, Arrays.asList(), Arrays.asList());

        m_linkedTaskFlowListItem = linkedTaskFlowListItem;
        m_taskType = taskType;
        m_linkedTaskId = linkedTaskId;
    }

    public LinkedTaskFlowListItemViewModel getLinkedTaskFlowListItem() {
        return m_linkedTaskFlowListItem;
    }

    /**
     * Returns the task type's toString text, so a null taskType makes this method throw, while the
     * linked item and the linked id may be null.
     */
    public String getTaskType() { return m_taskType.toString(); }

    public Integer getLinkedTaskId() { return m_linkedTaskId; }
}
