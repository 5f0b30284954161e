/*
 * There are two ways to get a gateway. newMetricsGateway wraps a stub supplier the caller gives,
 * which is called for every RPC. newGrpcBuilder returns a GrpcBuilder whose setters collect host,
 * port, key store, optional trust store and base URL. Its buildGatewayService then loads the
 * stores into key and trust managers, builds one Netty channel with that TLS context, and wraps
 * one blocking stub on it. The store streams are read only during buildGatewayService.
 */
package com.vallalor.metrics.gateway.p4;

import com.vallalor.metrics.edge.p4.MetricsEdgeServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Objects;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Makes {@link IMetricsGateway}s: over stubs the caller supplies, or over a TLS channel of its own
 * to the metrics gateway at a host and port, authenticating with the client key store.
 */
public final class MetricsGatewayBuilder {

    /**
     * Not instantiable; only the static factories are used.
     */
    private MetricsGatewayBuilder() {
    }

    public static IMetricsGateway newMetricsGateway(Supplier<MetricsEdgeServiceGrpc.MetricsEdgeServiceBlockingStub> stubSupplier) {
        // A null supplier is rejected here instead of at the first RPC.
        return new GrpcMetricsGateway(Objects.requireNonNull(stubSupplier, "stubSupplier"));
    }

    public static GrpcBuilder newGrpcBuilder() {
        return new GrpcBuilder();
    }

    public static final class GrpcBuilder {
        private String m_host;
        /**
         * Used as set; it is 0 if setPort is never called.
         */
        private int m_port;
        /**
         * Required; read by KeyStore.load when the gateway is built.
         */
        private InputStream m_keyStoreStream;
        /**
         * Must not be null, since it is turned into a char array; the empty default gives an empty
         * password.
         */
        private String m_keyStorePassword = "";
        /**
         * Defaults to the JVM's default key store type at the time the builder is made.
         */
        private String m_keyStoreType = KeyStore.getDefaultType();
        private InputStream m_trustStoreStream;
        private String m_trustStorePassword = "";
        /**
         * Empty means KeyStore.getDefaultType() is used when the trust store is loaded.
         */
        private String m_trustStoreType = "";
        private String m_baseUrl;

        private GrpcBuilder() {
        }

        public GrpcBuilder setHost(String host) {
            m_host = host;
            return this;
        }

        public GrpcBuilder setPort(int port) {
            m_port = port;
            return this;
        }

        public GrpcBuilder setKeyStoreStream(InputStream keyStoreStream) {
            m_keyStoreStream = keyStoreStream;
            return this;
        }

        public GrpcBuilder setKeyStorePassword(String keyStorePassword) {
            m_keyStorePassword = keyStorePassword;
            return this;
        }

        public GrpcBuilder setKeyStoreType(String keyStoreType) {
            m_keyStoreType = keyStoreType;
            return this;
        }

        /** Null: the JVM's default trust store is used. */
        public GrpcBuilder setTrustStoreStream(InputStream trustStoreStream) {
            m_trustStoreStream = trustStoreStream;
            return this;
        }

        public GrpcBuilder setTrustStorePassword(String trustStorePassword) {
            m_trustStorePassword = trustStorePassword;
            return this;
        }

        public GrpcBuilder setTrustStoreType(String trustStoreType) {
            m_trustStoreType = trustStoreType;
            return this;
        }

        /** The base URL of this server; sent as the user agent of the calls. */
        public GrpcBuilder setBaseUrl(String baseUrl) {
            m_baseUrl = baseUrl;
            return this;
        }

        public IMetricsGateway buildGatewayService() {
            // Host and key store are required; the port is not checked.
            Objects.requireNonNull(m_host, "host");
            Objects.requireNonNull(m_keyStoreStream, "keyStoreStream");
            final ManagedChannel channel;
            try {
                // The key store is loaded here, so a wrong password or type fails now and is
                // wrapped below.
                final SslContextBuilder ssl = GrpcSslContexts.forClient().keyManager(keyManagers());
                // Without a trust store, no trust manager is set on the SSL context.
                if (m_trustStoreStream != null) {
                    ssl.trustManager(trustManagers());
                }
                // The TLS context is built once and fixed to this channel.
                final NettyChannelBuilder builder = NettyChannelBuilder.forAddress(m_host, m_port).sslContext(ssl.build());
                // The user agent is set only when a base URL was given.
                if (m_baseUrl != null) {
                    builder.userAgent(m_baseUrl);
                }
                channel = builder.build();
            } catch (IOException | GeneralSecurityException e) {
                // Both stream and key store failures end as IllegalStateException, with the
                // original as its cause.
                throw new IllegalStateException("Cannot set up TLS to the metrics gateway", e);
            }
            // One stub on the new channel; the supplier below returns it for every call, so all
            // calls share this channel.
            final MetricsEdgeServiceGrpc.MetricsEdgeServiceBlockingStub stub = MetricsEdgeServiceGrpc.newBlockingStub(channel);
            return new GrpcMetricsGateway(() -> stub);
        }

        private KeyManagerFactory keyManagers() throws IOException, GeneralSecurityException {
            // The same password both opens the store and unlocks its private keys, so the key
            // entries must use the store's password.
            final char[] password = m_keyStorePassword.toCharArray();
            final KeyStore keyStore = KeyStore.getInstance(m_keyStoreType);
            keyStore.load(m_keyStoreStream, password);
            final KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, password);
            return factory;
        }

        private TrustManagerFactory trustManagers() throws IOException, GeneralSecurityException {
            // A type of "" loads the JVM default type; a type of "PKCS12" loads PKCS12.
            final KeyStore trustStore = KeyStore.getInstance(m_trustStoreType.isEmpty() ? KeyStore.getDefaultType() : m_trustStoreType);
            trustStore.load(m_trustStoreStream, m_trustStorePassword.toCharArray());
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Only certificates are read, so no password is passed here.
            factory.init(trustStore);
            return factory;
        }
    }
}
