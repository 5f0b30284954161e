/*
 * Service contract for linked tasks, which group steps over flow or extract content. It covers
 * creating and editing tasks from step params, starting, running and resuming them, and looking up
 * their steps, jobs, kickoff tasks and schedules. It also covers changing schedule and priority,
 * deleting, and checking whether features are enabled. Most methods take the authenticated user
 * first. Several lookups come in pairs with a ForServer variant beside the plain one, and some
 * step lookups have a WithFlowData variant that matches the FlowData each step carries. FinishCode
 * maps each job outcome to a fixed integer and back.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface ILinkedTaskService {
 int createLinkedTask(IAuthenticatedUser user, int siteId, List<LinkedTaskStepParams> steps);

  /**
   * Updates a linked task with new steps.
   *
   * @param user          - User that requested the edit.
   * @param siteId        - Site ID that the linked task is in.
   * @param linkedTaskId  - ID of the linked task being edited.
   * @param steps         - New list of steps for the linked task.
   * @return              - ID of the linked task being edited.
   */
  int updateLinkedTask(IAuthenticatedUser user,
                       int siteId,
                       int linkedTaskId,
                       List<LinkedTaskStepParams> steps);

  ILinkedTaskJob startLinkedTaskForUser(IAuthenticatedUser user, int linkedTaskId, int userId);

  ILinkedTaskJob runLinkedTaskNow(IAuthenticatedUser user, int linkedTaskId);

  List<ILinkedTaskStep> getFlowLinkedTaskSteps(IAuthenticatedUser user, int flowId);

  ITask getLinkedTaskKickoffOrTriggerTask(IAuthenticatedUser user, int linkedTaskId);

  ScheduleData getLinkedTaskScheduleData(IAuthenticatedUser user, Integer siteId);

  ISite getLinkedTaskSite(IAuthenticatedUser user, Integer siteId, int linkedTaskId);

  IBackgroundJob enqueueKickoffBackgroundJob(IAuthenticatedUser user, ITask task, int linkedTaskId);

  ILinkedTaskJob getLastFinishedLinkedTaskJob(IAuthenticatedUser user, int linkedTaskId);

  ILinkedTaskJob getLastFinishedLinkedTaskJobForServer(IAuthenticatedUser user, int linkedTaskId);

  ILinkedTaskJob findLinkedTaskJobById(IAuthenticatedUser user, int linkedTaskId);

  void continueLinkedTaskIfExistsForBackgroundJob(IAuthenticatedUser user, int siteId, int backgroundJobId);

  List<ILinkedTaskStep> getLinkedTaskStepsForContentId(IAuthenticatedUser user, Integer contentId, ILinkedTaskStep.ContentType contentType);

  List<ILinkedTaskStep> getLinkedTaskStepsForFlowIdWithFlowData(IAuthenticatedUser user, Integer flowId, ILinkedTaskStep.ContentType contentType);

  List<ILinkedTaskStep> getLinkedTaskStepsForFlowId(IAuthenticatedUser user, Integer flowId, ILinkedTaskStep.ContentType contentType);

  List<ILinkedTaskStep> getLinkedTaskStepsForFlowIdForServer(IAuthenticatedUser user, Integer flowId, ILinkedTaskStep.ContentType contentType);

  ITask getStepTaskForLinkedTask (IAuthenticatedUser user, int linkedTaskId, int linkedTaskStepId);

  List<ILinkedTaskStep> getLinkedTaskStepsForLinkedTaskIds(IAuthenticatedUser user, Collection<Integer> linkedTaskIds);

  List<ILinkedTaskStep> getLinkedTaskStepsForLinkedTaskIdsForServer(IAuthenticatedUser user, Collection<Integer> linkedTaskIds);

  List<ILinkedTaskStep> getLinkedTaskStepsForLinkedTaskIdsWithFlowData(IAuthenticatedUser user, Collection<Integer> linkedTaskIds);

  Optional<ILinkedTaskStep> getLinkedTaskStepForTaskId(IAuthenticatedUser user, Integer taskId);

  List<ILinkedTask> getLinkedTasks(IAuthenticatedUser user, Collection<Integer> linkedTaskIds);

  List<ITask> getKickoffTasksForLinkedTasks(IAuthenticatedUser user, Collection<Integer> linkedTaskIds);

  List<ITask> getKickoffTasksForLinkedTasksForServer(IAuthenticatedUser user, Collection<Integer> linkedTaskIds);

  Map<Integer, ISchedule> getSchedulesForLinkedTasks(IAuthenticatedUser user, Collection<Integer> linkedTaskIds);

  Map<ContentAction, Boolean> getUserActions(IAuthenticatedUser user, int linkedTaskId);

  void deleteLinkedTask(IAuthenticatedUser user, int linkedTaskId);

  void runLinkedTask(IAuthenticatedUser user, int linkedTaskId);

  void resumeLinkedTask(IAuthenticatedUser user, int linkedTaskId);

  void updateLinkedTaskSchedule(IAuthenticatedUser user,
                                int linkedTaskId,
                                int scheduleId);

  void updateLinkedTaskPriority(IAuthenticatedUser user,
                                int linkedTaskId,
                                int priority);

  /**
   * Takes only a site id and no user, unlike most methods here; the ForServer check below takes no
   * arguments at all.
   */
  boolean isLinkedTaskSchedulingEnabled(int siteId);

  boolean isLinkedTaskSchedulingEnabledForServer();

  boolean isLinkedTaskRunNowEnabledForUser(IAuthenticatedUser user);

  boolean isLinkedTaskFeatureFlagEnabled();

  void deleteLinkedTasksForSchedule(IAuthenticatedUser user, int scheduleId);

  void updateServerSetting(IAuthenticatedUser user, GlobalSetting.Setting setting, Boolean enabled);

  ILinkedTask findByLuid(IAuthenticatedUser user, String luid);

  List<ILinkedTask> getLinkedTasksForUser(IAuthenticatedUser user, int siteId, int userId);

  Map<Integer, ITask> getStepIdToViewableTaskForLinkedTaskIds(IAuthenticatedUser user, Collection<Integer> linkedTaskIds);

  /**
   * Outcome returned by the finish code getters of ILinkedTaskJob and ILinkedTaskChildJob, with
   * each constant paired with an integer code: Success 0, Failure 1, Cancelled 2.
   */
  enum FinishCode {
    Success(0),
    Failure(1),
    Cancelled(2);

    /**
     * Integer code of the constant, set by the constructor and read through getValue().
     */
    private int m_value;
    /**
     * Reverse lookup from integer code to constant; for example, INT_TO_FINISH_CODE.get(1) returns
     * Failure, while a code with no entry, such as 3, makes HashMap.get return null.
     */
    public final static Map<Integer,FinishCode> INT_TO_FINISH_CODE = new HashMap<>();

    static {
      INT_TO_FINISH_CODE.put(0, Success);
      INT_TO_FINISH_CODE.put(1, Failure);
      INT_TO_FINISH_CODE.put(2, Cancelled);
    }
    FinishCode(int value) {
      this.m_value = value;
    }
    /**
     * Returns the code that INT_TO_FINISH_CODE maps back to this constant; for example,
     * Cancelled.getValue() is 2.
     */
    public int getValue() {
      return m_value;
    }
  }
}
