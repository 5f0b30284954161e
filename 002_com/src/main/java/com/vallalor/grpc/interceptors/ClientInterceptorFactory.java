/*
 * Builds the fixed list of client interceptors for service calls: request tracing first, then the
 * shared-secret interceptor made by the given helper.
 */
package com.vallalor.grpc.interceptors;

import com.elverel.automatedinsights.python.grpc.interceptors.logging.IRequestTraceIdGenerator;
import com.elverel.automatedinsights.python.grpc.interceptors.logging.RequestTraceClientInterceptor;
import com.vallalor.grpc.interceptors.authentication.SecurityHelper;

import io.grpc.ClientInterceptor;

import java.util.Arrays;
import java.util.List;

/**
 * The client interceptors that calls to the services go through.
 */
public final class ClientInterceptorFactory {

    /**
     * Private so that the class is used only through its static method.
     */
    private ClientInterceptorFactory() {
    }

    /** Request tracing and shared-secret authentication. */
    public static List<ClientInterceptor> createDefaultClientInterceptors(IRequestTraceIdGenerator traceIdGenerator,
                                                                          SecurityHelper securityHelper) {
        // Arrays.asList gives a fixed-size list, so callers can't add or remove interceptors; each
        // call makes new interceptor instances.
        return Arrays.asList(new RequestTraceClientInterceptor(traceIdGenerator), securityHelper.createClientInterceptor());
    }
}
