package com.elverel.domain.content.flows;
import static com.google.common.base.Preconditions.checkNotNull;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecOutputStepDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowRun;
import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.domain.content.flows.entity.TriggerType;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.search.IFlowSearchService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.User;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.UnicodeUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component for flow content. The delayed-instantiation proxy is needed because of circular
 * dependencies between services. Most read methods return an empty list, empty map or zero while
 * m_isMaestroServerV1Enabled is false. Methods that call checkMaestroFeatureFlag are gated by that
 * call instead.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow>
    implements IFlowService, IContentPermissionProvider, IContentProvider  {

  private final IAppConfig m_app;
  private final IAuthorizationService m_authorizationService;
  private final IFlowDao m_flowDao;
  private final IFlowOutputStepDao m_flowOutputStepDao;
  private final IFlowRunSpecDao m_flowRunSpecDao;
  private final IFlowRunSpecOutputStepDao m_flowRunSpecOutputStepDao;
  private final IFlowRunService m_flowRunService;
  private final ISchedulingService m_schedulingService;
  private final ILocalizedStrings m_localizedStrings;
  private final IAdminService m_adminService;
  private final IFlowSearchService m_flowSearchService;
  private boolean m_isMaestroServerV1Enabled;

  @Override
  public List<IFlow> getFlowsPaged(final IAuthenticatedUser user, final Integer siteId,
      final int startId, final int maxItems) {
    // The flag is checked before the admin check, so with the feature off even a non-admin gets an
    // empty list instead of a PermissionDeniedException.
    if (!m_isMaestroServerV1Enabled) {
      return new ArrayList<>();
    }

    if (!user.isSystemAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "User " + user.getName() + " is not a system admin.");
    }

    final List<Flow> flows = m_flowDao.findBySitePaged(siteId, startId, maxItems);
    return convertToIFlows(flows);
  }

  @Override
  public List<Integer> getExistingFlowIds(final IAuthenticatedUser user,
      final List<Integer> flowIds) {
    // If Maestro V1 is not enabled, returning an empty list.
    if (!m_isMaestroServerV1Enabled) {
      return new ArrayList<>();
    }

    // Site admins are allowed here but not in the count methods. The lookup is scoped to
    // user.getSiteId() for every caller, system admins included.
    if (!user.isSystemAdmin() && !user.isServiceProcessUser() && !user.isSiteAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "the calling user must be a system admin, service process user, or site admin");
    }
    return m_flowDao.getExistingResourceIds(user.getSiteId(), flowIds);
  }

  @Override
  public int getAllFlowsCount(IAuthenticatedUser user) {
    if (!m_isMaestroServerV1Enabled) {
      return 0;
    }

    if (!user.isSystemAdmin() && !user.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
              "User " + user.getName() + " is not a system admin.");
    }

    // Math.toIntExact throws ArithmeticException if the count exceeds the int range, instead of
    // wrapping to a negative number.
    return Math.toIntExact(m_flowDao.getAllCount());
  }

  @Override
  public int getFlowsCount(final IAuthenticatedUser user, final int siteId) {
    if (!m_isMaestroServerV1Enabled) {
      return 0;
    }

    // A system admin may count any site. A service process user may only count its own site.
    if (!user.isSystemAdmin()
        && !(user.isServiceProcessUser() && user.getSiteId() == siteId)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }

    return Math.toIntExact(m_flowDao.getCountBySiteId(siteId));
  }

  @Override
  public Map<String, Long> getFlowMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams,
                                              Collection<String> statParams) {
    if (!m_isMaestroServerV1Enabled) {
      return new HashMap<>();
    }

    // Each name must match a FlowStatField constant exactly, because valueOf is case-sensitive.
    // The first unknown name rejects the whole request. An empty statParams passes straight
    // through to the search service.
    for (final String stat : statParams) {
      try {
        FlowStatField.valueOf(stat);
      } catch (IllegalArgumentException iae) {
        throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                ContentType.FLOW + " does not support " + stat + " statistic type");
      }
    }

    return m_flowSearchService.getMaxStatsMap(user, filterParams, ContentType.FLOW, statParams);
  }

  /*
   * Meant to be called internally, by a service process user only.
   * Since it potentially deals with a lot of rows, it is paged.
   */
  @Override
  public List<Integer> getFlowIdsForInternalOperation(final IAuthenticatedUser user,
      final Collection<Integer> projectIds, int startId, int maxItems) {
    // This method does not check the feature flag. Only an authenticated service process user gets
    // past this point.
    if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "User " + user.getName() + " is not a service process user.");
    }

    // Ids of the flows in the given projects.
    if (!projectIds.isEmpty()) {
      return m_flowDao.findIdsByProjectIds(projectIds, startId, maxItems);
    }

    // An empty projectIds returns an empty list without querying, never every flow.
    return new ArrayList<>();
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int findOrCreateFlowRunSpec(IAuthenticatedUser user, int flowId, boolean runAllOutputs,
                                     Boolean isIncremental, List<Integer> flowOutputStepIds,
                                     Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams,
                                     IFlowRunSpec.TriggerType triggerType,
                                     Set<FlowParameterParams> flowParameterParams) {

    // The flow lookup comes before the permission check. A caller who is not a service process
    // user therefore gets NotFoundException when the flow is missing from its site.
    Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
    if (flow == null) {
      throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,"Flow does not exist");
    }

    if (!(user.isServiceProcessUser())) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "User " + user.getName() + " is not a service process user.");
    }

    // When runAllOutputs is set, the explicit step ids are ignored and null is passed for
    // matching.
    FlowRunSpec flowRunSpec = m_flowRunSpecDao.getFlowRunSpec(
        flow,
        triggerType,
        runAllOutputs ? null : flowOutputStepIds,
        new HashSet<>());

    if (flowRunSpec == null) {
      return createFlowRunSpec(user, flow, runAllOutputs, isIncremental,
          flowOutputStepIds, flowRunSpecOutputStepParams, triggerType, flowParameterParams);
    } else {
      // A null isIncremental keeps the stored value. Only the incremental flag is changed on a
      // match. Output step params and flow parameters are used only when a new spec is created.
      // The same id is returned either way.
      if (isIncremental != null &&
          isIncremental != flowRunSpec.isIsIncremental()) {
        flowRunSpec.setIsIncremental(isIncremental);
        return flowRunSpec.getId();
      }
      return flowRunSpec.getId();
    }
  }

  @Override
  public List<IFlowOutputStep> findFlowOutputStepsByRunSpecId(IAuthenticatedUser user, int flowRunSpecId) {
    return findFlowOutputStepsByRunSpecId(user, flowRunSpecId, false);
  }

  @Override
  public List<IFlowOutputStep> findFlowOutputStepsByRunSpecId(IAuthenticatedUser user, int flowRunSpecId, boolean includeIsDeleted) {
    checkServiceProcessUserPermissions(user);

    FlowRunSpec runSpec = m_flowRunSpecDao.findById(flowRunSpecId);
    // A run-all spec reports every output step of its flow. Otherwise only the steps linked to
    // this spec are returned.
    if (runSpec.getRunAllOutputs()) {
      return m_flowOutputStepDao.findByFlowId(runSpec.getFlow().getId(), includeIsDeleted).stream()
          .map(FlowOutputStepImpl::new).collect(Collectors.toList());
    }

    return m_flowRunSpecOutputStepDao.findByFlowRunSpec(runSpec, includeIsDeleted).stream()
        .map(s -> new FlowOutputStepImpl(s.getFlowOutputStep())).collect(Collectors.toList());
  }

  @Override
  public IFlowRunSpec getFlowRunSpec(IAuthenticatedUser user, int flowRunSpecId) {
    return getFlowRunSpecImpl(user, user.getSiteId(), flowRunSpecId);
  }

  private IFlowRunSpec getFlowRunSpecImpl(IAuthenticatedUser user, int siteId, int flowRunSpecId) {
    checkMaestroFeatureFlag();

    FlowRunSpec flowRunSpec = getFlowRunSpec(user, siteId, flowRunSpecId);
    return new FlowRunSpecImpl(flowRunSpec);
  }

  /**
   * Throws NotFoundException unless the spec belongs to siteId, then requires read on the owning
   * flow.
   */
  private FlowRunSpec getFlowRunSpec(IAuthenticatedUser user, int siteId, int flowRunSpecId) {
    FlowRunSpec flowRunSpec = m_flowRunSpecDao.findByIdAndSiteId(flowRunSpecId, siteId);
    if (flowRunSpec == null) {
      throw new NotFoundException(
          FlowErrorCode.FLOW_RUN_SPEC_NOT_FOUND,
          "Flow run spec with id " + flowRunSpecId + " could not be found.");
    }

    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW,
        flowRunSpec.getFlow().getId(), Cap.read);

    return flowRunSpec;
  }

  @Override
  public List<IFlowRunSpec> getFlowRunSpecs(IAuthenticatedUser user, List<Integer> flowRunSpecIds) {
    checkMaestroFeatureFlag();

    if (flowRunSpecIds == null) {
      throw new InvalidParameterException(FlowErrorCode.FLOW_RUN_SPEC_NULL_OR_EMPTY_IDS);
    }

    if (flowRunSpecIds.isEmpty()) {
      return new ArrayList<>();
    }

    // Do not filter by siteId if the user is an SPU or System Admin.
    Integer siteId = (user.isServiceProcessUser() || user.isSystemAdmin()) ? null : user.getSiteId();

    // A null siteId removes the site filter. Requested ids with no matching spec are simply absent
    // from the result, with no error.
    List<FlowRunSpec> flowRunSpecs = m_flowRunSpecDao.getFlowRunSpecs(siteId, null, flowRunSpecIds, null);

    // distinct() checks each flow once, even when several specs share it.
    List<Integer> flowIds = flowRunSpecs.stream().map(flowRunSpec -> flowRunSpec.getFlow().getId()).distinct()
        .collect(Collectors.toList());
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowIds, Cap.read);

    return flowRunSpecs.stream().map(flowRunSpec ->new FlowRunSpecImpl(flowRunSpec))
        .collect(Collectors.toList());
  }

  @Override
  public PageOfItems<ITask> getRunTasksForFlow(IAuthenticatedUser user, int flowId,
               FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    return getRunTasksForFlow(user, flowId, filterParams, sortOrderClauses, pagingParams, false);
  }

  @Override
  public PageOfItems<ITask> getRunTasksForFlowForServer(IAuthenticatedUser user, int flowId,
               FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    return getRunTasksForFlow(user, flowId, filterParams, sortOrderClauses, pagingParams, true);
  }

  /**
   * With crossSite, the caller must be a service process user or system admin, and the flow may be
   * on any site. Otherwise the lookup is limited to the caller's site.
   */
  private PageOfItems<ITask> getRunTasksForFlow(IAuthenticatedUser user, int flowId,
               FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, boolean crossSite) {
    checkMaestroFeatureFlag();

    Flow flow;
    if (crossSite) {
      verifyUserIsServiceProcessUserOrSystemAdmin(user);
      flow = m_flowDao.findById(flowId);
    } else {
      flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
    }

    if (flow == null) {
      throw new NotFoundException(
          CommonErrorCode.FLOW_NOT_FOUND,
          "Flow with id " + flowId + " could not be found.");
    }
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

    return getRunTasksForFlowImpl(user, flow, filterParams, sortOrderClauses, pagingParams, crossSite);
  }

  @Override
  public PageOfItems<ITask> getRunTasksForFlow(IAuthenticatedUser user, int flowId) {
    checkMaestroFeatureFlag();
    // A fresh mutable clause list is required because addRunTasksFilterClause appends to
    // filterParams.clauses. An immutable list would throw.
    return getRunTasksForFlow(user, flowId, new FilterParams(new ArrayList<>()), Collections.emptyList(),
        new PagingParams());
  }

  private PageOfItems<ITask> getRunTasksForFlowImpl(IAuthenticatedUser user, Flow flow,
                  FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    return getRunTasksForFlowImpl(user, flow, filterParams, sortOrderClauses, pagingParams, false);
  }

  private PageOfItems<ITask> getRunTasksForFlowImpl(IAuthenticatedUser user, Flow flow,
                  FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, boolean crossSite) {
    List<FlowRunSpec> scheduledFlowRunSpecs;
    if (crossSite) {
      // The check is repeated so this overload enforces it even when reached directly.
      verifyUserIsServiceProcessUserOrSystemAdmin(user);
      scheduledFlowRunSpecs = m_flowRunSpecDao.getFlowRunSpecs(null, flow, null, TriggerType.Scheduled);
    } else {
      scheduledFlowRunSpecs = m_flowRunSpecDao.getFlowRunSpecs(user.getSiteId(), flow, null,
              TriggerType.Scheduled);
    }

    // With no scheduled specs, an empty page is returned before any filter or scheduler call.
    if (scheduledFlowRunSpecs.isEmpty()) {
      return new PageOfItems<>(new ArrayList<ITask>(), 0, false);
    }

    // Add filter clauses to get tasks for all scheduled flow run specs
    addRunTasksFilterClause(filterParams, scheduledFlowRunSpecs);

    // Must perform operations as a service process user to access scheduler
    boolean isLinkedTaskSchedulingEnabled;
    IAuthenticatedUser svcProcessUser;
    // Cross-site calls use the server-wide linked-task setting and a service process user derived
    // from the caller. Otherwise the site setting and that site's service process user are used.
    if (crossSite) {
      isLinkedTaskSchedulingEnabled = m_adminService.isLinkedTaskSchedulingEnabledOnServer();
      svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user);
    } else {
      int siteId = user.getSiteId();
      isLinkedTaskSchedulingEnabled = m_siteSettingsService.isLinkedTaskSchedulingEnabled(siteId);
      svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    }
    if (isLinkedTaskSchedulingEnabled) {
      // Use the scheduling service to return the RunFlowTask task
      return m_schedulingService.getRunFlowTasks(svcProcessUser, filterParams, sortOrderClauses, pagingParams, null);
    }
    return m_schedulingService.getTasks(svcProcessUser, filterParams, sortOrderClauses, pagingParams);
  }

  /*
  Add filter clauses which return all RunFlowTask tasks whose objId is any of the given FlowRunSpec ids.
  The ids are passed as strings.
   */
  private void addRunTasksFilterClause(FilterParams filterParams, List<FlowRunSpec> scheduledFlowRunSpecs) {
    List<String> flowRunSpecStringIds = scheduledFlowRunSpecs.stream().map(flowRunSpec -> flowRunSpec.getId().toString()).collect(Collectors.toList());
    // This mutates the caller's FilterParams. Passing the same object twice adds the clauses
    // twice.
    filterParams.clauses.add(new FilterClause("objId", FilterClause.Operator.IN, flowRunSpecStringIds));
    filterParams.clauses.add(new FilterClause("taskType", FilterClause.Operator.EQUALS, ITask.TaskType.RunFlowTask.toString()));
  }

  // Returns the trimmed description, or null if the incoming description is null.
  // Throws error if description length exceeds the limit.
  private String processAndCheckDescription(String description, final String languageCode) {
    String newDesc = null;
    if (description != null) {
      // The text is trimmed before the length check, so surrounding whitespace does not count. For
      // example, "  abc  " is stored and checked as "abc", length 3.
      newDesc = description.trim();
      // The limit is read from config on every call and compared with the Unicode character count.
      int maxDescriptionLength = m_app.getInt("vizportal.max_description_length");
      if (UnicodeUtils.getUnicodeCharacterCount(newDesc) > maxDescriptionLength) {
        String message = m_localizedStrings
            .get("errors.argument.flow_description.too_long", new LanguageCode(languageCode),
                newDesc.length(), maxDescriptionLength + 1, newDesc);
        throw new PublishingException(message,
            new ServerStatusInfo(new TableauErrorCode(1048591901), TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
      }
    }
    return newDesc;
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void setFlowOwner(IAuthenticatedUser user, int flowId, int ownerId) {
    // Only a service process user may reassign ownership, and it still needs write on the flow.
    checkServiceProcessUserPermissions(user);

    Flow flow = m_flowDao.findById(flowId);
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId,
        Cap.write);
    flow.setOwner(new User(ownerId));
    m_flowDao.save(flow);
  }

  /**
   * With Propagation.NEVER, Spring throws if this is called inside an existing transaction.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.NEVER)
  @Override
  public void createFlowRunErrors(IAuthenticatedUser user, FlowRunParams flowRunParams, List<FlowRunErrorParams> flowRunErrorParams) {
    checkServiceProcessUserPermissions(user);

    // For now just check if flow run exists
    m_flowRunService.getFlowRun(flowRunParams.id);

    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public IFlowRun createOrUpdateFlowRun(IAuthenticatedUser user, FlowRunParams flowRunParams,
                                        List<FlowOutputStepRunParams> flowOutputStepRunParamsList) {
    checkServiceProcessUserPermissions(user);

    // Look up flow output steps.
    Collection<Integer> flowOutputStepIds = flowOutputStepRunParamsList.stream()
        .filter(Objects::nonNull).map(flowOutputStepRunParams -> flowOutputStepRunParams.id).collect(Collectors.toList());
    Flow flow = m_flowDao.findById(flowRunParams.getFlowId());
    // The flow must exist. Otherwise this throws NullPointerException before any run is created or
    // changed.
    checkNotNull(flow);

    // A null id creates a new run. Otherwise a transient FlowRun carries the new values, and the
    // existing run's id is passed separately to the run service.
    if (flowRunParams.getId() == null) {
      // create flow run if id is not provided
      return FlowRunImpl.createFromEntity(m_flowRunService.createFlowRun(flow, flowRunParams.getUserId(),
              flowRunParams.getStartedAt(), flowRunParams.getCompletedAt(), flowRunParams.getStatus(),
              flowRunParams.getNumRecordsProcessed(), flowRunParams.getBackgroundJobId(), flowRunParams.getRunMode()));
    } else {
      // update flow run details if id is provided
      FlowRun flowRun = new FlowRun(flow, flowRunParams.getUserId(),
              flowRunParams.getStartedAt(), flowRunParams.getCompletedAt(), flowRunParams.getStatus(),
              flowRunParams.getNumRecordsProcessed(), flowRunParams.getBackgroundJobId());
      // The constructor takes no run mode, so it is set afterwards.
      flowRun.setRunMode(flowRunParams.getRunMode());
      return FlowRunImpl.createFromEntity(m_flowRunService.updateFlowRunDetails(user, flowRun, flowRunParams.id, flowOutputStepIds));
    }
  }

  @Override
  public List<Integer> getOutputDatasourceIdsForFlow(IAuthenticatedUser user, int flowId) {
    checkServiceProcessUserPermissions(user);
    // The lookup is scoped to the caller's site, so a flow id from another site yields its results
    // only if the DAO finds it under that site.
    return m_flowOutputStepDao.findDatasourceIdsByFlowId(user.getSiteId(), flowId);
  }

  @Override
  public Set<IFlowRun> getFlowRuns(IAuthenticatedUser user, Set<Integer> ids) {
    checkServiceProcessUserPermissions(user);

    return m_flowRunService.getFlowRuns(ids);
  }

}
