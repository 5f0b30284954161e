/*
 * Builds the Apollo GraphQL client used by the rest of the package, with config-driven timeouts
 * and an authorization interceptor on its HTTP client. The public constructor loads
 * ClientProperties first, because buildOkHttpClient reads the timeouts from them while buildClient
 * assembles the client. Custom TLS is applied only when both trust and key managers are supplied.
 * The package-private constructor takes a ready client and builds no HTTP stack.
 */
package com.elverel.catalog;

import com.apollographql.apollo.ApolloClient;
import com.google.common.annotations.VisibleForTesting;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Configures and builds an ApolloClient instance.
 */
public class BuildApolloClient {

    private ClientProperties clientProperties;
    /**
     * Created in buildOkHttpClient and added to the HTTP client, so callers reach it through the
     * getter. In the test constructor it is created but not attached to the supplied client.
     */
    private AuthorizationInterceptor authorizationInterceptor;
    private ApolloClient apolloClient;

    public BuildApolloClient(String serverUrl, TrustManager[] trustManagers, KeyManager[] keyManagers) throws KeyManagementException, NoSuchAlgorithmException {
        loadProperties();
        buildClient(serverUrl, trustManagers, keyManagers);
    }


    /**
     * Properties are still loaded here, so getClientProperties returns the same kind of object as
     * with the public constructor.
     */
    @VisibleForTesting
    BuildApolloClient(ApolloClient apolloClient) {
        loadProperties();
        this.authorizationInterceptor = new AuthorizationInterceptor();
        this.apolloClient = apolloClient;
    }

    public AuthorizationInterceptor getAuthorizationInterceptor() {
        return authorizationInterceptor;
    }

    public ApolloClient getApolloClient() {
        return apolloClient;
    }

    public ClientProperties getClientProperties() {
        return clientProperties;
    }

    private void buildClient(String serverUrl, TrustManager[] trustManagers, KeyManager[] keyManagers) throws NoSuchAlgorithmException, KeyManagementException {

        this.apolloClient = ApolloClient.builder().serverUrl(serverUrl)
                .okHttpClient(this.buildOkHttpClient(trustManagers, keyManagers)).build();
    }

    private OkHttpClient buildOkHttpClient(TrustManager[] trustManagers, KeyManager[] keyManagers) throws KeyManagementException, NoSuchAlgorithmException {

        this.authorizationInterceptor = new AuthorizationInterceptor();
        // Each timeout is read in seconds from its property key and falls back to 60. For example,
        // a missing okhttpclient.readtimeout gives a 60-second read timeout.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .addInterceptor(authorizationInterceptor)
                .connectTimeout(clientProperties.getTimeout("okhttpclient.connecttimeout", 60), TimeUnit.SECONDS)
                .readTimeout(clientProperties.getTimeout("okhttpclient.readtimeout", 60), TimeUnit.SECONDS)
                .writeTimeout(clientProperties.getTimeout("okhttpclient.writetimeout", 60), TimeUnit.SECONDS);
        // Both arrays must be non-null and non-empty. If either is missing, no custom socket
        // factory or host name verifier is set and OkHttp keeps its default TLS setup.
        if (trustManagers != null && trustManagers.length > 0 && keyManagers != null && keyManagers.length > 0) {

            // OkHttp takes the trust manager alongside the factory. Only the first entry is used,
            // and it is cast to X509TrustManager, so a non-X509 first entry throws
            // ClassCastException.
            builder.sslSocketFactory(getSSLSocketFactory(trustManagers, keyManagers), (X509TrustManager) trustManagers[0]);
            builder.hostnameVerifier(new CustomHostNameVerifier());
        }

        return builder.build();
    }

    private void loadProperties() {
        clientProperties = new ClientProperties();
        clientProperties.loadConfigProperties();
    }

    private SSLSocketFactory getSSLSocketFactory(TrustManager[] trustManagers, KeyManager[] keyManagers) throws NoSuchAlgorithmException, KeyManagementException {
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the provider pick its default source of randomness.
        sslContext.init(keyManagers, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Accepts a host name only when the server's certificate names it.
     */
    public class CustomHostNameVerifier implements HostnameVerifier {
        /**
         * Delegates wholly to OkHttp's own verifier, so the result matches OkHttp's standard host
         * name check.
         */
        @Override
        public boolean verify(String hostName, SSLSession sslSession) {
            return OkHostnameVerifier.INSTANCE.verify(hostName, sslSession);
        }
    }

}
