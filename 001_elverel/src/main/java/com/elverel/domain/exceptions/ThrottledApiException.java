package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A caller made more requests of one kind (metric) than its rate allows; it may try again after
 * the given time.
 */
public class ThrottledApiException extends DomainException {
    private final String m_metric;
    private final Duration m_retryAfter;

    public ThrottledApiException(String metric, Duration retryAfter) {
        super(CommonErrorCode.TOO_MANY_REQUESTS,
              "Too many requests for " + metric + "; retry after " + retryAfter.getSeconds() + " seconds");
        m_metric = metric;
        m_retryAfter = retryAfter;
    }

    public static ThrottledApiException forMetricAndRetry(String metric, Duration retryAfter) {
        return new ThrottledApiException(metric, retryAfter == null ? Duration.ZERO : retryAfter);
    }

    /** The kind of request that was throttled. */
    public String getMetric() {
        return m_metric;
    }

    /** How long the caller should wait before trying again. */
    public Duration getRetryAfter() {
        return m_retryAfter;
    }

    /** What an error response tells the caller besides the code and message. */
    public Map<String, String> getErrorMetaData() {
        Map<String, String> metaData = new LinkedHashMap<>();
        metaData.put("metric", m_metric);
        metaData.put("retryAfterSeconds", String.valueOf(m_retryAfter.getSeconds()));
        return metaData;
    }
}
