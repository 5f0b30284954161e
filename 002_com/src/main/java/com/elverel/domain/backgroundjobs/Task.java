/*
 * Adapts a workgroup model task to the ITask view. Nearly every getter reads straight from the
 * wrapped entity. Getters that depend on the schedule return null when the entity has none. The
 * run-now flag lives only in this wrapper and is never written to the entity, while setActive
 * writes through to it.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Date;
import java.util.List;

/**
 * Task is an implementation of ITask. This implementation simply wraps a core
 * task entity.
 */
public class Task
        implements ITask {
    /**
     * The wrapped entity is fixed at construction; the getters read it on each call and never
     * cache its values.
     */
    private final com.elverel.model.workgroup.Task m_entity;

    /**
     * Whether the task runs immediately; null when not set
     */
    private Boolean m_runNow;


    public Task(com.elverel.model.workgroup.Task entity) {
        m_entity = entity;
    }
    public Task(com.elverel.model.workgroup.Task entity, Boolean runNow) {
        m_entity = entity;
        m_runNow = runNow;
    }

    @Override
    public TaskType getType() {
        return m_entity.getType();
    }

    @Override
    public Integer getId() {
        return m_entity.getId();
    }

    public TaskState getState() {
        return m_entity.getState();
    }

    @Override
    public Integer getSiteId() {
        return m_entity.getSiteId();
    }

    /**
     * Null when the task has no schedule, so callers must handle null as well as the schedule's
     * own value.
     */
    public Integer getSerialCollectionId() {
        if (m_entity.getSchedule() == null) {
            return null;
        }

        return m_entity.getSchedule().getSerialCollectionId();
    }

    @Override
    public Integer getScheduleId() {
        if (m_entity.getSchedule() == null) {
            return null;
        }

        return m_entity.getSchedule().getId();
    }

    public Integer getPriority() {
        return m_entity.getPriority();
    }

    /**
     * Maps the entity object type onto the matching TargetType. Any object type not listed here
     * yields null, not an exception.
     */
    public TargetType getTargetType() {
        if (m_entity.getObjectType() == com.elverel.model.workgroup.Task.ObjectType.Workbook)
            return TargetType.Workbook;
        else if (m_entity.getObjectType() == com.elverel.model.workgroup.Task.ObjectType.Datasource)
            return TargetType.Datasource;
        else if (m_entity.getObjectType() == com.elverel.model.workgroup.Task.ObjectType.FlowRunSpec)
            return TargetType.FlowRunSpec;
        else if (m_entity.getObjectType() == com.elverel.model.workgroup.Task.ObjectType.LinkedTask)
            return TargetType.LinkedTask;
        else if (m_entity.getObjectType() == com.elverel.model.workgroup.Task.ObjectType.PublishedConnection)
            return TargetType.PublishedConnection;
        else
            return null;
    }

    public Integer getTargetId() {
        return m_entity.getObjectId();
    }


    /**
     * A schedule that exists but is inactive reports no next run, the same as having no schedule.
     */
    public Date getRunNextAt() {
        if (m_entity.getSchedule() != null && m_entity.getSchedule().getActive()) {
            return m_entity.getSchedule().getRunNextAt();
        }
        return null;
    }

    public Date getUpdatedAt() {
        return m_entity.getUpdatedAt();
    }

    public String getLuid() {
        return m_entity.getLuid();
    }

    public Boolean isActive() {
        return m_entity.isActive();
    }

    public void setActive(Boolean enable) {
        m_entity.setActive(enable);
    }

    /**
     * A missing count from the entity is reported as 0, so callers always get a primitive value.
     */
    public int getConsecutiveFailureCount() {
        Integer failureCount = m_entity.getConsecutiveFailureCount();
        return failureCount != null ? failureCount : 0;
    }

    public Integer getSchedulePriority() {
        if (m_entity.getSchedule() == null) {
            return null;
        }

        return m_entity.getSchedule().getPriority();
    }

    @Override
    public List<Object> getArgs() {
        return m_entity.getArgs();
    }

    public String getTitle() {
        return m_entity.getTitle();
    }

    public String getSubtitle() {
        return m_entity.getSubtitle();
    }

    @Override
    public Integer getHistoricalRunTime() {
        return m_entity.getHistoricalRunTime();
    }

    public Integer getHistoricalQueueTime() {
        return m_entity.getHistoricalQueueTime();
    }

    public Date getLastSuccessCompletedAt() {
        return m_entity.getLastSuccessCompletedAt();
    }

    public Integer getCreatorId() {
        return m_entity.getCreatorId();
    }

    /**
     * Returns null when the one-argument constructor was used and setRunNow was never called.
     */
    public Boolean isRunNow() {
        return m_runNow;
    }

    @Override
    public void setRunNow(Boolean enable) {
        m_runNow = enable;
    }
}
