/*
 * Mutable holder with chained setters and no validation. The single address and the address set
 * are stored separately, and nothing keeps them consistent.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import java.util.LinkedHashSet;
import java.util.Set;
import javax.xml.bind.annotation.XmlType;

/**
 * What is known of a node: its addresses and resources, and the configuration and topology versions it follows.
 */
@XmlType(name = "nodeInfo")
public class NodeInfoType {

    private String m_nodeId;
    private String m_address;
    /**
     * Starts as an empty LinkedHashSet, so getAddresses() on a fresh instance is never null and
     * keeps insertion order while dropping duplicates; setAddresses(null) can still make it null.
     */
    private Set<String> m_addresses = new LinkedHashSet<>();
    /**
     * Processor count, memory and disk space are wrapper types, so null means not reported; this
     * class fixes no unit for the two Long values.
     */
    private Integer m_processorCount;
    private Long m_availableMemory;
    private Long m_totalDiskSpace;
    private String m_configurationVersion;
    private String m_topologyVersion;

    public String getNodeId() {
        return m_nodeId;
    }

    public NodeInfoType setNodeId(String value) {
        m_nodeId = value;
        return this;
    }

    public String getAddress() {
        return m_address;
    }

    public NodeInfoType setAddress(String value) {
        m_address = value;
        return this;
    }

    /**
     * Returns the set itself, not a copy, so a caller that adds addresses changes this instance
     * directly.
     */
    public Set<String> getAddresses() {
        return m_addresses;
    }

    /**
     * Stores the caller's set without copying it, so later changes to that set show up here.
     */
    public NodeInfoType setAddresses(Set<String> value) {
        m_addresses = value;
        return this;
    }

    public Integer getProcessorCount() {
        return m_processorCount;
    }

    public NodeInfoType setProcessorCount(Integer value) {
        m_processorCount = value;
        return this;
    }

    public Long getAvailableMemory() {
        return m_availableMemory;
    }

    public NodeInfoType setAvailableMemory(Long value) {
        m_availableMemory = value;
        return this;
    }

    public Long getTotalDiskSpace() {
        return m_totalDiskSpace;
    }

    public NodeInfoType setTotalDiskSpace(Long value) {
        m_totalDiskSpace = value;
        return this;
    }

    public String getConfigurationVersion() {
        return m_configurationVersion;
    }

    public NodeInfoType setConfigurationVersion(String value) {
        m_configurationVersion = value;
        return this;
    }

    public String getTopologyVersion() {
        return m_topologyVersion;
    }

    public NodeInfoType setTopologyVersion(String value) {
        m_topologyVersion = value;
        return this;
    }

}
