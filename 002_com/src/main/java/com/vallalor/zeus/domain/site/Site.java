package com.vallalor.zeus.domain.site;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;
import java.util.UUID;

/** An online site as the account service holds it; fields it leaves out stay null. */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Site {
    @JsonProperty("uuid")
    private UUID m_uuid;
    @JsonProperty("trial")
    private Boolean m_trial;
    @JsonProperty("siteType")
    private SiteType m_siteType;
    @JsonProperty("serviceStopDateTime")
    private String m_serviceStopDateTime;

    public UUID getUUID() {
        return m_uuid;
    }

    public Boolean isTrial() {
        return m_trial;
    }

    public SiteType getSiteType() {
        return m_siteType;
    }

    /** ISO offset date-time, or null when the site has no stop date. */
    public OffsetDateTime getServiceStopDateTime() {
        return m_serviceStopDateTime == null ? null : OffsetDateTime.parse(m_serviceStopDateTime);
    }
}
