package com.vallalor.publishing.metrics.sinks;

import com.vallalor.publishing.metrics.contracts.IMetricEvent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Flattens a metric event into one map of attributes for the sinks: id, start, duration, the
 * annotations, each timing as "duration_ms_NAME" and the exceptions written by the mapper (with
 * "exception_location" naming where; when there are several, each key after the first exception's
 * gets "_LOCATION" appended).
 */
public final class MetricEventAttributes {

    private MetricEventAttributes() {
    }

    public static Map<String, Object> of(IMetricEvent event,
                                         BiConsumer<Throwable, BiConsumer<String, Object>> exceptionMapper) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("metric_id", event.getId());
        attributes.put("start_time_ms", event.getStartTimeMs());
        attributes.put("duration_ms", event.getDurationInMs());
        attributes.putAll(event.getAnnotations());
        event.getTimingsInMs().forEach((name, ms) -> attributes.put("duration_ms_" + name, ms));
        event.getExceptions().forEach((location, exception) -> {
            String suffix = attributes.containsKey("exception_location") ? "_" + location : "";
            attributes.put("exception_location" + suffix, location);
            exceptionMapper.accept(exception, (key, value) -> attributes.put(key + suffix, value));
        });
        return attributes;
    }
}
