/*
 * Maps one row of user_notification_recipients, which links a notification to a user on a site
 * together with that user's read state and the recipient type. The notification is held as its
 * plain integer id column rather than a mapped relation, so it has to be inserted first for its
 * generated id to exist. Rows are created through the builder, and afterwards only the read state
 * and recipient type have public setters.
 */
package com.elverel.domain.usernotifications.services.history.entity;

import com.google.common.base.Preconditions;
import com.elverel.domain.usernotifications.models.RecipientType;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Represents a recipient for a {@link UserNotificationEntity}.
 */
@Entity
@Table(name = "user_notification_recipients")
public class UserNotificationRecipientEntity {

    /**
     * A builder for {@link UserNotificationRecipientEntity}.
     */
    public static final class Builder {

        /**
         * Boxed so build can tell which required values were never set; read and recipient type
         * are optional.
         */
        private Integer m_siteId;
        private Integer m_recipientUserId;
        private Integer m_notificationId;
        /**
         * Defaults to false, so a recipient built without withRead starts unread.
         */
        private boolean m_read;
        private RecipientType m_recipientType;

        public Builder withSiteId(final int siteId) {
            m_siteId = siteId;
            return this;
        }

        public Builder withRecipientUserId(final int recipientUserId) {
            m_recipientUserId = recipientUserId;
            return this;
        }

        public Builder withNotificationId(final int notificationId) {
            m_notificationId = notificationId;
            return this;
        }

        public Builder withRead(final boolean read) {
            m_read = read;
            return this;
        }

        public Builder withRecipientType(final RecipientType type) {
            m_recipientType = type;
            return this;
        }

        /**
         * For example,
         * builder().withSiteId(1).withRecipientUserId(7).withNotificationId(42).build() gives an
         * unread row with a null recipient type. Leaving out withNotificationId throws
         * NullPointerException with "notificationId not set".
         */
        public UserNotificationRecipientEntity build() {

            Preconditions.checkNotNull(m_siteId, "siteId not set");
            Preconditions.checkNotNull(m_recipientUserId, "recipientUserId not set");
            Preconditions.checkNotNull(m_notificationId, "notificationId not set");

            return new UserNotificationRecipientEntity(
                    m_siteId,
                    m_recipientUserId,
                    m_notificationId,
                    m_read,
                    m_recipientType
            );
        }
    }

    /**
     * Returns the {@link UserNotificationRecipientEntity} builder, which may be used
     * to construct an {@link UserNotificationRecipientEntity}.
     */
    public static Builder builder() {
        return new Builder();
    }

    private Integer m_id;
    private int m_siteId;
    private int m_recipientUserId;
    private int m_notificationId;
    private boolean m_read;
    private RecipientType m_recipientType;

    /**
     * Package-private no-argument constructor for JPA, which fills the fields through the setters
     * because the mappings sit on the getters.
     */
    UserNotificationRecipientEntity() {}

    UserNotificationRecipientEntity(final int siteId,
                                    final int recipientUserId,
                                    final int notificationId,
                                    final boolean read,
                                    final RecipientType recipientType) {
        m_siteId = siteId;
        m_recipientUserId = recipientUserId;
        m_notificationId = notificationId;
        m_read = read;
        m_recipientType = recipientType;
    }

    /**
     * Null until insert, when the database assigns it through its identity column.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer getId() {
        return m_id;
    }

    protected void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    protected void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    @Column(name = "recipient_user_id")
    public int getRecipientUserId() {
        return m_recipientUserId;
    }

    protected void setRecipientUserId(int recipientUserId) {
        m_recipientUserId = recipientUserId;
    }

    @Column(name = "notification_id")
    public int getNotificationId() {
        return m_notificationId;
    }

    protected void setNotificationId(int notificationId) {
        m_notificationId = notificationId;
    }

    @Column(name = "read_state")
    public boolean isRead() {
        return m_read;
    }

    /**
     * Public so a loaded row's read state can be flipped in place. While the entity is managed,
     * the change is written to read_state when the persistence context flushes.
     */
    public void setRead(boolean read) {
        m_read = read;
    }

    /**
     * Stored as the type's integer id through RecipientTypeConverter. Build does not require it,
     * so it can be null.
     */
    @Column(name = "recipient_type")
    @Convert(converter = RecipientTypeConverter.class)
    public RecipientType getRecipientType() {
        return m_recipientType;
    }

    public void setRecipientType(RecipientType recipientType) {
        this.m_recipientType = recipientType;
    }
}
