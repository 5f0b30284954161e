package com.elverel.model.workgroup.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.model.workgroup.Schedule;
import com.elverel.model.workgroup.ScheduleWithTaskCounts;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Queries and updates over Schedule entities beyond what IBaseDao declares.
 */
public interface IScheduleDao extends IBaseDao<Schedule> {
    public Schedule findByName(String name);
    /**
     * Redeclared from IBaseDao with a List<Schedule> result.
     */
    @Override
    public List<Schedule> findByIds(Collection<Integer> scheduleIds);
    public Schedule findByLuid(String luid);
    public List<Schedule> getActiveSchedulesWithActionAndType(
            ISchedule.ScheduledAction action, IScheduleRecurrence.ScheduleType scheduleType);

    public List<Schedule> getAllSchedules();
    public List<Schedule> getAllNonHiddenSchedules(boolean includeFlowSchedules);

    /**
     * exclusionFilter lets one call leave out several ISchedule.DefinedBy values at once.
     */
    public List<Schedule> getSchedulesDueForRunNextAtUpdate(Date runNextAtBeforeTime,
                                                            Set<ISchedule.DefinedBy> exclusionFilter);

    Long getNumberOfSubscriptionSchedules();

    /**
     * enable is a boxed Boolean, so null can be passed here, which a primitive would not allow.
     */
    public void setEnableStatusForAllSchedulesForTask(String taskType, Boolean enable);

    long getSchedulesCount(Integer scheduleId, List<ISchedule.ScheduledAction> scheduledActions, boolean includeFlowSchedules);
    /**
     * siteId and scheduleId are boxed and may be null. startIndex and maxItems are primitives
     * and always carry a value.
     */
    List<ScheduleWithTaskCounts> getSchedulesWithTaskCounts(int startIndex, int maxItems,
                                                            List<SortOrderClause> sortOrderClauses,
                                                            Integer siteId, Integer scheduleId,
                                                            List<ISchedule.ScheduledAction> scheduledActions,
                                                            boolean includeSelfServiceSchedules, boolean includeFlowSchedules);

    /**
     * Takes a Schedule and returns a Schedule; the result need not be the same instance as the
     * argument.
     */
    Schedule findOrCreateSelfServiceSchedule(Schedule schedule);
    long getSelfServiceSchedulesCount(ISchedule.ScheduledAction action);

    /**
     * Schedules are matched by scheduled action type and by the type of their tasks, through the
     * two separate collections.
     */
    Collection<Schedule> getSchedulesInUseBySite(int siteId, ISchedule.DefinedBy definedBy, Collection<Integer> scheduleActionTypes, Collection<String> taskTypes);

    /**
     * Updates all BSFs of the specified schedules with oldScheduleId to newScheduleId in the specified site.
     */
    void updateScheduleInUseBySiteToSelfServiceSchedules(int siteId, int oldScheduleId,
                                                         int newScheduleId, Collection<Integer> scheduleActionTypes, Collection<String> taskTypes);

    /**
     * The rows come back as raw Objects, as in the other count methods below.
     */
    List<Object> countActiveCustomSchedules();

    List<Object> countOrphanCustomSchedules();

    List<Object> countCustomJobsCreatedToday();

    List<Object> countCustomJobsCompletedToday();
}
