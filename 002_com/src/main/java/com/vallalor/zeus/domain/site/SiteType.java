package com.vallalor.zeus.domain.site;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The kind of an online site, as the account service names it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class SiteType {
    @JsonProperty("name")
    private String m_name;

    public String getName() {
        return m_name;
    }
}
