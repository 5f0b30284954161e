/*
 * Writes a publishing Metrics object as one info-level log line, flattened through
 * MetricsHelper.toStringMap into key=value pairs joined by pipes.
 */
package com.elverel.domain.publishing.metric;

import com.google.common.base.Joiner;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Produces a single minimal log
 */
@Component
public class LogMetricsEmitter extends MetricsEmitter
{

    private final Logger m_logger = LoggerFactory.getLogger(LogMetricsEmitter.class);
    private static final String UNKNOWN_METRICS_VALUE = "unknown";

    public LogMetricsEmitter(){
    }

    @Override
    public void emit(IAuthenticatedUser user, Metrics metrics)
    {
        // Null values print as "unknown" and the map's order is kept. For example, status "A" with
        // a null error_code gives "status=A|error_code=unknown".
        String metricsString = Joiner.on("|")
                .withKeyValueSeparator("=")
                .useForNull(UNKNOWN_METRICS_VALUE)
                .join(MetricsHelper.toStringMap(metrics));

        m_logger.info("[Publishing Result Metrics]:{}", metricsString);
    }

    @Override
    public String getName()
    {
        return "Log";
    }
}
