/*
 * Gathers, per metric id, either the fetched data points or the server error for that metric into
 * one batch object, built through a fluent Builder. The int overloads store ids as their decimal
 * string, so they share keys with the String overloads. build() passes the builder's own maps to
 * the batch without copying, so builder calls made after build() still change the batch already
 * returned.
 */
package com.elverel.domain.content.metrics;

import com.fasterxml.jackson.databind.JsonNode;
import com.elverel.domain.server.exception.TableauServerException;

import java.util.HashMap;
import java.util.Map;

public final class MetricDataPointsBatchImpl implements IMetricDataPointsBatch {

    /**
     * Keyed by metric id as a string; nothing stops the same id from also appearing in m_errors.
     */
    private Map<String, JsonNode> m_dataPoints;
    private Map<String, TableauServerException> m_errors;

    private MetricDataPointsBatchImpl(
            final Map<String, JsonNode> dataPoints,
            final Map<String, TableauServerException> errors
    ) {
        m_dataPoints = dataPoints;
        m_errors = errors;
    }

    @Override
    public Map<String, JsonNode> getData() {
        return m_dataPoints;
    }

    @Override
    public Map<String, TableauServerException> getErrors() {
        return m_errors;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Map<String, JsonNode> m_dataPointsMap = new HashMap<>();
        private Map<String, TableauServerException> m_errorsMap = new HashMap<>();

        private Builder() {
        }

        public MetricDataPointsBatchImpl build() {
            return new MetricDataPointsBatchImpl(
                    m_dataPointsMap, m_errorsMap
            );
        }

        /**
         * The id 42 is stored under "42", the same key that withDataPoints("42", ...) uses, so a
         * later call for either form replaces the earlier value.
         */
        public Builder withDataPoints(final int metricId, final JsonNode metricDataPoints) {
            m_dataPointsMap.put(
                    Integer.toString(metricId),
                    metricDataPoints
            );
            return this;
        }

        /**
         * Same key rule as withDataPoints; a second error for one id overwrites the first.
         */
        public Builder withError(final int metricId, final TableauServerException error) {
            m_errorsMap.put(
                    Integer.toString(metricId),
                    error
            );
            return this;
        }

        public Builder withDataPoints(final String metricId, final JsonNode metricDataPoints) {
            m_dataPointsMap.put(
                    metricId,
                    metricDataPoints
            );
            return this;
        }

        public Builder withError(final String metricId, final TableauServerException error) {
            m_errorsMap.put(
                    metricId,
                    error
            );
            return this;
        }
    }
}
