package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;

/**
 * What a REST API handler returns: the response body and the API version it is written for. The
 * message converters marshal {@link #getResponse()} in the namespace of {@link #getApiVersion()}.
 */
public interface IRestApiResponse {

    TsResponse getResponse();

    RestApiVersion getApiVersion();
}
