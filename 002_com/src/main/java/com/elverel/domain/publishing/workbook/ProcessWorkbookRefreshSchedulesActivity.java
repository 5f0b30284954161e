package com.elverel.domain.publishing.workbook;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.RefreshScheduleParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Processes refresh schedules for a Tableau workbook.  If schedules were included in the request,
 * add them. Otherwise, if the specified workbook contains data extracts, auto-run refresh.
 * Again, iff the request said to do so.
 */
@Component
public final class ProcessWorkbookRefreshSchedulesActivity {
    private final IGlobalSettingService m_globalSettingService;
    private final IAuthorizationService m_authorizationService;
    protected Logger m_logger = LoggerFactory.getLogger(ProcessWorkbookRefreshSchedulesActivity.class);

    @VisibleForTesting
    public ISchedulingService m_schedulingService;

    @Autowired
    public ProcessWorkbookRefreshSchedulesActivity(IGlobalSettingService globalSettingService,
                                                   IAuthorizationService authorizationService,
                                                   ISchedulingService schedulingService) {
        m_globalSettingService = globalSettingService;
        m_authorizationService = authorizationService;
        m_schedulingService = schedulingService;
    }

    /**
     * Conditionally create refresh task based on the workbook, and it's extract information
     * and the request's schedule information. If the request includes scheduled times, create
     * those tasks. If the request requests auto-execution, create that. Only do it
     * if the request's user is an administrator, or the server administrator has decided to allow
     * non-admin users the ability to schedule.
     *
     * @param workbook Workbook being acted upon.
     * @param context Publishing context object with all our need parameters.
     */
    public void accept(IWorkbook workbook, IPublishWorkbookContext context) {
        // Both arguments are checked up front so a null fails here rather than midway through task
        // changes.
        Objects.requireNonNull(workbook, "workbook cannot be null");
        Objects.requireNonNull(context, "context cannot be null");

        //precondition data
        final PublishWorkbookParams params = context.getInput();
        final IAuthenticatedUser user = context.getAuthenticatedUser();

        //a user who is not a server administrator, can not add schedules unless
        //the global setting is set
        if (!user.getUser().isAdmin() && !m_globalSettingService.getBoolean(GlobalSetting.Setting.ALLOW_SCHEDULING)) {
            // Returning here skips every schedule change, including removal of existing tasks, so
            // the workbook keeps whatever tasks it had.
            m_logger.warn("User is not allowed to schedule data extract refreshes for workbook {}", workbook.getId());
            return;
        }

        // Auto-refresh tasks are looked up, created and deleted as the service process user.
        // Explicit schedule tasks are deleted and created as the requesting user.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        final int siteId = context.getSite().getId();

        //if autorefresh  is requested, create auto run task.
        if (params.isAutoRefresh()) {
            // Auto-refresh returns early: the full and incremental schedule params are ignored and
            // existing scheduled tasks are left alone. Any other publish deletes the auto-refresh
            // task below, so auto-refresh only survives a publish that asks for it again.
            handleAutoRefreshScheduleRequestForWorkbook(siteId, workbook, serviceProcessUser);
            return;
        }

        //we are doing a scheduled refresh, not an auto refresh
        final int workbookId = workbook.getId();
        final int workbookOwnerId = workbook.getOwnerId();
        //delete any existing auto refresh task
        m_schedulingService.deleteTasksByObjectIdAndScheduledAction(serviceProcessUser,
                ITask.TargetType.Workbook, workbookId, ISchedule.ScheduledAction.AUTO_REFRESH_EXTRACT);
        //refresh and incremental update tasks
        processRefreshSchedules(user, siteId, workbookId, workbookOwnerId, workbook.getRefreshableExtracts(),
                params.getFullScheduleParams(), ITask.TaskType.RefreshExtractTask);
        // Full and incremental tasks are handled independently, so a workbook can end with either
        // kind, both or neither.
        processRefreshSchedules(user, siteId, workbookId, workbookOwnerId, workbook.getIncrementableExtracts(),
                params.getIncrementalScheduleParams(), ITask.TaskType.IncrementExtractTask);
    }

    /**
     * Handles auto refresh schedule request for workbook.
     *  <p/>
     *  Gets the list of auto refresh tasks for the workbook with the given id.
     *  If the list is null or empty, get a random auto refresh schedule and create a new task.
     *  Otherwise, if any existing tasks are inactive, enable them.
     *
     *  @param siteId               the site id
     *  @param workbook             the workbook
     *  @param authenticatedUser    the authenticated user
     */
    @VisibleForTesting
    private void handleAutoRefreshScheduleRequestForWorkbook(int siteId, IWorkbook workbook, IAuthenticatedUser authenticatedUser) {
        m_logger.info("Setting auto-refresh for workbook {}", workbook.getRepositoryUrl());
        // Inactive tasks are included so that a disabled task is re-enabled rather than a second
        // one being created.
        List<ITask> existingAutoRefreshTasks = m_schedulingService.getAutoRefreshExtractTasksIncludingInactive(authenticatedUser,
                siteId, null, workbook.getId());
        // A null result is treated the same as an empty list.
        if ((existingAutoRefreshTasks == null) || (existingAutoRefreshTasks.size() == 0)) {
            // The new task takes the priority of the randomly picked auto schedule.
            ISchedule autoSchedule = m_schedulingService.getRandomAutoSchedule(authenticatedUser);
            m_schedulingService.findOrCreateTask(authenticatedUser, siteId, autoSchedule.getId(),
                    ITask.TaskType.RefreshExtractTask, ITask.TargetType.Workbook, workbook.getId(),
                    autoSchedule.getPriority(), null, null);
            m_logger.debug("No auto-refresh task exists for workbook {}, creating one with following schedule: {}",
                    workbook.getRepositoryUrl(), autoSchedule.getName());
        } else {
            m_logger.debug("Auto-refresh task already exists for workbook {}, ensuring they are active", workbook.getRepositoryUrl());
            // Active tasks are left unchanged, and existing tasks keep their schedule. Only
            // inactive ones are switched on.
            existingAutoRefreshTasks.forEach(task -> {
                if (!task.isActive()) {
                    m_schedulingService.updateTaskActiveStateById(authenticatedUser, task.getId(), true);
                }
            });
        }
    }

    /**
     * If refresh should modify extracts and if specific workbook has extracts, then
     * do refresh task related work.
     *
     * @param user The {@link IAuthenticatedUser} of the request.
     * @param siteId This is the site to which the workbook is being published.
     * @param workbookId The workbookId of the {@link com.elverel.domain.content.workbooks.IWorkbook} being processed.
     * @param workbookOwnerId The id of the owner of the workbook.
     * @param hasExtracts whether the workbook has extracts of the given task type.
     * @param scheduleParams has all of the schedule inputs from an associated publish request.
     * @param taskType type of task to register.
     */
    private void processRefreshSchedules(final IAuthenticatedUser user, final int siteId, final int workbookId,
                                         final Integer workbookOwnerId, final boolean hasExtracts,
                                      final RefreshScheduleParams scheduleParams, final ITask.TaskType taskType) {
        // scheduleParams must be non-null; a null throws a NullPointerException before any task is
        // touched.
        Preconditions.checkNotNull(scheduleParams);

        //If there are no extracts to be tracked by a schedule, or the schedule params are updating the schedules,
        //then we delete all existing tasks for those extracts.
        if (!hasExtracts || scheduleParams.isUpdating()) {
            m_logger.info("Deleting existing {} tasks for workbook {}", taskType.toString(), workbookId);
            final ITask.TargetType targetType = ITask.TargetType.Workbook;
            m_schedulingService.deleteTasksByObjectIdAndTaskType(user, targetType, workbookId, workbookOwnerId, taskType);
        }

        //If there is an extract, then add all schedules included in the schedule params
        if (hasExtracts && scheduleParams.isUpdating()) {
            m_logger.info("Creating {} tasks for data workbook {}", taskType.toString(), workbookId);
            // Each task takes its priority from the schedule looked up by id, and the requesting
            // user's id is passed as the last argument.
            for (final Integer scheduleId : scheduleParams.getScheduleIds()) {
                final ISchedule schedule = m_schedulingService.findScheduleById(scheduleId);
                m_schedulingService.findOrCreateTask(user, siteId, scheduleId, taskType, ITask.TargetType.Workbook, workbookId,
                        schedule.getPriority(), null, user.getUserId());
            }
        }
    }
}
