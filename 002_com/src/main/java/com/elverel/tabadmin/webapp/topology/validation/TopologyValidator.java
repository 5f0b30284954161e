package com.elverel.tabadmin.webapp.topology.validation;

import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.exceptions.ValidationException;
import com.elverel.tabadmin.webapp.topology.TopologyRequiredServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks a topology before it is applied: the services it may not go without are there, and a
 * service that may run only once in the cluster runs at most once.
 */
public class TopologyValidator {
    private final TopologyRequiredServices m_requiredServices;

    public TopologyValidator(TopologyRequiredServices requiredServices) {
        m_requiredServices = requiredServices;
    }

    /** The violations found, as message keys with their parameters; empty when the topology is valid. */
    public Map<String, List<Object>> validate(VersionedTopology topology, IConfigurationSettings configuration) {
        Map<String, List<Object>> violations = new LinkedHashMap<>();
        Map<String, ClusterNode> nodes = new LinkedHashMap<>(topology.getUnversionedClusterNodes());
        nodes.values().removeIf(node -> node == null || node.isRemoved());
        if (m_requiredServices != null) {
            for (String missing : m_requiredServices.getMissingRequiredServices(nodes)) {
                violations.computeIfAbsent("errors.topology.validation.required_service_missing", key -> new ArrayList<>()).add(missing);
            }
        }
        Map<String, Integer> singletonCounts = new LinkedHashMap<>();
        for (ClusterNode node : nodes.values()) {
            for (ControllerRequestedService service : node.getServices()) {
                ServiceConfiguration.getServiceConfigurationForServiceName(service.getName())
                    .filter(ServiceConfiguration::isSingleton)
                    .ifPresent(config -> singletonCounts.merge(service.getName(), 1, Integer::sum));
            }
        }
        singletonCounts.forEach((service, count) -> {
            if (count > 1) {
                violations.computeIfAbsent("errors.topology.validation.singleton_service", key -> new ArrayList<>()).add(service);
            }
        });
        return violations;
    }

    /** @throws ValidationException naming every violation, when the topology is not valid */
    public void validateAndThrowIfError(VersionedTopology topology, IConfigurationSettings configuration) {
        Map<String, List<Object>> violations = validate(topology, configuration);
        if (!violations.isEmpty()) {
            throw new ValidationException(Collections.unmodifiableMap(violations));
        }
    }
}
