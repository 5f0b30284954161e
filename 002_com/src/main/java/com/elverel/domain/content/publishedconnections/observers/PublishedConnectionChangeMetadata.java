/*
 * Collects the details of one published-connection change (the connection, acting user, site LUID,
 * timestamp, lifecycle event type and usage event type) into a read-only value. Callers fill a
 * nested builder with chained setters and call build(), and the private constructor copies each
 * builder field once. Two getters derive their result instead of returning a field: the connection
 * id comes from the held connection, and the site id comes from the held user.
 */
package com.elverel.domain.content.publishedconnections.observers;

import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.metadata.IPublishedConnectionChangeMetadata;
import com.elverel.domain.content.publishedconnections.metadata.PublishedConnectionLifeCycleEventType;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * A simple value object to hold the metadata about a pconn change
 */
public final class PublishedConnectionChangeMetadata implements IPublishedConnectionChangeMetadata {
    /**
     * Each field is assigned only in the constructor and has no setter, so an instance keeps the
     * values it was built with; any of them may be null because the builder checks nothing.
     */
    private IPublishedConnection m_publishedConnection;
    private IAuthenticatedUser m_user;
    private String m_siteLuid;
    private Date m_changeDateTime;
    private PublishedConnectionLifeCycleEventType m_changeEventType;
    private ContentUsageEventType m_publishedConnectionUsageEventType;

    /**
     * Private constructor for builder
     * @param builder Builder to read properties from
     */
    private PublishedConnectionChangeMetadata(PublishedConnectionChangeMetadataBuilder builder)
    {
        // Field values are copied out of the builder, so setter calls made on the same builder
        // after build() do not change this instance.
        m_publishedConnection = builder.m_publishedConnection;
        m_user = builder.m_user;
        m_siteLuid = builder.m_siteLuid;
        m_changeDateTime = builder.m_changeDateTime;
        m_changeEventType = builder.m_changeEventType;
        m_publishedConnectionUsageEventType = builder.m_publishedConnectionUsageEventType;
    }

    /**
     * {@inheritDoc}
     */
    public IAuthenticatedUser getAuthenticatedUser() {
        return m_user;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPublishedConnection getPublishedConnection() {
        return m_publishedConnection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPublishedConnectionId() {
        // Delegates to the stored connection, so this throws NullPointerException if the builder
        // never received a connection.
        return m_publishedConnection.getId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSiteId()
    {
        // The site id is read from the user, while the site LUID is a separately set field;
        // nothing here checks that the two name the same site. A missing user leads to a
        // NullPointerException.
        return m_user.getSiteId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSiteLuid()
    {
        return m_siteLuid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getChangeTimestamp() {
        return m_changeDateTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PublishedConnectionLifeCycleEventType getChangeEventType() {
        return m_changeEventType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentUsageEventType getPublishedConnectionUsageEventType() {
        return m_publishedConnectionUsageEventType;
    }

    /**
     * Fluent builder: each setter stores its argument and returns this so calls can chain, and
     * every field left unset stays null.
     */
    public static class PublishedConnectionChangeMetadataBuilder {
        private IPublishedConnection m_publishedConnection = null;
        private IAuthenticatedUser m_user = null;
        private String m_siteLuid = null;
        private Date m_changeDateTime = null;
        private PublishedConnectionLifeCycleEventType m_changeEventType = null;
        private ContentUsageEventType m_publishedConnectionUsageEventType = null;

        public PublishedConnectionChangeMetadataBuilder setPublishedConnection(IPublishedConnection publishedConnection) {
            m_publishedConnection = publishedConnection;
            return this;
        }

        public PublishedConnectionChangeMetadataBuilder setUser(IAuthenticatedUser user) {
            m_user = user;
            return this;
        }

        public PublishedConnectionChangeMetadataBuilder setSiteLuid(String luid) {
            m_siteLuid = luid;
            return this;
        }

        public PublishedConnectionChangeMetadataBuilder setChangeDateTime(Date changeDateTime) {
            m_changeDateTime = changeDateTime;
            return this;
        }

        public PublishedConnectionChangeMetadataBuilder setChangeEventType(PublishedConnectionLifeCycleEventType pconnChangeEventType) {
            m_changeEventType = pconnChangeEventType;
            return this;
        }

        public PublishedConnectionChangeMetadataBuilder setPublishedConnectionUsageEventType(ContentUsageEventType pconnUsageEventType) {
            m_publishedConnectionUsageEventType = pconnUsageEventType;
            return this;
        }

        /**
         * Performs no validation, and each call returns a new instance built from the builder's
         * current values.
         */
        public PublishedConnectionChangeMetadata build() {
            return new PublishedConnectionChangeMetadata(this);
        }
    }
}
