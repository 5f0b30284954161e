/*
 * Bundles one linked task with its flows, flow output steps, their runs, data connections and
 * datasources into a single response object. Every field is public and final and holds the exact
 * collection passed in, so a caller that changes a list after construction changes what this
 * object exposes.
 */
package com.elverel.api.webclient.viewmodels.linkedTasks;

import com.elverel.api.webclient.viewmodels.DataConnectionViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceNameViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;

import java.util.Collection;
import java.util.List;

public class LinkedTaskContentViewModel
{
    public LinkedTaskContentViewModel(
        LinkedTaskViewModel linkedTask,
        Collection<IdNameViewModel> flows,
        Collection<FlowOutputStepViewModel> outputSteps,
        Collection<FlowOutputStepRunViewModel> flowOutputStepRuns,
        List<DataConnectionViewModel> dataConnections,
        List<DatasourceNameViewModel> datasources)
    {
        this.linkedTask = linkedTask;
        this.flows = flows;
        this.outputSteps = outputSteps;
        this.flowOutputStepRuns = flowOutputStepRuns;
        this.dataConnections = dataConnections;
        this.datasources = datasources;
    }

    /**
     * Its getId reports the task's target id rather than the linked task id given to its
     * constructor.
     */
    public final LinkedTaskViewModel linkedTask;

    public final Collection<IdNameViewModel> flows;

    public final Collection<FlowOutputStepViewModel> outputSteps;

    public final Collection<FlowOutputStepRunViewModel> flowOutputStepRuns;

    public final List<DataConnectionViewModel> dataConnections;

    public final List<DatasourceNameViewModel> datasources;
}
