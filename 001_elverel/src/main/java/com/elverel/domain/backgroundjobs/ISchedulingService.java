/*
 * Declares the scheduling operations. They cover lookups of schedules by id, name or a set of ids,
 * and filtered, sorted, paged listings of schedules and extract tasks. They also create, update,
 * enable, rename and delete schedules; create, reschedule, reprioritize, run and delete extract
 * tasks; and run the subscriptions on a schedule. Most calls take the acting IAuthenticatedUser
 * first, while findScheduleById, findScheduleByName and findSchedulesByIds take no user.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ISchedulingService {

  void deleteTasksByObject(IAuthenticatedUser authenticatedUser, String objectType, int objectId);

  void deleteTasksBySite(IAuthenticatedUser authenticatedUser, int siteId);

  ISchedule findScheduleById(int scheduleId);

  ISchedule findScheduleByName(String name);

  /**
   * The single-int overload returns one flat list, while the overload taking a List of ids returns
   * a Map from Integer to task lists.
   */
  List<ITask> getDatasourceTasks(IAuthenticatedUser user, int siteId);

  Map<Integer, List<ITask>> getDatasourceTasks(IAuthenticatedUser user, List<Integer> datasourceListIds);

  /**
   * Unlike getDatasourceTasks, whose single-id form takes a site id, this single-id form takes a
   * workbook id.
   */
  List<ITask> getWorkbookTasks(IAuthenticatedUser user, int workbookId);

  Map<Integer, List<ITask>> getWorkbookTasks(IAuthenticatedUser user, List<Integer> workbookIds);

  List<ISchedule> findAllNonHiddenSchedules(IAuthenticatedUser user);

  /**
   *
   * @param ids of the schedules to find
   * @return a map of ids to the corresponding ISchedule
   */
  Map<Integer, ISchedule> findSchedulesByIds(Set<Integer> ids);

  void deleteBackgroundJobsBySite(IAuthenticatedUser user, int siteId);

  PageOfItems<ISchedule> getSchedules(IAuthenticatedUser user, FilterParams filters,
                                      List<SortOrderClause> sortOrderClauses,
                                      PagingParams pagingParams);

  void setPriorityForExtractTask(IAuthenticatedUser user, int taskId, int priority);

  /**
   * datasourceId and workbookId are boxed Integers, so either can be passed as null.
   */
  PageOfItems<ITask> getExtractTasks(IAuthenticatedUser user,
                                     Integer datasourceId,
                                     Integer workbookId,
                                     FilterParams filters,
                                     List<SortOrderClause> sortOrderClauses,
                                     PagingParams pagingParams);

  /**
   * Takes two users: the caller and runAsUser, which is passed separately for the new task.
   */
  void createExtractTask(IAuthenticatedUser user,
                         IAuthenticatedUser runAsUser,
                         int targetId,
                         ITask.TaskType taskType,
                         ITask.TargetType targetType,
                         int scheduleId);

  void createActiveDirectorySyncTask(IAuthenticatedUser user, int scheduleId);

  /**
   * This overload names the target by task type, target type and id; the other runExtractTask
   * overload names an existing task by its id.
   */
  IBackgroundJob runExtractTask(IAuthenticatedUser user,
                                ITask.TaskType taskType,
                                ITask.TargetType targetType,
                                int targetId,
                                String jobName);

  /**
   * Has the same parameter shape (user, schedule id, boolean) as setScheduleActiveState.
   */
  void setEnabledStatusForSchedule(IAuthenticatedUser authenticatedUser, int id, boolean isActive);

  void setScheduleForExtractTask(IAuthenticatedUser user, int taskId, int scheduleId);

  ITask findTaskById(IAuthenticatedUser authenticatedUser, int taskId);

  IBackgroundJob runExtractTask(IAuthenticatedUser user, int taskId, String jobName);

  ISchedule createSchedule(IAuthenticatedUser user, IScheduleAttributes attributes);

  void updateSchedule(IAuthenticatedUser user, int id, IScheduleAttributes attributes);

  void setScheduleActiveState(IAuthenticatedUser user, int id, boolean isActive);

  /**
   * Same signature as findExtractTasksBySchedule; runSubscriptionsForServerSchedule and
   * runSubscriptionsForSchedule form a pair in the same way.
   */
  List<ITask> findExtractTasksByServerSchedule(IAuthenticatedUser authenticatedUser, int scheduleId);

  List<ITask> findExtractTasksBySchedule(IAuthenticatedUser user, int scheduleId);

  void runSubscriptionsForServerSchedule(IAuthenticatedUser authenticatedUser, int scheduleId);
  
  void runSubscriptionsForSchedule(IAuthenticatedUser user, int scheduleId);

  void deleteSchedule(IAuthenticatedUser authenticatedUser, int scheduleId);

  /**
   * Unlike the other schedule calls, this one identifies the schedule by name rather than by id.
   */
  int runSchedule(IAuthenticatedUser authenticatedUser, String scheduleName);

  /**
   * taskId is a boxed Integer here, while the other task calls take an int, so null can be passed.
   */
  void deleteExtractTask(IAuthenticatedUser authenticatedUser, Integer taskId);

  void setScheduleName(IAuthenticatedUser user, int scheduleId, String newName);
}
