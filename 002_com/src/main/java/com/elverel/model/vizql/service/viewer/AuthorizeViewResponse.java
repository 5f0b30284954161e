package com.elverel.model.vizql.service.viewer;

import java.util.Map;

public class AuthorizeViewResponse
{
    /**
     * The credentials that vizql should use on its IO paths.
     **/
    public final Map<String, String> credentials;
    /**
     * If a client sequence must break here and retry for any reason this will be true
     */
    public final Boolean clientShouldRetry;
    
    public AuthorizeViewResponse(Map<String, String> credentials, boolean clientShouldRetry)
    {
        this.credentials = credentials;
        // The boolean argument is autoboxed, so clientShouldRetry is never null when built here.
        this.clientShouldRetry = clientShouldRetry;
    }
}
