/*
 * One refresh schedule: a definition string, its recurrence, the refresh type and the next run
 * time.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.content.ExtractRefreshType;

import java.util.Date;

public interface IDatasourceRemoteRefreshSchedule {

    String getDefinition();

    IScheduleRecurrence getScheduleRecurrence();

    ExtractRefreshType getRefreshType();

    Date getNextRunTime();

}
