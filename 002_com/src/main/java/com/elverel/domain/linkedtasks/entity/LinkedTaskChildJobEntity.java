/*
 * Maps one linked_task_child_jobs row, which ties a background job id to a linked task, a
 * linked-task job and a step. It also records when that row completed and its finish code. Related
 * rows are referenced only by plain integer ids, so nothing is loaded or cascaded along with it.
 * The finish code is held as an integer and exposed as an ILinkedTaskService.FinishCode.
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
@Table(name = "linked_task_child_jobs")
public class LinkedTaskChildJobEntity extends BaseEntity
{
    private int m_id;
    private UUID m_luid;
    private int m_siteId;
    private int m_linkedTaskId;
    private int m_linkedTaskJobId;
    private int m_backgroundJobId;
    private int m_linkedTaskStepId;
    private Date m_completedAt;
    /**
     * Holds the integer from FinishCode.getValue(), with null meaning no finish code; only the two
     * accessors below convert it.
     */
    private Integer m_finishCode;

    /**
     * The id is drawn from linked_task_child_jobs_id_seq when the row is first persisted.
     */
    @Id
    @GeneratedValue(generator = "LinkedTaskChildJobIdGenerator")
    @SequenceGenerator(name = "LinkedTaskChildJobIdGenerator", sequenceName = "linked_task_child_jobs_id_seq")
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
        // Throws NullPointerException if no luid has been set.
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

    @Column(name = "linked_task_id")
    public int getLinkedTaskId()
    {
        return m_linkedTaskId;
    }

    public void setLinkedTaskId(int linkedTaskId)
    {
        m_linkedTaskId = linkedTaskId;
    }

    @Column(name = "linked_task_job_id")
    public int getLinkedTaskJobId()
    {
        return m_linkedTaskJobId;
    }

    public void setLinkedTaskJobId(int linkedTaskJobId)
    {
        m_linkedTaskJobId = linkedTaskJobId;
    }

    @Column(name = "background_job_id")
    public int getBackgroundJobId()
    {
        return m_backgroundJobId;
    }

    public void setBackgroundJobId(int backgroundJobId)
    {
        m_backgroundJobId = backgroundJobId;
    }

    @Column(name = "linked_task_step_id")
    public int getLinkedTaskStepId()
    {
        return m_linkedTaskStepId;
    }

    public void setLinkedTaskStepId(int linkedTaskStepId)
    {
        m_linkedTaskStepId = linkedTaskStepId;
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

    @Column(name = "finish_code")
    public ILinkedTaskService.FinishCode getFinishCode()
    {
        // The stored integer is turned back into a FinishCode through INT_TO_FINISH_CODE and
        // returned as found. Unlike LinkedTaskJobEntity, there is no check for a missing entry.
        if (m_finishCode != null)
        {
            return ILinkedTaskService.FinishCode.INT_TO_FINISH_CODE.get(m_finishCode);
        }
        return null;
    }

    public void setFinishCode(ILinkedTaskService.FinishCode finishCode)
    {
        // Null clears the code; otherwise the enum's getValue() is kept. For example, a code whose
        // getValue() is 2 is stored as 2 and read back through the lookup.
        if (finishCode == null)
        {
            m_finishCode = null;
        }
        else
        {
            m_finishCode = finishCode.getValue();
        }
    }
}
