/*
 * Read-only view of a remote agent: ids, owner, device, time zone, connection status, pool
 * membership and pool id, service mode, live query support and version.
 */
package com.elverel.domain.online.remoteagents;

import java.util.Date;

public interface IRemoteAgent {

    int getId();

    String getName();

    int getOwnerId();

    String getDeviceId();

    Date getSchedulesSyncedAt();

    String getTimeZoneId();

    String getConnectionStatus();

    boolean isPooled();

    int getExtractRefreshDatasourceCount();

    boolean isInServiceMode();

    boolean supportsLiveQuery();

    String getVersion();

    String getPoolId();
}
