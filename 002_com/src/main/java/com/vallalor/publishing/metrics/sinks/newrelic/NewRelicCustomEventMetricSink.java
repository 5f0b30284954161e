/*
 * Sends each reported event to the New Relic agent as a custom event whose type is the metric id
 * and whose attributes are the flattened event.
 */
package com.vallalor.publishing.metrics.sinks.newrelic;

import com.newrelic.api.agent.NewRelic;
import com.vallalor.publishing.metrics.contracts.IMetricEvent;
import com.vallalor.publishing.metrics.exceptions.DefaultExceptionMapper;
import com.vallalor.publishing.metrics.sinks.MetricEventAttributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Records each event as a New Relic custom event named after the metric id.
 */
public class NewRelicCustomEventMetricSink implements Consumer<IMetricEvent> {

    private final DefaultExceptionMapper m_exceptionMapper;

    public NewRelicCustomEventMetricSink(DefaultExceptionMapper exceptionMapper) {
        m_exceptionMapper = exceptionMapper;
    }

    @Override
    public void accept(IMetricEvent event) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        MetricEventAttributes.of(event, m_exceptionMapper).forEach((key, value) ->
            attributes.put(key, value == null || value instanceof Number || value instanceof Boolean
                                ? value : value.toString()));
        // Null values, such as an annotation set to null, are removed so only attributes that have
        // a value are sent.
        attributes.values().removeIf(java.util.Objects::isNull);
        NewRelic.getAgent().getInsights().recordCustomEvent(event.getId(), attributes);
    }
}
