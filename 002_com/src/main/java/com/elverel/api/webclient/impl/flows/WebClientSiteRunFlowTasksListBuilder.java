/*
 * Supplies the site-level data lookups that the inherited run-flow-task list builder calls, by
 * passing each request to the flow, linked-task, site or flow-parameter service. The constructor
 * hands the shared paging, filtering, sorting and service arguments to the base class and keeps
 * three extra services for this class's overrides. Each override is one delegating call, but they
 * differ in which identity they send. Linked-task steps for a run-spec set, kickoff tasks, the
 * last finished linked-task job, run specs and output steps use the requesting user, while flows,
 * latest runs, output step runs, run tasks and sites use the service process user.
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

/**
 * {@link WebClientRunFlowTasksListBuilder} implementation for Site Run Flow Tasks.
 */
public class WebClientSiteRunFlowTasksListBuilder extends WebClientRunFlowTasksListBuilder {

    private final IFlowParameterService m_flowParameterService;
    private final ILinkedTaskService m_linkedTaskService;
    private final ISiteService m_siteService;

    /**
     * The first thirteen arguments go unchanged to the base builder. The last three are kept here
     * because only the overrides below use them.
     */
    public WebClientSiteRunFlowTasksListBuilder(IAuthenticatedUser user, IAuthenticatedUser serviceProcessUser, LocalizationInfo localizationInfo,
        FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, Integer flowId,
        IFlowService flowService, IDataConnectionService dataConnectionService,
        FlowDataConnectionViewModelAdapter flowDataConnectionViewModelAdapter, ISchedulingService schedulingService,
        boolean adminSelfServiceSchedulesEnabled, ITimeZoneService timeZoneService,
        IFlowParameterService flowParameterService, ILinkedTaskService linkedTaskService,
        ISiteService siteService) {

        super(user, serviceProcessUser, localizationInfo, filterParams, sortOrderClauses, pagingParams, flowId,
                flowService, dataConnectionService, flowDataConnectionViewModelAdapter, schedulingService,
                adminSelfServiceSchedulesEnabled, timeZoneService);

        m_flowParameterService = flowParameterService;
        m_linkedTaskService = linkedTaskService;
        m_siteService = siteService;
    }

    @Override
    protected boolean isLinkedTaskSchedulingEnabled() {
        // The setting is looked up for the requesting user's site, so the answer can differ
        // between sites.
        return m_linkedTaskService.isLinkedTaskSchedulingEnabled(m_authUser.getSiteId());
    }

    @Override
    protected List<ITask> getKickoffTasksForLinkedTasks(Set<Integer> linkedTaskIds) {
        // Passes the id set unchanged together with the requesting user, so the service decides
        // which kickoff tasks that user gets back.
        return m_linkedTaskService.getKickoffTasksForLinkedTasks(m_authUser, linkedTaskIds);
    }

    @Override
    protected List<ILinkedTaskStep> getLinkedTaskStepsByIds(Set<Integer> linkedTaskIds) {
        return m_linkedTaskService.getLinkedTaskStepsForLinkedTaskIds(m_authUser, linkedTaskIds);
    }

    @Override
    protected List<ILinkedTaskStep> getLinkedTaskStepsForFlow(int flowId) {
        // Runs as the service process user and asks only for steps whose content type is Flow that
        // point at the given flow id.
        return m_linkedTaskService.getLinkedTaskStepsForFlowId(m_serviceProcessUser, flowId,
                ILinkedTaskStep.ContentType.Flow);
    }

    @Override
    protected ILinkedTaskJob getLatestCompletedLinkedTaskJob(int linkedTaskId) {
        // Asks for the last finished job of one linked task, looked up as the requesting user.
        return m_linkedTaskService.getLastFinishedLinkedTaskJob(m_authUser, linkedTaskId);
    }

    @Override
    protected List<IFlow> getFlowsByIds(Collection<Integer> flowIds) {
        // Copies the incoming collection into a new ArrayList because the service method is called
        // with a list.
        return m_flowService.getFlowsForIds(m_serviceProcessUser, new ArrayList<>(flowIds));
    }

    @Override
    protected List<IFlowRunSpec> getFlowRunSpecs(Set<Integer> flowRunSpecIds) {
        // The set is copied into a list the same way, but this lookup runs as the requesting user
        // rather than the service process user.
        return m_flowService.getFlowRunSpecs(m_authUser, new ArrayList<>(flowRunSpecIds));
    }

    @Override
    protected Map<Integer, IFlowRun> getLatestFlowRuns(Set<Integer> runFlowTaskIds) {
        return m_flowService.getLatestRunForTasks(m_serviceProcessUser, runFlowTaskIds);
    }

    @Override
    protected Map<Integer, IFlowRun> getLatestCompletedFlowRun(Set<Integer> runFlowTaskIds) {
        // Unlike the previous method, this asks only for completed runs, so a task whose newest
        // run is still going can map to an older run here.
        return m_flowService.getLatestCompletedRunForTasks(m_serviceProcessUser, runFlowTaskIds);
    }

    @Override
    protected Date getRunFlowTaskLastSuccessRunAtTime(int runFlowTaskId) {
        return m_flowService.getRunFlowTaskLastSuccessRunAtTime(m_serviceProcessUser, runFlowTaskId);
    }

    @Override
    protected Map<Integer, List<IFlowOutputStep>> getFlowOutputSteps(List<Integer> flowIds) {
        // Runs as the requesting user, unlike the output step run lookup below, which runs as the
        // service process user.
        return m_flowService.findOutputStepsForFlows(m_authUser, flowIds);
    }

    @Override
    protected Map<Integer, List<IFlowOutputStepRun>> getFlowOutputStepRuns(Set<Integer> flowRunIds) {
        return m_flowService.getFlowOutputStepRunsForFlowRuns(m_serviceProcessUser, flowRunIds);
    }

    /**
     * The filter, sort and paging parameters are the domain types, written with full names to tell
     * them apart from the imported webclient classes that share their simple names.
     */
    @Override
    protected PageOfItems<ITask> getRunTasksForFlow(int flowId, com.elverel.domain.FilterParams filterParams,
            List<com.elverel.domain.SortOrderClause> sortOrderClauses,
            com.elverel.domain.PagingParams pagingParams) {

        return m_flowService.getRunTasksForFlow(m_serviceProcessUser, flowId, filterParams, sortOrderClauses,
                pagingParams);
    }

    @Override
    protected WebClientFlowParameterDataBuilder constructParameterBuilder(Set<Integer> flowRunSpecIds,
                                                                          List<Integer> flowOutputStepIds) {

        // Each call makes a new site parameter builder, passing both users and the kept parameter
        // service along with the ids the caller collected.
        return new WebClientSiteFlowParameterDataBuilder(m_authUser, m_serviceProcessUser, flowRunSpecIds,
                flowOutputStepIds, m_flowParameterService);
    }

    @Override
    protected List<ISite> getSitesByIds(Set<Integer> siteIds) {
        // The sites are fetched as the service process user.
        return m_siteService.getSitesByIds(m_serviceProcessUser, siteIds);
    }
}
