/*
 * Maps one row of last_seen_user_notifications, which records for a site and user the time of the
 * last notification they saw. The mapping annotations sit on the getters, so JPA reads and writes
 * the row through the getter and setter pairs, which is why the setters exist even where they are
 * not public. New instances come from the builder, which requires all three values before it calls
 * the package-private constructor. The id stays null until the row is inserted and the database
 * assigns it.
 */
package com.elverel.domain.usernotifications.services.history.entity;

import com.google.common.base.Preconditions;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Represents the last seen notification entity.
 */
@Entity
@Table(name = "last_seen_user_notifications")
public class LastSeenUserNotificationEntity {

    /**
     * A builder for {@link LastSeenUserNotificationEntity}.
     */
    public static final class Builder {

        /**
         * Boxed so an unset value stays null and build can detect it; withSiteId and withUserId
         * box the int they receive.
         */
        private Integer m_siteId;
        private Integer m_userId;
        private Date m_lastSeenNotificationTime;

        public Builder withSiteId(final int siteId) {
            m_siteId = siteId;
            return this;
        }

        public Builder withUserId(final int userId) {
            m_userId = userId;
            return this;
        }

        public Builder withLastSeenNotificationTime(final Date lastSeenNotificationTimestamp) {
            m_lastSeenNotificationTime = lastSeenNotificationTimestamp;
            return this;
        }

        public LastSeenUserNotificationEntity build() {

            // Each missing value throws NullPointerException with its message. For example, a
            // builder given only site and user fails at the third check with
            // "lastSeenNotificationTime not set".
            Preconditions.checkNotNull(m_siteId, "siteId not set");
            Preconditions.checkNotNull(m_userId, "userId not set");
            Preconditions.checkNotNull(m_lastSeenNotificationTime, "lastSeenNotificationTime not set");

            return new LastSeenUserNotificationEntity(m_siteId, m_userId, m_lastSeenNotificationTime);
        }
    }

    /**
     * Returns the {@link LastSeenUserNotificationEntity} builder, which may be used
     * to construct an {@link LastSeenUserNotificationEntity}.
     */
    public static Builder builder() {
        return new Builder();
    }

    private Integer m_id;
    private int m_userId;
    private Date m_lastSeenNotificationTime;
    private int m_siteId;

    public LastSeenUserNotificationEntity() {}

    LastSeenUserNotificationEntity(final int siteId,
                                   final int userId,
                                   final Date lastSeenNotificationTime) {
        m_siteId = siteId;
        m_userId = userId;
        m_lastSeenNotificationTime = lastSeenNotificationTime;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer getId() {
        return m_id;
    }

    void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }
    
    protected void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    @Column(name = "user_id")
    public int getUserId() {
        return m_userId;
    }

    protected void setUserId(int userId) {
        m_userId = userId;
    }

    @Column(name = "last_seen_notification_time")
    public Date getLastSeenNotificationTime() {
        return m_lastSeenNotificationTime;
    }

    /**
     * Outside this package and subclasses, the time is the only field that can change after
     * construction, so the same row can be updated in place.
     */
    public void setLastSeenNotificationTime(Date lastSeenNotificationTime) {
        m_lastSeenNotificationTime = lastSeenNotificationTime;
    }
}
