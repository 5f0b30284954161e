/*
 * Maps one row of the tasks table to a Hibernate entity whose schedule_id column links it to a
 * Schedule, this side owning that link. The task type is persisted only as its name string, and
 * getType rebuilds the enum from that string. Args are kept as a YAML string and converted to a
 * list on each access. The luid is a UUID column exposed as a String. The nested ObjectType enum
 * is stored by constant name and can be derived from an ITask.TargetType.
 */
package com.elverel.model.workgroup;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.utils.yaml.YamlHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Table(name = "tasks")
@Entity
@DynamicInsert
@DynamicUpdate
public class Task extends BaseEntity implements Serializable {

    /**
     * Stored by constant name in obj_type (EnumType.STRING), so renaming a constant leaves
     * existing rows unreadable as that constant.
     */
    public enum ObjectType {
        Datasource, Workbook, FlowRunSpec, LinkedTask, PublishedConnection;

        /**
         * Each of the five constants has one entry. fromTargetType returns null for any target
         * type the map does not hold.
         */
        private static final Map<ITask.TargetType, ObjectType> TARGET_TYPE_MAP = ImmutableMap.of(
                ITask.TargetType.Datasource, Datasource, ITask.TargetType.Workbook, Workbook,
                ITask.TargetType.FlowRunSpec, FlowRunSpec, ITask.TargetType.LinkedTask, LinkedTask,
                ITask.TargetType.PublishedConnection, PublishedConnection);

        public static ObjectType fromTargetType(ITask.TargetType targetType) {
            return TARGET_TYPE_MAP.get(targetType);
        }
    }

    private Integer m_id;
    private Schedule m_schedule;
    /**
     * Not a mapped property: the persisted type is m_typeName, so objects loaded by Hibernate
     * leave this field null.
     */
    private ITask.TaskType m_taskType;
    private String m_typeName;
    private Integer m_priority;
    private Integer m_objectId;
    private ObjectType m_objectType;
    private Integer m_siteId;
    private Integer m_consecutiveFailureCount;
    private UUID m_luid;
    private Boolean m_active;
    private String m_args;
    private String m_title;
    private String m_subtitle;
    private Integer m_historicalRunTime;
    private Integer m_historicalQueueTime;
    private ITask.TaskState m_state = ITask.TaskState.ACTIVE;
    private Date m_lastSuccessCompletedAt;
    private Integer m_creatorId;

    public Task() {
    }

    /**
     * Sets a zero failure count, active true, and both the enum and its name, as setType does.
     * Priority, object, site and luid stay null until set.
     */
    public Task(Schedule schedule, ITask.TaskType type) {
        this.m_schedule = schedule;
        this.m_consecutiveFailureCount = 0;
        this.m_taskType = type;
        this.m_typeName = type.name();
        this.m_active = true;
    }

    @SequenceGenerator(name = "TaskIdGenerator", sequenceName = "tasks_id_seq")
    @Id
    @GeneratedValue(generator = "TaskIdGenerator")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    /**
     * Owning side of the link: setSchedule is what changes schedule_id, and Schedule's task list
     * is mapped by this property.
     */
    @ManyToOne
    @JoinColumn(name = "schedule_id")
    public Schedule getSchedule() {
        return m_schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.m_schedule = schedule;
    }

    @Transient
    public ITask.TaskType getType() {
        // Reads the name string rather than m_taskType, so it also works on rows loaded by
        // Hibernate.
        return ITask.TaskType.fromString(getTypeName());
    }

    public void setType(ITask.TaskType type) {
        // Both fields are written so the enum and the persisted name stay in step; a null type
        // throws NullPointerException on name().
        this.m_taskType = type;
        setTypeName(m_taskType.name());
    }

    /**
     * Used by Hibernate for ORM
     */
    @SuppressWarnings("unused")
    @Column(name = "type")
    public String getTypeName() {
        return m_typeName;
    }

    @SuppressWarnings("unused")
    private void setTypeName(String typeName) {
        m_typeName = typeName;
    }

    @Column(name = "priority")
    public Integer getPriority() {
        return m_priority;
    }

    public void setPriority(Integer priority) {
        this.m_priority = priority;
    }

    @Column(name = "obj_id")
    public Integer getObjectId() {
        return m_objectId;
    }

    public void setObjectId(Integer objectId) {
        m_objectId = objectId;
    }

    @Column(name = "obj_type")
    @Enumerated(EnumType.STRING)
    public ObjectType getObjectType() {
        return m_objectType;
    }

    public void setObjectType(ObjectType objectType) {
        m_objectType = objectType;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name = "consecutive_failure_count")
    public Integer getConsecutiveFailureCount() {
        return m_consecutiveFailureCount;
    }

    /**
     * Starts at 0 from the two-argument constructor; the no-argument constructor leaves it null
     * until a row is loaded.
     */
    public void setConsecutiveFailureCount(Integer consecutiveFailureCount) {
        this.m_consecutiveFailureCount = consecutiveFailureCount;
    }

    @Transient
    public String getLuid() {
        // Throws NullPointerException while no luid is set, because toString is called on the
        // UUID.
        return getLuidUUID().toString();
    }

    @Transient
    public void setLuid(String luid) {
        setLuidUUID(UUID.fromString(luid));
    }

    @Type(type = "pg-uuid")
    @Column(name = "luid")
    private UUID getLuidUUID() {
        return this.m_luid;
    }

    public void setLuidUUID(UUID luid) {
        this.m_luid = luid;
    }

    @Column(name = "active")
    public Boolean isActive() {
        return m_active;
    }

    public void setActive(Boolean active) {
        m_active = active;
    }

    @Column(name = "state")
    public ITask.TaskState getState() {
        return m_state;
    }

    public void setState(ITask.TaskState state) {
        this.m_state = state;
    }

    @SuppressWarnings("unchecked")
    @Transient
    public List<Object> getArgs() {
        String argsYaml = getArgsYaml();
        // A null column gives null. Otherwise the parsed YAML is cast, so a parsed value that is
        // not a List throws ClassCastException. The list is not stored, so edits to it persist
        // only when passed back to setArgs.
        return (List<Object>) (argsYaml == null ? null : YamlHelper.loadFromYaml(argsYaml));
    }

    public void setArgs(List<Object> args) {
        // Replaces the whole stored YAML string with the dump of args; there is no per-item
        // update.
        setArgsYaml(YamlHelper.dumpToYamlBlock(args));
    }

    @Column(name = "args")
    protected String getArgsYaml() {
        return m_args;
    }

    protected void setArgsYaml(String argsYaml) {
        this.m_args = argsYaml;
    }

    @Column(name = "title")
    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        this.m_title = title;
    }

    @Column(name = "subtitle")
    public String getSubtitle() {
        return m_subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.m_subtitle = subtitle;
    }

    @Column(name = "historical_run_time")
    public Integer getHistoricalRunTime() {
        return m_historicalRunTime;
    }

    /**
     * Private, so within this class only Hibernate writes it, from historical_run_time; the
     * queue-time setter below works the same way.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    private void setHistoricalRunTime(Integer historicalRunTime) {
        m_historicalRunTime = historicalRunTime;
    }

    @Column(name = "historical_queue_time")
    public Integer getHistoricalQueueTime() {
        return m_historicalQueueTime;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    private void setHistoricalQueueTime(Integer historicalQueueTime) {
        m_historicalQueueTime = historicalQueueTime;
    }

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Column(name = "last_success_completed_at")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getLastSuccessCompletedAt() {
        return m_lastSuccessCompletedAt;
    }

    public void setLastSuccessCompletedAt(Date lastSuccessCompletedDate) {
        this.m_lastSuccessCompletedAt = lastSuccessCompletedDate;
    }

    @Column(name = "creator_id")
    public Integer getCreatorId() {
        return m_creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        m_creatorId = creatorId;
    }
}
