package com.elverel.tabadmin.webapp.viewmodels;

import java.util.LinkedHashSet;
import java.util.Set;
import javax.xml.bind.annotation.XmlType;

/**
 * The services configured to run outside the cluster.
 */
@XmlType(name = "externalServiceList")
public class ExternalServiceListType {

    /**
     * Starts as an empty LinkedHashSet, so a fresh instance returns an empty set rather than null
     * and keeps insertion order.
     */
    private Set<String> m_enabledExternalServices = new LinkedHashSet<>();

    /**
     * Returns the live set, so changes a caller makes alter this object.
     */
    public Set<String> getEnabledExternalServices() {
        return m_enabledExternalServices;
    }

    /**
     * Replaces the set with the caller's reference, which may be null or unordered.
     */
    public ExternalServiceListType setEnabledExternalServices(Set<String> value) {
        m_enabledExternalServices = value;
        return this;
    }

}
