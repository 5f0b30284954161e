/*
 * Adapts one DatasourceRefreshSchedule to IDatasourceRemoteRefreshSchedule. It maps the refresh
 * type enum, turns the next run time into a Date, and converts the schedule recurrence through
 * ThriftConversion.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.datasourcerefresh.DatasourceRefreshSchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.content.ExtractRefreshType;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasourceRemoteRefreshSchedule implements IDatasourceRemoteRefreshSchedule {

    private Logger m_logger = LoggerFactory.getLogger(DatasourceRemoteRefreshSchedule.class);

    private final DatasourceRefreshSchedule m_wrapped;

    /**
     * Package-private, so instances are built within this package, as the properties adapter does
     * for each of its schedules.
     */
    DatasourceRemoteRefreshSchedule(DatasourceRefreshSchedule wrapped) {
        m_wrapped = wrapped;
    }

    @Override
    public String getDefinition() {
        return m_wrapped.getDefinition();
    }

    @Override
    public ExtractRefreshType getRefreshType() {
        // FULL and INCREMENTAL map one to one; every other wrapped value becomes UNKNOWN.
        switch (m_wrapped.getRefreshType()) {
        case FULL:
            return ExtractRefreshType.FULL;
        case INCREMENTAL:
            return ExtractRefreshType.INCREMENTAL;
        default:
            return ExtractRefreshType.UNKNOWN;
        }
    }

    @Override
    public Date getNextRunTime() {
        return new Date(m_wrapped.getNextRunTime());
    }



    @Override
    public IScheduleRecurrence getScheduleRecurrence() {
        // Reads the wrapped scheduleRecurrence field directly instead of using a getter, and hands
        // it to ThriftConversion.fromThrift.
        return ThriftConversion.fromThrift(m_wrapped.scheduleRecurrence);
    }
}
