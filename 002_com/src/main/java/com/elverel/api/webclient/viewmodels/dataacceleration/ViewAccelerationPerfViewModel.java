/*
 * Holds a view id as a string together with its speed-up and the average accelerated and
 * non-accelerated PLT values, which are boxed and may be null.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

public class ViewAccelerationPerfViewModel {

    private final String m_viewId;
    private final Double m_speedUp;
    private final Double m_avgNonAcceleratedPLT;
    private final Double m_avgAcceleratedPLT;

    public ViewAccelerationPerfViewModel(final Integer viewId, final Double speedUp, final Double avgNonAcceleratedPLT, final Double avgAcceleratedPLT) {
        // viewId is unboxed, so it must be non-null; for example, 9 becomes "9".
        m_viewId = Integer.toString(viewId.intValue());
        m_speedUp = speedUp;
        m_avgNonAcceleratedPLT = avgNonAcceleratedPLT;
        m_avgAcceleratedPLT = avgAcceleratedPLT;
    }

    public String getViewId() { return m_viewId; }
    public Double getSpeedUp() { return m_speedUp; }
    public Double getAvgNonAcceleratedPLT() { return m_avgNonAcceleratedPLT; }
    public Double getAvgAcceleratedPLT() { return m_avgAcceleratedPLT; }
}
