/*
 * Holds optional criteria for selecting tasks: schedule, site, object, target type, a set of task
 * types and a list of task ids. Instances come only from the nested builder, which checks the id
 * list and copies the task-type set. equals and hashCode cover all six fields, so two filters with
 * the same criteria are equal and hash alike.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

/**
 * The constructor is private and there are no setters, so TaskFilterParamsBuilder.build is the
 * only place fields are assigned.
 */
public final class TaskFilterParams
{
    private Integer m_scheduleId;
    private Integer m_siteId;
    private Integer m_objectId;
    private ITask.TargetType m_targetType;
    private EnumSet<ITask.TaskType> m_taskTypes;
    private List<Integer> m_ids;

    private TaskFilterParams()
    {
    }

    /**
     * Compares all six fields with Objects.equals, so two nulls match and the task-type sets match
     * by their contents.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        TaskFilterParams that = (TaskFilterParams) object;
        return Objects.equals(m_scheduleId, that.m_scheduleId) &&
                Objects.equals(m_siteId, that.m_siteId) &&
                Objects.equals(m_objectId, that.m_objectId) &&
                Objects.equals(m_targetType, that.m_targetType) &&
                Objects.equals(m_taskTypes, that.m_taskTypes) &&
                Objects.equals(m_ids, that.m_ids);
    }

    /**
     * Hashes the same six fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                m_scheduleId,
                m_siteId,
                m_objectId,
                m_targetType,
                m_taskTypes,
                m_ids);
    }

    public static class TaskFilterParamsBuilder
    {
        private Integer m_scheduleId;
        private Integer m_siteId;
        private Integer m_objectId;
        private ITask.TargetType m_targetType;
        private EnumSet<ITask.TaskType> m_taskTypes;
        private List<Integer> m_ids;

        /**
         * Starts with an empty set so that addTaskType and the copy constructor never touch a null
         * set.
         */
        public TaskFilterParamsBuilder()
        {
            m_taskTypes = EnumSet.noneOf(ITask.TaskType.class);
        }

        public TaskFilterParamsBuilder(Integer scheduleId)
        {
            m_scheduleId = scheduleId;
            m_taskTypes = EnumSet.noneOf(ITask.TaskType.class);
        }

        /**
         * The chained constructor creates a new set and addAll fills it, so changing task types
         * here does not affect the source filter. The id list is shared by reference.
         */
        public TaskFilterParamsBuilder(TaskFilterParams taskFilterParams)
        {
            this(taskFilterParams.m_scheduleId);
            this.m_siteId = taskFilterParams.m_siteId;
            this.m_taskTypes.addAll(taskFilterParams.m_taskTypes);
            this.m_ids = taskFilterParams.m_ids;
            this.m_objectId = taskFilterParams.m_objectId;
            this.m_targetType = taskFilterParams.m_targetType;
        }

        /**
         * Takes a primitive int, so this setter cannot set the site back to null.
         */
        public TaskFilterParamsBuilder setSiteId(int siteId)
        {
            m_siteId = siteId;
            return this;
        }

        /**
         * A type added twice is kept once. A null type makes EnumSet.add throw
         * NullPointerException.
         */
        public TaskFilterParamsBuilder addTaskType(ITask.TaskType type)
        {
            m_taskTypes.add(type);
            return this;
        }

        public TaskFilterParamsBuilder setObjectId(Integer objectId)
        {
            m_objectId = objectId;
            return this;
        }

        public TaskFilterParamsBuilder setTargetType(ITask.TargetType targetType)
        {
            m_targetType = targetType;
            return this;
        }

        /**
         * A null list is accepted. An empty list is rejected only when build runs.
         */
        public TaskFilterParamsBuilder setIds(List<Integer> ids)
        {
            m_ids = ids;
            return this;
        }

        public TaskFilterParams build()
        {
            // For example, setIds(List.of()) makes build throw, while setIds(null) or
            // setIds(List.of(7)) passes.
            if (m_ids != null && m_ids.isEmpty()) {
                // an id filter, when set, must not be empty
                throw new TableauRuntimeException("Task ids filter cannot be set to empty.",
                                                  new ServerStatusInfo(new TableauErrorCode(1804256420),
                                                                       TableauErrorSource.NeedsClassification,
                                                                       TableauStatusCode.UNKNOWN));
            }
            TaskFilterParams tfp = new TaskFilterParams();
            tfp.m_scheduleId = m_scheduleId;
            tfp.m_siteId = m_siteId;
            tfp.m_taskTypes = EnumSet.copyOf(m_taskTypes); // copied so changes to tfp do not change the Builder
            tfp.m_objectId = m_objectId;
            // The filter stores the builder's list itself, so the list object is shared between
            // the filter and the builder.
            tfp.m_ids = m_ids;
            tfp.m_targetType = m_targetType;
            return tfp;
        }
    }

    public Integer getScheduleId()
    {
        return m_scheduleId;
    }

    public Integer getSiteId()
    {
        return m_siteId;
    }

    public Integer getObjectId()
    {
        return m_objectId;
    }

    /**
     * Returns the stored set itself, not a copy.
     */
    public EnumSet<ITask.TaskType> getTaskTypes()
    {
        return m_taskTypes;
    }

    public List<Integer> getIds()
    {
        return m_ids;
    }

    public ITask.TargetType getTargetType()
    {
        return m_targetType;
    }
}
