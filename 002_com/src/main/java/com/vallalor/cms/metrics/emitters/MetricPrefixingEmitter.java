/*
 * Puts a fixed prefix before each metric name and forwards the call, with its value unchanged, to
 * the wrapped emitter.
 */
package com.vallalor.cms.metrics.emitters;

import com.vallalor.cms.metrics.IMetricEmitter;

/** Passes measurements on to another emitter with "prefix." put before their names. */
public class MetricPrefixingEmitter implements IMetricEmitter {
    private final String m_prefix;
    private final IMetricEmitter m_delegate;

    public MetricPrefixingEmitter(String prefix, IMetricEmitter delegate) {
        // The dot is added once here, so prefix "cms" and name "hits" become "cms.hits".
        m_prefix = prefix + ".";
        m_delegate = delegate;
    }

    @Override
    public void meter(String name, long value) {
        m_delegate.meter(m_prefix + name, value);
    }

    @Override
    public void sample(String name, long value) {
        m_delegate.sample(m_prefix + name, value);
    }
}
