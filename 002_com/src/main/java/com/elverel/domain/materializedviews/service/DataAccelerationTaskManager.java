/*
 * Deletes background materialize-views tasks through the scheduling service. The filter always
 * holds the site and the MaterializeViewsTask type, and can also hold a schedule id and a target
 * object. objectId and targetType must be both set or both null; otherwise a
 * MaterializedViewException with INVALID_PARAMETERS is thrown before any deletion call. The work
 * runs in a transaction that rolls back on any Throwable.
 */
package com.elverel.domain.materializedviews.service;

import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DataAccelerationTaskManager {
    private final ISchedulingService m_schedulingService;

    @Autowired
    public DataAccelerationTaskManager(ISchedulingService schedulingService) {
        m_schedulingService = schedulingService;
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
    public void deleteMaterializeViewsTasks(IAuthenticatedUser user, Integer scheduleId,
            ITask.TargetType targetType,
            Integer objectId, int siteId) {

        TaskFilterParams.TaskFilterParamsBuilder taskFilterParamsBuilder;
        ITask.TaskType taskType = ITask.TaskType.MaterializeViewsTask;

        // The builder is seeded with the schedule id only when one is given; a null schedule id
        // uses the no-argument builder.
        if (scheduleId == null) {
            taskFilterParamsBuilder = new TaskFilterParams.TaskFilterParamsBuilder();
        } else {
            taskFilterParamsBuilder = new TaskFilterParams.TaskFilterParamsBuilder(scheduleId);
        }

        // Example: objectId 5 with a null targetType, or a targetType with a null objectId, is
        // rejected here.
        if ((objectId == null && targetType != null) || (objectId != null && targetType == null)) {
            throw new MaterializedViewException(MaterializedViewErrorCode.INVALID_PARAMETERS,
                    "tableau-materialized-views: objectId and objectType should be both null or both not null to delete tasks");
        }

        if (objectId != null && targetType != null) {
            taskFilterParamsBuilder.setObjectId(objectId).setTargetType(targetType);
        }

        // Site and task type are added on every path, so tasks of other types or other sites never
        // match the filter.
        TaskFilterParams taskFilterParams = taskFilterParamsBuilder.setSiteId(siteId).addTaskType(taskType).build();

        m_schedulingService.deleteTaskUsingParams(user, taskFilterParams);
    }
}
