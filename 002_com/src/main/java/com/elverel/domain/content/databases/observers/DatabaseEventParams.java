/*
 * Value object for a database notification event. It carries the database and site ids, optional
 * luids, the event type, the acting user, old and new contact ids, and a name. Instances are
 * normally made through the nested Builder, which gathers values with chained setters and passes
 * them to the private constructor. There are no setters on the built object, and its getters
 * return the stored values unchanged.
 */
package com.elverel.domain.content.databases.observers;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

import java.util.Objects;

public class DatabaseEventParams implements IVizportalNotificationEventParams {

    private final int m_databaseId;
    private final int m_siteId;
    private final IDatabaseEvent.EventType m_eventType;
    /**
     * These optional fields are assigned only in the constructors, so they stay null when the
     * deprecated constructor is used or when the matching builder setter was never called.
     */
    private Integer m_actorUserId; // User responsible for database event
    private Integer m_oldContactId;
    private Integer m_newContactId;
    private String m_name;
    private String m_databaseLuid;
    private String m_siteLuid;

    /**
     * Reachable only from Builder.build, which has already checked that the two ids are present;
     * the nullable arguments are stored exactly as passed.
     */
    private DatabaseEventParams(int databaseId, String databaseLuid, int siteId, String siteLuid,
                                IDatabaseEvent.EventType eventType, Integer actorUserId, Integer oldContactId,
                                Integer newContactId, String name) {
        m_databaseId = databaseId;
        m_databaseLuid = databaseLuid;
        m_siteId = siteId;
        m_siteLuid = siteLuid;
        m_eventType = eventType;
        m_actorUserId = actorUserId;
        m_oldContactId = oldContactId;
        m_newContactId = newContactId;
        m_name = name;
    }

    /**
     * @deprecated Use {@link Builder} instead to instantiate.
     */
    @Deprecated
    public DatabaseEventParams(int databaseId, int siteId, IDatabaseEvent.EventType eventType) {
        // The optional fields (luids, actor, contacts, name) are left null here, so their getters
        // return null for objects built this way.
        m_databaseId = databaseId;
        m_siteId = siteId;
        m_eventType = eventType;
    }

    public int getDatabaseId() {
        return m_databaseId;
    }

    public String getDatabaseLuid() {
        return m_databaseLuid;
    }

    public int getSiteId() {
        return m_siteId;
    }

    public String getSiteLuid() {
        return m_siteLuid;
    }

    public IDatabaseEvent.EventType getEventType() {
        return m_eventType;
    }

    /**
     * Returns a boxed Integer that may be null, so unboxing it without a check can throw.
     */
    public Integer getActorUserId() {
        return m_actorUserId;
    }

    public Integer getOldContactId() {
        return m_oldContactId;
    }

    public Integer getNewContactId() {
        return m_newContactId;
    }

    public String getName() {
        return m_name;
    }

    /**
     * The builder's fields are boxed so that build can tell whether databaseId and siteId were
     * ever set. The builder keeps its values after build, so calling build again gives another
     * instance holding the current values.
     */
    public static class Builder {
        private Integer m_databaseId;
        private String m_databaseLuid;
        private Integer m_siteId;
        private String m_siteLuid;
        private IDatabaseEvent.EventType m_eventType;
        private Integer m_actorUserId;
        private Integer m_oldContactId;
        private Integer m_newContactId;
        private String m_name;

        /**
         * The int is boxed here, so calling this setter is enough to satisfy the null check in
         * build.
         */
        public DatabaseEventParams.Builder setDatabaseId(int databaseId) {
            m_databaseId = databaseId;
            return this;
        }

        public DatabaseEventParams.Builder setDatabaseLuid(String databaseLuid) {
            m_databaseLuid = databaseLuid;
            return this;
        }

        public DatabaseEventParams.Builder setSiteId(int siteId) {
            m_siteId = siteId;
            return this;
        }

        public DatabaseEventParams.Builder setSiteLuid(String siteLuid) {
            m_siteLuid = siteLuid;
            return this;
        }

        public DatabaseEventParams.Builder setEventType(IDatabaseEvent.EventType eventType) {
            m_eventType = eventType;
            return this;
        }

        public DatabaseEventParams.Builder setActorUserId(Integer actorUserId) {
            m_actorUserId = actorUserId;
            return this;
        }

        public DatabaseEventParams.Builder setOldContactId(Integer oldContactId) {
            m_oldContactId = oldContactId;
            return this;
        }

        public DatabaseEventParams.Builder setNewContactId(Integer newContactId) {
            m_newContactId = newContactId;
            return this;
        }

        public DatabaseEventParams.Builder setName(String name) {
            m_name = name;
            return this;
        }

        /**
         * Throws NullPointerException if setDatabaseId or setSiteId was never called. For example,
         * a builder with only setDatabaseId(5) fails on the siteId check. The event type is not
         * checked and may reach the object as null.
         */
        public DatabaseEventParams build() {
            Objects.requireNonNull(m_databaseId);
            Objects.requireNonNull(m_siteId);

            // Passing m_databaseId and m_siteId to int parameters unboxes them, which the checks
            // above keep from failing.
            return new DatabaseEventParams(m_databaseId, m_databaseLuid, m_siteId, m_siteLuid,
                                           m_eventType, m_actorUserId, m_oldContactId,
                                           m_newContactId, m_name);
        }
    }
}
