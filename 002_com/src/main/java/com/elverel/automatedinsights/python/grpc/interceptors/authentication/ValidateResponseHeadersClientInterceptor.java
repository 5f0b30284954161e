/*
 * Client interceptor that checks each response for the shared secret before passing anything to
 * the caller's listener. The wrapping listener checks the secret once: on the headers if they
 * arrive, otherwise on the trailers at close. Until a check passes, messages are dropped. A failed
 * header check cancels the call, and a close that would otherwise report OK or CANCELLED is
 * reported as UNAUTHENTICATED instead.
 */
package com.elverel.automatedinsights.python.grpc.interceptors.authentication;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accepts answers only from the Python process this server started: a response must carry the
 * response secret in its headers (or, for a response without headers, its trailers). Otherwise its
 * messages are dropped and the call ends as UNAUTHENTICATED.
 */
public class ValidateResponseHeadersClientInterceptor implements ClientInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ValidateResponseHeadersClientInterceptor.class);

    private final byte[] m_responseSecret;

    public ValidateResponseHeadersClientInterceptor(String responseSecret) {
        // The secret is kept as ASCII bytes for the byte comparison in isValid. A null secret
        // makes every response fail the check.
        m_responseSecret = responseSecret == null ? null : responseSecret.getBytes(StandardCharsets.US_ASCII);
    }

    private boolean isValid(Metadata metadata) {
        final String secret = metadata.get(ServiceCredentialConstants.RESPONSE_SECRET_HEADER);
        // MessageDigest.isEqual compares the full arrays, so the time it takes does not depend on
        // where they first differ.
        return secret != null && m_responseSecret != null
                && MessageDigest.isEqual(m_responseSecret, secret.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                               CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                // Inside the listener below, this refers to the listener, so the call is captured
                // here for the later cancel.
                final ClientCall<ReqT, RespT> call = this;
                super.start(new ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(responseListener) {
                    private boolean m_checked;
                    private boolean m_valid;

                    @Override
                    public void onHeaders(Metadata responseHeaders) {
                        m_checked = true;
                        m_valid = isValid(responseHeaders);
                        if (!m_valid) {
                            LOGGER.warn("Response to {} does not carry the expected secret; cancelling the call",
                                    method.getFullMethodName());
                            call.cancel("Response not identified", null);
                            // Failing headers are not forwarded. The cancel leads to onClose with
                            // CANCELLED, which is then reported as UNAUTHENTICATED.
                            return;
                        }
                        super.onHeaders(responseHeaders);
                    }

                    @Override
                    public void onMessage(RespT message) {
                        // Messages are dropped whenever m_valid is false, whether the check failed
                        // or has not happened yet.
                        if (m_valid) {
                            super.onMessage(message);
                        }
                    }

                    @Override
                    public void onClose(Status status, Metadata trailers) {
                        // A trailers-only response never calls onHeaders, so its secret is checked
                        // here. When the headers were already checked, the trailers are not
                        // checked again.
                        if (!m_checked) {
                            m_checked = true;
                            m_valid = isValid(trailers);
                        }
                        // Only OK and CANCELLED are replaced. Any other failure status, such as
                        // UNAVAILABLE, reaches the caller unchanged even without a valid secret.
                        if (!m_valid && (status.isOk() || status.getCode() == Status.Code.CANCELLED)) {
                            super.onClose(Status.UNAUTHENTICATED.withDescription(
                                    "Response of " + method.getFullMethodName() + " not identified"), trailers);
                            return;
                        }
                        super.onClose(status, trailers);
                    }
                }, headers);
            }
        };
    }
}
