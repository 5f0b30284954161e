/*
 * Maps one linked_task_triggers row, which pairs an optional task id with a linked task id, both
 * as plain integers rather than entity associations. Hibernate reads the mapping from the
 * annotated getters. LinkedTaskTriggerImpl wraps instances of this class for callers.
 */
package com.elverel.domain.linkedtasks.entity;

import com.elverel.core.entity.BaseEntity;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "linked_task_triggers")
public class LinkedTaskTriggerEntity extends BaseEntity
{
    private int     m_id;
    private UUID    m_luid;
    private int     m_siteId;

    private Integer m_taskId;
    private int     m_linkedTaskId;

    /**
     * The id is assigned from linked_task_triggers_id_seq when the trigger is first persisted;
     * before that, getId returns 0.
     */
    @Id
    @GeneratedValue(generator = "LinkedTaskTriggerIdGenerator")
    @SequenceGenerator(name = "LinkedTaskTriggerIdGenerator", sequenceName = "linked_task_triggers_id_seq")
    public Integer getId()
    {
        return m_id;
    }

    public void setId(final int id)
    {
        m_id = id;
    }

    @Transient
    public String getLuid()
    {
        // Text form of the UUID; throws NullPointerException if no luid has been set.
        return getLuidUUID().toString();
    }

    @Transient
    public void setLuid(String luid)
    {
        setLuidUUID(UUID.fromString(luid));
    }

    @Column(name = "luid")
    @Type(type = "pg-uuid")
    private UUID getLuidUUID()
    {
        return m_luid;
    }

    public void setLuidUUID(UUID luid)
    {
        m_luid = luid;
    }

    @Column(name = "site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }

    @Column(name = "task_id")
    public Integer getTaskId()
    {
        return m_taskId;
    }

    public void setTaskId(Integer taskId)
    {
        m_taskId = taskId;
    }

    @Column(name = "linked_task_id")
    public int getLinkedTaskId()
    {
        return m_linkedTaskId;
    }

    public void setLinkedTaskId(int linkedTaskId)
    {
        m_linkedTaskId = linkedTaskId;
    }

}
