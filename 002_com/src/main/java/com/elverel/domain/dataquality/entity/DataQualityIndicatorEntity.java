/*
 * Maps one row of the data_quality_indicators table as a JPA/Hibernate entity. The mapping
 * annotations sit on the getters, so Hibernate uses property access and reads and writes each
 * column through its getter and setter pair. With @DynamicInsert and @DynamicUpdate, Hibernate
 * builds each INSERT from the non-null properties only and each UPDATE from the changed ones only.
 * Every field is therefore a boxed type, and a null leaves its column out of an insert.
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
@Table(name = "data_quality_indicators")
public class DataQualityIndicatorEntity extends BaseEntity implements Serializable {
    // generated fields
    protected Long m_id;
    /**
     * Stored through the pg-uuid type declared on its getter, which maps the UUID to the native
     * PostgreSQL uuid type rather than to text.
     */
    protected UUID m_luid;

    // standard fields
    protected Integer m_siteId;
    protected Integer m_userId;
    protected String m_userDisplayName;
    protected Integer m_contentId;
    protected String m_contentType;
    protected String m_message;
    /**
     * Holds the indicator's type; the DAO names this value dataQualityIndicatorType or
     * indicatorType, and it maps to the data_quality_type column.
     */
    protected String m_dataQualityType;
    protected Boolean m_isActive;
    protected Boolean m_isSevere;

    // extra meta-data
    protected String m_metadata;

    /**
     * The id is drawn from the data_quality_indicators_id_seq database sequence through the named
     * generator, so a new entity leaves it null until it is persisted.
     */
    @Id
    @SequenceGenerator(name="DataQualityIndicatorIdGenerator", sequenceName="data_quality_indicators_id_seq")
    @GeneratedValue(generator="DataQualityIndicatorIdGenerator")
    public Long getId() {
        return m_id;
    }

    public void setId(Long m_id) {
        // The parameter has the same name as the field, so the this qualifier is required; without
        // it the assignment would only overwrite the parameter.
        this.m_id = m_id;
    }

    @Type(type = "pg-uuid")
    @Column(name = "luid")
    public UUID getLuid() {
        return m_luid;
    }

    public void setLuid(UUID luid) {
        m_luid = luid;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name = "user_id")
    public Integer getUserId() {
        return m_userId;
    }

    public void setUserId(Integer userId) {
        m_userId = userId;
    }

    @Column(name = "user_display_name")
    public String getUserDisplayName() {
        return m_userDisplayName;
    }

    public void setUserDisplayName(String displayName) {
        m_userDisplayName = displayName;
    }

    @Column(name = "content_id")
    public Integer getContentId() {
        return m_contentId;
    }

    public void setContentId(Integer contentId) {
        m_contentId = contentId;
    }

    @Column(name = "content_type")
    public String getContentType() {
        return m_contentType;
    }

    public void setContentType(String contentType) {
        m_contentType = contentType;
    }
    @Column(name = "message")
    public String getMessage() {
        return m_message;
    }

    public void setMessage(String message) {
        this.m_message = message;
    }

    @Column(name = "data_quality_type")
    public String getDataQualityType() {
        return m_dataQualityType;
    }

    public void setDataQualityType(String dataQualityType) {
        this.m_dataQualityType = dataQualityType;
    }

    /**
     * Boolean rather than boolean, so an unset flag stays null and, under dynamic insert, is not
     * written at all.
     */
    @Column(name = "is_active")
    public Boolean getIsActive() {
        return m_isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.m_isActive = isActive;
    }

    @Column(name = "is_severe")
    public Boolean getIsSevere() {
        return m_isSevere;
    }

    public void setIsSevere(Boolean isSevere) {
        this.m_isSevere = isSevere;
    }

    /**
     * Free-form string column; nothing in the entity constrains or parses its contents.
     */
    @Column(name = "metadata")
    public String getMetadata() {
        return m_metadata;
    }

    public void setMetadata(String metadata) {
        this.m_metadata = metadata;
    }

}
