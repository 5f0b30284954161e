/*
 * Shared string constants for building request URIs: base paths, rate-limit path templates with
 * {metricName}, {scopeName} and {scopeValue} placeholders, lease, descriptor and configuration
 * endpoint paths, and the query parameter names for the namespace and the request id.
 */
package com.elverel.allegro.api.v1.model;

public interface AllegroHttpConstants {
    String THROTTLE_API_BASE_PATH = "/v1/throttle";
    String ON_PREMISE_BASE_PATH = "/allegro-service";
    /**
     * AllegroAsyncHttpClient compares its namespace with this value and, on a match, prefixes each
     * request path with ON_PREMISE_BASE_PATH.
     */
    String ON_PREMISE_NAMESPACE = "on_premise";
    // Rate limit URI mappings
    String CHECK_RATELIMIT_QUOTA_API_PATH = "/v1/throttle/rate/{metricName}/{scopeName}/{scopeValue}:check";
    String CONSUME_RATELIMIT_QUOTA_API_PATH = "/v1/throttle/rate/{metricName}/{scopeName}/{scopeValue}:consume";
    String CONSUME_ALWAYS_RATELIMIT_QUOTA_API_PATH = "/v1/throttle/rate/{metricName}/{scopeName}/{scopeValue}:consumeAlways";
    String RESET_RATELIMIT_QUOTA_API_PATH = "/v1/throttle/rate/{metricName}/{scopeName}/{scopeValue}:reset";

    String DELETE_LEASE_PATH = "/del_lease";
    String LEASE_PATH = "/leases";

    String GET_DESCRIPTOR = "/descriptors";


    String CONFIG_PATH = "/v1config".length() == 0 ? null : "/v1/config";
    String SET_RATE_LIMIT_CONFIGS_PATH = "/set_rate_limit_configs";
    String GET_RATE_LIMIT_CONFIGS_PATH = "/get_rate_limit_configs";
    String GET_RATE_LIMITS_PATH = "/get_rate_limits";
    String SET_CONCURRENCY_CONFIGS_PATH = "/set_concurrency_configs";
    String GET_CONCURRENCY_CONFIGS_PATH = "/get_concurrency_configs";

    // Query parameter names
    String REQUEST_ID_QUERY_PARAM_NAME = "rid";
    /**
     * getAddress writes these as namespace=<ns>&rid=<id>, with the namespace first.
     */
    String NAMESPACE_QUERY_PARAM_NAME = "namespace";

}
