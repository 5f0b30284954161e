/*
 * Server-scoped implementation of the run-flow task list builder's data hooks: each override
 * delegates one lookup to the flow, linked task, site or flow parameter service, using
 * server-suffixed methods for linked tasks and run tasks. Calls are split between two identities:
 * linked task kickoff tasks, linked task steps by id, the latest finished linked task job, flow
 * run specs and output steps are fetched as the authenticated user. Flows, runs, output step runs,
 * run tasks, sites and linked task steps for a flow are fetched as the service process user. The
 * parameter builder it creates follows a similar split.
 */
package com.elverel.api.webclient.impl.flows;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.FlowDataConnectionViewModelAdapter;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.linkedtasks.ILinkedTaskJob;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebClientServerRunFlowTasksListBuilder extends WebClientRunFlowTasksListBuilder {

    /**
     * Held only to hand to each parameter builder created by constructParameterBuilder.
     */
    private final IFlowParameterService m_flowParameterService;
    private final ILinkedTaskService m_linkedTaskService;
    private final ISiteService m_siteService;

    public WebClientServerRunFlowTasksListBuilder(
            IAuthenticatedUser user,
            IAuthenticatedUser serviceProcessUser,
            LocalizationInfo localizationInfo,
            FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses,
            PagingParams pagingParams, Integer flowId,
            IFlowService flowService,
            IDataConnectionService dataConnectionService,
            FlowDataConnectionViewModelAdapter flowDataConnectionViewModelAdapter,
            ISchedulingService schedulingService,
            boolean adminSelfServiceSchedulesEnabled,
            ITimeZoneService timeZoneService,
            IFlowParameterService flowParameterService,
            ILinkedTaskService linkedTaskService, 
            ISiteService siteService) {
        super(user, serviceProcessUser, localizationInfo, filterParams, sortOrderClauses, pagingParams, flowId, flowService, dataConnectionService, flowDataConnectionViewModelAdapter, schedulingService, adminSelfServiceSchedulesEnabled, timeZoneService);
        m_flowParameterService = flowParameterService;
        m_linkedTaskService = linkedTaskService;
        m_siteService = siteService;
    }

    @Override
    protected boolean isLinkedTaskSchedulingEnabled() {
        // No user is passed; the check is made at server level.
        return m_linkedTaskService.isLinkedTaskSchedulingEnabledForServer();
    }

    @Override
    protected List<ITask> getKickoffTasksForLinkedTasks(Set<Integer> linkedTaskIds) {
        return m_linkedTaskService.getKickoffTasksForLinkedTasksForServer(m_authUser, linkedTaskIds);
    }

    @Override
    protected List<ILinkedTaskStep> getLinkedTaskStepsByIds(Set<Integer> linkedTaskIds) {
        return m_linkedTaskService.getLinkedTaskStepsForLinkedTaskIdsForServer(m_authUser, linkedTaskIds);
    }

    @Override
    protected List<ILinkedTaskStep> getLinkedTaskStepsForFlow(int flowId) {
        // Restricts steps to those of content type Flow for the given flow id, run as the service
        // process user.
        return m_linkedTaskService.getLinkedTaskStepsForFlowIdForServer(m_serviceProcessUser, flowId, ILinkedTaskStep.ContentType.Flow);
    }

    @Override
    protected ILinkedTaskJob getLatestCompletedLinkedTaskJob(int linkedTaskId) {
        return m_linkedTaskService.getLastFinishedLinkedTaskJobForServer(m_authUser, linkedTaskId);
    }

    @Override
    protected List<IFlow> getFlowsByIds(Collection<Integer> flowIds) {
        // The service takes a list, so the collection is copied into a new ArrayList; duplicates
        // in the collection are kept.
        return m_flowService.getFlowsForIds(m_serviceProcessUser, new ArrayList<>(flowIds));
    }

    @Override
    protected List<IFlowRunSpec> getFlowRunSpecs(Set<Integer> flowRunSpecIds) {
        // Converts the set to a list for the service; the set guarantees the ids are distinct.
        return m_flowService.getFlowRunSpecs(m_authUser, new ArrayList<>(flowRunSpecIds));
    }

    @Override
    protected Map<Integer, IFlowRun> getLatestFlowRuns(Set<Integer> runFlowTaskIds) {
        return m_flowService.getLatestRunForTasks(m_serviceProcessUser, runFlowTaskIds);
    }

    @Override
    protected Map<Integer, IFlowRun> getLatestCompletedFlowRun(Set<Integer> runFlowTaskIds) {
        return m_flowService.getLatestCompletedRunForTasks(m_serviceProcessUser, runFlowTaskIds);
    }

    @Override
    protected Date getRunFlowTaskLastSuccessRunAtTime(int runFlowTaskId){
        // Returns the time for one task per call, unlike the map-returning batch lookups above.
        return m_flowService.getRunFlowTaskLastSuccessRunAtTime(m_serviceProcessUser, runFlowTaskId);
    }

    @Override
    protected Map<Integer, List<IFlowOutputStep>> getFlowOutputSteps(List<Integer> flowIds) {
        return m_flowService.findOutputStepsForFlows(m_authUser, flowIds);
    }

    @Override
    protected Map<Integer, List<IFlowOutputStepRun>> getFlowOutputStepRuns(Set<Integer> flowRunIds) {
        return m_flowService.getFlowOutputStepRunsForFlowRuns(m_serviceProcessUser, flowRunIds);
    }

    @Override
    protected PageOfItems<ITask> getRunTasksForFlow(int flowId, com.elverel.domain.FilterParams filterParams, List<com.elverel.domain.SortOrderClause> sortOrderClauses, com.elverel.domain.PagingParams pagingParams) {
        return m_flowService.getRunTasksForFlowForServer(m_serviceProcessUser, flowId, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    protected WebClientFlowParameterDataBuilder constructParameterBuilder(Set<Integer> flowRunSpecIds, List<Integer> flowOutputStepIds) {
        // Creates a new server parameter builder per call, so its cached data is not shared
        // between calls; it receives both users and this builder's parameter service.
        return new WebClientServerFlowParameterDataBuilder(m_authUser, m_serviceProcessUser, flowRunSpecIds, flowOutputStepIds, m_flowParameterService);
    }

    @Override
    protected List<ISite> getSitesByIds(Set<Integer> siteIds) {
        // Looks the sites up as the service process user, passing the id set as is.
        return m_siteService.getSitesByIds(m_serviceProcessUser, siteIds);
    }
        
}
