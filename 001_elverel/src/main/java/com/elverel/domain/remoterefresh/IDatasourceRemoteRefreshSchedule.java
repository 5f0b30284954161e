package com.elverel.domain.remoterefresh;

import com.elverel.domain.content.ExtractRefreshType;

import java.util.Date;

public interface IDatasourceRemoteRefreshSchedule {

    /**
     * @return the schedule definition for this datasource
     */
    String getDefinition();

    /**
     * Definition and refresh type can be set here, but the next run time is read-only.
     */
    void setDefinition(String definition);

    /**
     * @return the refresh type for this datasource
     */
    ExtractRefreshType getRefreshType();

    void setRefreshType(ExtractRefreshType refreshType);

    /**
     * @return the next run time of this schedule
     */
    Date getNextRunTime();
}
