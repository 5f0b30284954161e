package com.elverel.service.status;

import org.apache.http.HttpResponse;

/**
 * The outcome of an HTTP status request: the response, null when none came.
 */
public class HttpStatusContext
{
    private final HttpResponse m_response;

    public HttpStatusContext(HttpResponse response)
    {
        m_response = response;
    }

    public HttpResponse getResponse()
    {
        return m_response;
    }
}
