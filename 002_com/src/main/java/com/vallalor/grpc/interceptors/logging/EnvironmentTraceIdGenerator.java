package com.vallalor.grpc.interceptors.logging;

/**
 * Generates trace ids as random UUIDs: the generator the automated insights client already has.
 */
public class EnvironmentTraceIdGenerator
        extends com.elverel.automatedinsights.python.grpc.interceptors.logging.EnvironmentTraceIdGenerator {
}
