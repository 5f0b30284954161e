/*
 * Maps one linked_task_jobs row, holding a linked task id, a current step id, a user id, a
 * completion time and a finish code. Every reference is a plain integer id, so loading a job pulls
 * in no other entities. Mapping comes from the annotated getters. The finish code is kept as an
 * integer and converted to ILinkedTaskService.FinishCode only in its accessors.
 */
package com.elverel.domain.linkedtasks.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.linkedtasks.ILinkedTaskService;

import java.util.Date;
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
@Table(name = "linked_task_jobs")
public class LinkedTaskJobEntity extends BaseEntity
{
    private int m_id;
    private UUID m_luid;
    private int m_siteId;
    private Date m_completedAt;
    /**
     * Boxed, so a job may have no linked task id; a null is left out of the INSERT.
     */
    private Integer m_linkedTaskId;
    private Integer m_finishCode;
    private int m_currentStepId;
    private int m_userId;

    @Id
    @GeneratedValue(generator = "LinkedTaskJobIdGenerator")
    @SequenceGenerator(name = "LinkedTaskJobIdGenerator", sequenceName = "linked_task_jobs_id_seq")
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

    @Column(name = "completed_at")
    public Date getCompletedAt()
    {
        return m_completedAt;
    }

    public void setCompletedAt(Date completedAt)
    {
        m_completedAt = completedAt;
    }

    @Column(name = "linked_task_id")
    public Integer getLinkedTaskId()
    {
        return m_linkedTaskId;
    }

    public void setLinkedTaskId(Integer linkedTaskId)
    {
        m_linkedTaskId = linkedTaskId;
    }

    @Column(name = "finish_code")
    public ILinkedTaskService.FinishCode getFinishCode()
    {
        // Null means no finish code. Otherwise the integer is looked up in INT_TO_FINISH_CODE. An
        // unrecognised number, say 99 with no matching entry, throws IllegalStateException instead
        // of returning null, so a bad row fails on read.
        if (m_finishCode != null)
        {
            ILinkedTaskService.FinishCode finishCode = ILinkedTaskService.FinishCode.INT_TO_FINISH_CODE.get(m_finishCode);
            if (finishCode == null)
            {
                throw new IllegalStateException("Unrecognized finish code: " + m_finishCode);
            }
            return finishCode;
        }
        return null;
    }

    public void setFinishCode(ILinkedTaskService.FinishCode finishCode)
    {
        // Stores the code's getValue() integer, or null to clear it. The getter's lookup must map
        // that integer back, or later reads throw.
        if (finishCode == null)
        {
            m_finishCode = null;
        }
        else
        {
            m_finishCode = finishCode.getValue();
        }
    }

    /**
     * Primitive ints: an unset current step or user id is 0, not null, and is always written on
     * insert.
     */
    @Column(name = "current_step_id")
    public int getCurrentStepId()
    {
        return m_currentStepId;
    }

    public void setCurrentStepId(int currentStepId)
    {
        m_currentStepId = currentStepId;
    }
    
    @Column(name="user_id")
    public int getUserId()
    {
        return m_userId;
    }

    public void setUserId(int userId)
    {
        m_userId = userId;
    }

}
