/*
 * Builds one page of a task list as a RunFlowTaskListViewModel, where each row is either a
 * run-flow task or a linked-task kickoff task, together with the flows, sites, schedules, output
 * steps, runs and data connections those rows refer to. The private init() picks a scenario from
 * the filter params, fetches the page and expands kickoff tasks into their linked task steps and
 * those steps' tasks, then resolves flow run specs and collects flow, site and schedule ids into
 * shared fields. getViewModels() then fetches runs and parameters and formats each row. The row
 * formatters read maps filled by both phases, so they must only run inside getViewModels() after
 * init(). Subclasses supply every data lookup through the abstract methods.
 */
package com.elverel.api.webclient.impl.flows;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elverel.api.shared.impl.DomainObjects;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.TaskType;
import com.elverel.api.webclient.impl.FlowDataConnectionViewModelAdapter;
import com.elverel.api.webclient.impl.ObjectMapper;
import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.api.webclient.viewmodels.DataConnectionViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceNameViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunSpecOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunViewModel;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowTaskListViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowTaskViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SiteViewModel;
import com.elverel.api.webclient.viewmodels.TaskViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.LinkedTaskFlowListItemViewModel;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.FlowRunSpecOutputStepParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.linkedtasks.ILinkedTaskJob;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a RunFlowTaskListViewModel, including all the components of that viewModel. Subclasses supply the data access.
 */
public abstract class WebClientRunFlowTasksListBuilder {

    /**
     * Only used for warnings when linked task steps, their flow run specs or their kickoff pairing
     * cannot be found, and for the debug line before an unsupported scenario is rejected.
     */
    private final Logger m_logger = LoggerFactory.getLogger(WebClientRunFlowTasksListBuilder.class);

    // Constants
    private final static String SCHEDULED = "SCHEDULED";

    // Params
    protected final IAuthenticatedUser m_authUser;
    /**
     * Every scheduling-service page query, the output step view models and the data connection
     * view models in this class run as this user; m_authUser is not read anywhere in this class.
     */
    protected final IAuthenticatedUser m_serviceProcessUser;
    private final LocalizationInfo m_localizationInfo;
    /**
     * Read by getScenario() to choose the scenario, and mapped into domain filter params for each
     * page query, with its task type clause replaced by the type that query needs.
     */
    private final FilterParams m_filterParams;
    /**
     * Mapped to domain sort clauses by ObjectMapper separately for each page query.
     */
    private final List<SortOrderClause> m_sortOrderClauses;
    private final PagingParams m_pagingParams;
    /**
     * Passed to getRunTasksForFlow in the flow scenario, and placed into every linked task row as
     * its flow id, whereas flow rows take the flow id from their own flow run spec.
     */
    private final Integer m_flowId;

    // Services
    protected final IFlowService m_flowService;
    /**
     * Handed to WebClientFlowViewModelFormatter when the output step view models are built.
     */
    private final IDataConnectionService m_dataConnectionService;
    private final FlowDataConnectionViewModelAdapter m_flowDataConnectionViewModelAdapter;
    private final ISchedulingService m_schedulingService;
    /**
     * Passed unchanged into each ScheduleViewModel.
     */
    private final boolean m_adminSelfServiceSchedulesEnabled;
    /**
     * Supplies the GUI time zone used to format every schedule view model.
     */
    private final ITimeZoneService m_timeZoneService;

    // Populated in init()
    private RunFlowTasksScenario m_scenario;
    /**
     * Decides in populateTasksForPage() whether the linked-task branches can be used at all.
     */
    private boolean m_isLinkedTaskSchedulingEnabled;
    /**
     * Keyed by the ids of run flow tasks, both those on the page and those reached through linked
     * task steps. Rows and linked task steps look up their flow run spec here, and a missing key
     * gives null.
     */
    private Map<Integer, IFlowRunSpec> m_taskIdToFlowRunSpecMap;

    // Lists used to construct view models.
    private List<ITask> m_tasksIncludingAllLinkedTaskSteps;
    /**
     * Steps of the kickoff tasks on the page, or empty in the flow-only scenario.
     */
    private List<ILinkedTaskStep> m_allLinkedTaskSteps;
    /**
     * One entry per row: the task that is scheduled, which is a kickoff task for linked task rows.
     */
    private List<ITask> m_scheduledTasks;
    /**
     * The run flow tasks of the page rows, whose latest runs give the status of flow rows.
     */
    private List<ITask> m_flowTasks;
    private List<ITask> m_flowTasksIncludingAllFromLinkedTaskSteps;
    /**
     * Flow run spec ids are the target ids of run flow tasks, so this set holds each spec only
     * once even when several tasks share it.
     */
    private Set<Integer> m_allFlowRunSpecIds;
    private List<IFlowRunSpec> m_allFlowRunSpecs;

    // Data maps for respective row
    private Map<Integer, IFlowRun> m_taskIdToFlowRun;
    /**
     * Union of the output steps of all flow run specs in m_frsIdToFlowOutputStepsMap, built in
     * getViewModels().
     */
    private Set<IFlowOutputStep> m_allFlowOutputSteps;

    // The items populated here are used to create IdNameViewModels, SiteViewModels and ScheduleViewModels.
    private Set<Integer> m_flowIds = new HashSet<>();
    /**
     * For each flow run spec id, the output steps it runs: all of its flow's steps, or only those
     * it names.
     */
    private Map<Integer, List<IFlowOutputStep>> m_frsIdToFlowOutputStepsMap = new HashMap<>();
    /**
     * Filled only from the page's scheduled tasks, so schedules of tasks reached through linked
     * task steps are not listed.
     */
    private Map<Integer, Integer> m_taskIdToScheduleIdMap = new HashMap<>();
    /**
     * Sites of the page's scheduled tasks only; each site appears once in the set.
     */
    private Set<Integer> m_siteIds = new HashSet<>();

    // Linked task id to its linked task steps
    private Map<Integer, List<ILinkedTaskStep>> m_linkedTaskIdToLinkedTaskStep;

    // Paging Fields
    private PageOfItems<InternalTaskListItem> m_pageOfItems;

    /**
     * Set only at the end of a full init(), so the early return for an empty page leaves it false.
     */
    private boolean m_initialized;

    /**
     * This builds the models for flow parameter rows and related objects for the parameter rows.
     */
    private WebClientFlowParameterDataBuilder m_flowParameterDataBuilder;

    /**
     * Creates an instance of a builder for the View Model
     */
    protected WebClientRunFlowTasksListBuilder(IAuthenticatedUser user, IAuthenticatedUser serviceProcessUser, LocalizationInfo localizationInfo, FilterParams filterParams,
                                               List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, Integer flowId, IFlowService flowService,
                                               IDataConnectionService dataConnectionService, FlowDataConnectionViewModelAdapter flowDataConnectionViewModelAdapter,
                                               ISchedulingService schedulingService, boolean adminSelfServiceSchedulesEnabled, ITimeZoneService timeZoneService) {
        m_authUser = user;
        m_serviceProcessUser = serviceProcessUser;
        m_localizationInfo = localizationInfo;
        m_filterParams = filterParams;
        m_sortOrderClauses = sortOrderClauses;
        m_pagingParams = pagingParams;
        m_flowId = flowId;
        m_flowService = flowService;
        m_dataConnectionService = dataConnectionService;
        m_flowDataConnectionViewModelAdapter = flowDataConnectionViewModelAdapter;
        m_schedulingService = schedulingService;
        m_adminSelfServiceSchedulesEnabled = adminSelfServiceSchedulesEnabled;
        m_timeZoneService = timeZoneService;
        // No query runs here; all data is loaded lazily by init() from getViewModels().
        m_initialized = false;
    }


    /**
     * The steps run in a fixed order: the scenario and the linked-task flag decide which page
     * query runs, the page supplies the tasks whose steps are fetched, and the steps supply the
     * extra tasks whose flow run specs are loaded.
     */
    private void init() {
        // Return immediately if we've already successfully initialized
        // This is so that getViewModels may potentially be called more than once
        // without having to re-execute querys, etc.
        if (m_initialized)
            return;

        // Must come before populateTasksForPage() and populateLinkedTaskSteps(), which both switch
        // on it. It throws IllegalArgumentException when the filters match no scenario.
        m_scenario = getScenario();
        m_isLinkedTaskSchedulingEnabled = isLinkedTaskSchedulingEnabled();

        /**
         * Retrieve the tasks for the page with the various paging params, sort params, and filter params.
         */
        m_pageOfItems = populateTasksForPage();

        // With nothing on the page, the lists and maps are set empty and the remaining queries are
        // skipped. Because m_initialized stays false, a second call repeats the page query.
        if (m_pageOfItems.totalCount == 0) {
            m_taskIdToFlowRunSpecMap = Collections.emptyMap();
            m_tasksIncludingAllLinkedTaskSteps = Collections.emptyList();
            m_allLinkedTaskSteps = Collections.emptyList();
            m_scheduledTasks = Collections.emptyList();
            m_flowTasks = Collections.emptyList();
            m_flowTasksIncludingAllFromLinkedTaskSteps = Collections.emptyList();
            m_allFlowRunSpecIds = Collections.emptySet();
            return;
        }

        // All scheduledTasks, i.e. tasks that are sent for scheduling
        m_scheduledTasks = m_pageOfItems.itemsInPage.stream().map(t -> t.scheduledTask).collect(Collectors.toList());

        // All flowTasks that are tracked for statuses
        m_flowTasks = filterOnlyRunFlowTasks(m_pageOfItems.itemsInPage.stream().map(t -> t.flowTask).collect(Collectors.toList()));

        // Retrieve linked task steps of the kick-off tasks
        m_allLinkedTaskSteps = populateLinkedTaskSteps();

        // Map all linked task steps for a given linked task
        m_linkedTaskIdToLinkedTaskStep = getLinkedTaskIdToLinkedTaskSteps(m_allLinkedTaskSteps);

        // Scheduled tasks plus the tasks of all linked task steps
        m_tasksIncludingAllLinkedTaskSteps = populateAllTasks();

        // Run flow tasks, including those from linked task steps
        m_flowTasksIncludingAllFromLinkedTaskSteps = filterOnlyRunFlowTasks(m_tasksIncludingAllLinkedTaskSteps);

        // Retrieve flowRunSpecs for flowTasks
        m_allFlowRunSpecIds = m_flowTasksIncludingAllFromLinkedTaskSteps.stream().map(ITask::getTargetId).collect(Collectors.toSet());
        m_allFlowRunSpecs = getFlowRunSpecs(m_allFlowRunSpecIds);
        // Needs both m_allFlowRunSpecs and m_flowTasksIncludingAllFromLinkedTaskSteps, so it must
        // follow the two lines above.
        m_taskIdToFlowRunSpecMap = getTaskIdToFlowRunSpecMap();

        /**
         * Populate site, schedule, flow and output step data related to the tasks.
         */
        populateItemsRelatedToFlowTasks();
        m_initialized = true;
    }

    /**
     * Generates a map of taskId to flowrunspec.
     */
    private Map<Integer, IFlowRunSpec> getTaskIdToFlowRunSpecMap() {
        // Generate a map of task ids to frsIds so that we can group the flowrunspecs with their ids later
        Set<Integer> flowRunSpecIds = new HashSet<>();
        // Several tasks may point at one spec. For example, tasks 7 and 9 both targeting spec 40
        // both end up mapped to that spec.
        Map<Integer, Integer> taskIdToFrsIdMap = new HashMap<>();
        Map<Integer, IFlowRunSpec> result = new HashMap<>();
        for (ITask task : m_flowTasksIncludingAllFromLinkedTaskSteps) {
            if (task.getType() == ITask.TaskType.RunFlowTask) {
                Integer frsId = task.getTargetId();
                flowRunSpecIds.add(frsId);
                taskIdToFrsIdMap.put(task.getId(), frsId);
            }
        }
        // Group the flowrunspecs by their ids
        Map<Integer, IFlowRunSpec> idToFlowRunSpec = Maps.uniqueIndex(m_allFlowRunSpecs, (runFlowSpec) -> runFlowSpec.getId());
        // match the flowrunspecs with their necessary task ids
        result.putAll(Maps.transformValues(taskIdToFrsIdMap, idToFlowRunSpec::get));
        return result;
    }

    /**
     * Groups steps by linked task id and keeps the fetched order within each list. Steps (30, 1),
     * (31, 1), (30, 2) give 30 → [1, 2] and 31 → [1].
     */
    private Map<Integer, List<ILinkedTaskStep>> getLinkedTaskIdToLinkedTaskSteps(List<ILinkedTaskStep> steps) {
        Map<Integer, List<ILinkedTaskStep>> map = new HashMap<>();
        for (ILinkedTaskStep step : steps) {
            int linkedTaskId = step.getLinkedTaskId();
            if (!map.containsKey(linkedTaskId)) {
                map.put(linkedTaskId, new ArrayList<>());
            }
            map.get(linkedTaskId).add(step);
        }
        return map;
    }

    /**
     * Populates a RunFlowTasksListViewModel, including all the components of that viewModel. When there are no tasks,
     * an empty view model is returned.
     */
    public RunFlowTaskListViewModel getViewModels() {
        // Either returns early for an empty page or loads everything the row formatters below
        // read.
        init();
        if (m_pageOfItems.totalCount == 0) {
            // Keeps the page's moreItems flag while all nine lists are empty.
            return new RunFlowTaskListViewModel(m_pageOfItems.totalCount, m_pageOfItems.moreItems, Collections.emptyList(), Collections.emptyList(),
                                                    Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                                                    Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        }

        // Covers only the page's run flow tasks. Flow rows read their status from this map in
        // formatRunFlowTask.
        m_taskIdToFlowRun = getLatestFlowRuns(m_flowTasks);

        m_allFlowOutputSteps = new HashSet<>();
        // Output steps shared by several flow run specs appear once here when their objects
        // compare equal.
        m_frsIdToFlowOutputStepsMap.values().forEach(m_allFlowOutputSteps::addAll);

        List<Integer> allOutputStepIds = m_allFlowOutputSteps.stream().map(IFlowOutputStep::getId).collect(Collectors.toList());
        // Must exist before the rows are formatted on the next line, because both row formatters
        // read m_flowParameterDataBuilder.
        m_flowParameterDataBuilder = constructParameterBuilder(m_allFlowRunSpecIds, allOutputStepIds);

        List<TaskViewModel> taskViewModels = m_pageOfItems.itemsInPage.stream().map(this::getViewModelForTask).collect(Collectors.toList());
        // Only flows that getFlowsByIds actually returns become flow view models.
        Map<Integer, IFlow> idToFlowMap = createIdToFlowMap(m_flowIds);
        Collection<IdNameViewModel> flowViewModels = idToFlowMap.values().stream().map(
            (flow) -> new IdNameViewModel(flow.getId(), flow.getName())).collect(Collectors.toList());
        Collection<ISite> sites = getSitesByIds(m_siteIds);
        Collection<SiteViewModel> siteViewModels = sites.stream().map((site) -> new SiteViewModel(site)).collect(Collectors.toList());
        Collection<FlowOutputStepViewModel> flowOutputStepViewModels = convertToFlowOutputStepViewModel(m_serviceProcessUser,
                new ArrayList<>(m_allFlowOutputSteps), m_flowParameterDataBuilder.getFlowOutputStepsParameters());
        Collection<ScheduleViewModel> scheduleViewModels = buildScheduleViewModels(m_taskIdToScheduleIdMap);
        Set<Integer> runFlowTaskIds = m_flowTasksIncludingAllFromLinkedTaskSteps.stream().map(ITask::getId).collect(Collectors.toSet());
        // Unlike m_taskIdToFlowRun, this also covers run flow tasks reached through linked task
        // steps, so their runs are listed as well.
        Map<Integer, IFlowRun> taskIdsToLatestRun = getLatestFlowRuns(runFlowTaskIds);
        // Starts empty and is filled by the first run that lacks both times. Later runs reuse it
        // as long as that fetch returned something.
        Map<Integer, IFlowRun> taskIdToCompleteFlowRun = new HashMap<>();
        Collection<FlowRunViewModel> flowRunViewModels = taskIdsToLatestRun.values().stream().map(FlowRunViewModel::new)
                .map((viewModel) -> populateStartedAtIfMissing(viewModel, taskIdToCompleteFlowRun, runFlowTaskIds)).collect(Collectors.toList());
        // Output step runs are fetched only for these latest runs, not for older runs of the same
        // tasks.
        Set<Integer> flowRunIds = taskIdsToLatestRun.values().stream().map(IFlowRun::getId).collect(Collectors.toSet());
        Map<Integer, List<IFlowOutputStepRun>> flowRunIdsToFlowOutputStepRuns = getFlowOutputStepRuns(flowRunIds);
        List<FlowOutputStepRunViewModel> flowOutputStepRunViewModels = new ArrayList<>();
        // Flattens the per-run lists into one list, without keeping which run each entry belongs
        // to.
        for (List<IFlowOutputStepRun> runList : flowRunIdsToFlowOutputStepRuns.values()) {
            for (IFlowOutputStepRun item : runList) {
                FlowOutputStepRunViewModel view = new FlowOutputStepRunViewModel(item);
                flowOutputStepRunViewModels.add(view);
            }
        }

        // Built from the same output step union as the output step view models, so both describe
        // the same steps.
        ImmutablePair<List<DataConnectionViewModel>, List<DatasourceNameViewModel>> dataConnectionsAndDatasourceViewModels = m_flowDataConnectionViewModelAdapter
                .buildDataConnectionAndDataSourceViewModels(m_serviceProcessUser, m_allFlowOutputSteps, m_localizationInfo);

        List<DataConnectionViewModel> dataConnectionViewModels = dataConnectionsAndDatasourceViewModels.left;
        List<DatasourceNameViewModel> datasourceViewModels = dataConnectionsAndDatasourceViewModels.right;

        return new RunFlowTaskListViewModel(m_pageOfItems.totalCount, m_pageOfItems.moreItems, taskViewModels, flowViewModels, flowOutputStepViewModels,
                                                scheduleViewModels, siteViewModels, flowRunViewModels, flowOutputStepRunViewModels,
                                                dataConnectionViewModels, datasourceViewModels);
    }

    /**
     * Keeps the scheduled tasks first, then appends the tasks of the linked task steps.
     */
    private List<ITask> populateAllTasks() {
        List<ITask> tasks = new ArrayList<>();
        tasks.addAll(m_scheduledTasks);
        tasks.addAll(getAuxiliaryTasks());

        return tasks;
    }

    /**
     * Get all the schedule view models for the ids in the taskIdToScheduleIdMap.
     */
    private List<ScheduleViewModel> buildScheduleViewModels(Map<Integer, Integer> taskIdToScheduleIdMap) {
        // Tasks sharing a schedule yield one id, so each schedule is fetched once.
        Set<Integer> scheduleIds = taskIdToScheduleIdMap.values().stream().collect(Collectors.toSet());
        Map<Integer, IScheduleWithTaskCount> idToScheduleMap = m_schedulingService.getSchedulesWithTaskCountsByIds(scheduleIds);
        TimeZone tz = m_timeZoneService.getGUITimeZone();
        List<ScheduleViewModel> scheduleViewModels = new ArrayList<>();
        for (IScheduleWithTaskCount schedule : idToScheduleMap.values()) {
            // Hidden schedules are dropped, so a task in m_taskIdToScheduleIdMap may name a
            // schedule that is missing from the result.
            if (!schedule.isHidden()) {
                ScheduleViewModel scheduleViewModel = new ScheduleViewModel(schedule, tz, m_adminSelfServiceSchedulesEnabled);
                scheduleViewModels.add(scheduleViewModel);
            }
        }
        return scheduleViewModels;
    }

    /**
     * If the subclass returns the same flow twice, the later entry replaces the earlier one under
     * its id.
     */
    private Map<Integer, IFlow> createIdToFlowMap(Collection<Integer> flowIds) {
        List<IFlow> flows = getFlowsByIds(flowIds);
        Map<Integer, IFlow> map = new HashMap<>();
        for (IFlow flow : flows) {
            map.put(flow.getId(), flow);
        }
        return map;
    }

    /**
     * A run with neither a start nor a completion time (for example one still pending) takes both
     * times from the latest completed run of the same task. The taskId in the view model is a
     * string, so it is parsed back to an int for the lookup. When the task has no completed run,
     * the view model is returned unchanged.
     */
    private FlowRunViewModel populateStartedAtIfMissing(FlowRunViewModel flowRunViewModel, Map<Integer, IFlowRun> taskIdToCompleteFlowRun,
                                                        Set<Integer> taskIds) {
        if (flowRunViewModel.getStartedAt() == null && flowRunViewModel.getCompletedAt() == null) {
            if (taskIdToCompleteFlowRun == null) {
                // This assigns only the local parameter, so results fetched here are not kept for
                // later calls.
                taskIdToCompleteFlowRun = getLatestCompletedFlowRun(taskIds);
            } else if (taskIdToCompleteFlowRun.isEmpty()) {
                // Fetches for all task ids at once, so later view models of other tasks can be
                // served from the same map.
                taskIdToCompleteFlowRun.putAll(getLatestCompletedFlowRun(taskIds));
            }
            int taskId = UtilMethods.fromString(flowRunViewModel.getTaskId());
            IFlowRun flowRun = taskIdToCompleteFlowRun.get(taskId);
            if (flowRun == null) {
                return flowRunViewModel;
            }
            flowRunViewModel.setStartedAt(flowRun.getStartedAt());
            flowRunViewModel.setCompletedAt(flowRun.getCompletedAt());
            return flowRunViewModel;
        }
        return flowRunViewModel;
    }

    private void populateItemsRelatedToFlowTasks() {
        // Collect site and schedule ids of the scheduled tasks.
        for (ITask task : m_scheduledTasks) {
            // Site and schedule ids come only from the page rows, so kickoff rows contribute the
            // kickoff task's site and schedule.
            m_siteIds.add(task.getSiteId());
            m_taskIdToScheduleIdMap.put(task.getId(), task.getScheduleId());
        }
        // Uses every flow run spec, including those reached through linked task steps, so their
        // flows are listed too.
        m_flowIds.addAll(m_allFlowRunSpecs.stream().map((flowRunSpec) -> flowRunSpec.getFlow().getId()).collect(Collectors.toSet()));

        // One fetch for all flows; a flow missing from the result gets no output steps below.
        Map<Integer, List<IFlowOutputStep>> flowIdToFlowOutputStepsMap = getFlowOutputSteps(m_flowIds);
        for (IFlowRunSpec frs : m_allFlowRunSpecs) {
            int flowId = frs.getFlow().getId();
            List<IFlowOutputStep> flowOutputStepList;
            if (frs.getRunAllOutputs()) { // get all output steps of the flow
                flowOutputStepList = flowIdToFlowOutputStepsMap.getOrDefault(flowId, new ArrayList<>());
            } else { // filter steps
                // Keeps the flow's step order, not the spec's order. Flow steps [1, 2, 3] with
                // spec ids [3, 1] give [1, 3].
                Set<Integer> fosIds = new HashSet<>(frs.getOutputStepIds());
                flowOutputStepList = flowIdToFlowOutputStepsMap.getOrDefault(flowId, new ArrayList<>()).stream().filter(fos -> fosIds.contains(fos.getId()))
                        .collect(Collectors.toList());
            }
            m_frsIdToFlowOutputStepsMap.put(frs.getId(), flowOutputStepList);
        }
    }

    /**
     * getScenario() picks a value by a fixed precedence: flow id, then schedule id, then task
     * type.
     */
    private enum RunFlowTasksScenario {
        FLOW_SCHEDULED_TASKS, // filtered by flow id
        TASKS_FLOW_ONLY, // filtered by the flow task type
        TASKS_LINKEDTASK_ONLY, // filtered by the linked task type
        SCHEDULE, // filtered by schedule id
    };

    private List<ITask> getAuxiliaryTasks() {
        // Skips the task lookup when no steps exist, which is always the case in the flow-only
        // scenario.
        if (m_allLinkedTaskSteps.isEmpty()) {
            return Collections.emptyList();
        }
        // Retrieve all tasks of the linked task steps, regardless of the type of the task.
        Set<Integer> linkedTaskStepTaskIds = m_allLinkedTaskSteps.stream().map(ILinkedTaskStep::getTaskId).filter((id) -> id != null).collect(Collectors.toSet());
        Map<Integer, ITask> tasksMap = m_schedulingService.findTasksById(linkedTaskStepTaskIds);
        return tasksMap.values().stream().collect(Collectors.toList());
    }

    private List<ILinkedTaskStep> getLinkedTaskStepsForKickoffTasks(List<ITask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return new ArrayList<>();
        }
        // Retrieve linked task steps for the linked task kick-off tasks
        List<ITask> kickoffTasks = tasks.stream().filter(x -> x.getType() == ITask.TaskType.LinkedTaskKickoffTask).collect(Collectors.toList());
        Set<Integer> linkedTaskIds = kickoffTasks.stream().map(ITask::getTargetId).collect(Collectors.toSet());
        // Only run flow tasks among the given tasks means no kickoff tasks, so no step query is
        // made.
        if (linkedTaskIds.isEmpty()) {
            return new ArrayList<>();
        } else {
            List<ILinkedTaskStep> steps = getLinkedTaskStepsByIds(linkedTaskIds);
            return steps;
        }
    }

    /**
     * Keeps the input order and returns a new list.
     */
    private List<ITask> filterOnlyRunFlowTasks(Collection<ITask> tasks) {
        return tasks.stream().filter((t) -> t.getType() == ITask.TaskType.RunFlowTask).collect(Collectors.toList());
    }

    //
    // form View Models - used by getViewModels()
    //
    private List<FlowOutputStepViewModel> convertToFlowOutputStepViewModel(IAuthenticatedUser user, List<IFlowOutputStep> outputSteps,
                                                                           Map<Integer, List<IFlowParameter>> flowOutputStepsParameters) {
        return WebClientFlowViewModelFormatter.convertToFlowOutputStepViewModel(m_dataConnectionService, user, outputSteps, flowOutputStepsParameters);
    }

    private TaskViewModel getViewModelForTask(InternalTaskListItem internalTaskListItem) {
        // Dispatches on the scheduled task. In the flow scenario a kickoff row still carries its
        // run flow task in flowTask.
        if (internalTaskListItem.scheduledTask.getType() == ITask.TaskType.LinkedTaskKickoffTask) {
            return formatKickoffTask(internalTaskListItem);
        } else {
            return formatRunFlowTask(internalTaskListItem);
        }
    }

    // The flow-only scenario has no linked task steps; the others load the steps of the kickoff tasks on the page.
    private List<ILinkedTaskStep> populateLinkedTaskSteps() {
        switch (m_scenario) {
        case TASKS_FLOW_ONLY:
            return Collections.emptyList();
        case FLOW_SCHEDULED_TASKS:
            // FALL_THROUGH
        case TASKS_LINKEDTASK_ONLY:
            // FALL_THROUGH
        case SCHEDULE:
            return getLinkedTaskStepsForKickoffTasks(m_scheduledTasks);
        default:
            // Every current constant is handled by a case above, so this only fires for a constant
            // that has no case.
            throw new IllegalArgumentException("Unsupported Scenario");
        }
    }

    private TaskViewModel formatKickoffTask(InternalTaskListItem internalTaskListItem) {
        // Fails with IllegalArgumentException if called for anything other than a kickoff task.
        Preconditions.checkArgument(internalTaskListItem.scheduledTask.getType() == ITask.TaskType.LinkedTaskKickoffTask);
        Integer linkedTaskId = internalTaskListItem.scheduledTask.getTargetId();
        return formatFromLinkedTaskId(internalTaskListItem, linkedTaskId);
    }

    private Date getLinkedTaskLastRunAt(ILinkedTaskJob linkedTaskJob) {
        // A null date marks a linked task with no completed job.
        return linkedTaskJob == null ? null : linkedTaskJob.getCompletedAt();
    }

    private String getLinkedTaskStatus(ILinkedTaskJob linkedTaskJob) {
        // A missing job or a job without a finish code is reported as SCHEDULED. Otherwise the
        // finish code is translated by WebClientAppUtils.
        if (linkedTaskJob == null || linkedTaskJob.getFinishCode() == null) {
            return SCHEDULED;
        }
        return WebClientAppUtils.convertLinkedTaskFinishCodeToStatus(linkedTaskJob.getFinishCode());
    }

    private TaskViewModel formatFromLinkedTaskId(InternalTaskListItem internalTaskListItem, int linkedTaskId) {
        ITask baseTask = internalTaskListItem.scheduledTask;
        ITask flowTask = internalTaskListItem.flowTask;
        // The map is keyed by run flow task ids. Outside the flow scenario, flowTask is the
        // kickoff task itself, and when the lookup is null the defaults below are kept.
        IFlowRunSpec flowRunSpec = m_taskIdToFlowRunSpecMap.get(flowTask.getId());

        ILinkedTaskJob linkedTaskJob = getLatestCompletedLinkedTaskJob(linkedTaskId);
        Date lastRunAt = getLinkedTaskLastRunAt(linkedTaskJob);
        String status = getLinkedTaskStatus(linkedTaskJob);

        TaskType taskType = TaskType.LinkedTask;
        boolean suspended = false;
        // Defaults, overwritten below when a flow run spec exists.
        boolean runAllOutputs = true;
        Boolean isIncremental = false;
        if (flowRunSpec != null) {
            // Suspension depends only on the run flow task's consecutive failure count, as judged
            // by the flow service.
            suspended = m_flowService.isTaskFailureCountSuspended(flowTask.getConsecutiveFailureCount());
            runAllOutputs = flowRunSpec.getRunAllOutputs();
            isIncremental = flowRunSpec.getIsIncremental();
        }

        // Process linked task steps; build a list of flow run specs to fetch the flow run spec params for all
        List<ILinkedTaskStep> steps = m_linkedTaskIdToLinkedTaskStep.getOrDefault(linkedTaskId, new ArrayList<>());
        List<IFlowRunSpec> flowRunSpecs = new ArrayList<>();
        for (ILinkedTaskStep step : steps) {
            // A step whose task is not a run flow task, or whose spec was not fetched, is logged
            // and left out of the row.
            if (m_taskIdToFlowRunSpecMap.get(step.getTaskId()) != null) {
                flowRunSpecs.add(m_taskIdToFlowRunSpecMap.get(step.getTaskId()));
            } else {
                m_logger.warn("No flow run spec found for linked task step number {} linked task {}", step.getStepNumber(), step.getLinkedTaskId());
            }
        }

        // List = outputStepIds, Map = runSpecsOutputIds
        List<Integer> outputStepIds = new ArrayList<>();
        Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParamsForThisLinkedTask = new HashMap<>();
        for (IFlowRunSpec frs : flowRunSpecs) {
            outputStepIds.addAll(getOutputStepIdsForFlowRunSpecId(frs));
            Map<Integer, FlowRunSpecOutputStepParams> params = frs.getRunSpecOutputParams();
            flowRunSpecOutputStepParamsForThisLinkedTask.putAll(params);
        }

        Map<Integer, FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParamsMap = getFlowRunSpecOutputStepViewModelMap(
                flowRunSpecOutputStepParamsForThisLinkedTask);

        // just pass the flow parameters relevant to the flow run specs of the steps
        Set<Integer> flowRunSpecIds = flowRunSpecs.stream().map(IFlowRunSpec::getId).collect(Collectors.toSet());

        List<FlowParameterRunViewModel> flowParameters = m_flowParameterDataBuilder.getFlowParameterRunViewModels(flowRunSpecIds);

        // Uses the spec of the first step in fetched order. Steps with specs 40 then 41 give 40,
        // and no specs give null.
        Integer flowRunSpecId = null;
        if (flowRunSpecs.size() < 1) {
            m_logger.warn("No flow run specs found for linked task {}", linkedTaskId);
        } else {
            // Grab the first flowRunSpecId from the linked task steps.
            flowRunSpecId = flowRunSpecs.get(0).getId();
        }

        // The step number is 0 unless the row came from the flow scenario's step pairing, and the
        // total is the number of steps of this linked task.
        return new RunFlowTaskViewModel(baseTask, lastRunAt, m_flowId, runAllOutputs, isIncremental, outputStepIds, flowRunSpecOutputStepParamsMap,
                flowParameters, flowRunSpecId, status, suspended, new LinkedTaskFlowListItemViewModel(internalTaskListItem.stepNumber, steps.size()),
                taskType, linkedTaskId);
    }

    private TaskViewModel formatRunFlowTask(InternalTaskListItem internalTaskListItem) {
        // At this layer, the internal task is a RunFlowTask
        ITask task = internalTaskListItem.scheduledTask;
        // Fails with IllegalArgumentException if the task is not a run flow task.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.RunFlowTask);
        int taskId = task.getId();
        // Unlike linked task rows, which use the last completed job, this uses the last successful
        // run time supplied by the subclass.
        Date taskLastRunAt = getRunFlowTaskLastSuccessRunAtTime(taskId);
        IFlowRunSpec flowRunSpec = m_taskIdToFlowRunSpecMap.get(taskId);

        Integer taskFlowId = flowRunSpec.getFlow().getId();

        boolean runAllOutputs = flowRunSpec.getRunAllOutputs();
        List<Integer> outputStepIds = getOutputStepIdsForFlowRunSpecId(flowRunSpec);
        IFlowRun flowRun = m_taskIdToFlowRun.get(taskId);
        // Stays null when the task has no run in m_taskIdToFlowRun.
        String status = null;
        if (flowRun != null) {
            status = WebClientAppUtils.convertFlowProgressAndFinishCodeToStatus(flowRun.getProgress(), flowRun.getFinishCode());
        }
        TaskType runFlowTaskType = TaskType.FlowTask;
        // The linked-task item and linked task id are null because the row stands alone.
        return new RunFlowTaskViewModel(task, taskLastRunAt, taskFlowId, runAllOutputs, flowRunSpec.getIsIncremental(), outputStepIds,
                getFlowRunSpecOutputStepViewModelMap(flowRunSpec.getRunSpecOutputParams()),
                m_flowParameterDataBuilder.getParameterRunsForFlowRunSpecId(flowRunSpec.getId()), flowRunSpec.getId(), status,
                m_flowService.isTaskFailureCountSuspended(task.getConsecutiveFailureCount()), null, runFlowTaskType, null);
    }

    private List<Integer> getOutputStepIdsForFlowRunSpecId(IFlowRunSpec flowRunSpec) {
        // A spec that is missing from m_frsIdToFlowOutputStepsMap yields an empty list.
        return m_frsIdToFlowOutputStepsMap.getOrDefault(flowRunSpec.getId(), new ArrayList<>()).stream().map(IFlowOutputStep::getId).collect(Collectors.toList());
    }

    private Map<Integer, FlowRunSpecOutputStepViewModel> getFlowRunSpecOutputStepViewModelMap(Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParamsMap) {
        // Keys are the output step ids of the source map and are therefore unique, so toMap cannot
        // hit a duplicate key. Each value carries the incremental flag and the id.
        return flowRunSpecOutputStepParamsMap.entrySet().stream().collect(Collectors
                .toMap(entry -> entry.getKey(), entry -> new FlowRunSpecOutputStepViewModel(entry.getValue().getIsIncremental(), entry.getKey())));
    }

    //
    // Wrapper to yield a scenario enum given a set of filter params
    //
    private RunFlowTasksScenario getScenario() {
        // A flow id beats a schedule id, which beats the task type. For example, flow id 5 with
        // task type LinkedTask still gives FLOW_SCHEDULED_TASKS.
        Integer flowId = ObjectMapper.getFilterFlowId(m_filterParams);

        TaskType includedTasks = getTaskTypeFromFilterParams(m_filterParams);
        Integer scheduleId = ObjectMapper.getFilterScheduleId(m_filterParams);

        if (flowId != null) {
            return RunFlowTasksScenario.FLOW_SCHEDULED_TASKS;
        }
        if (scheduleId != null) {
            return RunFlowTasksScenario.SCHEDULE;
        }
        if (includedTasks == TaskType.LinkedTask) {
            return RunFlowTasksScenario.TASKS_LINKEDTASK_ONLY;

        }
        if (includedTasks == TaskType.FlowTask) {
            return RunFlowTasksScenario.TASKS_FLOW_ONLY;
        }

        // A filter with no flow id, no schedule id and no task type clause (TaskType.All) ends
        // here.
        m_logger.debug("Unsupported getRunFlowTasks Scenario: filterParams {}", m_filterParams);
        throw new IllegalArgumentException("Unsupported Scenario");
    }

    private com.elverel.domain.FilterParams getFilterParamsWithTaskType(FilterParams filterParams, ITask.TaskType taskType) {
        com.elverel.domain.FilterParams mappedFilterParams = ObjectMapper.mapFilterParams(filterParams);
        // Removes any taskType clause, ignoring case, so the caller's choice cannot conflict with
        // the type this query needs.
        mappedFilterParams.clauses.removeIf(x -> x.fieldShortName.equalsIgnoreCase("taskType"));
        DomainObjects.addTaskTypeToFilterParam(mappedFilterParams, taskType.name());
        return mappedFilterParams;
    }

    private TaskType getTaskTypeFromFilterParams(FilterParams filterParams) {
        com.elverel.api.webclient.FilterClause filterClause = ObjectMapper.getTaskTypeFilterClause(filterParams);
        // No clause means All, which getScenario() only accepts alongside a flow or schedule id.
        if (filterClause == null) {
            return TaskType.All;
        } else if (filterClause.value.equalsIgnoreCase("FlowTask")) {
            return TaskType.FlowTask;
        } else if (filterClause.value.equalsIgnoreCase("LinkedTask")) {
            return TaskType.LinkedTask;
        } else {
            throw new IllegalArgumentException("Unsupported TaskType" + filterClause.value);
        }
    }

    //
    // Wrapper to provide a unified Filtered Paged call to the scheduling service
    //
    private PageOfItems<InternalTaskListItem> populateTasksForPage() {
        // With linked tasks disabled, every scenario except the linked-task tab lists plain run
        // flow tasks.
        if (!m_isLinkedTaskSchedulingEnabled) {
            if (m_scenario.equals(RunFlowTasksScenario.TASKS_LINKEDTASK_ONLY)) {
                // A Linked Task tasks tab is not available when Linked Tasks are disabled.
                throw new UnsupportedOperationException("Not implemented");
            } else {
                return getLinkedTasksDisabledTasks();
            }
        } else {
            switch (m_scenario) {
            case TASKS_FLOW_ONLY:
                return populateFlowTabTasksForPage();
            case FLOW_SCHEDULED_TASKS:
                return populateFlowScheduledTasksForPage();
            case TASKS_LINKEDTASK_ONLY:
                return populateLinkedTasksTabTasksForPage();
            case SCHEDULE:
                return populateScheduleTasksForPage();
            default:
                throw new UnsupportedOperationException(m_scenario.toString() + " scenario doesn't exist");
            }
        }
    }

    private PageOfItems<InternalTaskListItem> getEmptyListItemPage() {
        // Total 0 and moreItems false make init() take its empty-page path.
        return new PageOfItems<InternalTaskListItem>(Collections.emptyList(), 0, false);
    }

    private PageOfItems<InternalTaskListItem> populateFlowScheduledTasksForPage() {
        // The page is a query of run flow tasks only; linked task membership is worked out
        // afterwards from the steps that use this flow.
        List<InternalTaskListItem> tasksForPage = new LinkedList<>();
        // Run flow tasks of this flow; paired with linked task steps below.
        PageOfItems<ITask> originalTasksForFlowPage = getRunTasksForFlow(m_flowId, getFilterParamsWithTaskType(m_filterParams, ITask.TaskType.RunFlowTask),
                                                                         ObjectMapper.mapSortOrderClauses(m_sortOrderClauses),
                                                                         ObjectMapper.mapPagingParams(m_pagingParams));

        // Skips the step and kickoff queries when the flow has no tasks on any page.
        if (originalTasksForFlowPage.totalCount == 0) {
            return getEmptyListItemPage();
        }
        // Linked task steps that use this flow
        List<ILinkedTaskStep> stepsForFlow = getLinkedTaskStepsForFlow(m_flowId);
        // Task id to its linked task steps
        Map<Integer, List<ILinkedTaskStep>> taskIdToLinkedTaskSteps = new HashMap<>();

        for (ILinkedTaskStep step : stepsForFlow) {
            /**
             * Steps without a task id are skipped.
             */
            Integer taskId = step.getTaskId();
            if (taskId != null) {
                if (!taskIdToLinkedTaskSteps.containsKey(taskId)) {
                    taskIdToLinkedTaskSteps.put(taskId, new ArrayList<>());
                }
                taskIdToLinkedTaskSteps.get(taskId).add(step);
            }

        }

        // Map from the linkedTaskId to its kickoff task.
        Set<Integer> linkedTaskIds = stepsForFlow.stream().map(ILinkedTaskStep::getLinkedTaskId).collect(Collectors.toSet());
        List<ITask> kickoffTasks = getKickoffTasksForLinkedTasks(linkedTaskIds);
        // toMap throws IllegalStateException if two kickoff tasks target the same linked task, so
        // the subclass must return one per linked task.
        Map<Integer, ITask> linkedTaskIdToKickoffTask = kickoffTasks.stream().collect(Collectors.toMap(ITask::getTargetId, Function.identity()));

        for (ITask task : originalTasksForFlowPage.itemsInPage) {

            // A task used by linked task steps is paired with the kickoff task of the first remaining step,
            // and that step is removed from the list as we go along.
            if (taskIdToLinkedTaskSteps.containsKey(task.getId())) {
                int taskId = task.getId();
                // check if there are still steps remaining.
                if (taskIdToLinkedTaskSteps.get(taskId).size() > 0) {
                    ILinkedTaskStep step = taskIdToLinkedTaskSteps.get(task.getId()).remove(0);
                    ITask kickoffTask = linkedTaskIdToKickoffTask.get(step.getLinkedTaskId());
                    tasksForPage.add(new InternalTaskListItem(kickoffTask, task, step.getStepNumber()));
                } else {
                    m_logger.warn("Expected to find linked task step for task id {}, but none was found. ", taskId);
                }

                // If we don't find the taskId in the taskIdToSteps
                // That's fine, this task id is not associated with a step.
            } else {
                tasksForPage.add(new InternalTaskListItem(task, task));
            }
        }
        // The total and moreItems come from the run flow task query, so the paging counts run flow
        // tasks, not rows.
        return new PageOfItems<InternalTaskListItem>(tasksForPage, originalTasksForFlowPage.totalCount, originalTasksForFlowPage.moreItems);

    }

    private PageOfItems<InternalTaskListItem> populateLinkedTasksTabTasksForPage() {
        PageOfItems<ITask> page = m_schedulingService.getTasks(m_serviceProcessUser,
                                                               getFilterParamsWithTaskType(m_filterParams, ITask.TaskType.LinkedTaskKickoffTask),
                                                               ObjectMapper.mapSortOrderClauses(m_sortOrderClauses),
                                                               ObjectMapper.mapPagingParams(m_pagingParams));
        // Each kickoff task is paired with itself, so these rows contribute no run flow tasks to
        // m_flowTasks.
        List<InternalTaskListItem> internalTaskListItems = page.itemsInPage.stream().map((t) -> new InternalTaskListItem(t, t)).collect(Collectors.toList());
        return new PageOfItems<InternalTaskListItem>(internalTaskListItems, page.totalCount, page.moreItems);
    }

    private PageOfItems<InternalTaskListItem> populateFlowTabTasksForPage() {
        PageOfItems<ITask> page = m_schedulingService.getTasks(m_serviceProcessUser, getFilterParamsWithTaskType(m_filterParams, ITask.TaskType.RunFlowTask),
                                                               ObjectMapper.mapSortOrderClauses(m_sortOrderClauses),
                                                               ObjectMapper.mapPagingParams(m_pagingParams));
        // Each run flow task is paired with itself and gets step number 0.
        List<InternalTaskListItem> internalTaskListItems = page.itemsInPage.stream().map((t) -> new InternalTaskListItem(t, t)).collect(Collectors.toList());
        return new PageOfItems<InternalTaskListItem>(internalTaskListItems, page.totalCount, page.moreItems);
    }

    private PageOfItems<InternalTaskListItem> populateScheduleTasksForPage() {
        // Run flow tasks, plus linked task kickoff tasks
        EnumSet<ITask.TaskType> additionalTaskTypes = EnumSet.of(ITask.TaskType.LinkedTaskKickoffTask);
        // A single query returns run flow tasks and kickoff tasks together, so both row kinds
        // share one paging sequence.
        PageOfItems<ITask> page = m_schedulingService.getRunFlowTasks(m_serviceProcessUser, getFilterParamsWithTaskType(m_filterParams, ITask.TaskType.RunFlowTask),
                                                                      ObjectMapper.mapSortOrderClauses(m_sortOrderClauses),
                                                                      ObjectMapper.mapPagingParams(m_pagingParams), additionalTaskTypes);
        List<InternalTaskListItem> internalTaskListItems = page.itemsInPage.stream().map((t) -> new InternalTaskListItem(t, t)).collect(Collectors.toList());
        return new PageOfItems<InternalTaskListItem>(internalTaskListItems, page.totalCount, page.moreItems);
    }

    // When Linked tasks are disabled, only the run flow tasks are listed.
    private PageOfItems<InternalTaskListItem> getLinkedTasksDisabledTasks() {

        // Same query as the flow tab, used for every other scenario while linked tasks are off.
        PageOfItems<ITask> page = m_schedulingService.getTasks(m_serviceProcessUser, getFilterParamsWithTaskType(m_filterParams, ITask.TaskType.RunFlowTask),
                                                               ObjectMapper.mapSortOrderClauses(m_sortOrderClauses),
                                                               ObjectMapper.mapPagingParams(m_pagingParams));

        List<InternalTaskListItem> internalTaskListItems = page.itemsInPage.stream().map((t) -> new InternalTaskListItem(t, t)).collect(Collectors.toList());

        return new PageOfItems<InternalTaskListItem>(internalTaskListItems, page.totalCount, page.moreItems);
    }

    /*
     * Data access implemented by subclasses.
     */

    protected abstract boolean isLinkedTaskSchedulingEnabled();

    /**
     * The result is indexed by target id, so it should hold at most one kickoff task per linked
     * task id.
     */
    protected abstract List<ITask> getKickoffTasksForLinkedTasks(Set<Integer> linkedTaskIds);

    /**
     * Receives linked task ids taken from kickoff task targets, not step ids.
     */
    protected abstract List<ILinkedTaskStep> getLinkedTaskStepsByIds(Set<Integer> linkedTaskIds);

    /**
     * Every step returned is grouped by its task id. Steps without a task id are ignored.
     */
    protected abstract List<ILinkedTaskStep> getLinkedTaskStepsForFlow(int flowId);

    /**
     * May return null, which shows the linked task as SCHEDULED with no last run time.
     */
    protected abstract ILinkedTaskJob getLatestCompletedLinkedTaskJob(int linkedTaskId);

    protected abstract List<IFlow> getFlowsByIds(Collection<Integer> flowIds);

    /**
     * Ids must be unique among the returned specs, because getTaskIdToFlowRunSpecMap indexes them
     * with uniqueIndex.
     */
    protected abstract List<IFlowRunSpec> getFlowRunSpecs(Set<Integer> flowRunSpecIds);

    /**
     * Pairs the task that is scheduled with the run flow task whose data fills the row. Both
     * fields hold the same task unless a run flow task was matched to a linked task step.
     */
    private class InternalTaskListItem {
        public final ITask scheduledTask;
        public final ITask flowTask;
        /**
         * 0 for rows that were not matched to a linked task step.
         */
        public final int stepNumber;

        public InternalTaskListItem(ITask scheduledTask, ITask flowTask) {
            this(scheduledTask, flowTask, 0);
        }

        public InternalTaskListItem(ITask scheduledTask, ITask flowTask, int stepNumber) {
            this.scheduledTask = scheduledTask;
            this.flowTask = flowTask;
            this.stepNumber = stepNumber;
        }
    }

    private Map<Integer, IFlowRun> getLatestFlowRuns(Collection<ITask> runFlowTasks) {
        // Ids are collected into a set, so duplicate tasks are fetched once.
        Set<Integer> runFlowTaskIds = runFlowTasks.stream().map(ITask::getId).collect(Collectors.toSet());
        return getLatestFlowRuns(runFlowTaskIds);
    }

    /**
     * The result must be keyed by task id.
     */
    protected abstract Map<Integer, IFlowRun> getLatestFlowRuns(Set<Integer> taskIds);

    /**
     * The result must be keyed by task id, and is used only to fill in the times of runs that have
     * none.
     */
    protected abstract Map<Integer, IFlowRun> getLatestCompletedFlowRun(Set<Integer> taskIds);

    protected abstract Date getRunFlowTaskLastSuccessRunAtTime(int taskId);

    private Map<Integer, List<IFlowOutputStep>> getFlowOutputSteps(Collection<Integer> flowIds) {
        // The ArrayList argument makes Java pick the more specific List overload below instead of
        // this Collection one, so the call does not recurse.
        return getFlowOutputSteps(new ArrayList<Integer>(flowIds));
    }

    /**
     * The result must be keyed by flow id; each list gives the flow's output steps in the order
     * kept for filtered specs.
     */
    protected abstract Map<Integer, List<IFlowOutputStep>> getFlowOutputSteps(List<Integer> flowIds);

    /**
     * The result must be keyed by flow run id.
     */
    protected abstract Map<Integer, List<IFlowOutputStepRun>> getFlowOutputStepRuns(Set<Integer> flowRunIds);

    /**
     * The result must be a page of run flow tasks for the flow, already filtered, sorted and paged
     * with the given domain params.
     */
    protected abstract PageOfItems<ITask> getRunTasksForFlow(int flowId, com.elverel.domain.FilterParams filterParams,
                                                             List<com.elverel.domain.SortOrderClause> sortOrderClauses,
                                                             com.elverel.domain.PagingParams pagingParams);

    /**
     * Receives every flow run spec id and output step id of the page, so one builder serves all
     * rows.
     */
    protected abstract WebClientFlowParameterDataBuilder constructParameterBuilder(Set<Integer> flowRunSpecIds, List<Integer> outputStepIds);


    /**
     * The result may hold fewer sites than requested; each site returned becomes one view model.
     */
    protected abstract List<ISite> getSitesByIds(Set<Integer> siteIds);

}
