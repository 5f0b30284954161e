/*
 * Carries the details of one table change for notifications, implementing
 * IVizportalNotificationEventParams: table and site ids and luids, event type, acting user, old
 * and new contact ids, name and a set of ChangeType values. New code builds instances with
 * Builder, whose build requires table and site ids and lets every other field be null. The
 * deprecated public constructors fill only a few fields and leave the rest null. No setters exist,
 * so an instance's fields change only through its constructor.
 */
package com.elverel.domain.content.tables.observers;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

import java.util.Objects;
import java.util.Set;

/**
 * Table event params
 */
public class TableEventParams implements IVizportalNotificationEventParams
{

    /**
     * Kinds of change a single event can report; events carry a set of these, so one event can
     * flag, for example, both CONTACT_CHANGED and DESCRIPTION_CHANGED.
     */
    public enum ChangeType
    {
        CHILD_COLUMN_CHANGED,
        CONTACT_CHANGED,
        DESCRIPTION_CHANGED,
        BATCH_DELETE
    }

        /**
         * Table id, site id and event type are final and assigned by every constructor; the
         * remaining fields stay null unless a constructor sets them.
         */
        private final int m_tableId;
        private final int m_siteId;
        private final ITableEvent.EventType m_eventType;
        private Integer m_actorUserId;
        private Integer m_oldContactId;
        private Integer m_newContactId;
        private String m_name;
        private String m_tableLuid;
        private String m_siteLuid ;
        private Set<ChangeType> m_changeTypes;

        /**
         * Called only from Builder.build; stores every argument as given, including nulls and the
         * change type set reference.
         */
        private TableEventParams(int tableId, String tableLuid, int siteId, String siteLuid, ITableEvent.EventType eventType, Integer actorUserId,
                                 Integer oldContactId, Integer newContactId, String name, Set<ChangeType> changeTypes)
        {
            m_tableId = tableId;
            m_tableLuid = tableLuid;
            m_siteId = siteId;
            m_siteLuid = siteLuid;
            m_eventType = eventType;
            m_actorUserId = actorUserId;
            m_oldContactId = oldContactId;
            m_newContactId = newContactId;
            m_name = name;
            m_changeTypes = changeTypes;
        }

        /**
         * @deprecated should use builder instead
         * Constructor for a TableEventParams object when eventType and owner information are not available.
         */
        @Deprecated
        public TableEventParams(int tableId, int siteId)
        {
            m_tableId = tableId;
            m_siteId = siteId;
            // Event type is explicitly null here, as it is in the two constructors that take an
            // actor, so readers of getEventType must allow null.
            m_eventType = null;
        }

        /**
         * @deprecated should use builder instead
         * Constructor for a TableEventParams object when the eventType is known, but owner information is not available. eventType may be
         * null.
         */
        @Deprecated
        public TableEventParams(int tableId, int siteId, ITableEvent.EventType eventType)
        {
            m_tableId = tableId;
            m_siteId = siteId;
            m_eventType = eventType;
        }

        /**
         * @deprecated should use builder instead
         * Constructor for a TableEventParams object when only ownership information is available. m_eventType is left null.
         */
        @Deprecated
        public TableEventParams(int tableId, int siteId, Integer actorId)
        {
            m_eventType = null;
            m_tableId = tableId;
            m_siteId = siteId;
            m_actorUserId = actorId;
        }

        /**
         * @deprecated should use builder instead
         * Constructor for a TableEventParams object. m_eventType is left null.
         */
        @Deprecated
        public TableEventParams(int tableId, int siteId, Integer actorId, Integer oldContactId, Integer newContactId)
        {
            // Luids, name and change types stay null on this path; only the ids and the contact
            // ids are set.
            m_eventType = null;
            m_tableId = tableId;
            m_siteId = siteId;
            m_actorUserId = actorId;
            m_oldContactId = oldContactId;
            m_newContactId = newContactId;
        }

        public int getTableId()
        {
            return m_tableId;
        }

        public String getTableLuid()
        {
            return m_tableLuid;
        }

        public int getSiteId()
        {
            return m_siteId;
        }

        public String getSiteLuid()
        {
            return m_siteLuid;
        }

        public ITableEvent.EventType getEventType()
        {
            return m_eventType;
        }

        public Integer getActorUserId()
        {
            return m_actorUserId;
        }

        public Integer getOldContactId()
        {
            return m_oldContactId;
        }

        public Integer getNewContactId()
        {
            return m_newContactId;
        }

        public String getName()
        {
            return m_name;
        }

        /**
         * Returns the stored set reference itself, or null when no change types were given; null
         * is not turned into an empty set.
         */
        public Set<ChangeType> getChangeTypes()
        {
            return m_changeTypes;
        }

        public static class Builder
        {
            /**
             * Ids are boxed so build can tell an id that was never set from an id of zero.
             */
            private Integer m_tableId;
            private String m_tableLuid;
            private Integer m_siteId;
            private String m_siteLuid;
            private ITableEvent.EventType m_eventType;
            private Integer m_actorUserId;
            private Integer m_oldContactId;
            private Integer m_newContactId;
            private String m_name;
            private Set<ChangeType> m_changeTypes;

            public Builder setTableId(int tableId)
            {
                m_tableId = tableId;
                return this;
            }

            public Builder setTableLuid(String tableLuid)
            {
                m_tableLuid = tableLuid;
                return this;
            }

            public Builder setSiteId(int siteId)
            {
                m_siteId = siteId;
                return this;
            }

            public Builder setSiteLuid(String siteLuid)
            {
                m_siteLuid = siteLuid;
                return this;
            }

            public Builder setEventType(ITableEvent.EventType eventType)
            {
                m_eventType = eventType;
                return this;
            }

            public Builder setActorUserId(Integer actorUserId)
            {
                m_actorUserId = actorUserId;
                return this;
            }

            public Builder setOldContactId(Integer oldContactId)
            {
                m_oldContactId = oldContactId;
                return this;
            }

            public Builder setNewContactId(Integer newContactId)
            {
                m_newContactId = newContactId;
                return this;
            }

            public Builder setName(String name)
            {
                m_name = name;
                return this;
            }

            /**
             * Stores the caller's set reference, so later changes the caller makes to that set
             * show through getChangeTypes of the built object.
             */
            public Builder setChangeTypes(Set<ChangeType> changeTypes)
            {
                m_changeTypes = changeTypes;
                return this;
            }

            /**
             * Throws NullPointerException when setTableId or setSiteId was never called. Example:
             * new Builder().setTableId(7).setSiteId(3).build() succeeds, giving null event type,
             * luids, actor, contact ids, name and change types.
             */
            public TableEventParams build()
            {
                Objects.requireNonNull(m_tableId);
                Objects.requireNonNull(m_siteId);
                // The checks above must come before this call, since the boxed table and site ids
                // unbox to int parameters here.
                return new TableEventParams(m_tableId, m_tableLuid, m_siteId, m_siteLuid, m_eventType,
                        m_actorUserId, m_oldContactId, m_newContactId, m_name, m_changeTypes);
            }
        }
}
