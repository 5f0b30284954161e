/*
 * Wraps a metric so the REST field mapper reads API-facing values from it: getId returns the
 * metric's luid rather than its numeric id, suspension is flattened to a boolean from the suspend
 * state, and the other getters pass values straight through.
 */
package com.elverel.api.rest.metrics.util;

import com.elverel.domain.content.metrics.IMetric;

import java.util.Collection;
import java.util.Date;

public class RestApiMetricAdapter {

	private IMetric m_metric;

    public RestApiMetricAdapter(IMetric metric)
    {
        m_metric = metric;
    }
    
    /**
     * Static shorthand for the constructor, used by the view model factory.
     */
    public static RestApiMetricAdapter adaptMetric(IMetric metric) {
        return new RestApiMetricAdapter(metric);
    }
    
    public IMetric getMetric() {
        return m_metric;
    }
    
    public String getId() {
        return m_metric.getLuid();
    }
    
    public String getName() {
        return m_metric.getName();
    }
    
    public String getDescription() {
        return m_metric.getDescription();
    }
    
    public int getSiteId() {
        return m_metric.getSiteId();
    }

    public Date getCreatedAt()
    {
        return m_metric.getCreatedAt();
    }
    
    public Date getUpdatedAt()
    {
        return m_metric.getUpdatedAt();
    }

    public boolean isSuspended()
    {
        return m_metric.getSuspendState().isSuspended();
    }

    public Collection<String> getTags()
    {
        return m_metric.getTags();
    }
}
