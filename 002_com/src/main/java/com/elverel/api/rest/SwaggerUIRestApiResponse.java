package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;

/**
 * The answer of the swagger-ui endpoint: whether the page is available, and the API version it
 * describes (a version name such as "3.15"). Its body is an empty response in that version's
 * namespace.
 */
public class SwaggerUIRestApiResponse implements IRestApiResponse {

    private final boolean m_enabled;
    private final RestApiVersion m_apiVersion;
    private final TsResponse m_response = new TsResponse();

    public SwaggerUIRestApiResponse(boolean enabled, String apiVersion) {
        m_enabled = enabled;
        m_apiVersion = RestApiVersion.fromString(apiVersion);
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    @Override
    public TsResponse getResponse() {
        return m_response;
    }

    @Override
    public RestApiVersion getApiVersion() {
        return m_apiVersion;
    }
}
