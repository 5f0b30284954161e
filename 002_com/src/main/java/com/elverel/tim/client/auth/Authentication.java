package com.elverel.tim.client.auth;

import com.elverel.tim.client.Pair;

import java.util.List;
import java.util.Map;

/**
 * Implementations return nothing, so credentials take effect only by changing the given query list
 * and header map in place.
 */
public interface Authentication {
    /**
     * Apply authentication settings to header and query params.
     *
     * @param queryParams List of query parameters
     * @param headerParams Map of header parameters
     */
    void applyToParams(List<Pair> queryParams, Map<String, String> headerParams);
}
