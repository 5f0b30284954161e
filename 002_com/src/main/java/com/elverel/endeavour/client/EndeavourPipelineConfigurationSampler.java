/*
 * Decides for each new span whether it is recorded and sampled by combining two checks. The first
 * asks whether the span's kind may begin a trace with the given trace id. The second asks whether
 * the span's name and attributes are admitted by the current pipeline configuration. A span that
 * fails either check gets NOT_RECORD.
 */
package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.PipelineConfiguration;
import com.elverel.io.opentelemetry.common.ReadableAttributes;
import com.elverel.io.opentelemetry.sdk.trace.Sampler;
import com.elverel.io.opentelemetry.sdk.trace.Samplers;
import com.elverel.io.opentelemetry.trace.Link;
import com.elverel.io.opentelemetry.trace.Span;
import com.elverel.io.opentelemetry.trace.SpanContext;
import com.elverel.io.opentelemetry.trace.TraceId;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Used internally to sample spans based on the current {@link PipelineConfiguration}.
 */
class EndeavourPipelineConfigurationSampler implements Sampler {

    @Override
    public SamplingResult shouldSample(
            @Nullable SpanContext parentContext,
            TraceId traceId,
            String name,
            Span.Kind spanKind,
            ReadableAttributes attributes,
            List<Link> parentLinks) {

        // The kind check runs first, and the configuration is not consulted when it fails. So even
        // an app_startup span of kind CLIENT with an invalid trace id is not recorded.
        if (canStartTrace(traceId, spanKind) && isSpanAllowed(name, attributes)) {
            return Samplers.emptySamplingResult(Decision.RECORD_AND_SAMPLED);
        }
        return Samplers.emptySamplingResult(Decision.NOT_RECORD);
    }

    private boolean canStartTrace(TraceId traceId, Span.Kind spanKind) {
        // CLIENT, INTERNAL and PRODUCER spans need a non-null, valid trace id. SERVER and CONSUMER
        // spans pass whatever the trace id, and any other kind is rejected.
        switch (spanKind) {
            case CLIENT:
            case INTERNAL:
            case PRODUCER:
                return traceId != null && traceId.isValid();
            case SERVER:
            case CONSUMER:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getDescription() {
        return EndeavourPipelineConfigurationSampler.class.getSimpleName();
    }

    /**
     * Looks up PipelineConfiguration.getCurrent() on every call rather than holding a copy.
     */
    private boolean isSpanAllowed(String name, ReadableAttributes attributes) {
        // Startup and shutdown spans must always be collected.
        return ("app_shutdown".equals(name) || "app_startup".equals(name)) ||
                PipelineConfiguration.getCurrent().isSpanAllowed(name, attributes);
    }
}
