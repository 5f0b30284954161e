package com.elverel.automatedinsights.python.grpc.interceptors.logging;

import java.util.UUID;

/**
 * Default TraceID generator implementation (generates a random UUID).
 * Use cases that wish to calculate TraceIDs via some alternative method must implement IRequestTraceIdGenerator
 * and pass it to the RequestTraceClientInterceptor.
 */
public class EnvironmentTraceIdGenerator implements IRequestTraceIdGenerator {
    @Override
    public String generateId() {
        // Each call returns a new random UUID, so parent ids differ between calls.
        return UUID.randomUUID().toString();
    }
}
