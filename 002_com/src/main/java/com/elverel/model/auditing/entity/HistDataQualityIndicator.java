/*
 * Maps a row of hist_data_quality_indicators to an entity that snapshots a data quality indicator:
 * its id, type, active and severe flags, message, and a user id and display name stored alongside.
 * Every property after the id names its column explicitly, and the annotations on the getters give
 * property access. Because of DynamicInsert, a property left null is omitted from the insert, so
 * any database default for that column applies instead of an explicit NULL.
 */
package com.elverel.model.auditing.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_data_quality_indicators")
public class HistDataQualityIndicator implements Serializable {

    // -- Fields ---------------------------------------------------------------------------------

    protected Integer m_id;
    /**
     * Typed Long while this row's own id is Integer. The two are separate columns, and neither is
     * derived from the other.
     */
    protected Long m_dataQualityIndicatorId;
    protected String m_dataQualityType;
    protected Boolean m_isActive;
    protected Boolean m_isSevere;
    protected String m_message;
    protected Integer m_userId;
    protected String m_userDisplayName;

    // -- Constructors ---------------------------------------------------------------------------

    public HistDataQualityIndicator() {
    }

    // -- Accessors ------------------------------------------------------------------------------

    @Id
    @SequenceGenerator(name = "histDataQualityIndicatorGen", sequenceName = "hist_data_quality_indicators_id_seq")
    @GeneratedValue(generator = "histDataQualityIndicatorGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "data_quality_indicator_id")
    public Long getDataQualityIndicatorId() {
        return m_dataQualityIndicatorId;
    }

    public void setDataQualityIndicatorId(Long dataQualityIndicatorId) {
        this.m_dataQualityIndicatorId = dataQualityIndicatorId;
    }

    @Column(name = "data_quality_type")
    public String getDataQualityType() {
        return m_dataQualityType;
    }

    public void setDataQualityType(String dataQualityType) {
        this.m_dataQualityType = dataQualityType;
    }

    /**
     * Getter and setter names keep the is prefix, so the JPA property is named isActive; the same
     * holds for isSevere.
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

    @Column(name = "message")
    public String getMessage() {
        return m_message;
    }

    public void setMessage(String message) {
        this.m_message = message;
    }

    /**
     * A plain integer rather than an association to a user entity, so loading the snapshot fetches
     * no user row. The display name below is the only name this row holds.
     */
    @Column(name = "user_id")
    public Integer getUserId() {
        return m_userId;
    }

    public void setUserId(Integer userId) {
        this.m_userId = userId;
    }

    @Column(name = "user_display_name")
    public String getUserDisplayName() {
        return m_userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.m_userDisplayName = userDisplayName;
    }
}
