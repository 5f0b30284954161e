package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The parameters of the job that enables the metadata services: whether metadata is scoped to the
 * whole site.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class EnableMetadataServicesParam {
    private final boolean m_useSiteWideScope;

    @JsonCreator
    public EnableMetadataServicesParam(@JsonProperty("useSiteWideScope") boolean useSiteWideScope) {
        m_useSiteWideScope = useSiteWideScope;
    }

    @JsonProperty("useSiteWideScope")
    public boolean shouldUseSiteWideScope() {
        return m_useSiteWideScope;
    }
}
