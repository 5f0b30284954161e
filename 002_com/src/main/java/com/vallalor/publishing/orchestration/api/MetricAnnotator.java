/*
 * Gives annotators of one value type: the subclass implements accept, and annotateIfApplicable
 * calls it only for values of the type given at construction.
 */
package com.vallalor.publishing.orchestration.api;

import com.vallalor.publishing.metrics.contracts.IMetric;

import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * An {@link IMetricAnnotator} of the values of one type.
 */
public abstract class MetricAnnotator<T> implements IMetricAnnotator, BiConsumer<T, IMetric> {

    private final Class<T> m_type;

    protected MetricAnnotator(Class<T> type) {
        m_type = Objects.requireNonNull(type, "type");
    }

    @Override
    public final void annotateIfApplicable(Object value, IMetric metric) {
        // isInstance is false for null, so a null value is ignored.
        if (m_type.isInstance(value)) {
            accept(m_type.cast(value), metric);
        }
    }
}
