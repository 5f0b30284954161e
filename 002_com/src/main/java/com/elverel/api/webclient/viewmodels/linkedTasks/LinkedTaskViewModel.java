/*
 * Presents a linked task with its status, site, schedule and step items on top of
 * TaskBaseViewModel, which supplies the task type text. The task, last run time, linked task id
 * and task type go up to the parent constructor. The remaining values are stored here and returned
 * unchanged.
 */
package com.elverel.api.webclient.viewmodels.linkedTasks;

import com.elverel.api.webclient.TaskType;
import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SiteViewModel;
import com.elverel.domain.backgroundjobs.ITask;

import java.util.Date;
import java.util.List;

public class LinkedTaskViewModel extends TaskBaseViewModel
{
    private final String m_status;
    private final List<LinkedTaskItemViewModel> m_linkedTaskItems;
    private final SiteViewModel m_siteViewModel;
    private final ScheduleViewModel m_scheduleViewModel;


    public LinkedTaskViewModel(ITask task,
                               Date lastRunAt,
                               Integer linkedTaskId,
                               String status,
                               TaskType taskType,
                               SiteViewModel siteViewModel,
                               ScheduleViewModel scheduleViewModel,
                               List<LinkedTaskItemViewModel> linkedTaskItemViewModels)
    {
        super(task, lastRunAt, linkedTaskId, taskType);
        m_status = status;
        m_linkedTaskItems = linkedTaskItemViewModels;
        m_scheduleViewModel = scheduleViewModel;
        m_siteViewModel = siteViewModel;
    }

    public String getStatus()
    {
        return m_status;
    }

    public List<LinkedTaskItemViewModel> getLinkedTaskItems()
    {
        return m_linkedTaskItems;
    }

    public SiteViewModel getSite()
    {
        return m_siteViewModel;
    }

    public ScheduleViewModel getSchedule()
    {
        return m_scheduleViewModel;
    }

    /**
     * Ignores the linkedTaskId passed to the constructor and reads the target id from the task
     * held by the parent, so a task with target 9 reports "9"; a null task throws
     * NullPointerException.
     */
    @Override
    public String getId()
    {
        return Integer.toString(m_task.getTargetId());
    }
}
