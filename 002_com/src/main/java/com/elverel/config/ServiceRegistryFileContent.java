/*
 * Holds the JSON document that ServiceRegistryInfoFile reads and writes. Jackson builds it through
 * the annotated constructor and writes it out through the three getters, which carry the same
 * three property names, so a written file reads back into equal content. Properties it doesn't
 * know are skipped on reading.
 */
package com.elverel.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the service registry info file holds: every service instance of the cluster, and the
 * canonical host name of each node by node ordinal and by node id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceRegistryFileContent {
    private final List<ServiceInstanceInfo> m_instances;
    private final Map<Long, String> m_nodeOrdinalToHostName;
    private final Map<String, String> m_nodeIdToHostName;

    @JsonCreator
    public ServiceRegistryFileContent(@JsonProperty("instances") Collection<ServiceInstanceInfo> instances,
                                      @JsonProperty("nodeOrdinalToHostName") Map<Long, String> nodeOrdinalToHostName,
                                      @JsonProperty("nodeIdToHostName") Map<String, String> nodeIdToHostName) {
        // A null or absent "instances" becomes an empty list. The copy keeps later changes to the
        // caller's collection out, and the returned view throws UnsupportedOperationException on
        // change.
        m_instances = Collections.unmodifiableList(new ArrayList<>(instances == null ? Collections.emptyList() : instances));
        // Jackson turns the JSON object's string keys into Long from this parameter's declared
        // type. LinkedHashMap keeps the given map's iteration order, so a rewrite lists the nodes
        // in the order they were read.
        m_nodeOrdinalToHostName = Collections.unmodifiableMap(
            new LinkedHashMap<>(nodeOrdinalToHostName == null ? Collections.emptyMap() : nodeOrdinalToHostName));
        m_nodeIdToHostName = Collections.unmodifiableMap(
            new LinkedHashMap<>(nodeIdToHostName == null ? Collections.emptyMap() : nodeIdToHostName));
    }

    @JsonProperty("instances")
    public List<ServiceInstanceInfo> getInstances() {
        return m_instances;
    }

    @JsonProperty("nodeOrdinalToHostName")
    public Map<Long, String> getNodeOrdinalToHostName() {
        return m_nodeOrdinalToHostName;
    }

    @JsonProperty("nodeIdToHostName")
    public Map<String, String> getNodeIdToHostName() {
        return m_nodeIdToHostName;
    }
}
