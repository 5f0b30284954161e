/*
 * Mutable holder of a node's role and of its services keyed by service name. Services are added
 * one at a time with addService or replaced all together with setServices.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.bind.annotation.XmlType;

/**
 * The services of one node of a topology version, by service name, and the node's role.
 */
@XmlType(name = "nodeTopology")
public class NodeTopologyType {

    /**
     * A LinkedHashMap, so services keep insertion order.
     */
    private Map<String, ServiceSummaryType> m_services = new LinkedHashMap<>();
    private String m_role;

    public Map<String, ServiceSummaryType> getServices() {
        return m_services;
    }

    public NodeTopologyType setServices(Map<String, ServiceSummaryType> value) {
        m_services = value;
        return this;
    }

    public String getRole() {
        return m_role;
    }

    public NodeTopologyType setRole(String value) {
        m_role = value;
        return this;
    }

    /**
     * Needs a non-null, mutable map, which the default map is; a second service under the same
     * name replaces the first.
     */
    public NodeTopologyType addService(String serviceName, ServiceSummaryType service) {
        m_services.put(serviceName, service);
        return this;
    }
}
