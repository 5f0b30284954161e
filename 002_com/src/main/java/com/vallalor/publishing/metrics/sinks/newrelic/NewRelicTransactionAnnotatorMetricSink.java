/*
 * Copies each reported event's flattened attributes onto the New Relic transaction as custom
 * parameters, one agent call per attribute.
 */
package com.vallalor.publishing.metrics.sinks.newrelic;

import com.newrelic.api.agent.NewRelic;
import com.vallalor.publishing.metrics.contracts.IMetricEvent;
import com.vallalor.publishing.metrics.exceptions.DefaultExceptionMapper;
import com.vallalor.publishing.metrics.sinks.MetricEventAttributes;

import java.util.function.Consumer;

/**
 * Adds each event's attributes to the current New Relic transaction as custom parameters.
 */
public class NewRelicTransactionAnnotatorMetricSink implements Consumer<IMetricEvent> {

    private final DefaultExceptionMapper m_exceptionMapper;

    public NewRelicTransactionAnnotatorMetricSink(DefaultExceptionMapper exceptionMapper) {
        m_exceptionMapper = exceptionMapper;
    }

    @Override
    public void accept(IMetricEvent event) {
        MetricEventAttributes.of(event, m_exceptionMapper).forEach((key, value) -> {
            // The type checks pick the matching addCustomParameter overload, so numbers and
            // booleans keep their type and anything else is sent as its string.
            if (value instanceof Number) {
                NewRelic.addCustomParameter(key, (Number) value);
            } else if (value instanceof Boolean) {
                NewRelic.addCustomParameter(key, (Boolean) value);
            } else if (value != null) {
                NewRelic.addCustomParameter(key, value.toString());
            }
        });
    }
}
