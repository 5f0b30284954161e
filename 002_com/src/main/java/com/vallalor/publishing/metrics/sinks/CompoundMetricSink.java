package com.vallalor.publishing.metrics.sinks;

import com.vallalor.publishing.metrics.contracts.IMetricEvent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands each event to every named sink; a sink that fails is logged and the others still get it.
 */
public class CompoundMetricSink implements Consumer<IMetricEvent> {

    private static final Logger s_logger = LoggerFactory.getLogger(CompoundMetricSink.class);

    private final Map<String, Consumer<IMetricEvent>> m_sinks;

    public CompoundMetricSink(Map<String, Consumer<IMetricEvent>> sinks) {
        m_sinks = new LinkedHashMap<>(sinks);
    }

    @Override
    public void accept(IMetricEvent event) {
        m_sinks.forEach((name, sink) -> {
            try {
                sink.accept(event);
            } catch (RuntimeException e) {
                s_logger.warn("Metric sink {} failed for metric {}", name, event.getId(), e);
            }
        });
    }
}
