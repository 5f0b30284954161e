/*
 * Holds one flag, fixed at construction, that tells whether acceleration needs a schedule.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

public class AccelerationNeedsScheduleViewModel {
    private final boolean m_needsSchedule;

    public AccelerationNeedsScheduleViewModel(boolean needsSchedule) {
        m_needsSchedule = needsSchedule;
    }

    public boolean getNeedsSchedule() {
        return m_needsSchedule;
    }
}
