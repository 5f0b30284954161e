/*
 * Adapts the Thrift-generated remote agent record to the IRemoteAgent interface by reading each
 * value from the wrapped object on demand, with no copying or caching. Two getters convert on the
 * way out: a non-positive sync time becomes null, and the connection status enum becomes its name
 * string or null.
 */
package com.elverel.domain.online.remoteagents;

import java.util.Date;

public class RemoteAgent implements IRemoteAgent {

    private final com.elverel.remoteagents.RemoteAgent m_wrapped;

    RemoteAgent(final com.elverel.remoteagents.RemoteAgent wrapped) {
        m_wrapped = wrapped;
    }

    @Override
    public int getId() {
        return m_wrapped.getId();
    }

    @Override
    public String getName() {
        return m_wrapped.getName();
    }

    public int getOwnerId() {
        return m_wrapped.getOwnerId();
    }

    public String getDeviceId() {
        return m_wrapped.getDeviceId();
    }

    public String getTimeZoneId() {
        return m_wrapped.getTimeZoneId();
    }

    public Date getSchedulesSyncedAt() {
        // For example, a stored time of 0 or below returns null, while 1500 returns a Date 1500
        // milliseconds after the epoch.
        long time = m_wrapped.getSchedulesSyncedAt();
        return time > 0 ? new Date(time) : null;
    }

    public String getConnectionStatus() {
        return m_wrapped.getConnectionStatus() == null ? null : m_wrapped.getConnectionStatus().name();
    }

    @Override
    public boolean isPooled() {
        return m_wrapped.isPooled();
    }

    public int getExtractRefreshDatasourceCount() {
        return m_wrapped.getExtractRefreshDatasourceCount();
    }

    public boolean isInServiceMode() {
        return m_wrapped.isInServiceMode();
    }

    public boolean supportsLiveQuery() {
        // Reads the public field directly rather than through a getter.
        return m_wrapped.supportsLiveQuery;
    }

    public String getVersion() {
        return m_wrapped.version;
    }

    @Override
    public String getPoolId() {
        return m_wrapped.getPoolId();
    }
}
