/*
 * Holds configured domain settings and the schema name that the graph entity tables use.
 */
package com.elverel.recommendations.graph;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class GraphParameters {

    public static final String SCHEMA_NAME = "recommendations";

    /**
     * The trailing colon makes an unset property bind as an empty string.
     */
    @Value("${wgserver.domain.fqdn:}")
    private String m_fqdn;

    @Value("${wgserver.domain.default:}")
    private String m_domainDefault;

    public String getFqdn() { return m_fqdn; }

    public String getDomainDefault() { return m_domainDefault; }

}
