/*
 * Builds the cluster topology settings from the current service state. Each non-external host,
 * taken in the key order of the host map, gets the next worker index. processHost writes that
 * worker's instance id, host name and per-service keys, plus global host keys for services that
 * name a single host. The local host's index becomes config.worker_id, and all worker host names
 * are joined into worker.hosts.
 */
package com.elverel.tabadmin.agent.configuration;

import com.google.common.base.MoreObjects;
import com.elverel.service.NodeIdentifier;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.hosts.HostIdentifier;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.service.hosts.HostServiceSummary;
import com.elverel.tabadmin.topology.Host;
import com.elverel.tabadmin.topology.ServiceState;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TopologyConfigResolver {
    private final ServiceState m_serviceState;
    private final TabadminZNodeLayout m_zNodeLayout;
    private static Logger s_logger = LoggerFactory.getLogger(TopologyConfigResolver.class);

    @Autowired
    public TopologyConfigResolver(ServiceState serviceState, TabadminZNodeLayout zNodeLayout) {
        m_serviceState = serviceState;
        m_zNodeLayout = zNodeLayout;
    }

    public IConfigurationSettings getTopologyConfiguration() throws Exception {
        // Identifier of this node, used to tell which worker index belongs to the local host.
        HostIdentifier localHostIdentifier = new HostIdentifier(m_zNodeLayout.getZooKeeperHostIdentifier());
        IConfigurationSettings topologyConfigSettings = ConfigurationSettingsImpl.newConfigurationSettings();
        s_logger.debug("Getting topology info from zookeeper.");

        HostServiceSummary allHostsAndServices = m_serviceState.getAllHostsAndServices();
        // Counts only the hosts that are kept, so skipped external hosts leave no gaps. For hosts
        // A, external X and B, A becomes worker 0 and B becomes worker 1.
        long workerIndex = 0;
        List<String> workerHosts = new ArrayList<String>();
        for (HostIdentifier hostIdentifier : allHostsAndServices.getAllHosts().keySet()) {
            // external hosts are not part of the worker topology
            if (NodeIdentifier.isExternalNode(hostIdentifier.getIdentifier())) {
                continue;
            }
            if (hostIdentifier.equals(localHostIdentifier)) {
                // Set only when the local host is among the non-external hosts; otherwise
                // config.worker_id is absent.
                topologyConfigSettings.put("config.worker_id", workerIndex);
            }
            processHost(hostIdentifier, workerHosts, workerIndex,
                allHostsAndServices, topologyConfigSettings);
            workerIndex++;
        }
        // When no worker host is found, worker.hosts is not written at all.
        putHostsListToSettings(topologyConfigSettings,
            "worker.hosts", workerHosts);
        s_logger.debug("Generated config for current topology: {}", topologyConfigSettings);
        return topologyConfigSettings;
    }

    void processHost(HostIdentifier hostIdentifier, List<String> workerHosts,
                     long workerIndex,
                     HostServiceSummary allHostsAndServices,
                     IConfigurationSettings topologyConfigSettings) {
        // use an instance friendly name instead of the the MAC address
        SortedMap<String, Integer> serviceCount = allHostsAndServices.getServicesForHost(hostIdentifier);
        // The Host is read from the same map that supplied the identifier, and its canonical
        // address serves as the name in every key written for this worker.
        Host host = allHostsAndServices.getAllHosts().get(hostIdentifier);
        String canonicalName = host.getCanonicalAddress();
        s_logger.debug("Processing host {} at index {}. Canonical name: {}",
            hostIdentifier, workerIndex, canonicalName);
        // Names are appended in index order, so entry i of workerHosts is the host of worker i.
        workerHosts.add(canonicalName);

        // add mapping of instance to host
        topologyConfigSettings.put(String.format("worker%d",
                                       workerIndex) +
                                       ".instance_id",
            workerIndex);
        topologyConfigSettings.put(String.format("worker%d",
                                           workerIndex) +
                                           ".host",
                                           canonicalName);
        for (ServiceConfiguration service : ServiceConfiguration.values()) {
            // A service with no entry for this host counts as 0 processes.
            long procCount = MoreObjects.firstNonNull(serviceCount.get(service.getServiceName()), 0);
            String serviceConfigKey = null;
            Object serviceConfigValue = null;
            switch (service.getConfigType()) {
                // The count goes under a worker-prefixed key. For example, three processes on
                // worker 1 give worker1.<configName> = 3.
                case PROCS:
                    serviceConfigKey = String.format(
                        "worker%d", workerIndex) +
                        '.' + service.getConfigName();
                    serviceConfigValue = procCount;
                    break;
                // Worker-prefixed boolean that is true exactly when the host runs at least one
                // process of the service.
                case ENABLED:
                    serviceConfigKey = String.format(
                        "worker%d", workerIndex) +
                        '.' + service.getConfigName();
                    serviceConfigValue = (procCount > 0);
                    break;
                // The key is global, not per worker, and only hosts that run the service set it.
                // When the count is 0 the key stays null, and addTopologySetting then writes
                // nothing.
                case HOST:
                    if (procCount > 0) {
                        serviceConfigKey = service.getConfigName();
                        serviceConfigValue = canonicalName;

                        // This assumption only works because only one host has PGActiveActive at a given time.
                        // The second time this setting is found will be for the other Postgres instance.
                        if (topologyConfigSettings.containsKey(serviceConfigKey)) {
                            // Key already set by another host: add the Postgres HA settings instead
                            addPgsqlHASettings(hostIdentifier, topologyConfigSettings, serviceConfigKey,
                                serviceConfigValue);
                            // Skips the normal write, so the first host's value under the global
                            // key is kept.
                            continue;
                        }
                    }
                    break;
                default:
                    throw new IllegalArgumentException(); // Enum should never reach here!
            }
            addTopologySetting(hostIdentifier, topologyConfigSettings, serviceConfigKey, serviceConfigValue);
        }
        // add a mapping for license.server to one of the hosts that's running the licenseservice
        if (serviceCount.containsKey("licenseservice") &&
            serviceCount.get("licenseservice") > 0) {
            // Each later host running licenseservice overwrites this, so the last such host in
            // iteration order wins.
            topologyConfigSettings.put("license.server",
                canonicalName);
        }
    }

    /**
     * Add the related settings of the Postgres HA to the Configuration.
     */
    protected void addPgsqlHASettings(HostIdentifier hostIdentifier,
                                      IConfigurationSettings topologyConfigSettings,
                                      String serviceConfigKey, Object serviceConfigValue) {
        // Value written earlier by another host. That host becomes pgsql0.host and the current
        // host becomes pgsql1.host. Any further host found would overwrite pgsql1.host. The first
        // argument of each addTopologySetting call only appears in the trace log.
        Object pgsqlHost = topologyConfigSettings.get(serviceConfigKey);
        addTopologySetting(pgsqlHost, topologyConfigSettings, "pgsql0.host",
            pgsqlHost);
        addTopologySetting(hostIdentifier, topologyConfigSettings, "pgsql1.host",
            serviceConfigValue);
    }

    private void addTopologySetting(Object hostIdentifier,
                                    IConfigurationSettings topologyConfigSettings,
                                    String serviceConfigKey, Object serviceConfigValue) {
        // A null key is how a HOST-type service missing from this host is left out of the
        // settings.
        if (serviceConfigKey != null) {
            s_logger.trace("Adding topology setting for host {}, {}: {}",
                hostIdentifier, serviceConfigKey, serviceConfigValue);
            topologyConfigSettings.put(serviceConfigKey, serviceConfigValue);
        }
    }

    private void putHostsListToSettings(IConfigurationSettings settings,
                                        String configName,
                                        List<String> hosts) {
        if (hosts != null && hosts.size() > 0) {
            // Names are joined with commas and no spaces, so [a, b] becomes "a,b".
            String value = StringUtils.join(hosts, ',');
            s_logger.trace("Adding worker_hosts: {}", value);
            settings.put(configName, value);
        }
    }

}
