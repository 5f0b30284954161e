/*
 * Holds the parsed maxAge value of a crosstab export; it has a getter but no setter.
 */
package com.elverel.api.rest.vizexport.util;

public class RestApiCrosstabProperties {
    private Integer m_maxAge;
    
    public RestApiCrosstabProperties(Integer maxAge) {
        m_maxAge = maxAge;
    }

    public Integer getMaxAge() {
        return m_maxAge;
    }
}
