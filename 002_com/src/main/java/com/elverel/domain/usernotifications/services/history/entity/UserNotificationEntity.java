package com.elverel.domain.usernotifications.services.history.entity;

import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Generated;
import org.hibernate.annotations.GenerationTime;
import org.hibernate.annotations.Type;

/**
 * Represents a user notification stored in the db.
 */
@Entity
@Table(name = "user_notifications")
public class UserNotificationEntity {

    private Integer m_id;
    private UUID m_luid;
    private String m_notificationType;
    private Date m_eventTime;
    private TableauEntityType m_subjectType;
    private Integer m_subjectId;
    private int m_targetSiteId;
    private String m_content;
    private Integer m_senderUserId;
    private Date m_createdAt;
    private List<UserNotificationContentReferenceEntity> m_contentReferences;
    private List<UserNotificationContentReferenceListItemEntity> m_contentReferenceListItems;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer getId() {
        return m_id;
    }

    protected void setId(Integer id) {
        this.m_id = id;
    }

    @Type(type = "pg-uuid")
    @Column(name = "luid")
    public UUID getLuid() {
        return m_luid;
    }

    public void setLuid(UUID luid) {
        m_luid = luid;
    }

    @Column(name = "notification_type")
    public String getNotificationType() {
        return m_notificationType;
    }

    public void setNotificationType(String notificationType) {
        m_notificationType = notificationType;
    }

    @Temporal(value = TemporalType.TIMESTAMP)
    @Column(name = "event_time")
    public Date getEventTime() {
        return m_eventTime;
    }

    public void setEventTime(Date eventTime) {
        m_eventTime = eventTime;
    }

    @Transient
    public TableauEntity getSubject() {
        return TableauEntity.of(getSubjectType(), getSubjectId());
    }

    /**
     * @return The subject type of the entity impacted.
     */
    @Column(name = "subject_type")
    @Convert(converter = TableauEntityTypeConverter.class)
    public TableauEntityType getSubjectType() {
        return m_subjectType;
    }

    public void setSubjectType(TableauEntityType subjectType) {
        m_subjectType = subjectType;
    }

    /**
     * @return The ID of the entity impacted.
     */
    @Column(name = "subject_id")
    public Integer getSubjectId() {
        return m_subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        m_subjectId = subjectId;
    }

    @Column(name = "site_id")
    public int getTargetSiteId() {
        return m_targetSiteId;
    }

    public void setTargetSiteId(int targetSiteId) {
        m_targetSiteId = targetSiteId;
    }

    @Column(name = "content")
    public String getContent() {
        return m_content;
    }

    public void setContent(String content) {
        m_content = content;
    }

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "notification")
    public List<UserNotificationContentReferenceEntity> getContentReferences() {
        return m_contentReferences;
    }

    public void setContentReferences(List<UserNotificationContentReferenceEntity> contentReferences) {
        m_contentReferences = contentReferences;
    }

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "notification")
    public List<UserNotificationContentReferenceListItemEntity> getContentReferenceListItems() {
        return m_contentReferenceListItems;
    }

    public void setContentReferenceListItems(List<UserNotificationContentReferenceListItemEntity> contentReferenceListItems) {
        m_contentReferenceListItems = contentReferenceListItems;
    }

    @Column(name = "sender_user_id")
    public Integer getSenderUserId() {
        return m_senderUserId;
    }

    public void setSenderUserId(Integer senderUserId) {
        m_senderUserId = senderUserId;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    @Generated(GenerationTime.INSERT)
    public Date getCreatedAt() {
        return m_createdAt;
    }

    @SuppressWarnings("unused")
    private void setCreatedAt(Date createdAt) {
        m_createdAt = createdAt;
    }
}
