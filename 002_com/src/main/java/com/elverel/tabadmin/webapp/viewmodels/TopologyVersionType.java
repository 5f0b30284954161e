/*
 * Holder of a version string and of the node topologies keyed by node id, with chained setters.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.bind.annotation.XmlType;

/**
 * A topology version: the node topologies by node id.
 */
@XmlType(name = "topologyVersion")
public class TopologyVersionType {

    /**
     * Starts as an empty LinkedHashMap, so nodes keep insertion order; with no add method, callers
     * add nodes through the map that getNodes returns.
     */
    private Map<String, NodeTopologyType> m_nodes = new LinkedHashMap<>();
    private String m_version;

    public Map<String, NodeTopologyType> getNodes() {
        return m_nodes;
    }

    public TopologyVersionType setNodes(Map<String, NodeTopologyType> value) {
        m_nodes = value;
        return this;
    }

    public String getVersion() {
        return m_version;
    }

    public TopologyVersionType setVersion(String value) {
        m_version = value;
        return this;
    }

}
