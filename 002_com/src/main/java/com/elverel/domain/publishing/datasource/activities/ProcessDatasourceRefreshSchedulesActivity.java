package com.elverel.domain.publishing.datasource.activities;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.RefreshScheduleParams;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessDatasourceRefreshSchedulesActivity {
  protected Logger m_logger = LoggerFactory.getLogger(ProcessDatasourceRefreshSchedulesActivity.class);

  @VisibleForTesting private final ISchedulingService m_schedulingService;
  private final IGlobalSettingService m_globalSettingService;

  @Autowired
  public ProcessDatasourceRefreshSchedulesActivity(
      IGlobalSettingService globalSettingService,
      ISchedulingService schedulingService
  ) {
    m_globalSettingService = globalSettingService;
    m_schedulingService = schedulingService;
  }

  /**
   * Processes the full refresh and incremental refresh schedules of a published data source, unless the
   * publisher is not an admin and scheduling is not allowed by the global setting.
   *
   * If the data source does not have any associated extracts, then full refresh and incremental refresh tasks
   * will be deleted if they exist.
   */
  public void accept(Datasource datasource, PublishDataSourceContext context) {
    // Get input
    PublishDatasourceParams params = context.getInput();

    // Get context variables
    IAuthenticatedUser authUser = context.getAuthenticatedUser();
    // The site is read with get() and no presence check, so the context must already hold a site.
    int siteId = context.getSite().get().getId();
    int datasourceId = datasource.getId();

    // Check if authorized to schedule refresh
    IUser user = authUser.getUser();
    // Admins bypass the global setting, and for everyone else ALLOW_SCHEDULING decides. When it is
    // refused, the method returns early, so existing tasks are neither deleted nor created.
    boolean authorized = user.isAdmin() || m_globalSettingService.getBoolean(GlobalSetting.Setting.ALLOW_SCHEDULING);

    if (!authorized) {
      m_logger.warn("User is not allowed to schedule data extract refreshes for data source {}", datasourceId);
      return;
    }

    // Existing tasks are deleted under the data source owner's id, while new tasks receive the
    // publishing user's id as their last argument.
    int creatorId = datasource.getOwnerId();

    // Process full refresh schedules
    boolean fullRefreshAllowed = datasource.getRefreshableExtracts();
    RefreshScheduleParams fullRefreshScheduleParams = params.getFullScheduleParams();
    // Full refresh is processed before incremental. Both passes share the site, data source and
    // owner and differ only in the flag, params and task type.
    processRefreshSchedules(
        authUser,
        siteId,
        datasourceId,
        creatorId,
        fullRefreshAllowed,
        fullRefreshScheduleParams,
        ITask.TaskType.RefreshExtractTask
    );

    // Process incremental refresh schedules
    boolean incrementalRefreshAllowed = datasource.getIncrementableExtracts();
    RefreshScheduleParams incrementalRefreshScheduleParams = params.getIncrementalScheduleParams();
    processRefreshSchedules(
        authUser,
        siteId,
        datasourceId,
        creatorId,
        incrementalRefreshAllowed,
        incrementalRefreshScheduleParams,
        ITask.TaskType.IncrementExtractTask
    );
  }

  /**
   * Deletes the data source's existing tasks of the given type when it has no such extracts or the schedule
   * params are updating, then, if it has extracts and the params are updating, creates a task for each
   * schedule id in the params.
   */
  private void processRefreshSchedules(
      IAuthenticatedUser user,
      int siteId,
      int datasourceId,
      int creatorId,
      boolean hasExtracts,
      RefreshScheduleParams params,
      ITask.TaskType taskType
  ) {
    // Null params fail here before any task of this type is deleted. A null incremental value
    // fails only after full refresh has already been processed.
    Preconditions.checkNotNull(params);

    // If the data source object no longer has extract refreshes associated or the schedule params are going to update
    // the existing schedules, delete any existing tasks from the server.
    if (!hasExtracts || params.isUpdating()) {
      m_logger.info("Deleting existing {} for data source {}", taskType.toString(), datasourceId);
      m_schedulingService.deleteTasksByObjectIdAndTaskType(
          user,
          ITask.TargetType.Datasource,
          datasourceId,
          creatorId,
          taskType
      );
    }

    // Create a task for each requested schedule
    if (hasExtracts && params.isUpdating()) {
      m_logger.info("Creating {} for data source {}", taskType.toString(), datasourceId);

      for (Integer scheduleId : params.getScheduleIds()) {
        // Each task takes its priority from the schedule it is attached to.
        ISchedule schedule = m_schedulingService.findScheduleById(scheduleId);
        m_schedulingService.findOrCreateTask(
            user,
            siteId,
            scheduleId,
            taskType,
            ITask.TargetType.Datasource,
            datasourceId,
            schedule.getPriority(),
            null,
            user.getUserId()
        );
      }
    }
  }
}
