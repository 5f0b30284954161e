/*
 * Client interceptor that wraps each new call and puts the request secret given at construction
 * into the outgoing headers just before the call starts. Everything else about the call is
 * forwarded unchanged.
 */
package com.elverel.automatedinsights.python.grpc.interceptors.authentication;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

/**
 * Identifies this server to the Python process: every outgoing call carries the request secret
 * the process was started with.
 */
public class AppendIdentifyingHeadersClientInterceptor implements ClientInterceptor {
    private final String m_requestSecret;

    public AppendIdentifyingHeadersClientInterceptor(String requestSecret) {
        m_requestSecret = requestSecret;
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                               CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                // This must run before super.start, which sends the headers. Metadata.put adds a
                // value, so a header that already carries this key keeps its earlier value as
                // well.
                headers.put(ServiceCredentialConstants.REQUEST_SECRET_HEADER, m_requestSecret);
                super.start(responseListener, headers);
            }
        };
    }
}
