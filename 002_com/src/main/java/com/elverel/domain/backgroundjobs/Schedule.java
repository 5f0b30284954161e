/*
 * Wraps a persisted schedule record and presents it through the schedule interface. Most getters
 * read straight through to the wrapped record. The day-of-week and day-of-month bit masks are
 * decoded once in the constructor, so later changes to the record's masks are not seen. Unset
 * interval, start and end minutes are replaced by class-level defaults.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Date;
import java.util.EnumSet;

public class Schedule implements ISchedule
{
    private com.elverel.model.workgroup.Schedule m_entity;
    private final EnumSet<IScheduleRecurrence.DayOfWeek> m_daysOfWeek;
    private final IScheduleRecurrence.DayOfMonth m_dayOfMonth;
    private final EnumSet<IScheduleRecurrence.DayOfMonth> m_daysOfMonth;

    // Default values used when the entity leaves the corresponding field unset.
    public static final int MINUTE_INTERVAL_DEFAULT = 60;
    /**
     * Used when the record has no start minute, making the schedule start at minute 0.
     */
    public static final int START_AT_MINUTE_DEFAULT = 0;
    /**
     * Used when the record has no end minute.
     */
    public static final int END_AT_MINUTE_DEFAULT = 0;

    public Schedule( com.elverel.model.workgroup.Schedule schedule ) {
        m_entity = schedule;
        m_daysOfWeek = IScheduleRecurrence.DayOfWeek.getScheduledDays( schedule.getDayOfWeekMask() );
        m_daysOfMonth = IScheduleRecurrence.DayOfMonth.fromIntMask( schedule.getDayOfMonthMask() );

        // A single day of month is only set when exactly one day is present in the mask.
        if(m_daysOfMonth != null && m_daysOfMonth.size() == 1) {
            // With exactly one element, index 0 is that day; for instance, a mask decoding to {day
            // 15} yields day 15 here.
            m_dayOfMonth =  (IScheduleRecurrence.DayOfMonth)m_daysOfMonth.toArray()[ 0 ];
        } else {
            // Null for an empty or null mask and for any mask with two or more days; callers
            // needing every day should use the set getter.
            m_dayOfMonth = null;
        }
    }

    @Override
    public String getName()
    {
        return m_entity.getName();
    }

    @Override
    public int getId()
    {
        return m_entity.getId();
    }

    public Integer getPriority()
    {
        return m_entity.getPriority();
    }


    public boolean isActive(){
        // A null active flag counts as inactive.
        return m_entity.getActive() != null ? m_entity.getActive() : false;
    }

    public Date getRunNextAt()
    {
        return m_entity.getRunNextAt();
    }

    public Date getUpdatedAt()
    {
        return m_entity.getUpdatedAt();
    }

    public Date getCreatedAt()
    {
        return m_entity.getCreatedAt();
    }

    public Date getEndScheduleAt(){
        return m_entity.getEndScheduleAt();
    }

    @Override
    public IScheduleRecurrence.ScheduleType getScheduleType()
    {
        return m_entity.getScheduleType();
    }

    @Override
    public ScheduledAction getScheduledAction()
    {
        return m_entity.getScheduledAction();
    }

    public boolean isParallel()
    {
        // A schedule with no serial collection runs its jobs in parallel, and one that belongs to
        // a collection is treated as serial.
        return m_entity.getSerialCollectionId() == null;
    }

    @Override
    public EnumSet<IScheduleRecurrence.DayOfWeek> getRecurrenceDaysOfWeek() { return m_daysOfWeek; }

    /**
     * Null unless the mask held exactly one day, as set in the constructor.
     */
    public IScheduleRecurrence.DayOfMonth getRecurrenceDayOfMonth() { return m_dayOfMonth; }

    @Override
    public EnumSet<IScheduleRecurrence.DayOfMonth> getRecurrenceDaysOfMonth() { return m_daysOfMonth; }

    @Override
    public Integer getRecurrenceMinuteInterval() {
        Integer ret = m_entity.getMinuteInterval();
        // A missing interval falls back to 60 minutes; a stored value of 15 is returned as 15.
        ret = ret == null ? MINUTE_INTERVAL_DEFAULT : ret;
        return ret;
    }

    @Override
    public int getStartTime() {
        Integer ret = m_entity.getStartAtMinute();
        ret = ret == null ? START_AT_MINUTE_DEFAULT : ret;
        return ret;
    }

    @Override
    public Integer getEndTime() {
        Integer ret = m_entity.getEndAtMinute();
        // A missing end minute reads as 0, the same as an explicit 0, so callers cannot tell the
        // two apart.
        ret = ret == null ? END_AT_MINUTE_DEFAULT : ret;
        return ret;
    }

    public boolean isHidden() {
        return m_entity.getHidden();
    }

    public Object getStructuralObject() {
        // Hands out the wrapped record itself, so callers can reach fields this class does not
        // expose.
        return m_entity;
    }

    public String getLuid() {
        return m_entity.getLuid();
    }

    @Override
    public DefinedBy getDefinedBy() {
        return m_entity.getDefinedBy();
    }

    @Override
    public String getTimeZoneId() {
        return m_entity.getTimeZoneId();
    }

    public Integer getSerialCollectionId() {
        return m_entity.getSerialCollectionId();
    }

    @Override
    public boolean isActionable() {
        return m_entity.getActionable();
    }

    /**
     * Returns true if schedule is enabled for linked tasks.
     */
    public boolean isEnabledForLinkedTasks() {
        return m_entity.getEnabledForLinkedTasks();
    }
}
