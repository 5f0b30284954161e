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
    public List<Schedule> getAllNonHiddenSchedules(boolean includeSubscriptions);

    /**
     * definedByValues lets one call cover several ISchedule.DefinedBy values at once.
     */
    public List<Schedule> getSchedulesDueForRunNextAtUpdate(Date runNextAt,
                                                            Set<ISchedule.DefinedBy> definedByValues);

    Long getNumberOfSubscriptionSchedules();

    /**
     * enabled is a boxed Boolean, so null can be passed here, which a primitive would not allow.
     */
    public void setEnableStatusForAllSchedulesForTask(String taskLuid, Boolean enabled);

    long getSchedulesCount(Integer siteId, List<ISchedule.ScheduledAction> actions, boolean isAdmin);
    /**
     * userId and workbookId are boxed and may be null. siteId and numRowsPerPage are primitives
     * and always carry a value.
     */
    List<ScheduleWithTaskCounts> getSchedulesWithTaskCounts(int siteId, int numRowsPerPage,
                                                            List<SortOrderClause> sortOrderClauses,
                                                            Integer userId, Integer workbookId,
                                                            List<ISchedule.ScheduledAction> actions,
                                                            boolean isAdmin, boolean includeSubscriptions);

    /**
     * Takes a Schedule and returns a Schedule; the result need not be the same instance as the
     * argument.
     */
    Schedule findOrCreateSelfServiceSchedule(Schedule schedule);
    long getSelfServiceSchedulesCount(ISchedule.ScheduledAction action);

    /**
     * Schedules can be named by id, by luid, or both, through the two separate collections.
     */
    Collection<Schedule> getSchedulesInUseBySite(int siteId, ISchedule.DefinedBy definedBy, Collection<Integer> scheduleIds, Collection<String> scheduleLuids);

    /**
     * Updates all BSFs of the specified schedules with oldScheduleId to newScheduleId in the specified site.
     */
    void updateScheduleInUseBySiteToSelfServiceSchedules(int siteId, int oldScheduleId,
                                                         int newScheduleId, Collection<Integer> scheduleIds, Collection<String> scheduleLuids);

    /**
     * The rows come back as raw Objects, as in the other count methods below.
     */
    List<Object> countActiveCustomSchedules();

    List<Object> countOrphanCustomSchedules();

    List<Object> countCustomJobsCreatedToday();

    List<Object> countCustomJobsCompletedToday();
}
