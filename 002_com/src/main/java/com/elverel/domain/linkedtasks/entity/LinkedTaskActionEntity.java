/*
 * Maps one linked_task_actions row using Hibernate property access. Because @Id sits on a getter,
 * column mappings come from the annotated getters rather than the fields. Each action stores its
 * action type, run condition and content type as enum names. It refers to one
 * LinkedTaskStepEntity, whose action list cascades saves and deletes to it.
 */
package com.elverel.domain.linkedtasks.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.linkedtasks.ILinkedTaskAction;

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
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "linked_task_actions")
public class LinkedTaskActionEntity extends BaseEntity
{
    private int                              m_id;
    private UUID                             m_luid;
    private int                              m_siteId;
    private int                              m_linkedTaskId;
    private ILinkedTaskAction.ActionType     m_actionType;
    private ILinkedTaskAction.RunCondition   m_runCondition;
    private ILinkedTaskAction.ContentType    m_contentType;
    private LinkedTaskStepEntity             m_linkedTaskStep;

    /**
     * The id comes from linked_task_actions_id_seq on persist; until then getId returns 0, boxed
     * from the int field.
     */
    @Id
    @GeneratedValue(generator = "LinkedTaskActionIdGenerator")
    @SequenceGenerator(name = "LinkedTaskActionIdGenerator", sequenceName = "linked_task_actions_id_seq")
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
        // Throws NullPointerException when no UUID has been set.
        return getLuidUUID().toString();
    }

    @Transient
    public void setLuid(String luid)
    {
        // UUID.fromString rejects a malformed string with IllegalArgumentException before anything
        // is stored.
        setLuidUUID(UUID.fromString(luid));
    }

    /**
     * Private, yet Hibernate still reads it by reflection; pg-uuid maps it to a PostgreSQL uuid
     * column.
     */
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

    /**
     * @return the actionType
     */
    @Column(name = "action_type")
    @Enumerated(EnumType.STRING)
    public ILinkedTaskAction.ActionType getActionType()
    {
        // Stored by constant name (EnumType.STRING), so renaming an ActionType constant leaves
        // existing rows unreadable. Under @DynamicInsert a null value is left out of the INSERT.
        return m_actionType;
    }

    /**
     * @param actionType the actionType to set
     */
    public void setActionType(ILinkedTaskAction.ActionType actionType)
    {
        m_actionType = actionType;
    }

    /**
     * @return the runCondition
     */
    @Column(name = "run_condition")
    @Enumerated(EnumType.STRING)
    public ILinkedTaskAction.RunCondition getRunCondition()
    {
        return m_runCondition;
    }

    /**
     * @param runCondition the runCondition to set
     */
    public void setRunCondition(ILinkedTaskAction.RunCondition runCondition)
    {
        m_runCondition = runCondition;
    }

    /**
     * @return the contentType
     */
    @Column(name = "content_type", nullable = false)
    @Enumerated(EnumType.STRING)
    public ILinkedTaskAction.ContentType getContentType()
    {
        // The mapping declares content_type not null, unlike action_type and run_condition.
        return m_contentType;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(ILinkedTaskAction.ContentType contentType)
    {
        m_contentType = contentType;
    }

    /**
     * Owning side of the step relation: linked_task_step_id is written from this reference, not
     * from the step's action list. It must therefore be set before saving.
     */
    @ManyToOne
    @JoinColumn(name = "linked_task_step_id", nullable = false)
    public LinkedTaskStepEntity getLinkedTaskStep()
    {
        return m_linkedTaskStep;
    }

    public void setLinkedTaskStep(LinkedTaskStepEntity linkedTaskStep)
    {
        m_linkedTaskStep = linkedTaskStep;
    }
}
