package com.elverel.api.rest.util;

import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.viewmodels.TsResponse;

/**
 * Wraps a response body with the API version it is to be written for.
 */
public class ResponseWrapperWithVersion implements IRestApiResponse {

    private final RestApiVersion m_apiVersion;
    private final TsResponse m_response;

    public ResponseWrapperWithVersion(RestApiVersion apiVersion, TsResponse response) {
        m_apiVersion = apiVersion;
        m_response = response;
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
