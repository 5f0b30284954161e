/*
 * Maps one linked_tasks row, the parent of an ordered list of LinkedTaskStepEntity rows. Steps are
 * loaded eagerly together with the task and sorted by step_number. Every persist, merge or remove
 * on the task cascades to them.
 */
package com.elverel.domain.linkedtasks.entity;

import com.elverel.core.entity.BaseEntity;

import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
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
@Table(name = "linked_tasks")
public class LinkedTaskEntity extends BaseEntity
{
    private int                        m_id;
    private UUID                       m_luid;
    private int                        m_siteId;
    private Integer                    m_creatorId;

    private List<LinkedTaskStepEntity> m_steps;

    @Id
    @GeneratedValue(generator = "LinkedTaskIdGenerator")
    @SequenceGenerator(name = "LinkedTaskIdGenerator", sequenceName = "linked_tasks_id_seq")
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

    @Column(name = "creator_id")
    public Integer getCreatorId()
    {
        return m_creatorId;
    }

    public void setCreatorId(Integer creatorId)
    {
        m_creatorId = creatorId;
    }

    /**
     * Inverse side: the foreign key comes from each step's linkedTask reference. A step added here
     * must also point back to this task, or its not-null linked_task_id is missing. With
     * orphanRemoval, a step dropped from the list is deleted on flush. On a managed entity, change
     * this list in place rather than swapping it through setSteps, which Hibernate rejects for
     * orphan-removal collections.
     */
    @OneToMany(mappedBy = "linkedTask", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderBy("step_number ASC")
    public List<LinkedTaskStepEntity> getSteps()
    {
        return m_steps;
    }

    public void setSteps(List<LinkedTaskStepEntity> steps)
    {
        m_steps = steps;
    }

}
