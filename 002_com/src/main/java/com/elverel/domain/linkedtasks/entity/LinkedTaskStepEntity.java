/*
 * Maps one linked_task_steps row. Each step belongs to one LinkedTaskEntity, which lists its steps
 * by step_number. Each step also owns a list of LinkedTaskActionEntity rows, ordered by id, to
 * which saves and deletes cascade. A step optionally names a task id and a content type. It always
 * carries a content id and the stop_downstream_on_failure flag.
 */
package com.elverel.domain.linkedtasks.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;

import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "linked_task_steps")
public class LinkedTaskStepEntity extends BaseEntity
{
    private int     m_id;
    private UUID    m_luid;
    private int     m_siteId;

    private Integer m_taskId;
    private int     m_stepNumber;

    private boolean m_stopDownstreamOnFailure;

    private LinkedTaskEntity          m_linkedTask;
    private List<LinkedTaskActionEntity> m_actions;
    
    private ILinkedTaskStep.ContentType m_contentType;
    private int m_contentId;

    @Id
    @GeneratedValue(generator = "LinkedTaskStepIdGenerator")
    @SequenceGenerator(name = "LinkedTaskStepIdGenerator", sequenceName = "linked_task_steps_id_seq")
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

    @Column(name = "task_id")
    public Integer getTaskId()
    {
        return m_taskId;
    }

    public void setTaskId(Integer taskId)
    {
        m_taskId = taskId;
    }

    /**
     * @return the stepNumber
     */
    @Column(name = "step_number")
    public int getStepNumber()
    {
        // The parent task orders its steps by this column. Nothing here keeps numbers unique, so
        // steps sharing a number have no defined order between them.
        return m_stepNumber;
    }

    /**
     * @param stepNumber the stepNumber to set
     */
    public void setStepNumber(int stepNumber)
    {
        m_stepNumber = stepNumber;
    }

    /**
     * @return the stopDownstreamOnFailure
     */
    @Column(name = "stop_downstream_on_failure")
    public boolean getStopDownstreamOnFailure()
    {
        // Primitive, so a new step reads false until set, and the flag is always written on
        // insert.
        return m_stopDownstreamOnFailure;
    }

    /**
     * @param stopDownstreamOnFailure the stopDownstreamOnFailure to set
     */
    public void setStopDownstreamOnFailure(boolean stopDownstreamOnFailure)
    {
        m_stopDownstreamOnFailure = stopDownstreamOnFailure;
    }

    /**
     * Owning side of the task relation; linked_task_id is written from this reference and must be
     * set before the step is saved.
     */
    @ManyToOne
    @JoinColumn(name = "linked_task_id", nullable = false)
    public LinkedTaskEntity getLinkedTask()
    {
        return m_linkedTask;
    }

    public void setLinkedTask(LinkedTaskEntity linkedTask)
    {
        m_linkedTask = linkedTask;
    }

    @OneToMany(mappedBy="linkedTaskStep", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("id ASC")
    public List<LinkedTaskActionEntity> getActions()
    {
        // Inverse side, keyed by each action's linkedTaskStep. Without an explicit fetch type,
        // actions load lazily, so reading them outside an open session can fail. Set the action's
        // step when adding it here, and because of orphanRemoval modify the list in place on a
        // managed step.
        return m_actions;
    }

    public void setActions(List<LinkedTaskActionEntity> actions)
    {
        m_actions = actions;
    }

    /**
     * @return the contentId
     */
    @Column(name = "content_id")
    public int getContentId()
    {
        // Primitive, so a step with no content still stores 0 here, while content_type may be
        // null.
        return m_contentId;
    }

    /**
     * @param contentId the contentId to set
     */
    public void setContentId(int contentId)
    {
        m_contentId = contentId;
    }

    /**
     * @return the contentType
     */
    @Column(name = "content_type", nullable=true)
    @Enumerated(EnumType.STRING)
    public ILinkedTaskStep.ContentType getContentType()
    {
        return m_contentType;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(ILinkedTaskStep.ContentType contentType)
    {
        m_contentType = contentType;
    }

}
