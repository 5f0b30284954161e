/*
 * Carries the settings of a JMX enable job as JSON. The constructor and the getters bind each
 * field to the same property name, so a serialized value reads back unchanged, and unknown
 * properties are ignored.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The parameters of the job that enables JMX: whether it is secured, the access its user gets, and
 * whether TLS (with client certificates) is used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class EnableJmxJobParam {
    /**
     * These fields are boxed rather than primitive, so a flag the JSON leaves out stays null
     * instead of becoming false, and a reader can tell "unset" from "off".
     */
    private final Boolean m_secure;
    private final String m_access;
    private final Boolean m_useSsl;
    private final Boolean m_useClientAuth;

    @JsonCreator
    public EnableJmxJobParam(@JsonProperty("secure") Boolean secure,
                             @JsonProperty("access") String access,
                             @JsonProperty("useSsl") Boolean useSsl,
                             @JsonProperty("useClientAuth") Boolean useClientAuth) {
        m_secure = secure;
        m_access = access;
        m_useSsl = useSsl;
        m_useClientAuth = useClientAuth;
    }

    @JsonProperty("secure")
    public Boolean getSecure() {
        return m_secure;
    }

    @JsonProperty("access")
    public String getAccess() {
        return m_access;
    }

    @JsonProperty("useSsl")
    public Boolean getUseSsl() {
        return m_useSsl;
    }

    @JsonProperty("useClientAuth")
    public Boolean getUseClientAuth() {
        return m_useClientAuth;
    }
}
