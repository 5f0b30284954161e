package com.elverel.controller.dataserver;

import java.util.Collection;
import java.util.Date;

/**
 * Class to store details about a Data Service session.
 */
public class SessionInfo {
    /**
     * Timestamp of the last successful request made with this session.
     */
    public final Date lastAccessTime;

    /**
     * The Tableau LUID of the user this session is authenticated to.
     */
    public final String userLuid;

    /**
     * The username the session is authenticated to. Sometimes this is the same across tenants, so prefer to use luid.
     */
    public final String username;

    /**
     * The LUID of the site this session is authenticated to.
     */
    public final String siteLuid;

    /**
     * The sitename the session is authenticated to. Sometimes this is the same across tenants, so prefer to use luid.
     */
    public final String sitename;

    /**
     * The Workgroup session ID this session is authenticated to.
     */
    public final String workgroupSessionId;
    
    /**
     * The current active Data Service SessionId for this session
     */
    public final String dataServerSessionId;

    /**
     * The current active routingId for this session.
     */
    public final String routingId;
    
    /**
     * The data source ID of the data session is authenticated to
     */
    public final Integer datasourceId;
    
    /**
     * The extract GUIDs used by the data session
     */
    public final Collection<String> extractGuids;

    /**
     * Copy Constructor
     * @param otherSession existing SessionInfo to copy properties over from
     */
    public SessionInfo(SessionInfo otherSession) {
        // Shallow copy: the Date and the extract GUID collection are shared with otherSession, so
        // changing either one is visible through both instances.
        this.lastAccessTime = otherSession.lastAccessTime;
        this.userLuid = otherSession.userLuid;
        this.username = otherSession.username;
        this.siteLuid = otherSession.siteLuid;
        this.sitename = otherSession.sitename;
        this.workgroupSessionId = otherSession.workgroupSessionId;
        this.dataServerSessionId = otherSession.dataServerSessionId;
        this.routingId = otherSession.routingId;
        this.datasourceId = otherSession.datasourceId;
        this.extractGuids = otherSession.extractGuids;
    }
    
    /**
     * Leaves dataServerSessionId and routingId null; use the Builder to set them.
     */
    @Deprecated
    public SessionInfo(Date lastAccess, String userLuid, String username, String siteLuid,
            String siteName, String workgroupSessionId, Integer datasourceId, Collection<String> extractGuids) {
        this.lastAccessTime = lastAccess;
        this.userLuid = userLuid;
        this.username = username;
        this.siteLuid = siteLuid;
        this.sitename = siteName;
        this.workgroupSessionId = workgroupSessionId;
        this.dataServerSessionId = null;
        this.routingId = null;
        this.datasourceId = datasourceId;
        this.extractGuids = extractGuids;
    }

    /**
     * There is no validation here, so any field left unset on the builder is null.
     */
    private SessionInfo(Builder builder) {
        this.lastAccessTime = builder.m_lastAccessTime;
        this.userLuid = builder.m_userLuid;
        this.username = builder.m_username;
        this.siteLuid = builder.m_siteLuid;
        this.sitename = builder.m_sitename;
        this.workgroupSessionId = builder.m_workgroupSessionId;
        this.dataServerSessionId = builder.m_dataServerSessionId;
        this.routingId = builder.m_routingId;
        this.datasourceId = builder.m_datasourceId;
        this.extractGuids = builder.m_extractGuids;
    }

    /**
     * Each getter returns the same value as the matching public final field.
     */
    public Date getLastAccessTime() {
        return this.lastAccessTime;
    }

    public String getUserLuid() {
        return this.userLuid;
    }

    public String getUsername() {
        return this.username;
    }

    public String getSiteLuid() {
        return this.siteLuid;
    }

    public String getSitename() {
        return this.sitename;
    }

    public String getWorkgroupSessionId() {
        return this.workgroupSessionId;
    }
    
    public String getDataServerSessionId() {
        return this.dataServerSessionId;
    }

    public String getRoutingId() {
        return this.routingId;
    }
    
    public Integer getDatasourceId() {
        return this.datasourceId;
    }
    
    /**
     * Returns the stored collection itself, so changes made through it affect every instance that
     * shares it.
     */
    public Collection<String> getExtractGuids() {
        return this.extractGuids;
    }

    /**
     * Builder for SessionInfo
     */
    public static class Builder {
        /**
         * These fields mirror those of SessionInfo; any that are not set stay null.
         */
        private Date m_lastAccessTime;
        private String m_userLuid;
        private String m_username;
        private String m_siteLuid;
        private String m_sitename;
        private String m_workgroupSessionId;
        private String m_dataServerSessionId;
        private String m_routingId;
        private Integer m_datasourceId;
        private Collection<String> m_extractGuids;

        public Builder() {
        }

        /**
         * Seeds every field from an existing session, so a changed copy can be built by overriding
         * only some fields. References are shared, as in the copy constructor.
         */
        public Builder(SessionInfo session) {
            this.m_lastAccessTime = session.lastAccessTime;
            this.m_userLuid = session.userLuid;
            this.m_username = session.username;
            this.m_siteLuid = session.siteLuid;
            this.m_sitename = session.sitename;
            this.m_workgroupSessionId = session.workgroupSessionId;
            this.m_dataServerSessionId = session.dataServerSessionId;
            this.m_routingId = session.routingId;
            this.m_datasourceId = session.datasourceId;
            this.m_extractGuids = session.extractGuids;
        }

        public Builder withLastAccessTime(Date lastAccess) {
            this.m_lastAccessTime = lastAccess;
            return this;
        }

        public Builder withUserLuid(String userLuid) {
            this.m_userLuid = userLuid;
            return this;
        }

        public Builder withUserName(String username) {
            this.m_username = username;
            return this;
        }

        public Builder withSiteLuid(String siteLuid) {
            this.m_siteLuid = siteLuid;
            return this;
        }

        public Builder withSiteName(String siteName) {
            this.m_sitename = siteName;
            return this;
        }

        public Builder withWorkgroupSessionId(String workgroupSessionId) {
            this.m_workgroupSessionId = workgroupSessionId;
            return this;
        }

        public Builder withRoutingId(String routingId) {
            this.m_routingId = routingId;
            return this;
        }

        public Builder withDatasourceId(Integer datasourceId) {
            this.m_datasourceId = datasourceId;
            return this;
        }

        public Builder withExtractGuids(Collection<String> extractGuids) {
            this.m_extractGuids = extractGuids;
            return this;
        }

        public Builder withDataServerSessionId(String dataServerSessionId) {
            this.m_dataServerSessionId = dataServerSessionId;
            return this;
        }

        /**
         * Each call makes a new SessionInfo, so the builder can be reused, and later builder
         * changes do not affect instances already built.
         */
        public SessionInfo build() {
            return new SessionInfo(this);
        }
    }
    
    @Override
    public String toString() {
        // Only the data source ID and routing ID are printed, for example "SessionInfo
        // [datasourceId=7, routingId=null]". User and site identity are left out.
        StringBuilder builder = new StringBuilder();
        builder.append("SessionInfo [datasourceId=");
        builder.append(getDatasourceId());
        builder.append(", routingId=");
        builder.append(getRoutingId());
        builder.append("]");
        return builder.toString();
    }
}
