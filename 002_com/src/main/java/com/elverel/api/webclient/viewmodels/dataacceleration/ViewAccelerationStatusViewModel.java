/*
 * Holds a view id as a decimal string, a boxed accelerated flag that may be null, and a map from
 * optimization note keys to integers that is stored as passed in.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

import java.util.Map;

public class ViewAccelerationStatusViewModel {
    private final String m_viewId;
    private final Boolean m_isAccelerated;
    private final Map<String, Integer> m_optimizationNotes;

    public ViewAccelerationStatusViewModel(final Integer viewId, final Boolean isAccelerated, final Map<String, Integer> optimizationNotes) {
        // viewId is auto-unboxed, so a null id throws NullPointerException.
        m_viewId = Integer.toString(viewId);
        m_isAccelerated = isAccelerated;
        m_optimizationNotes = optimizationNotes;
    }

    public String getViewId() { return m_viewId; }
    public Boolean getIsAccelerated() { return m_isAccelerated; }
    public Map<String, Integer> getOptimizationNotes() { return m_optimizationNotes; }
}
