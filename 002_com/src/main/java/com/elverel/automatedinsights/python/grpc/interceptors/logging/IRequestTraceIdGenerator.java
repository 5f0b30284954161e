/*
 * Supplies ids to RequestTraceClientInterceptor, one fresh id per generateId call.
 */
package com.elverel.automatedinsights.python.grpc.interceptors.logging;

public interface IRequestTraceIdGenerator {
    public String generateId();
}
