/*
 * Carries one published connection change to notification consumers: connection id and luid, site,
 * event kind, acting user, name, change types, whether derived permissions are affected, and an
 * extract id map. Instances come only from the nested Builder. Its build() checks that the
 * connection id and site id were set and then passes every builder field to the private
 * constructor. Fields the caller never sets keep the builder defaults: null for the luid, event
 * type, actor, name and change types, false for the permissions flag, and an empty map for extract
 * ids.
 */
package com.elverel.domain.content.publishedconnections.observers;

import com.elverel.domain.observation.IVizportalNotificationEventParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * This class encapsulates changes/notifications raised by the PublishedConnectionChangeObserver
 */
public final class PublishedConnectionEventParams implements IVizportalNotificationEventParams
{
    private final int m_publishedConnectionId;
    private final String m_publishedConnectionLuid;
    private final int m_siteId;
    private final IPublishedConnectionEvent.EventType m_eventType;
    
    private IAuthenticatedUser m_actor;
    private String m_name;
    private Set<ChangeType> m_changeTypes = null;
    private final boolean m_affectsDerivedPermissions;
    /**
     * Holds whatever map the builder was given, an empty map by default; a null passed to
     * setExtractIdByObjectId is stored as null.
     */
    private Map<String, String> m_extractIdByObjectId;

    public static enum ChangeType
    {
        
    }

    /**
     * Private so that the Builder, which checks the required ids, is the only way to create
     * instances; each argument is stored as given, with no copying or further checks.
     */
    private PublishedConnectionEventParams( final int publishedConnectionId, final String publishedConnectionLuid, final int siteId,
            final IPublishedConnectionEvent.EventType eventType, final IAuthenticatedUser actor, final String name,
            final Set<ChangeType> changeTypes, final boolean affectsDerivedPermissions, final Map<String, String>
            extractIdByObjectId )
    {
        m_publishedConnectionId = publishedConnectionId;
        m_publishedConnectionLuid = publishedConnectionLuid;
        m_siteId = siteId;
        m_eventType = eventType;
        m_actor = actor;
        m_name = name;
        m_changeTypes = changeTypes;
        m_affectsDerivedPermissions = affectsDerivedPermissions;
        m_extractIdByObjectId = extractIdByObjectId;
    }

    public int getPublishedConnectionId()
    {
        return m_publishedConnectionId;
    }

    public String getPublishedConnectionLuid()
    {
        return m_publishedConnectionLuid;
    }

    public int getSiteId()
    {
        return m_siteId;
    }

    public IPublishedConnectionEvent.EventType getEventType()
    {
        return m_eventType;
    }

    public IAuthenticatedUser getActor()
    {
        return m_actor;
    }

    public String getName()
    {
        return m_name;
    }

    public Set<ChangeType> getChangeTypes()
    {
        return m_changeTypes;
    }

    /**
     * Returns whether this PublishedConnection-change will affect derived permissions.
     */
    public boolean affectsDerivedPermissions()
    {
        return m_affectsDerivedPermissions;
    }

    public Map<String, String> getExtractIdByObjectId()
    {
        return m_extractIdByObjectId;
    }

    /**
     * Mutable accumulator whose setters each return this for chaining. build() can be called more
     * than once, and the resulting instances share the same set and map references.
     */
    public static class Builder
    {
        /**
         * Boxed so that build() can tell an id that was never set (null) from an explicit zero;
         * setPublishedConnectionId(0) passes the check.
         */
        private Integer m_publishedConnectionId;
        private String m_publishedConnectionLuid;
        private Integer m_siteId;
        private IPublishedConnectionEvent.EventType m_eventType;

        private IAuthenticatedUser m_actor = null;
        private String m_name;
        private Set<ChangeType> m_changeTypes = null;
        private boolean m_affectsDerivedPermissions = false;
        /**
         * An empty map by default, so getExtractIdByObjectId() returns a non-null value when the
         * caller never sets it; that default map rejects modification.
         */
        private Map<String, String> m_extractIdByObjectId = Collections.emptyMap();

        public Builder()
        {
        }

        public Builder setPublishedConnectionId( final int publishedConnectionId )
        {
            m_publishedConnectionId = publishedConnectionId;
            return this;
        }

        public Builder setPublishedConnectionLuid( final String publishedConnectionLuid )
        {
            m_publishedConnectionLuid = publishedConnectionLuid;
            return this;
        }

        public Builder setSiteId( final int siteId )
        {
            m_siteId = siteId;
            return this;
        }

        public Builder setEventType( final IPublishedConnectionEvent.EventType eventType )
        {
            m_eventType = eventType;
            return this;
        }
        
        public Builder setActor( final IAuthenticatedUser actor )
        {
            m_actor = actor;
            return this;
        }
        
        public Builder setName( final String name )
        {
            m_name = name;
            return this;
        }
        
        public Builder setChangeTypes( final Set<ChangeType> changeTypes )
        {
            m_changeTypes = changeTypes;
            return this;
        }
        
        public Builder setAffectsDerivedPermissions( final boolean affectsDerivedPermissions )
        {
            m_affectsDerivedPermissions = affectsDerivedPermissions;
            return this;
        }

        public Builder setExtractIdByObjectId( final Map<String, String> extractIdByObjectId )
        {
            m_extractIdByObjectId = extractIdByObjectId;
            return this;
        }

        public PublishedConnectionEventParams build()
        {
            // Only the connection id and site id are mandatory, and a null here throws
            // NullPointerException, as unboxing them into the int constructor parameters would
            // also do. The luid, event type, actor, name and change types may remain null.
            Objects.requireNonNull( m_publishedConnectionId );
            Objects.requireNonNull( m_siteId );

            return new PublishedConnectionEventParams( m_publishedConnectionId, m_publishedConnectionLuid, m_siteId, 
                    m_eventType, m_actor, m_name, m_changeTypes, m_affectsDerivedPermissions, m_extractIdByObjectId );
        }
    }

}
