/*
 * Generates the independent gateway's httpd.conf and its httpd directory files from templates, but
 * only after a topology change. Two event paths set the shared m_shouldGenerate flag. Service
 * discovery updates for the watched services refill m_instancesInfo. Status changes from the
 * watcher pick a live cluster controller instance as the logs service. generateConfig then renders
 * the templates twice: first forcing every TSIG target into the output to learn which ones already
 * use https, then with the real setting plus that list, also writing the marked target lines to
 * proxy_targets.csv. Discovery callbacks are registered in start and removed in stop.
 */
package com.elverel.tabadmin.agent.independentgateway;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.ConfigConstants;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.process.ProcessConf;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.PortDescriptor;
import com.elverel.tabadmin.service.registry.ServiceInstancePorts;
import com.elverel.tabadmin.service.registry.ZooKeeperServicePortsRegistry;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.service.status.ServiceStatusChangeWatcher;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IndependentGatewayDynamicConfiguration extends ProcessConf
{
    private static final Logger LOGGER = LoggerFactory.getLogger(IndependentGatewayDynamicConfiguration.class);

    private final ServiceEnvironment m_svcEnv;
    private final ServiceDiscoveryClient m_serviceDiscoveryClient;
    /**
     * Keyed by watched service name, this holds the instances of all watched services. It is
     * rebuilt from scratch on every discovery update and is read during generation, both under the
     * object's lock.
     */
    private final ListMultimap<String,ServiceInstanceInfo> m_instancesInfo;

    private final Path m_targetHttpdConf;
    private final Path m_targetHttpdDir;

    /**
     * Lines of the generated httpd.conf that start with this marker carry comma-separated proxy
     * target records, which findProxyTargets extracts.
     */
    private static final String TARGET_MARKER = "#+#+#";
    private static final String TLS_SCHEME = "https";

    private final ServiceStatusChangeWatcher m_serviceStatusChangeWatcher;
    private final ZooKeeperServicePortsRegistry m_zkServicePortsRegistry;
    private final ServerNodeStore m_serverNodeStore;

    /**
     * Stays null until fetch finds a live instance. Once set, it is replaced only when fetch sees
     * it is no longer live and another live instance exists.
     */
    private ServiceInstancePorts m_activeLogsServiceInstancePorts;
    /**
     * Both update paths set this flag, and only a successful generateConfig clears it, so a failed
     * generation is retried on the next call.
     */
    private boolean m_shouldGenerate;

    /**
     * Filters registry entries to those whose service name equals the cluster controller's name.
     */
    protected static Predicate<String> s_clusterControllerFilter =
            Predicate.isEqual(ServiceConfiguration.CLUSTERCONTROLLER.getServiceName());

    IndependentGatewayDynamicConfiguration(ServiceEnvironment svcEnv,
                                           Path configDir,
                                           ServiceDiscoveryClient serviceDiscoveryClient,
                                           ServiceStatusChangeWatcher serviceStatusChangeWatcher,
                                           ZooKeeperServicePortsRegistry zkServicePortsRegistry,
                                           ServerNodeStore serverNodeStore) {
        super(svcEnv);
        m_svcEnv = svcEnv;
        m_serviceDiscoveryClient = serviceDiscoveryClient;
        m_instancesInfo = ArrayListMultimap.create();

        TabServiceEnvironment env = TabServiceEnvironment.newEnvironment(svcEnv);
        Path templatesDir = env.getConfigTemplatesSourceDir();

        m_targetHttpdConf = configDir.resolve("httpd.conf");
        addTempl(templatesDir.resolve("httpd.conf.ftl"), m_targetHttpdConf, true);

        Path templatesHttpdDir = templatesDir.resolve("httpd");
        m_targetHttpdDir = configDir.resolve("httpd");
        // Each template in the httpd templates directory is written to a target named without its
        // last extension, so "x.conf.ftl" becomes "x.conf" under the target httpd directory.
        for (File file: AppConfigUtils.getTemplateFilesFromDirectory(templatesHttpdDir)) {
            String name = FilenameUtils.removeExtension(file.getName());
            addTempl(file.toPath(), m_targetHttpdDir.resolve(name), false);
        }

        m_serverNodeStore = serverNodeStore;
        m_zkServicePortsRegistry = zkServicePortsRegistry;
        m_serviceStatusChangeWatcher = serviceStatusChangeWatcher;
        // Every status change re-runs fetch, which is how the logs service is re-chosen when nodes
        // or services go up or down.
        m_serviceStatusChangeWatcher.addObserver((o, arg) -> fetch());
    }

    protected void fetch() {
        Multimap<String, String> allLiveServices = m_serviceStatusChangeWatcher.getAllLiveServices();
        // The current logs service is kept while it is still live. Otherwise the registry is
        // queried for cluster controller instances on any node.
        if (!isServiceAvailable(allLiveServices, m_activeLogsServiceInstancePorts)) {
            List<ServiceInstancePorts> logsServiceInstancePortsList = m_zkServicePortsRegistry.getServiceInstancePortsList(
                    IServicePortsRegistry.ANY_NODE, s_clusterControllerFilter, IServicePortsRegistry.ANY_INSTANCE);
            // If no candidate is live, the previous choice and the flag are left unchanged, so no
            // regeneration is triggered.
            chooseNewActiveLogsService(allLiveServices, logsServiceInstancePortsList);
        } else {
            LOGGER.info("Current logs service is active. Nothing to do.");
        }
    }

    private synchronized void chooseNewActiveLogsService(Multimap<String, String> allLiveServices, List<ServiceInstancePorts> serviceInstancePortsList) {
        LOGGER.info("Choosing active Logs Service");
        // Candidates are taken in registry list order, and the first live one wins.
        for (ServiceInstancePorts sip : serviceInstancePortsList) {
            if (isServiceAvailable(allLiveServices, sip)) {
                LOGGER.info("Find new active Logs Service:" + sip);
                m_activeLogsServiceInstancePorts = sip;
                m_shouldGenerate = true;
                break;
            }
        }
    }

    private boolean isServiceAvailable(Multimap<String, String> allLiveServices,
                                       ServiceInstancePorts sip) {
        if (sip == null) {
            return false;
        }

        // An instance with service name "svc" and id 2 becomes "svc_2". It counts as available
        // only if that string is among the live service names reported for its node id.
        String serviceNameWithInstanceId = String.format("%s_%d", sip.getServiceName(),
                sip.getInstanceId());
        Collection<String> servicesOnNode = allLiveServices.get(sip.getNodeId());
        return servicesOnNode != null && servicesOnNode.contains(serviceNameWithInstanceId);
    }

    void start() {
        LOGGER.info("starting");
        // Registers onInstancesUpdate once for each watched service. Failures to start the
        // registry or the watcher are rethrown unchecked.
        ConfigConstants.GATEWAY_WATCHED_SERVICES.forEach(watchedService ->
                m_serviceDiscoveryClient.register(this::onInstancesUpdate, watchedService));

        try {
            m_zkServicePortsRegistry.start();
            m_serviceStatusChangeWatcher.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void stop() {
        LOGGER.info("stopping");

        ConfigConstants.GATEWAY_WATCHED_SERVICES.forEach(watchedService ->
                m_serviceDiscoveryClient.unregister(this::onInstancesUpdate, watchedService));

        // Each stop has its own try, so a failure stopping the watcher still lets the registry
        // stop. Errors are only logged.
        try {
            m_serviceStatusChangeWatcher.stop();
        } catch (Exception e) {
            LOGGER.warn("Error stopping serviceStatusChangeWatcher", e);
        }

        try {
            m_zkServicePortsRegistry.stop();
        } catch (Exception e) {
            LOGGER.warn("Error stopping servicePortsRegistry", e);
        }
    }

    /**
     * Service Discovery observer
     * @param service service encompassed by the event
     * @param instances the new list of registered instances after the update
     */
    private synchronized void onInstancesUpdate(String service, List<ServiceInstanceInfo> instances) {
        // The map is cleared and then refilled by querying the discovery client for every watched
        // service. This keeps all services current, not just the one named in the event.
        m_instancesInfo.clear();
        ConfigConstants.GATEWAY_WATCHED_SERVICES.forEach(watchedService -> {
            m_instancesInfo.putAll(watchedService, m_serviceDiscoveryClient.findInstances(watchedService));
        });
        m_shouldGenerate = true;
    }

    /**
     * Generation must be performed in multiple iterations because the topology information which we use to determine
     * the set of Gateway proxy targets includes the list of TSIG TLS proxy targets, which needs to be parsed from
     * a preliminary version of the httpd.conf
     * @return true if we need to reload the httpd configuration
     */
    synchronized boolean generateConfig() {
        if (m_shouldGenerate) {
            try {

                // assemble info for creation of the base httpd.conf and /httpd files
                Path csvFile = m_targetHttpdDir.resolve("proxy_targets.csv");
                Properties staticConfig = populateStaticConfig();

                /*
                    first iteration, inspecting proxy_tls_optional up front
                 */
                {
                    String oldProxyTlsOptional = staticConfig.getProperty("gateway.tsig.proxy_tls_optional");

                    // initially force "all" targets to be represented in the proxy_targets conf
                    staticConfig.put("gateway.tsig.proxy_tls_optional", "all");
                    LOGGER.debug("TSIG {}: {}", "gateway.tsig.proxy_tls_optional", oldProxyTlsOptional);

                    generate(staticConfig, new Properties(), m_instancesInfo, ServiceRegistrationHolder.createGenericHolder());

                    // find if we have already some targets under TLS
                    List<String> proxyTargetsList = findProxyTargets(m_targetHttpdConf, null);
                    if (proxyTargetsList.size() > 0) {
                        // Targets "a" and "b" become "a,b" in gateway.tsig.proxy_tls_already,
                        // which the second pass receives through staticConfig.
                        String proxyTargets = String.join(",", proxyTargetsList);

                        LOGGER.debug("TSIG proxy targets already TLS: {}", proxyTargetsList);
                        staticConfig.put("gateway.tsig.proxy_tls_already", proxyTargets);
                    }

                    // Restores the original proxy_tls_optional value before the second pass, while
                    // keeping the proxy_tls_already entry added above.
                    staticConfig.put("gateway.tsig.proxy_tls_optional", oldProxyTlsOptional);
                }

                /*
                    second iteration, with the correct proxy_tls_optional setting
                 */

                generate(staticConfig, new Properties(), m_instancesInfo, ServiceRegistrationHolder.createGenericHolder());
                // The second pass overwrites httpd.conf, and this call writes its marker lines to
                // proxy_targets.csv. The returned list is only logged.
                List<String> proxyTargetsList = findProxyTargets(m_targetHttpdConf, csvFile);
                LOGGER.debug("TSIG proxy targets optional + already TLS: {}", proxyTargetsList);

                m_shouldGenerate = false;
                // Returning true tells the caller that httpd must reload the new configuration.
                return true;
            } catch (Exception e) {
                // On any failure the flag stays set, and false means no reload.
                LOGGER.warn("failed to generate IG config files.", e);
                return false;
            }

        } else {
            LOGGER.debug("no recent topology changes, no need to regenerate");
            return false;
        }
    }

    @VisibleForTesting
    Properties populateStaticConfig() throws IOException {
        Path workgroupFilePath = m_svcEnv.getConfigDir().resolve("workgroup.yml");
        IConfigurationSettings workgroupConfig = CryptoWorkgroupFile.load(workgroupFilePath);

        Properties props = new Properties();
        workgroupConfig.forEach((key, val) -> {
            if (key != null) {
                // Null keys are skipped and null values are stored as the string "null", because
                // Properties rejects nulls.
                props.put(key, val == null ? "null" : val);
            }
        });

        // Stored as a Boolean, not a String.
        props.put("gateway.tsig.config", true);

        if (m_activeLogsServiceInstancePorts != null) {
            try {
                Optional<String> host = m_serverNodeStore.getCanonicalAddressForNodeId(
                    m_activeLogsServiceInstancePorts.getNodeId());
                // If the node has no canonical address, get throws and the catch below logs it. In
                // that case neither the logs host nor the logs port is set.
                props.put("independentgateway.logs.host", host.get());
                LOGGER.info("Independent Gateway logs host " + host.get());

                // Only the first port of type "tsig.logs" is used. If there is none, the logs port
                // is left unset.
                for (PortDescriptor port : m_activeLogsServiceInstancePorts.getPorts()) {
                    if (port.getType().equals("tsig.logs")) {
                        props.put("independentgateway.logs.port", port.getPort());
                        LOGGER.info("Independent Gateway logs port " + port.getPort());
                        break;
                    }
                }
            } catch (Exception e) {
                LOGGER.info("Could not get canonical address for nodeId "
                        + m_activeLogsServiceInstancePorts.getNodeId(), e);
            }
        }
        return props;
    }

    private static final List<String> findProxyTargets(Path in, Path out) throws IOException {
        List<String> proxyTargets = new LinkedList<>();
        try (Stream<String> lines = Files.lines(in);
             PrintWriter csv = (out == null) ? null : new PrintWriter(Files.newBufferedWriter(out))) {
            lines.filter(line -> line.startsWith(TARGET_MARKER)).forEach(line -> {
                String csvLine = line.substring(TARGET_MARKER.length());
                if (csv != null) {
                    // Every marker line is copied to the CSV with the marker removed, including
                    // lines with fewer than four fields.
                    csv.println(csvLine);
                }

                String[] tokens = csvLine.split(",");
                // For "#+#+#a,b,https,grp", the fields are "a", "b", "https" and "grp". The scheme
                // in the third field is https, so "grp" is added to the list.
                if (tokens.length >= 4) {
                    String scheme = tokens[2];
                    String group = tokens[3];
                    if (TLS_SCHEME.equals(scheme)) {
                        proxyTargets.add(group);
                    }
                }
            });
        }
        return proxyTargets;
    }
}
