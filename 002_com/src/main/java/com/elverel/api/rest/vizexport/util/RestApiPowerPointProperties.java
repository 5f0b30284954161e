/*
 * Holds the maxAge value of a PowerPoint export and a request URL that starts empty and can be
 * replaced later through setRequestUrl.
 */
package com.elverel.api.rest.vizexport.util;

public class RestApiPowerPointProperties {
    private Integer m_maxAge;
    private String m_requestUrl;

    public RestApiPowerPointProperties(Integer maxAge) {
        m_maxAge = maxAge;
        m_requestUrl = "";
    }
    
    public Integer getMaxAge() {
        return m_maxAge;
    }
    
    public String getRequestUrl() {
        return m_requestUrl;
    }
    
    public void setRequestUrl(String requestUrl) {
        m_requestUrl = requestUrl;

    }
 }
