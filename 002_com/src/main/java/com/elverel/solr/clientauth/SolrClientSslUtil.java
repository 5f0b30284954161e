package com.elverel.solr.clientauth;

import com.google.common.base.Strings;

/**
 * TLS settings of the Solr clients. The clients' HTTP connections take their trust store from the
 * JVM's javax.net.ssl properties, which setupClientForSSL sets.
 */
public final class SolrClientSslUtil {

    private SolrClientSslUtil() {
    }

    public static void setupClientForSSL(String trustStorePath, String trustStorePassword) {
        if (!Strings.isNullOrEmpty(trustStorePath)) {
            System.setProperty("javax.net.ssl.trustStore", trustStorePath);
        }
        if (trustStorePassword != null) {
            System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
        }
    }

    /**
     * HTTPS is used when the caller allows it and the SSL feature flag is on; an unset flag counts
     * as off.
     */
    public static boolean isHttps(boolean allowed, Boolean sslFeatureFlag) {
        return allowed && Boolean.TRUE.equals(sslFeatureFlag);
    }

    public static String getProtocol(boolean useHttps) {
        return useHttps ? "https" : "http";
    }
}
