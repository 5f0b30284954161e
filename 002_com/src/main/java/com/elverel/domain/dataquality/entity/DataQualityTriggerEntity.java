/*
 * Maps one row of the data_quality_triggers table as a JPA/Hibernate entity, with the same shape
 * as the indicator entity except for a trigger_type column and no metadata column. The annotations
 * on the getters make Hibernate use property access through each getter and setter pair.
 * @DynamicInsert and @DynamicUpdate make Hibernate write only the non-null properties on insert
 * and only the changed ones on update, which is why every field is a boxed type.
 */
package com.elverel.domain.dataquality.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "data_quality_triggers")
public class DataQualityTriggerEntity extends BaseEntity implements Serializable
{
    // generated fields
    protected Long m_id;
    protected UUID m_luid;

    // standard fields
    protected Integer m_siteId;
    protected Integer m_userId;
    protected String m_userDisplayName;
    protected Integer m_contentId;
    protected String m_contentType;
    protected String m_message;
    /**
     * Maps to trigger_type; the DAO sets it only when a trigger is created.
     */
    protected String m_triggerType;
    protected Boolean m_isActive;
    protected Boolean m_isSevere;

    /**
     * The id is drawn from the data_quality_triggers_id_seq sequence through the named generator,
     * so a new entity leaves it null until it is persisted.
     */
    @Id
    @SequenceGenerator(name="DataQualityTriggerIdGenerator", sequenceName="data_quality_triggers_id_seq")
    @GeneratedValue(generator="DataQualityTriggerIdGenerator")
    public Long getId()
    {
        return m_id;
    }

    public void setId(Long m_id) 
    {
        // The parameter shadows the field of the same name, so this is needed to assign the field.
        this.m_id = m_id;
    }

    /**
     * The pg-uuid type stores the UUID in the native PostgreSQL uuid type instead of as text.
     */
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    public UUID getLuid()
    {
        return m_luid;
    }

    public void setLuid(UUID luid) 
    {
        m_luid = luid;
    }

    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) 
    {
        m_siteId = siteId;
    }

    @Column(name = "user_id")
    public Integer getUserId()
    {
        return m_userId;
    }

    public void setUserId(Integer userId) 
    {
        this.m_userId = userId;
    }

    @Column(name = "user_display_name")
    public String getUserDisplayName()
    {
        return m_userDisplayName;
    }

    public void setUserDisplayName(String displayName) 
    {
        m_userDisplayName = displayName;
    }

    @Column(name = "content_id")
    public Integer getContentId() 
    {
        return m_contentId;
    }

    public void setContentId(Integer contentId)
    {
        m_contentId = contentId;
    }

    @Column(name = "content_type")
    public String getContentType()
    {
        return m_contentType;
    }

    public void setContentType(String contentType) 
    {
        m_contentType = contentType;
    }

    @Column(name = "message")
    public String getMessage() 
    {
        return m_message;
    }

    public void setMessage(String message)
    {
        this.m_message = message;
    }

    @Column(name = "trigger_type")
    public String getTriggerType() 
    {
        return m_triggerType;
    }

    public void setTriggerType(String triggerType)
    {
        m_triggerType = triggerType;
    }

    /**
     * Boolean rather than boolean, so a null flag is left out of the insert under dynamic insert
     * rather than written as false.
     */
    @Column(name = "is_active")
    public Boolean getIsActive()
    {
        return m_isActive;
    }

    public void setIsActive(Boolean isActive)
    {
        m_isActive = isActive;
    }

    @Column(name = "is_severe")
    public Boolean getIsSevere() 
    {
        return m_isSevere;
    }

    public void setIsSevere(Boolean isSevere) 
    {
        m_isSevere = isSevere;
    }
}
