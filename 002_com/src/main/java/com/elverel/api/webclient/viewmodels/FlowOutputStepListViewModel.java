/*
 * Groups flow output steps with lists of data connections, project names and datasource names.
 * Each getter returns the same list that was passed to the constructor.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class FlowOutputStepListViewModel {

    public FlowOutputStepListViewModel(
            List<FlowOutputStepViewModel> steps,
            List<DataConnectionViewModel> dataConnections,
            List<ProjectNameViewModel> projects,
            List<DatasourceNameViewModel> datasources
    ){
        // Each list parameter has a distinct element type, so the compiler rejects arguments
        // passed in the wrong order. None of the lists is copied or null-checked.
        this.m_flowOutputSteps = steps;
        this.m_dataConnections = dataConnections;
        this.m_projects = projects;
        this.m_datasources = datasources;
    }

    public List<FlowOutputStepViewModel> getOutputSteps(){
        return m_flowOutputSteps;
    }

    public List<DatasourceNameViewModel> getDatasources()
    {
        return m_datasources;
    }

    public List<ProjectNameViewModel> getProjects()
    {
        return m_projects;
    }

    public List<DataConnectionViewModel> getDataConnections(){
        return m_dataConnections;
    }

    private List<FlowOutputStepViewModel> m_flowOutputSteps;
    private List<DataConnectionViewModel> m_dataConnections;
    private List<ProjectNameViewModel> m_projects;
    private List<DatasourceNameViewModel> m_datasources;

}
