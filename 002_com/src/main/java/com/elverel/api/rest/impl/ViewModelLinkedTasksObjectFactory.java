/*
 * Builds REST view-model objects for linked tasks, which are chains of steps, and for their job
 * runs, from domain objects. Building a list looks up each task's schedule in a map keyed by the
 * task's integer id. Each step then looks up its background task by step id, and from that task a
 * flow run spec by the task's target id, so callers must load all three maps beforehand. Output
 * identifiers are the luids, while map lookups use the integer ids. Dates are written as ISO 8601
 * strings with a zone offset, and null dates stay null.
 */
package com.elverel.api.rest.impl;

import com.elverel.api.rest.viewmodels.LinkedTaskJobType;
import com.elverel.api.rest.viewmodels.LinkedTaskListType;
import com.elverel.api.rest.viewmodels.LinkedTaskStepListType;
import com.elverel.api.rest.viewmodels.LinkedTaskStepType;
import com.elverel.api.rest.viewmodels.LinkedTaskType;
import com.elverel.api.rest.viewmodels.ScheduleType;
import com.elverel.api.rest.viewmodels.TaskRunFlowType;
import com.elverel.api.rest.viewmodels.TaskType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.linkedtasks.ILinkedTask;
import com.elverel.domain.linkedtasks.ILinkedTaskJob;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class ViewModelLinkedTasksObjectFactory
{
    private ViewModelLinkedTasksObjectFactory()
    {
    }

    /**
     * Copies the job's luid, creation and completion times, and the parent linked task's luid.
     * endedAt is null while the job has no completion time, because formatDate passes null
     * through. The status string is derived from the job's finish code by a shared utility.
     */
    private static LinkedTaskJobType createLinkedTaskJobType(ILinkedTask linkedTask, ILinkedTaskJob linkedTaskJob)
    {
        LinkedTaskJobType linkedTaskJobType = new LinkedTaskJobType();

        linkedTaskJobType.setId(linkedTaskJob.getLuid());
        linkedTaskJobType.setCreatedAt(formatDate(linkedTaskJob.getCreatedAt()));
        linkedTaskJobType.setEndedAt(formatDate(linkedTaskJob.getCompletedAt()));
        linkedTaskJobType.setLinkedTaskId(linkedTask.getLuid());
        linkedTaskJobType.setStatus(UtilMethods.convertLinkedTaskFinishCodeToStatus(linkedTaskJob.getFinishCode()));

        return linkedTaskJobType;
    }

    /**
     * Wraps one job view model in a new response envelope and sets no other fields.
     */
    public static TsResponse createLinkedTaskJobResponse(ILinkedTask linkedTask, ILinkedTaskJob linkedTaskJob)
    {
        TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
        LinkedTaskJobType linkedTaskJobType = createLinkedTaskJobType(linkedTask, linkedTaskJob);

        responseViewModel.setLinkedTaskJob(linkedTaskJobType);
        return responseViewModel;
    }

    /**
     * A new formatter on each call means no SimpleDateFormat instance is shared, since that class
     * is not thread-safe. The pattern uses the JVM default time zone. X prints Z for a zero offset
     * and an hour offset such as +01 or -05 otherwise.
     */
    private static String formatDate(Date date)
    {
        if (date == null)
        {
            return null;
        }

        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(date);
    }

    /**
     * Produces one entry per input task, in input order. A task with no entry in the schedule map
     * is passed on with a null schedule. The step and flow maps are shared by every task.
     */
    public static LinkedTaskListType createLinkedTaskListType(List<ILinkedTask> linkedTasks,
                                                              Map<Integer, ISchedule> linkedTaskIdToSchedule,
                                                              Map<Integer, ITask> stepIdToTask,
                                                              Map<Integer, IFlowRunSpec> flowRunSpecsById)
    {
        LinkedTaskListType linkedTaskListType = ViewModelObjectFactory.OBJECT_FACTORY.createLinkedTaskListType();

        for (ILinkedTask linkedTask : linkedTasks)
        {
            ISchedule schedule = linkedTaskIdToSchedule.get(linkedTask.getId());
            LinkedTaskType linkedTaskType = ViewModelLinkedTasksObjectFactory.createLinkedTaskType(linkedTask, schedule,
                                                                                                   stepIdToTask,
                                                                                                   flowRunSpecsById);
            linkedTaskListType.getLinkedTasks().add(linkedTaskType);
        }

        return linkedTaskListType;
    }

    public static LinkedTaskType createLinkedTaskType(ILinkedTask linkedTask,
                                                      ISchedule schedule,
                                                      Map<Integer, ITask> stepIdToTask,
                                                      Map<Integer, IFlowRunSpec> flowRunSpecsById)
    {
        LinkedTaskType linkedTaskType = ViewModelObjectFactory.OBJECT_FACTORY.createLinkedTaskType();

        LinkedTaskStepListType linkedTaskStepListType = ViewModelObjectFactory.OBJECT_FACTORY
                                                                              .createLinkedTaskStepListType();
        ScheduleType scheduleType = ViewModelObjectFactory.createScheduleType(schedule);

        for (ILinkedTaskStep step : linkedTask.getSteps())
        {
            // A step with no task in the map gets no flow lookup and ends up with no task element.
            ITask task = stepIdToTask.get(step.getId());
            IFlowRunSpec flowRunSpec = null;
            if (task != null)
            {
                flowRunSpec = flowRunSpecsById.get(task.getTargetId());
            }

            LinkedTaskStepType linkedTaskStepType = createLinkedTaskStepType(step, task, flowRunSpec);
            linkedTaskStepListType.getLinkedTaskSteps().add(linkedTaskStepType);
        }

        linkedTaskType.setLinkedTaskSteps(linkedTaskStepListType);
        linkedTaskType.setId(linkedTask.getLuid());
        // numSteps comes from the task's own total, not from the count of steps added above.
        linkedTaskType.setNumSteps(linkedTask.getTotalSteps());
        linkedTaskType.setSchedule(scheduleType);

        return linkedTaskType;
    }

    private static LinkedTaskStepType createLinkedTaskStepType(ILinkedTaskStep step,
                                                               ITask task,
                                                               IFlowRunSpec flowRunSpec)
    {
        LinkedTaskStepType linkedTaskStepType = ViewModelObjectFactory.OBJECT_FACTORY.createLinkedTaskStepType();
        linkedTaskStepType.setId(step.getLuid());
        linkedTaskStepType.setStepNumber(step.getStepNumber());
        linkedTaskStepType.setStopDownstreamTasksOnFailure(step.getStopDownstreamOnFailure());

        TaskType taskType = createTaskTypeForLinkedTaskStep(step, task, flowRunSpec);

        if (taskType != null)
        {
            linkedTaskStepType.setTask(taskType);
        }

        return linkedTaskStepType;
    }

    /**
     * Returns null when the step has no task, so the caller leaves the step's task unset. Only
     * flow steps are mapped, and any other content type that has a task throws
     * IllegalArgumentException. For a flow step, the run-flow view model gets the task and the
     * looked-up spec, with the remaining arguments null. The spec is null if its target id had no
     * entry.
     */
    private static TaskType createTaskTypeForLinkedTaskStep(ILinkedTaskStep step, ITask task, IFlowRunSpec flowRunSpec)
    {
        TaskType taskType = ViewModelObjectFactory.OBJECT_FACTORY.createTaskType();
        if (task == null)
        {
            return null;
        }

        if (step.getContentType() == ILinkedTaskStep.ContentType.Flow)
        {
            if (task != null)
            {
                TaskRunFlowType flowTask = ViewModelObjectFactory.createRunFlowTask(task, null, flowRunSpec, null, null, null);
                taskType.setFlowRun(flowTask);
            }
        }
        else
        {
            throw new IllegalArgumentException(
                "The content type " + step.getContentType() + " is not yet supported by the REST API.");
        }

        return taskType;
    }
}
