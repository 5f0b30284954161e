/*
 * Carries the table luids and table ids affected for one site in a notification, and is built
 * through the nested Builder. Both sets default to new empty HashSets, so build() fails only when
 * the site id was never set or a set was replaced with null.
 */
package com.elverel.domain.content.publishedconnections.observers;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * This class encapsulates changes/notifications raised by the PublishedConnectionChangeObserver
 */
public final class PublishedConnectionTableEventParams implements IVizportalNotificationEventParams
{
    /**
     * The sets are stored as the builder received them, without copying, so later changes the
     * caller makes to them show up through the getters.
     */
    private final Set<UUID> m_tableLuids;
    private final int m_siteId;
    private final Set<Integer> m_tableIds;

    private PublishedConnectionTableEventParams( final Set<UUID> tableLuids, final int siteId,
            final Set<Integer> tableIds )
    {
        m_tableLuids = tableLuids;
        m_siteId = siteId;
        m_tableIds = tableIds;
    }

    public Set<UUID> getTableLuids()
    {
        return m_tableLuids;
    }
    
    public int getSiteId()
    {
        return m_siteId;
    }

    public Set<Integer> getTableIds()
    {
        return m_tableIds;
    }

    public static class Builder
    {
        private Set<UUID> m_tableLuids = new HashSet<UUID>();
        /**
         * Boxed so that build() can detect a site id that was never set, while an explicit zero
         * still passes.
         */
        private Integer m_siteId;
        private Set<Integer> m_tableIds = new HashSet<Integer>();

        public Builder()
        {
        }

        public Builder setTableLuids( final Set<UUID> tableLuids )
        {
            m_tableLuids = tableLuids;
            return this;
        }
        
        public Builder setSiteId( final int siteId )
        {
            m_siteId = siteId;
            return this;
        }

        public Builder setTableIds( final Set<Integer> tableIds )
        {
            m_tableIds = tableIds;
            return this;
        }

        public PublishedConnectionTableEventParams build()
        {
            // These set checks catch only an explicit null passed to a setter, because the
            // defaults are non-null empty sets.
            Objects.requireNonNull( m_tableLuids );
            Objects.requireNonNull( m_siteId );
            Objects.requireNonNull( m_tableIds );
            
            return new PublishedConnectionTableEventParams( m_tableLuids, m_siteId, m_tableIds );
        }
    }
}
