/*
 * Snapshots a data quality indicator into a view, with an owner supplied separately by the caller.
 * The constructor reads each indicator value once, so later changes to the indicator are not seen
 * here. The getters return those stored values and format the update time on demand.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.dataquality.IDataQualityIndicator;

import java.util.Date;

public class DataQualityIndicatorViewModel {
    private final String m_id;
    private final boolean m_isActive;
    private final String m_type;
    private final String m_message;
    private final UserViewModel m_owner;
    private final Date m_updatedAt;
    private final boolean m_isSevere;

    public DataQualityIndicatorViewModel(IDataQualityIndicator indicator, UserViewModel owner) {
        m_id = Long.toString(indicator.getId());
        m_isActive = indicator.getIsActive();
        // Uses the enum constant's exact name, not its toString form.
        m_type = indicator.getIndicatorName().name();
        m_message = indicator.getMessage();
        m_owner = owner;
        m_updatedAt = indicator.getUpdatedAt();
        m_isSevere = indicator.getIsSevere();
    }

    public String getId() {
        return m_id;
    }

    public boolean getIsActive() {
        return m_isActive;
    }

    public String getType() {
        return m_type;
    }

    public String getMessage() {
        return m_message;
    }

    public UserViewModel getOwner() {
        return m_owner;
    }

    /**
     * A missing update time yields an empty string rather than null.
     */
    public String getUpdatedAt() {
        if (m_updatedAt != null) {
            return TimeFormats.ISO8601.formatDate(m_updatedAt);
        } else {
            return "";
        }
    }

    public boolean getIsSevere() {
        return m_isSevere;
    }
}
