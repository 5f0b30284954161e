package com.elverel.api.webclient.impl;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.viewmodels.linkedTasks.LinkedTaskFlowListItemViewModel;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.util.List;

@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "prep-integrationstation")
public class WebClientFlowAppService {

    /**
     * Represents a linked task step list with the top level aggregated linked task schedule if the step belongs to a linked task
     */
    private class LinkedTaskStepInfo {
        private final ITask m_kickoffTask;

        private final List<LinkedTaskFlowListItemViewModel> m_viewModelList;

        private final List<Integer> m_aggregatedLTFrsIdList;

        /**
         * Both lists are kept by reference, not copied, so later changes by the caller show
         * through the getters. No argument is checked for null, so any getter may return null.
         */
        public LinkedTaskStepInfo(ITask kickoffTask, List<LinkedTaskFlowListItemViewModel> stepInfoList,
                List<Integer> aggregatedLTFrsIdList)

        {
            m_kickoffTask = kickoffTask;
            m_viewModelList = stepInfoList;
            m_aggregatedLTFrsIdList = aggregatedLTFrsIdList;
        }

        public ITask getKickoffTask() {
            return m_kickoffTask;
        }

        public List<LinkedTaskFlowListItemViewModel> getViewModels() {
            return m_viewModelList;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this object's state.
         */
        public List<Integer> getAggregatedLTFrsIdList() {
            return m_aggregatedLTFrsIdList;
        }
    }

    private enum RunFlowTasksScenario {
        FLOW_SCHEDULED_TASKS, TASKS_FLOW, TASKS_LINKEDTASK, SCHEDULE
    }
}
