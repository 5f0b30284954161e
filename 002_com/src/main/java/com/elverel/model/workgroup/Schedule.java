/*
 * Maps one row of the schedules table to a Hibernate entity. The mapping annotations sit on the
 * getters, so Hibernate reads and writes every column through the accessors, private ones
 * included. Dynamic insert and update make it write only the columns that are set or changed. The
 * schedule type and scheduled action columns hold plain integers behind private raw accessors, and
 * public transient accessors convert them to and from enums. The luid column holds a UUID exposed
 * as a String, lock_version gives optimistic locking, and the task list is the read side of the
 * link owned by Task.schedule.
 */
package com.elverel.model.workgroup;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * Represents a record in the "schedules" table.
 */
@Table(name = "schedules")
@Entity
@DynamicInsert
@DynamicUpdate
public class Schedule extends BaseEntity implements Serializable {

    private Integer m_id;
    private String m_name;
    private Boolean m_active;
    private Integer m_priority;
    private Integer m_scheduleTypeId;
    private Integer m_dayOfWeekMask;
    private Integer m_dayOfMonthMask;
    private Integer m_startAtMinute;
    private Integer m_minuteInterval;
    private Integer m_endAtMinute;
    private Date m_endScheduleAt;
    private Date m_runNextAt;

    private Boolean m_hidden;
    private Integer m_serialCollectionId;
    private Integer m_lockVersion;
    private Integer m_scheduledActionId;
    private UUID m_luid;
    /**
     * New schedules start with SYSTEM_ADMIN's integer value until setDefinedBy or a loaded row
     * replaces it.
     */
    private Integer m_definedBy = ISchedule.DefinedBy.SYSTEM_ADMIN.getValue();
    private String m_timeZoneId;
    /**
     * Primitive, so false until set, unlike the Boolean fields above, which may be null.
     */
    private boolean m_actionable;
    private boolean m_enabledForLinkedTasks;

    private Collection<Task> m_tasks;

    public Schedule() {
    }

    @SequenceGenerator(name = "ScheduleIdGenerator", sequenceName = "schedules_id_seq")
    @Id
    @GeneratedValue(generator = "ScheduleIdGenerator")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Column(name = "active")
    public Boolean getActive() {
        return m_active;
    }

    public void setActive(Boolean active) {
        m_active = active;
    }

    @Column(name = "priority")
    public Integer getPriority() {
        return m_priority;
    }

    public void setPriority(Integer priority) {
        m_priority = priority;
    }

    /**
     * Used by Hibernate for ORM
     */
    @SuppressWarnings("unused")
    @Column(name = "schedule_type")
    private Integer getScheduleTypeRaw() {
        return m_scheduleTypeId;
    }

    @SuppressWarnings("unused")
    private void setScheduleTypeRaw(Integer scheduleTypeId) {
        m_scheduleTypeId = scheduleTypeId;
    }

    /**
     * Transient, so Hibernate ignores it and the raw integer getter carries the column mapping.
     */
    @Transient
    public IScheduleRecurrence.ScheduleType getScheduleType() {
        Integer scheduleTypeRaw = getScheduleTypeRaw();
        // A null column gives null; otherwise the result is whatever INT_TO_SCHEDULE_TYPE holds
        // for the stored integer.
        return scheduleTypeRaw == null ? null : IScheduleRecurrence.ScheduleType.INT_TO_SCHEDULE_TYPE.get(scheduleTypeRaw);
    }

    @Transient
    public void setScheduleType(IScheduleRecurrence.ScheduleType scheduleType) {
        // Stores only the enum's integer value. A null scheduleType throws NullPointerException on
        // getValue, so this method cannot clear the type.
        setScheduleTypeRaw(scheduleType.getValue());
    }

    @Column(name = "day_of_week_mask")
    public Integer getDayOfWeekMask() {
        return m_dayOfWeekMask;
    }

    public void setDayOfWeekMask(Integer dayOfWeekMask) {
        m_dayOfWeekMask = dayOfWeekMask;
    }

    @Column(name = "day_of_month_mask")
    public Integer getDayOfMonthMask() {
        return m_dayOfMonthMask;
    }

    public void setDayOfMonthMask(Integer dayOfMonthMask) {
        m_dayOfMonthMask = dayOfMonthMask;
    }

    @Column(name = "start_at_minute")
    public Integer getStartAtMinute() {
        return m_startAtMinute;
    }

    public void setStartAtMinute(Integer startAtMinute) {
        m_startAtMinute = startAtMinute;
    }

    @Column(name = "minute_interval")
    public Integer getMinuteInterval() {
        return m_minuteInterval;
    }

    public void setMinuteInterval(Integer minuteInterval) {
        m_minuteInterval = minuteInterval;
    }

    @Column(name = "end_at_minute")
    public Integer getEndAtMinute() {
        return m_endAtMinute;
    }

    public void setEndAtMinute(Integer endAtMinute) {
        m_endAtMinute = endAtMinute;
    }

    @Column(name = "end_schedule_at")
    public Date getEndScheduleAt() {
        return m_endScheduleAt;
    }

    public void setEndScheduleAt(Date endScheduleAt) {
        m_endScheduleAt = endScheduleAt;
    }

    @Column(name = "run_next_at")
    public Date getRunNextAt() {
        return m_runNextAt;
    }

    public void setRunNextAt(Date runNextAt) {
        m_runNextAt = runNextAt;
    }

    @Column(name = "hidden")
    public Boolean getHidden() {
        return m_hidden;
    }

    public void setHidden(Boolean hidden) {
        m_hidden = hidden;
    }

    @Column(name = "serial_collection_id")
    public Integer getSerialCollectionId() {
        return m_serialCollectionId;
    }

    public void setSerialCollectionId(Integer serialCollectionId) {
        m_serialCollectionId = serialCollectionId;
    }

    /**
     * Hibernate increments this on each update and checks it in the update's WHERE clause. Saving
     * a stale copy therefore fails with an optimistic-lock exception instead of overwriting a
     * newer row.
     */
    @Version
    @Column(name = "lock_version")
    public Integer getLockVersion() {
        return m_lockVersion;
    }

    protected void setLockVersion(Integer lockVersion) {
        m_lockVersion = lockVersion;
    }

    /**
     * The link is owned by Task.schedule, so adding a task to this collection alone does not
     * change its schedule_id; set the task's schedule instead. Tasks load sorted by ascending id.
     */
    @OneToMany(mappedBy = "schedule")
    @OrderBy("id ASC")
    public Collection<Task> getTasks() {
        return m_tasks;
    }

    public void setTasks(Collection<Task> tasks) {
        m_tasks = tasks;
    }

    /**
     * Used by Hibernate for ORM
     */
    @SuppressWarnings("unused")
    @Column(name = "scheduled_action")
    private Integer getScheduledActionRaw() {
        return m_scheduledActionId;
    }

    @SuppressWarnings("unused")
    private void setScheduledActionRaw(Integer scheduledActionId) {
        m_scheduledActionId = scheduledActionId;
    }

    @Transient
    public ISchedule.ScheduledAction getScheduledAction() {
        Integer scheduledActionRaw = getScheduledActionRaw();
        // Same conversion as getScheduleType: null stays null, otherwise the integer is looked up
        // in INT_TO_SCHEDULED_ACTION.
        return scheduledActionRaw == null ? null : ISchedule.ScheduledAction.INT_TO_SCHEDULED_ACTION.get(scheduledActionRaw);
    }

    @Transient
    public void setScheduledAction(ISchedule.ScheduledAction scheduledAction) {
        // A null scheduledAction throws NullPointerException on getValue.
        setScheduledActionRaw(scheduledAction.getValue());
    }

    @Transient
    public String getLuid() {
        // Throws NullPointerException while no luid has been set or loaded, because toString is
        // called on the UUID.
        return getLuidUUID().toString();
    }

    @Transient
    public void setLuid(String luid) {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID, and the
        // current value is then kept.
        setLuidUUID(UUID.fromString(luid));
    }

    /**
     * pg-uuid maps the field to a PostgreSQL uuid column; in this class only Hibernate and getLuid
     * read it.
     */
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    private UUID getLuidUUID() {
        return this.m_luid;
    }

    private void setLuidUUID(UUID luid) {
        this.m_luid = luid;
    }

    @Column(name = "defined_by")
    public ISchedule.DefinedBy getDefinedBy() {
        // The field keeps the integer while the mapped getter is enum-typed; fromValue converts on
        // every call.
        return ISchedule.DefinedBy.fromValue(m_definedBy);
    }

    public void setDefinedBy(ISchedule.DefinedBy definedBy) {
        // A null definedBy throws NullPointerException on getValue.
        this.m_definedBy = definedBy.getValue();
    }

    @Column(name = "timezoneid")
    public String getTimeZoneId() { return m_timeZoneId; }

    public void setTimeZoneId(String timeZoneId) { m_timeZoneId = timeZoneId; }

    @Column(name = "actionable")
    public boolean getActionable() { return m_actionable; }

    public void setActionable(boolean actionable) { m_actionable = actionable; }

    @Column(name = "linked_task_enabled")
    public boolean getEnabledForLinkedTasks() {
        return m_enabledForLinkedTasks;
    }

    public void setEnabledForLinkedTasks(boolean enabledForLinkedTasks) {
        this.m_enabledForLinkedTasks = enabledForLinkedTasks;
    }
}
