/*
 * Pairs a native metrics scope with the name it was started under, so ServerMetrics can compare
 * names when the scope is closed.
 */
package com.elverel.core.metrics;

import com.elverel.nativeapi.dll.MetricsScope;

public class MetricsScopeWrapper {
    private final MetricsScope m_metricsScope;
    private final String m_scopeName;

    public MetricsScopeWrapper(MetricsScope metricsScope, String scopeName) {
        m_metricsScope = metricsScope;
        m_scopeName = scopeName;
    }

    public MetricsScope getScope() {
        return m_metricsScope;
    }
    
    public String getScopeName() {
        return m_scopeName;
    }
}
