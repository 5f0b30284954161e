package com.elverel.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Options of one microservice of a service manifest: the URL prefix its context is deployed under
 * (none means the name of its archive).
 */
public final class MicroserviceOptions {

    private final String m_urlprefix;

    @JsonCreator
    public MicroserviceOptions(@JsonProperty("urlprefix") String urlprefix) {
        m_urlprefix = urlprefix;
    }

    @JsonProperty("urlprefix")
    public String getUrlprefix() {
        return m_urlprefix;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MicroserviceOptions && Objects.equals(m_urlprefix, ((MicroserviceOptions) obj).m_urlprefix);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_urlprefix);
    }
}
