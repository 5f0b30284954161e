package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.AlertListViewModel;
import com.elverel.api.webclient.viewmodels.AlertViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowViewModel;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.TaskViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The builder for the View Model of an alert list.
 * Note: package private.
 */
class AlertListViewModelBuilder {
    /**
     * Defaults to 0 and is kept separate from the number of alerts added. withTotalCount replaces
     * the count and addCount adds to it, so order matters. For example,
     * withTotalCount(10).addCount(5) gives 15, but addCount(5).withTotalCount(10) gives 10.
     */
    private int m_totalCount;
    /**
     * No method in this class sets this flag, so every built model reports false.
     */
    private boolean m_moreItems = false;
    /**
     * Each add* method appends to its list. Duplicates are kept and insertion order is preserved,
     * so adding the same alerts twice lists them twice. Passing a null collection to any add*
     * method throws NullPointerException from addAll.
     */
    private List<AlertViewModel> m_alerts = new ArrayList<>();
    private Collection<IdNameViewModel> m_datasources = new ArrayList<>();
    private Collection<IdNameViewModel> m_workbooks = new ArrayList<>();
    private Collection<FlowOutputStepViewModel> m_flowOutputSteps = new ArrayList<>();
    private Collection<FlowOutputStepRunViewModel> m_flowOutputStepRuns = new ArrayList<>();
    private Collection<FlowRunViewModel> m_flowRuns = new ArrayList<>();
    private Collection<FlowViewModel> m_flows = new ArrayList<>();
    private Collection<TaskViewModel> m_tasks = new ArrayList<>();

    /**
     * Set the total number of alerts.
     * @param totalCount the total number
     * @return AlertListViewModelBuilder the Builder modified with the new total count
     */
    AlertListViewModelBuilder withTotalCount(final int totalCount) {
        m_totalCount = totalCount;
        return this;
    }

    /**
     * Add another count of alerts.
     * @param count the additional count
     * @return AlertListViewModelBuilder the Builder modified with the new total count
     */
    AlertListViewModelBuilder addCount(final int count) {
        m_totalCount += count;
        return this;
    }

    /**
     * Add alert view models to the current list of alerts.
     * @param alerts the additional alert view models
     * @return AlertListViewModelBuilder the Builder modified with the extra alert view models
     */
    AlertListViewModelBuilder addAlerts(final Collection<AlertViewModel> alerts) {
        m_alerts.addAll(alerts);
        return this;
    }

    /**
     * Add datasources to the current list of datasources.
     * @param datasources the additional datasources
     * @return AlertListViewModelBuilder the Builder modified with the extra datasources
     */
    AlertListViewModelBuilder addDatasources(final Collection<IdNameViewModel> datasources) {
        m_datasources.addAll(datasources);
        return this;
    }

    /**
     * Add workbooks to the current list of workbooks.
     * @param workbooks the additional workbooks
     * @return AlertListViewModelBuilder the Builder modified with the extra workbooks
     */
    AlertListViewModelBuilder addWorkbooks(final Collection<IdNameViewModel> workbooks) {
        m_workbooks.addAll(workbooks);
        return this;
    }

    /**
     * Add flow output steps to the current list of flow output steps.
     * @param flowOutputSteps the additional flow output steps
     * @return AlertListViewModelBuilder the Builder modified with the extra flow output steps
     */
    AlertListViewModelBuilder addFlowOutputSteps(final Collection<FlowOutputStepViewModel> flowOutputSteps) {
        m_flowOutputSteps.addAll(flowOutputSteps);
        return this;
    }

    /**
     * Add flow output step runs to the current list of flow output step runs.
     * @param flowOutputStepRuns the additional flow output step runs
     * @return AlertListViewModelBuilder the Builder modified with the extra flow output step runs
     */
    AlertListViewModelBuilder addFlowOutputStepRuns(final Collection<FlowOutputStepRunViewModel> flowOutputStepRuns) {
        m_flowOutputStepRuns.addAll(flowOutputStepRuns);
        return this;
    }

    /**
     * Add flow runs to the current list of flow runs.
     * @param flowRuns the additional flow runs
     * @return AlertListViewModelBuilder the Builder modified with the extra flow runs
     */
    AlertListViewModelBuilder addFlowRuns(final Collection<FlowRunViewModel> flowRuns) {
        m_flowRuns.addAll(flowRuns);
        return this;
    }

    /**
     * Add flows to the current list of flows.
     * @param flows the additional flows
     * @return AlertListViewModelBuilder the Builder modified with the extra flows
     */
    AlertListViewModelBuilder addFlows(final Collection<FlowViewModel> flows) {
        m_flows.addAll(flows);
        return this;
    }

    /**
     * Add tasks to the current list of tasks.
     * @param tasks the additional tasks
     * @return AlertListViewModelBuilder the Builder modified with the extra tasks
     */
    AlertListViewModelBuilder addTasks(final Collection<TaskViewModel> tasks) {
        m_tasks.addAll(tasks);
        return this;
    }

    /**
     * Build an AlertListViewModel corresponding to all the current state of the Builder.
     * Defensive copies are made of all the collections.
     * @return AlertListViewModel the View Model constructed from the state of this builder
     */
    AlertListViewModel build() {
        // Each list is copied, so later add* calls on this builder do not change a model already
        // built. The builder can be reused to build further models from the accumulated state. The
        // copies are shallow: the element view models are shared between the builder and every
        // model built from it.
        return new AlertListViewModel(
            m_totalCount,
            m_moreItems,
            new ArrayList<>(m_alerts),
            new ArrayList<>(m_datasources),
            new ArrayList<>(m_workbooks),
            new ArrayList<>(m_flowOutputSteps),
            new ArrayList<>(m_flowOutputStepRuns),
            new ArrayList<>(m_flowRuns),
            new ArrayList<>(m_flows),
            new ArrayList<>(m_tasks)
        );
    }
}
