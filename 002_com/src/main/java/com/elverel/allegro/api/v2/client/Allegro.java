package com.elverel.allegro.api.v2.client;

import com.elverel.allegro.api.v2.client.service.IConcurrencyConfigurationService;
import com.elverel.allegro.api.v2.client.service.IRateLimitConfigurationService;
import com.elverel.allegro.api.v2.client.service.implementation.ConcurrencyConfigurationService;
import com.elverel.allegro.api.v2.client.service.implementation.RateLimitConfigurationService;

/**
 * This class has static factories only. Each call builds a new AllegroAsyncHttpClient, and all of
 * those clients share one async engine. host must be non-empty, or construction throws
 * IllegalArgumentException.
 */
public final class Allegro {
    private Allegro() {
    }

    /**
     * Returns ILeaseService backed by Http bridge service
     * @param namespace : Customer namespace.
     * @param host : DNS host address.
     * @param port : port to be used
     * @param authValue : Either API KEY or AWS IAM KEY = assumedRoleArn value for AWS IAM key, apiKey string value for
     *                  API key
     * @param authMethodName : AWS IAM, or API KEY
     * @return lease service using https
     */
    public static ILeaseService getSecureLeaseService(
            String namespace,
            String host,
            int port,
            String authValue,
            AuthMethodName authMethodName) {
        // The secure and insecure variants differ only in the URI scheme. port is used as given,
        // so it must match the scheme.
        return new AsyncLeaseService(new AllegroAsyncHttpClient(namespace, "https", host, port, authValue, authMethodName));
    }

    /**
     * Returns ILeaseService backed by Http bridge service
     * @param namespace : Customer namespace.
     * @param host : DNS host address.
     * @param port : port to be used
     * @param authValue : Either API KEY or AWS IAM KEY = assumedRoleArn value for AWS IAM key, apiKey string value for
     *                  API key
     * @param authMethodName : AWS IAM, or API KEY
     * @return lease service using http
     */
    public static ILeaseService getInsecureLeaseService(
            String namespace,
            String host,
            int port,
            String authValue,
            AuthMethodName authMethodName) {
        // With API_KEY, a null or empty authValue sends the request with no x-api-key header at
        // all.
        return new AsyncLeaseService(new AllegroAsyncHttpClient(namespace, "http", host, port, authValue, authMethodName));
    }

    /**
     * Returns IRateLimitService backed by Http bridge service
     * @param namespace : Customer namespace.
     * @param host : DNS host address.
     * @param port : port to be used
     * @param authValue : Either API KEY or AWS IAM KEY = assumedRoleArn value for AWS IAM key, apiKey string value for
     *                  API key
     * @param authMethodName : AWS IAM, or API KEY
     * @return rate limit service using https
     */
    public static IRateLimitService getSecureRateLimitService(
            String namespace,
            String host,
            int port,
            String authValue,
            AuthMethodName authMethodName) {
        // With AWS_V4_SIGNATURE, authValue is the role ARN, and every request path is moved to the
        // "/v2" version before signing.
        return new RateLimitService(new AllegroAsyncHttpClient(namespace, "https", host, port, authValue, authMethodName));
    }

    /**
     * Returns IRateLimitService backed by Http bridge service
     * @param namespace : Customer namespace.
     * @param host : DNS host address.
     * @param port : port to be used
     * @param authValue : Either API KEY or AWS IAM KEY = assumedRoleArn value for AWS IAM key, apiKey string value for
     *                  API key
     * @param authMethodName : AWS IAM, or API KEY
     * @return rate limit service using http
     */
    public static IRateLimitService getInsecureRateLimitService(
            String namespace,
            String host,
            int port,
            String authValue,
            AuthMethodName authMethodName) {
        // A namespace of "on_premise" also puts "/allegro-service" in front of every request path.
        return new RateLimitService(new AllegroAsyncHttpClient(namespace, "http", host, port, authValue, authMethodName));
    }

    /**
     * Returns IConcurrencyConfigurationService backed by Http bridge service
     * @param namespace : Customer namespace.
     * @param host : DNS host address.
     * @param port : port to be used
     * @param authValue : Either API KEY or AWS IAM KEY = assumedRoleArn value for AWS IAM key, apiKey string value for
     *                  API key
     * @param authMethodName : AWS IAM, or API KEY
     * @return concurrency configuration service using http
     */
    public static IConcurrencyConfigurationService getInSecureConcurrencyConfigurationService(
            String namespace,
            String host,
            int port,
            String authValue,
            AuthMethodName authMethodName) {
        // This class offers configuration services only over http.
        return new ConcurrencyConfigurationService(new AllegroAsyncHttpClient(namespace, "http", host, port, authValue, authMethodName));
    }

    /**
     * Returns IRateLimitConfigurationService backed by Http bridge service
     * @param namespace : Customer namespace.
     * @param host : DNS host address.
     * @param port : port to be used
     * @param authValue : Either API KEY or AWS IAM KEY = assumedRoleArn value for AWS IAM key, apiKey string value for
     *                  API key
     * @param authMethodName : AWS IAM, or API KEY
     * @return rate limit configuration service using http
     */
    public static IRateLimitConfigurationService getInSecureRateLimitConfigurationService(
            String namespace,
            String host,
            int port,
            String authValue,
            AuthMethodName authMethodName) {
        // authValue and authMethodName are passed through unchanged. A null authMethodName is not
        // caught here and fails only when the first request is sent.
        return new RateLimitConfigurationService(new AllegroAsyncHttpClient(namespace, "http", host, port, authValue, authMethodName));
    }

}
