/*
 * Refresh settings for one data source that a remote agent refreshes: its id and name, last
 * refresh times, mode, schedules, the agent's name and time zone, a reservation id and the
 * expected duration.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.domain.content.datasources.DatasourceRefreshMode;

import java.util.Date;
import java.util.List;

public interface IDatasourceRemoteRefreshProperties {

    int getDatasourceId();

    String getDatasourceName();

    Date getExtractsRefreshedAt();

    Date getExtractsIncrementedAt();

    DatasourceRefreshMode getRefreshMode();

    List<IDatasourceRemoteRefreshSchedule> getRefreshSchedules();

    String getRemoteAgentName();

    String getRemoteAgentTimeZoneId();

    String getRemoteAgentReservationId();

    /**
     * This is the only setter, so the reservation id is the one mutable value.
     */
    void setRemoteAgentReservationId(String reservationId);

    int getExpectedRefreshDuration();

}
