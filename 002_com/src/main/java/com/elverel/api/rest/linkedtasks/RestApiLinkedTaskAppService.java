/*
 * Serves the REST operations for linked tasks: run one now, list the caller's linked tasks, or
 * fetch one by luid. Each public method first checks a site feature flag. It then calls the
 * linked-task service as the caller for lookups and runs, and as the site's service-process user
 * for schedules, the job re-read and flow run specs. Domain exceptions become REST exceptions with
 * an error code and message key, and any other failure is logged and reported as a bad request.
 * Results are built into a TsResponse by the view-model factories.
 */
package com.elverel.api.rest.linkedtasks;

import com.google.common.base.Functions;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.impl.ViewModelLinkedTasksObjectFactory;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.LinkedTaskListType;
import com.elverel.api.rest.viewmodels.LinkedTaskType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.linkedtasks.ILinkedTask;
import com.elverel.domain.linkedtasks.ILinkedTaskJob;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiLinkedTaskAppService {
  private final Logger m_logger = LoggerFactory.getLogger(RestApiLinkedTaskAppService.class);

  /**
   * Dependencies are injected once through the constructor and only read afterwards.
   */
  private final ILinkedTaskService m_linkedTaskService;
  private final IFeatureFlagService m_featureFlagService;
  private final ISiteSettingsService m_siteSettingsService;
  private final IAuthorizationService m_authorizationService;
  private final ISchedulingService m_schedulingService;
  private final IFlowService m_flowService;

  @Autowired
  public RestApiLinkedTaskAppService(final ILinkedTaskService linkedTaskService,
      final IFeatureFlagService featureFlagService, final ISiteSettingsService siteSettingsService,
      final IAuthorizationService authorizationService, final ISchedulingService schedulingService,
      final IFlowService flowService) {
    m_linkedTaskService = linkedTaskService;
    m_featureFlagService = featureFlagService;
    m_siteSettingsService = siteSettingsService;
    m_authorizationService = authorizationService;
    m_schedulingService = schedulingService;
    m_flowService = flowService;
  }

  /**
   * Resolves the luid with the caller's rights, starts the task through the service, then reads
   * the new job back before building the response from the task and that job.
   */
  public TsResponse runLinkedTask(IAuthenticatedUser authUser, String linkedTaskLuid) {
    verifyLinkedTaskSP2FFEnabled(authUser);

    ILinkedTask linkedTask;
    try {
      linkedTask = m_linkedTaskService.findByLuid(authUser, linkedTaskLuid);
    } catch (NotFoundException e) {
      // A luid that the caller cannot resolve becomes a not-found REST error that names the luid.
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.LINKED_TASK_NOT_FOUND,
          "errors.resource_not_found.detail.linked_task", new NotFoundException(), linkedTaskLuid);
    }

    int linkedTaskId = linkedTask.getId();
    ILinkedTaskJob linkedTaskJob;
    try {
      // The service user is fetched before the run starts. If that lookup throws, no run has been
      // started and the generic catch reports the failure.
      IAuthenticatedUser svcProcessUser =
          m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
      linkedTaskJob = m_linkedTaskService.runLinkedTaskNow(authUser, linkedTaskId);
      // The job is read again by the id the run returned, under the service user rather than the
      // caller, so the response reflects the stored job.
      linkedTaskJob = m_linkedTaskService.findLinkedTaskJobById(svcProcessUser, linkedTaskJob.getId());
    } catch (UnsupportedOperationException e) {
      throw new BadRequestRestException("The Linked Tasks feature is disabled",
          RestApiErrorResponseCode.LINKED_TASKS_DISABLED, "errors.bad_request.detail.linked_tasks_disabled");
    } catch (NotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.LINKED_TASK_NOT_FOUND,
          "errors.resource_not_found.detail.linked_task", e, linkedTaskLuid);
    } catch (ForbiddenOperationException e) {
      // Only the site-level Run Now error code becomes a Forbidden response. Any other
      // ForbiddenOperationException is rethrown unchanged, and the later catch clauses of this
      // same try do not intercept it.
      if (e.getErrorCode() == SiteErrorCode.SITE_RUN_NOW_DISABLED) {
        throw new ForbiddenRestException("Run Now disabled for site id:" + authUser.getSiteId(),
            RestApiErrorResponseCode.RUN_NOW_FORBIDDEN,
            "errors.forbidden.detail.jobs.run_now_disabled");
      }
      throw e;
    } catch (PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.linked_task.run", e, authUser.getName(), linkedTaskLuid);
    } catch (Exception e) {
      m_logger.error("There was an error running the linked task: ", e);
      throw new BadRequestRestException("There was an error running linked task " + linkedTaskLuid,
          RestApiErrorResponseCode.GENERIC_RUN_LINKED_TASK_ERROR,
          "errors.bad_request.detail.generic_run_linked_task_error", linkedTaskLuid);
    }

    TsResponse response = ViewModelLinkedTasksObjectFactory.createLinkedTaskJobResponse(linkedTask, linkedTaskJob);

    return response;
  }

  /**
   * Builds the list view from one fixed page request with arguments 0 and 1000. Only the tasks
   * that call returns appear in the response.
   */
  public TsResponse getLinkedTasks(IAuthenticatedUser authUser) {
    verifyLinkedTaskSP2FFEnabled(authUser);

    int siteId = authUser.getSiteId();
    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();

    try {
      List<ILinkedTask> linkedTasks = m_linkedTaskService.getLinkedTasksForUser(authUser, 0, 1000);
      // The ids go into a set for the step-task lookup, while the schedule lookup below receives a
      // list built from the same tasks.
      Set<Integer> linkedTaskIds = linkedTasks.stream().map(t -> t.getId()).collect(Collectors.toSet());

      IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

      Map<Integer, ISchedule> linkedTaskIdToSchedule = m_linkedTaskService.getSchedulesForLinkedTasks(svcUser,
          linkedTasks.stream().map(lt -> lt.getId()).collect(Collectors.toList()));

      // Step tasks are looked up as the caller, not the service user, so they reflect the caller's
      // access. Null values in this map are tolerated by getFlowRunSpecIdsForTasks.
      Map<Integer, ITask> stepIdToTask =
          m_linkedTaskService.getStepIdToViewableTaskForLinkedTaskIds(authUser, linkedTaskIds);

      Map<Integer, IFlowRunSpec> flowRunSpecsById = getFlowRunSpecsByIdForTasks(svcUser, stepIdToTask);

      LinkedTaskListType linkedTaskListType = ViewModelLinkedTasksObjectFactory
          .createLinkedTaskListType(linkedTasks, linkedTaskIdToSchedule, stepIdToTask, flowRunSpecsById);
      responseViewModel.setLinkedTasks(linkedTaskListType);

      return responseViewModel;
    } catch (UnsupportedOperationException e) {
      throw new BadRequestRestException("The Linked Tasks feature is disabled",
          RestApiErrorResponseCode.LINKED_TASKS_DISABLED, "errors.bad_request.detail.linked_tasks_disabled");
    } catch (Exception e) {
      m_logger.error("There was an error getting linked tasks: ", e);
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_LINKED_TASK_ERROR,
          "errors.bad_request.detail.generic_query_linked_tasks_error", e, authUser.getUser().getLuid());
    }
  }

  /**
   * Runs the same lookup pipeline as getLinkedTasks for a single luid, reusing a one-element id
   * set for both the schedule and step lookups.
   */
  public TsResponse getLinkedTask(IAuthenticatedUser authUser, String linkedTaskLuid) {
    verifyLinkedTaskSP2FFEnabled(authUser);

    int siteId = authUser.getSiteId();

    TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();

    try {
      ILinkedTask linkedTask = m_linkedTaskService.findByLuid(authUser, linkedTaskLuid);
      int linkedTaskId = linkedTask.getId();
      Set<Integer> linkedTaskIds = new HashSet<Integer>(Arrays.asList(linkedTaskId));

      IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

      Map<Integer, ISchedule> linkedTaskIdToSchedule =
          m_linkedTaskService.getSchedulesForLinkedTasks(svcUser, linkedTaskIds);
      // Map.get returns null when the task has no schedule entry, and that null is passed to the
      // factory as is.
      ISchedule schedule = linkedTaskIdToSchedule.get(linkedTaskId);

      Map<Integer, ITask> stepIdToTask =
          m_linkedTaskService.getStepIdToViewableTaskForLinkedTaskIds(authUser, linkedTaskIds);

      Map<Integer, IFlowRunSpec> flowRunSpecsById = getFlowRunSpecsByIdForTasks(svcUser, stepIdToTask);

      LinkedTaskType linkedTaskType =
          ViewModelLinkedTasksObjectFactory.createLinkedTaskType(linkedTask, schedule, stepIdToTask, flowRunSpecsById);

      responseViewModel.setLinkedTask(linkedTaskType);

      return responseViewModel;
    } catch (UnsupportedOperationException e) {
      throw new BadRequestRestException("The Linked Tasks feature is disabled",
          RestApiErrorResponseCode.LINKED_TASKS_DISABLED, "errors.bad_request.detail.linked_tasks_disabled");
    } catch (NotFoundException e) {
      // NotFound and PermissionDenied can come from the luid lookup or any later service call in
      // this try, and each names the luid.
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.LINKED_TASK_NOT_FOUND,
          "errors.resource_not_found.detail.linked_task", e, linkedTaskLuid);
    } catch (PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.linked_task.query", e, authUser.getName(), linkedTaskLuid);
    } catch (Exception e) {
      m_logger.error("There was an error getting the linked task: ", e);
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_LINKED_TASK_ERROR,
          "errors.bad_request.detail.generic_query_linked_task_error", e, linkedTaskLuid);
    }
  }

  /**
   * Turns the flow run spec ids of the step tasks into a map keyed by spec id. Collectors.toMap
   * throws IllegalStateException if two returned specs share an id, and the callers' generic catch
   * turns that into a bad request.
   */
  private Map<Integer, IFlowRunSpec> getFlowRunSpecsByIdForTasks(IAuthenticatedUser svcUser,
      Map<Integer, ITask> stepTasks) {
    List<Integer> flowRunSpecIds = getFlowRunSpecIdsForTasks(stepTasks);
    Map<Integer, IFlowRunSpec> flowRunSpecsById =
        (Map) m_flowService.getFlowRunSpecs(svcUser, flowRunSpecIds).stream().collect(
            Collectors.toMap(IFlowRunSpec::getId, Functions.identity()));
    return flowRunSpecsById;
  }

  /**
   * Keeps only non-null RunFlowTask steps and collects their target ids. For example, steps {1:
   * RunFlowTask target 7, 2: null, 3: another type, 4: RunFlowTask target 7} yield [7, 7], because
   * the list keeps duplicates.
   */
  private List<Integer> getFlowRunSpecIdsForTasks(Map<Integer, ITask> stepTasks) {
    List<Integer> flowRunSpecIds = new ArrayList<Integer>();
    List<ITask> flowTasks = stepTasks.values().stream().filter(t -> t != null).filter(
        t -> t.getType() == ITask.TaskType.RunFlowTask).collect(Collectors.toList());
    for (ITask task : flowTasks) {
      flowRunSpecIds.add(task.getTargetId());
    }
    return flowRunSpecIds;
  }

  /**
   * Checks the flag by site luid and throws before any service call. Each public method calls this
   * outside its try block, so this error is not rewrapped as a generic one.
   */
  private void verifyLinkedTaskSP2FFEnabled(IAuthenticatedUser authUser) {
    if (!m_featureFlagService
        .isEnabledForSite("LinkedTasksSP2Enabled", authUser.getSiteLuid())) {
      throw new BadRequestRestException("The Linked Tasks REST API feature is disabled",
          RestApiErrorResponseCode.LINKED_TASKS_DISABLED, "errors.bad_request.detail.linked_tasks_disabled");
    }
  }
}
