/*
 * Provides a blocking gRPC client for the control service's drain call. Callers fill in a Builder
 * with a port, a secret supplier and a drain deadline; the host defaults to localhost. build()
 * opens a plaintext Netty channel whose default client interceptors add trace ids and the
 * secret-based security helper. drain() sends one empty request under the deadline and logs the
 * counts returned, and close() shuts the channel down at once, which suits try-with-resources.
 */
package com.elverel.vizqlserver.grpc;

import com.google.common.base.Strings;
import com.vallalor.control.v1.ControlServiceGrpc;
import com.vallalor.control.v1.DrainRequest;
import com.vallalor.control.v1.DrainResponse;
import com.vallalor.grpc.interceptors.ClientInterceptorFactory;
import com.vallalor.grpc.interceptors.authentication.ISecretKeySupplier;
import com.vallalor.grpc.interceptors.authentication.SecurityHelper;
import com.vallalor.grpc.interceptors.logging.EnvironmentTraceIdGenerator;

import io.grpc.ManagedChannel;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ControlAppGrpc implements AutoCloseable {

    public static class Builder {
        private String m_host = "localhost";
        private ISecretKeySupplier m_secretSource;
        /**
         * Stays 0 unless setPort is called.
         */
        private int m_port;
        /**
         * Must be set before drain is called, because drain calls toNanos on it.
         */
        private Duration m_deadline;

        public ControlAppGrpc build() {
            return new ControlAppGrpc(
                new SecurityHelper(m_secretSource),
                m_host,
                m_port,
                m_deadline);
        }

        public Builder setHost(String host) {
            m_host = host;
            return this;
        }

        public Builder setPort(int port) {
            m_port = port;
            return this;
        }

        public Builder setSecrets(ISecretKeySupplier secretSource)
            throws IllegalArgumentException {
            // Both keys are read once here only to validate them; on failure the builder keeps its
            // previous supplier.
            if(Strings.isNullOrEmpty(secretSource.getRequestSecretKey())
                || Strings.isNullOrEmpty(secretSource.getResponseSecretKey())) {
                throw new IllegalArgumentException("Null values in secretSource");
            }

            m_secretSource = secretSource;
            return this;
        }

        public Builder setDrainDeadline(Duration deadline) {
            m_deadline = deadline;
            return this;
        }
    }

    public static Builder builder() { return new Builder(); }

    private final SecurityHelper m_securityHelper;
    private final Logger m_logger;
    private final ManagedChannel m_channel;
    private final ControlServiceGrpc.ControlServiceBlockingStub m_stub;
    private final Duration m_drainDeadline;

    private ControlAppGrpc(SecurityHelper securityHelper, String host, int port, Duration drainDeadline) {
        m_securityHelper = securityHelper;
        // usePlaintext means the channel has no TLS; the secret keys are applied only through the
        // interceptors.
        m_channel = NettyChannelBuilder.forAddress(host, port)
                .intercept(ClientInterceptorFactory.createDefaultClientInterceptors(
                        new EnvironmentTraceIdGenerator(), m_securityHelper)
                )
                .usePlaintext()
                .build();
        m_stub = ControlServiceGrpc.newBlockingStub(m_channel);
        m_logger = LoggerFactory.getLogger(getClass());
        m_drainDeadline = drainDeadline;
    }

    public DrainResponse drain() throws StatusRuntimeException {
        DrainRequest request = DrainRequest.newBuilder().build();
        DrainResponse response = m_stub
                .withDeadlineAfter(m_drainDeadline.toNanos(), TimeUnit.NANOSECONDS)
                .drain(request);

        m_logger.info(
                "VizQL Server drained {} sessions in {} seconds, and has {} remaining",
                response.getEvictedSessions(),
                response.getElapsedSeconds(),
                response.getRemainingSessions());

        return response;
    }

    @Override
    public void close() throws IOException {
        // shutdownNow cancels any call still in flight and does not wait for the channel to
        // terminate.
        m_channel.shutdownNow();
    }
}
