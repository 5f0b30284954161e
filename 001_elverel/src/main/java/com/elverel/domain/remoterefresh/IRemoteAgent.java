/*
 * Read-only view of a remote agent: its ids, name, owner, device and schedule sync time.
 */
package com.elverel.domain.remoterefresh;

import java.util.Date;

public interface IRemoteAgent {

    int getId();

    String getName();

    int getOwnerId();

    String  getDeviceId();

    Date getSchedulesSyncedAt();
}
