/*
 * Formats each reported event as a single info log line, using the shared attribute flattening and
 * the given exception mapper for any marked exceptions.
 */
package com.vallalor.publishing.metrics.sinks.logging;

import com.vallalor.publishing.metrics.contracts.IMetricEvent;
import com.vallalor.publishing.metrics.exceptions.DefaultExceptionMapper;
import com.vallalor.publishing.metrics.sinks.MetricEventAttributes;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes each event to the log as one line of key=value pairs.
 */
public class LoggerMetricSink implements Consumer<IMetricEvent> {

    private static final Logger s_logger = LoggerFactory.getLogger(LoggerMetricSink.class);

    private final DefaultExceptionMapper m_exceptionMapper;

    public LoggerMetricSink(DefaultExceptionMapper exceptionMapper) {
        m_exceptionMapper = exceptionMapper;
    }

    @Override
    public void accept(IMetricEvent event) {
        // Skips flattening and string building entirely when info logging is off.
        if (s_logger.isInfoEnabled()) {
            StringBuilder line = new StringBuilder("Metric");
            MetricEventAttributes.of(event, m_exceptionMapper)
                .forEach((key, value) -> line.append(' ').append(key).append('=').append(value));
            s_logger.info(line.toString());
        }
    }
}
