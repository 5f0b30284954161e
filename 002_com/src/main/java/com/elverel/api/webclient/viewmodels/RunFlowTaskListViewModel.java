/*
 * Bundles run-flow tasks with the related data returned alongside them: flows, their output steps,
 * schedules, sites, flow runs, output step runs, data connections and datasources. Every value
 * sits in a public final field set once by the constructor, which stores each collection by
 * reference without copying it or checking it for null.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Collection;
import java.util.List;

public class RunFlowTaskListViewModel {
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<TaskViewModel> tasks;
    public final Collection<IdNameViewModel> flows;
    public final Collection<FlowOutputStepViewModel> flowOutputSteps;
    public final Collection<ScheduleViewModel> schedules;
    public final Collection<SiteViewModel> sites;
    public final Collection<FlowRunViewModel> flowRuns;
    public final Collection<FlowOutputStepRunViewModel> flowOutputStepRuns;
    public final List<DataConnectionViewModel> dataConnections;
    public final List<DatasourceNameViewModel> datasources;

    /**
     * The arguments map one-to-one and in order onto the fields; totalCount may be null, while
     * moreItems cannot be.
     */
    public RunFlowTaskListViewModel(Integer totalCount, boolean moreItems, List<TaskViewModel> tasks,
                                Collection<IdNameViewModel> flows,
                                Collection<FlowOutputStepViewModel> flowOutputSteps,
                                Collection<ScheduleViewModel> schedules,
                                Collection<SiteViewModel> sites,
                                Collection<FlowRunViewModel> flowRuns,
                                Collection<FlowOutputStepRunViewModel> flowOutputStepRuns,
                                List<DataConnectionViewModel> dataConnections,
                                List<DatasourceNameViewModel> datasources) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.tasks = tasks;
        this.flows = flows;
        this.flowOutputSteps = flowOutputSteps;
        this.schedules = schedules;
        this.sites = sites;
        this.flowRuns = flowRuns;
        this.flowOutputStepRuns = flowOutputStepRuns;
        this.dataConnections = dataConnections;
        this.datasources = datasources;
    }
}
