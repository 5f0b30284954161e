/*
 * Formats the acceleration and refresh dates to ISO 8601 strings once, in the constructor, and the
 * getters return those stored strings.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

import com.elverel.domain.commenting.utils.TimeFormats;

import java.util.Date;

public class ViewAccelerationRefreshTimestampViewModel {

    private String m_refreshedAt;
    private String m_acceleratedAt;

    /**
     * The arguments come acceleratedAt first and refreshedAt second, which is the reverse of the
     * field order.
     */
    public ViewAccelerationRefreshTimestampViewModel(Date acceleratedAt, Date refreshedAt) {
        m_refreshedAt = TimeFormats.ISO8601.formatDate(refreshedAt);
        m_acceleratedAt = TimeFormats.ISO8601.formatDate(acceleratedAt);
    }

    public String getRefreshedAt() {
        return m_refreshedAt;
    }
    public String getAcceleratedAt() {
        return m_acceleratedAt;
    }
}
