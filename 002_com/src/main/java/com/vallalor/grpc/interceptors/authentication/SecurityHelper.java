/*
 * Adds shared-secret checks to a client's gRPC calls. The interceptor from createClientInterceptor
 * wraps each call: at start it puts the request secret in the request headers, and it wraps the
 * response listener so headers and messages reach the caller only after the response secret was
 * seen. The secret is looked for first in the response headers and, failing that, in the trailers;
 * a call that closes without it in either is reported as UNAUTHENTICATED. Both secrets are read
 * from the supplier each time they are needed.
 */
package com.vallalor.grpc.interceptors.authentication;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Authenticates the calls of a client by shared secrets: each request carries the request secret,
 * and a response is accepted only if it carries the response secret.
 */
public class SecurityHelper {

    static final Metadata.Key<String> REQUEST_SECRET_HEADER = Metadata.Key.of("request_secret", Metadata.ASCII_STRING_MARSHALLER);
    static final Metadata.Key<String> RESPONSE_SECRET_HEADER = Metadata.Key.of("response_secret", Metadata.ASCII_STRING_MARSHALLER);

    private final ISecretKeySupplier m_secrets;

    public SecurityHelper(ISecretKeySupplier secrets) {
        m_secrets = Objects.requireNonNull(secrets, "secrets");
    }

    /** The interceptor that sends the request secret and checks the response secret. */
    public ClientInterceptor createClientInterceptor() {
        return new ClientInterceptor() {
            @Override
            public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                    CallOptions callOptions, Channel next) {
                return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
                    @Override
                    public void start(Listener<RespT> responseListener, Metadata headers) {
                        // The request secret is read at every call start, so a new value from the
                        // supplier applies to later calls.
                        headers.put(REQUEST_SECRET_HEADER, m_secrets.getRequestSecretKey());
                        super.start(new ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(responseListener) {
                            // Kept per call; it stays false until a response secret matches, and
                            // while it is false the headers and messages are dropped.
                            private boolean m_authenticated;

                            @Override
                            public void onHeaders(Metadata responseHeaders) {
                                m_authenticated = isResponseSecret(responseHeaders.get(RESPONSE_SECRET_HEADER));
                                if (m_authenticated) {
                                    super.onHeaders(responseHeaders);
                                }
                            }

                            @Override
                            public void onMessage(RespT message) {
                                if (m_authenticated) {
                                    super.onMessage(message);
                                }
                            }

                            @Override
                            public void onClose(Status status, Metadata trailers) {
                                // A trailers-only response has no separate headers, so the secret
                                // may first arrive here; if the headers already passed the check,
                                // it isn't repeated.
                                if (!m_authenticated) {
                                    m_authenticated = isResponseSecret(trailers.get(RESPONSE_SECRET_HEADER));
                                }
                                // Without a match, the server's status is replaced by
                                // UNAUTHENTICATED, and the trailers are still passed on.
                                super.onClose(m_authenticated ? status
                                        : Status.UNAUTHENTICATED.withDescription("The response did not carry the response secret"),
                                        trailers);
                            }
                        }, headers);
                    }
                };
            }
        };
    }

    private boolean isResponseSecret(String secret) {
        // A missing header fails; otherwise the ASCII bytes of both values must be equal in full.
        return secret != null && MessageDigest.isEqual(secret.getBytes(StandardCharsets.US_ASCII),
                m_secrets.getResponseSecretKey().getBytes(StandardCharsets.US_ASCII));
    }
}
