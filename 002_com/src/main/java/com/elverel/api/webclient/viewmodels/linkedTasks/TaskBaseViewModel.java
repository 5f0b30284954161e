/*
 * Adds a task type to TaskViewModel and reports it as text through its toString, and a null task
 * type throws NullPointerException when read. The id given here is passed straight to the parent
 * constructor.
 */
package com.elverel.api.webclient.viewmodels.linkedTasks;

import com.elverel.api.webclient.TaskType;
import com.elverel.api.webclient.viewmodels.TaskViewModel;
import com.elverel.domain.backgroundjobs.ITask;

import java.util.Date;

public class TaskBaseViewModel extends TaskViewModel
{
    private final TaskType m_taskType;


    public TaskBaseViewModel(ITask task, Date lastRunAt, Integer id, TaskType taskType)
    {
        super(task, lastRunAt, id);
        m_taskType = taskType;
    }

    public String getTaskType()
    {
        return (m_taskType).toString();
    }
}
