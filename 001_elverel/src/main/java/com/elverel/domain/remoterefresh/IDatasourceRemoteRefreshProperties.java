/*
 * Read-only view of a datasource's remote refresh settings: its id and name, two extract
 * timestamps, its refresh mode and schedules, and its remote agent's name and time zone id.
 */
package com.elverel.domain.remoterefresh;

import com.elverel.domain.content.DatasourceRefreshMode;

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
}
