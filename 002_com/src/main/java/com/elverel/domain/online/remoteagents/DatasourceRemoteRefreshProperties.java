/*
 * Wraps a DatasourceRefreshProperties record so callers get it through the
 * IDatasourceRemoteRefreshProperties view without touching the wrapped type. Most getters return
 * the wrapped value unchanged. The two timestamps are turned from millisecond counts into Date
 * objects, the refresh mode is mapped onto the domain enum, and each schedule is wrapped in a
 * DatasourceRemoteRefreshSchedule. The reservation id setter writes straight through, so the
 * change is visible to anyone else holding the same wrapped record.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.datasourcerefresh.DatasourceRefreshProperties;
import com.elverel.datasourcerefresh.DatasourceRefreshSchedule;
import com.elverel.domain.content.datasources.DatasourceRefreshMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatasourceRemoteRefreshProperties implements IDatasourceRemoteRefreshProperties {

    private final DatasourceRefreshProperties m_wrapped;

    public DatasourceRemoteRefreshProperties(DatasourceRefreshProperties wrapped) {
        m_wrapped = wrapped;
    }

    @Override public int getDatasourceId() {
        return m_wrapped.getDatasourceId();
    }

    @Override public String getDatasourceName() {
        return m_wrapped.getDatasourceName();
    }

    /**
     * A new Date is built from the wrapped millisecond value on each call, so changing the
     * returned Date does not affect the wrapped record.
     */
    @Override public Date getExtractsRefreshedAt() {
        return new Date(m_wrapped.getExtractsRefreshedAt());
    }

    @Override public Date getExtractsIncrementedAt() {
        return new Date(m_wrapped.getExtractsIncrementedAt());
    }

    @Override public DatasourceRefreshMode getRefreshMode() {
        // Only SERVER and REMOTE have a direct match; any other wrapped value falls to UNKNOWN
        // rather than failing.
        switch (m_wrapped.getRefreshMode()) {
        case SERVER:
            return DatasourceRefreshMode.SERVER;
        case REMOTE:
            return DatasourceRefreshMode.REMOTE;

        default:
            return DatasourceRefreshMode.UNKNOWN;
        }
    }

    /**
     * Builds a new list on each call, sized to the wrapped list, so an empty wrapped list gives an
     * empty result.
     */
    @Override public List<IDatasourceRemoteRefreshSchedule> getRefreshSchedules() {
        List<DatasourceRefreshSchedule> items = m_wrapped.getRefreshSchedules();
        List<IDatasourceRemoteRefreshSchedule> result = new ArrayList<>(items.size());
        for(DatasourceRefreshSchedule item : items) {
            result.add(new DatasourceRemoteRefreshSchedule(item));
        }
        return result;
    }

    @Override public String getRemoteAgentTimeZoneId() {
        return m_wrapped.getRemoteAgentTimeZoneId();
    }

    @Override public String getRemoteAgentName() {
        return m_wrapped.getRemoteAgentName();
    }

    @Override public String getRemoteAgentReservationId() {
        return m_wrapped.getRemoteAgentReservationId();
    }

    @Override public void setRemoteAgentReservationId(String reservationId) {
        m_wrapped.setRemoteAgentReservationId(reservationId);
    }

    @Override public int getExpectedRefreshDuration() {
        return m_wrapped.getExpectedRefreshDuration();
    }

}
