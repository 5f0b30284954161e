package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;

/**
 * A handler's response body together with the API version named in the request path.
 */
public class TsRestApiResponse<T extends TsResponse> implements IRestApiResponse {

    private final T m_response;
    private final RestApiVersion m_apiVersion;

    public TsRestApiResponse(T response, RestApiVersion apiVersion) {
        m_response = response;
        m_apiVersion = apiVersion;
    }

    @Override
    public T getResponse() {
        return m_response;
    }

    @Override
    public RestApiVersion getApiVersion() {
        return m_apiVersion;
    }
}
