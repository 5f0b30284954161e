/*
 * Bundles a page of alerts with the datasources, workbooks, flows, flow runs, output steps, output
 * step runs and tasks they refer to, as public final fields output as they are.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Collection;
import java.util.List;

public class AlertListViewModel
{
    /**
     * totalCount and moreItems come from the caller and are not checked against the size of the
     * alerts list.
     */
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<AlertViewModel> alerts;
    public final Collection<IdNameViewModel> datasources;
    public final Collection<IdNameViewModel> workbooks;
    public final Collection<FlowOutputStepViewModel> flowOutputSteps;
    public final Collection<FlowOutputStepRunViewModel> flowOutputStepRuns;
    public final Collection<FlowRunViewModel> flowRuns;
    public final Collection<FlowViewModel> flows;
    public final Collection<TaskViewModel> tasks;

    public AlertListViewModel(final Integer totalCount, final boolean moreItems, final List<AlertViewModel> alerts,
        final Collection<IdNameViewModel> datasources, final Collection<IdNameViewModel> workbooks,
        final Collection<FlowOutputStepViewModel> flowOutputSteps, final Collection<FlowOutputStepRunViewModel> flowOutputStepRuns,
        final Collection<FlowRunViewModel> flowRuns, final Collection<FlowViewModel> flows, final Collection<TaskViewModel> tasks)
    {
        // Every collection is stored as given, without copying, so changes the caller makes
        // afterward show through in this view.
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.alerts = alerts;
        this.datasources = datasources;
        this.workbooks = workbooks;
        this.flowOutputSteps = flowOutputSteps;
        this.flowOutputStepRuns = flowOutputStepRuns;
        this.flowRuns = flowRuns;
        this.flows = flows;
        this.tasks = tasks;
    }
}
