/*
 * Bundles a page of flow output step runs with a total count and a more-items flag. It also
 * carries lists of flow runs, run-flow tasks, schedules, output steps, data connections and
 * datasource names. All are public final fields set once in the constructor.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class FlowOutputStepRunListViewModel {

    public FlowOutputStepRunListViewModel(Integer totalCount, boolean moreItems, List<FlowOutputStepRunViewModel> flowOutputStepRunViewModels, List<FlowRunViewModel> flowRuns, List<RunFlowTaskViewModel> runFlowTasks, List<ScheduleViewModel> schedules, List<FlowOutputStepViewModel> flowOutputSteps, List<DataConnectionViewModel> dataConnections, List<DatasourceNameViewModel> datasources){
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        // The runs parameter is named flowOutputStepRunViewModels but is stored in
        // flowOutputStepRuns. All lists are kept by reference, without copying or null checks.
        this.flowOutputStepRuns = flowOutputStepRunViewModels;
        this.flowRuns = flowRuns;
        this.runFlowTasks = runFlowTasks;
        this.schedules = schedules;
        this.flowOutputSteps = flowOutputSteps;
        this.dataConnections = dataConnections;
        this.datasources = datasources;
    }

    /**
     * A boxed Integer, so a null total count is accepted.
     */
    public final Integer totalCount;

    public final boolean moreItems;

    public final List<FlowOutputStepRunViewModel> flowOutputStepRuns;

    public final List<FlowRunViewModel> flowRuns;

    public final List<RunFlowTaskViewModel> runFlowTasks;

    public final List<ScheduleViewModel> schedules;

    public final List<FlowOutputStepViewModel> flowOutputSteps;

    public final List<DataConnectionViewModel> dataConnections;

    public final List<DatasourceNameViewModel> datasources;

}
