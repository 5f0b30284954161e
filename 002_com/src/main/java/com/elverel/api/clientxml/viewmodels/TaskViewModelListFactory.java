/*
 * Builds a TaskViewModelList from domain tasks, pairing each task with a schedule view model
 * rendered for the given language code. Both overloads run the same loop and differ only in where
 * a task's schedule comes from: a caller-supplied map keyed by schedule id, or a per-task lookup
 * through the scheduling service. A null task list returns the newly created list object with no
 * tasks added.
 */
package com.elverel.api.clientxml.viewmodels;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskViewModelListFactory {

    private final ViewObjectFactory m_viewObjectFactory;
    private final ISchedulingService m_schedulingService;
    @Autowired
    public TaskViewModelListFactory(
        ViewObjectFactory viewObjectFactory,
        ISchedulingService schedulingService
    ) {
        m_viewObjectFactory = viewObjectFactory;
        m_schedulingService = schedulingService;
    }

    public TaskViewModelList createViewModel(
        List<ITask> tasks,
        Map<Integer, IScheduleWithTaskCount> scheduleMap,
        LanguageCode languageCode
    ) {
        TaskViewModelList taskViewModelList = m_viewObjectFactory.createTaskViewModelList();

        if (tasks != null) {
            for (ITask task : tasks) {
                // Map values are cast to ISchedule; a task whose schedule id is absent from the
                // map passes a null schedule to createScheduleViewModel.
                ISchedule schedule = (ISchedule) scheduleMap.get(task.getScheduleId());
                ScheduleViewModel scheduleViewModel =
                    m_viewObjectFactory.createScheduleViewModel(schedule, languageCode.getCode());
                // Tasks are appended in the same order as the input list.
                taskViewModelList.getTask().add(m_viewObjectFactory.createTaskViewModel(task, scheduleViewModel));
            }
        }

        return taskViewModelList;
    }

    public TaskViewModelList createViewModel(
        List<ITask> tasks,
        LanguageCode languageCode
    ) {
        TaskViewModelList taskViewModelList = m_viewObjectFactory.createTaskViewModelList();

        if (tasks != null) {
            for (ITask task : tasks) {
                // Each task triggers one service lookup, even when several tasks share a schedule
                // id.
                ISchedule schedule = m_schedulingService.findScheduleById(task.getScheduleId());
                ScheduleViewModel scheduleViewModel =
                    m_viewObjectFactory.createScheduleViewModel(schedule, languageCode.getCode());
                taskViewModelList.getTask().add(m_viewObjectFactory.createTaskViewModel(task, scheduleViewModel));
            }
        }

        return taskViewModelList;
    }
}
