/*
 * Maps one row of user_notification_content_references, which ties a named field of a notification
 * to a referenced entity stored as a type and id pair, along with a site id. The row belongs to a
 * notification through a lazy many-to-one on notification_id. The notification's collection is
 * mapped by this field, so this side holds the foreign key.
 */
package com.elverel.domain.usernotifications.services.history.entity;

import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Represents a reference to a {@link TableauEntity} within a {@link UserNotificationEntity}.
 */
@Entity
@Table(name = "user_notification_content_references")
public class UserNotificationContentReferenceEntity {

    private Integer m_id;
    private UserNotificationEntity m_notification;
    private String m_fieldName;
    private TableauEntityType m_referenceType;
    private int m_referenceId;
    private int m_siteId;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer getId() {
        return m_id;
    }

    protected void setId(Integer id) {
        m_id = id;
    }

    /**
     * @return The user notification entity owning this reference.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "notification_id", nullable = false)
    public UserNotificationEntity getNotification() {
        return m_notification;
    }

    /**
     * Only this setter writes notification_id. Adding the entity to the notification's list
     * without calling it leaves the owner unset, and the column does not allow null.
     */
    public void setNotification(UserNotificationEntity userNotificationEntity) {
        this.m_notification = userNotificationEntity;
    }

    /**
     * @return The field name of this reference.
     */
    @Column(name = "field_name")
    public String getFieldName() {
        return m_fieldName;
    }

    public void setFieldName(String fieldName) {
        m_fieldName = fieldName;
    }

    @Transient
    public TableauEntity getReferencedEntity() {
        // Not a column; it is rebuilt from the two stored columns on every call, so it reflects
        // later setReferenceType or setReferenceId calls.
        return TableauEntity.of(getReferenceType(), getReferenceId());
    }

    /**
     * Splits the entity into the two stored columns. For example, an entity with id 42 sets
     * reference_id to 42 and reference_type to its type's id through the converter. The argument
     * must be non-null.
     */
    public void setReferencedEntity(final TableauEntity tableauEntity) {
        setReferenceType(tableauEntity.getType());
        setReferenceId(tableauEntity.getId());
    }

    /**
     * @return The type of entity referenced.
     */
    @Column(name = "reference_type")
    @Convert(converter = TableauEntityTypeConverter.class)
    public TableauEntityType getReferenceType() {
        return m_referenceType;
    }

    public void setReferenceType(TableauEntityType entityType) {
        this.m_referenceType = entityType;
    }

    /**
     * @return The id of the entity referenced.
     */
    @Column(name = "reference_id")
    public int getReferenceId() {
        return m_referenceId;
    }

    public void setReferenceId(int referenceId) {
        this.m_referenceId = referenceId;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        this.m_siteId = siteId;
    }
}
