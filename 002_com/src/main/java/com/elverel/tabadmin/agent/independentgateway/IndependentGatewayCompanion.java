/*
 * Keeps Independent Gateway config files in step with what this agent generates. Property updates
 * and enable/disable all go through updateRunningState, which runs a ZooKeeper node cache on the
 * external status path and the dynamic configuration only while both the companion flag and the
 * tsig property are true. Each status change reaches dataChanged, which reads the gateway_0
 * instance's JSON details and hands the per-gateway statuses to processStatusUpdate. That method
 * compares SHA-256 hashes of freshly generated files under the tsig config dir with each gateway's
 * manifest, and sendUpdates then PUTs missing or stale files in parallel and POSTs a reload to
 * each gateway that accepted at least one file.
 */
package com.elverel.tabadmin.agent.independentgateway;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.hash.Hashing;
import com.elverel.service.SerializableServiceInstanceStatus;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceStatusNode;
import com.elverel.tabadmin.agent.registry.ServiceRegistryManager;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.service.registry.ZooKeeperServicePortsRegistry;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.service.status.ServiceStatusChangeWatcher;
import com.elverel.tabadmin.webapp.viewmodels.IGConfigFileType;
import com.elverel.tabadmin.webapp.viewmodels.IGStatusCodeType;
import com.elverel.tabadmin.webapp.viewmodels.IGStatusSetType;
import com.elverel.tabadmin.webapp.viewmodels.IGStatusType;
import com.elverel.tabadmin.webapp.viewmodels.IndependentGatewayGroupType;
import com.elverel.tabadmin.webapp.viewmodels.IndependentGatewayType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

/**
 * Keeps the configuration of the Independent Gateways up to date.
 * It watches the Independent Gateway status node in ZooKeeper, hashes the
 *    newly generated config files and compares those hashes with the ones
 *    reported by each gateway.
 * Config files that are missing or stale are pushed to the gateway, and
 *    every gateway that received a file is then told to reload.
 */
@Component
@ConditionalOnExpression("${features.ExternalServices} and ${tabadminagent.externalservice.status_monitoring.enabled}")
public final class IndependentGatewayCompanion implements NodeCacheWorker.ICallback, IPropertiesChangeListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(IndependentGatewayCompanion.class);
    /**
     * Only the status entry with this instance name is read from the status node, and other
     * instances in it are ignored.
     */
    private static final String IG_INSTANCE_NAME = "gateway_0";
    /**
     * This is the subdirectory of the service config dir that holds the generated gateway files;
     * file names are taken relative to it.
     */
    private static final String TSIG_CONFIG_DIR = "tsig";
    /**
     * Placeholders are protocol, host, port, then the forward-slash relative path of the config
     * file, so nested files keep their subdirectories in the URL.
     */
    private static final String PUSH_CONFIG_FILE_API_FORMAT = "%s://%s:%d/tsighk/v1/config/%s";
    private static final String RELOAD_API_FORMAT = "%s://%s:%d/tsighk/v1/command/reload";
    /**
     * The depth limit for Files.find counts the config dir as depth 0, so files more than four
     * levels below it are neither hashed nor pushed.
     */
    private static final int CONFIG_DIR_MAX_DEPTH = 4;

    private final ZooKeeperConnection m_zooKeeperConnection;
    private final ObjectMapper m_objectMapper;
    /**
     * This is the ZooKeeper path the node cache watches; dataChanged expects it to hold a
     * ServiceStatusNode in JSON.
     */
    private final String m_nodePath;
    /**
     * Maps the forward-slash relative path to its expected hash. It is refilled only when
     * generateConfig reports new output and is cleared on stop, and it is concurrent because stop
     * can clear it while the cache callback reads it.
     */
    private final ConcurrentMap<String, IGConfigFileType> m_configFiles;
    private final Path m_configDir;
    private final IndependentGatewayDynamicConfiguration m_dynamicConfiguration;
    private final IndependentGatewayAuthentication m_tsigAuth;

    /** Set by enable() and disable() */
    private boolean m_companionEnabled;

    /** Value of the gateway.tsig.enabled property */
    private boolean m_tsigEnabled;

    /** The node cache and the dynamic configuration are running */
    private boolean m_started;
    /**
     * Non-null exactly while m_started is true, and a new instance is created on each start.
     */
    private NodeCacheWorker m_nodeCache;
    /**
     * Milliseconds, used in sendUpdates as the connect, connection-request and socket timeout.
     */
    private int m_timeout;
    /**
     * Upper bound on pooled connections for one sendUpdates batch.
     */
    private int m_maxConnections;
    /**
     * Maps gateway id to the configured gateway, which holds the auth secret. The map is volatile
     * and replaced whole only after it is fully built, so status processing reads either the old
     * map or the new one.
     */
    private volatile Map<String, IndependentGatewayType> m_tsigGatewaysMap;

    @Autowired
    public IndependentGatewayCompanion(ServiceEnvironment env, IConfiguration config,
            ZooKeeperConnection zooKeeperConnection, TabadminZNodeLayout zNodeLayout, ObjectMapper objectMapper,
            ServiceRegistryManager serviceRegistryManager, IndependentGatewayAuthentication tsigAuth,
            ServerNodeStore serverNodeStore) throws Exception {
        m_zooKeeperConnection = zooKeeperConnection;
        m_objectMapper = objectMapper;
        m_nodePath = zNodeLayout.getStatusPath("external");
        m_configFiles = new ConcurrentHashMap<>();
        m_configDir = env.getConfigDir().resolve(TSIG_CONFIG_DIR);
        m_dynamicConfiguration = new IndependentGatewayDynamicConfiguration(env, m_configDir,
                serviceRegistryManager.getDiscoveryClient(),
                new ServiceStatusChangeWatcher(zooKeeperConnection, zNodeLayout, objectMapper),
                new ZooKeeperServicePortsRegistry(zooKeeperConnection, zNodeLayout, objectMapper), serverNodeStore);
        m_tsigAuth = tsigAuth;
        // m_companionEnabled is still false at this point, so applying the properties here never
        // starts the cache; only a later enable() can do that.
        updateProperties(config);
        try {
            // Registers for later changes to the same four properties. A configuration that cannot
            // watch throws UnsupportedOperationException, and then the values read above stay in
            // force.
            config.watchTheseProperties(ImmutableSet.of("gateway.tsig.enabled", "gateway.tsig.status.timeout_ms",
                    "gateway.tsig.status.max_connections", "gateway.tsig.gateways"), this,
                    IndependentGatewayCompanion.class.getName());
        } catch (UnsupportedOperationException e) {
            LOGGER.warn("The provided IConfiguration instance does not support dynamic properties updates.");
        }
    }
    

    @Override
    public void onPropertiesUpdate(Properties properties) throws Exception {
        // Reapplies the settings through the same path used at construction.
        updateProperties(IConfiguration.getIConfigurationFromProperties(properties));
    }

    @VisibleForTesting
    void updateProperties(IConfiguration config) throws Exception {
        // parseInt throws NumberFormatException on a missing or non-numeric value. That exception
        // propagates before the gateway map or the tsig flag is changed, although m_timeout may
        // already hold the new value.
        m_timeout = Integer.parseInt(config.getProperty("gateway.tsig.status.timeout_ms"));
        m_maxConnections = Integer.parseInt(config.getProperty("gateway.tsig.status.max_connections"));

        Map<String, IndependentGatewayType> tsigGatewaysMap = new LinkedHashMap<>();
        String gatewayConfig = config.getProperty("gateway.tsig.gateways");
        // An absent or empty property gives an empty map, so every reported gateway is later
        // skipped as unconfigured.
        if (!Strings.isNullOrEmpty(gatewayConfig)) {
            IndependentGatewayGroupType gateways = m_objectMapper.readValue(gatewayConfig,
                    IndependentGatewayGroupType.class);
            // The LinkedHashMap keeps the configured order, and a later gateway with a duplicate
            // id replaces the earlier one.
            gateways.getGateways().stream().forEach(gw -> tsigGatewaysMap.put(gw.getId(), gw));
        }
        m_tsigGatewaysMap = tsigGatewaysMap;

        // parseBoolean treats null or anything other than true (in any case) as false.
        boolean tsigEnabled = Boolean.parseBoolean(config.getProperty("gateway.tsig.enabled"));
        // Optional.empty leaves the companion flag as it is, so only the tsig flag changes here.
        updateRunningState(Optional.empty(), Optional.of(tsigEnabled));
    }

    /**
     * Only the companion flag changes here, so the cache starts only if gateway.tsig.enabled is
     * also true.
     */
    public void enable() {
        updateRunningState(Optional.of(true), Optional.empty());
    }

    public void disable() {
        updateRunningState(Optional.of(false), Optional.empty());
    }

    /**
     * synchronized so that each flag change and its start or stop happen as one step. Starting
     * when already started, or stopping when already stopped, does nothing.
     */
    private synchronized void updateRunningState(Optional<Boolean> companionEnabled, Optional<Boolean> tsigEnabled) {
        companionEnabled.ifPresent(aBoolean -> m_companionEnabled = aBoolean);
        tsigEnabled.ifPresent(aBoolean -> m_tsigEnabled = aBoolean);

        LOGGER.debug(String.format("companionEnabled: %s | tsigEnabled: %s", m_companionEnabled, m_tsigEnabled));
        if (m_companionEnabled && m_tsigEnabled) {
            if (!m_started) {
                LOGGER.info("starting");
                m_nodeCache = new NodeCacheWorker(m_zooKeeperConnection, m_nodePath);
                m_nodeCache.setCallback(this);
                m_nodeCache.start();
                m_dynamicConfiguration.start();
                m_started = true;
            }
        } else {
            if (m_started) {
                LOGGER.info("stopping");
                m_nodeCache.stopAndRemoveCallback();
                m_nodeCache = null;
                // Cached hashes are dropped on stop, so a stopped companion holds no file list.
                m_configFiles.clear();
                m_dynamicConfiguration.stop();
                m_started = false;
            }
        }
    }

    @Override
    public void dataChanged(ChildData data) {
        // Null data (for example, no node) and null bytes are ignored with no log.
        if (data != null) {
            byte[] statusData = data.getData();
            if (statusData != null) {
                try {
                    ServiceStatusNode statusNode = m_objectMapper.readValue(statusData, ServiceStatusNode.class);
                    // If several entries share the instance name, findAny picks one of them.
                    Optional<ServiceInstanceStatus> igServiceStatus = statusNode.getStatuses().stream()
                            .filter(status -> status.getName().equals(IG_INSTANCE_NAME))
                            .map(SerializableServiceInstanceStatus::toServiceStatus).findAny();
                    if (igServiceStatus.isPresent()) {
                        // Only ACTIVE and DEGRADED carry usable per-gateway details, and any other
                        // process status skips the update.
                        switch (igServiceStatus.get().getProcessStatus()) {
                            case ACTIVE:
                            case DEGRADED:
                                // the status details message holds the per-gateway statuses as JSON
                                String detailedMessage = igServiceStatus.get().getDetails().getMessage();
                                LOGGER.debug("detected new ig status" + detailedMessage);
                                // A malformed details message raises an IOException from Jackson.
                                // It is caught below and this event is dropped, and the next node
                                // change brings a new attempt.
                                IGStatusSetType igStatuses = m_objectMapper.readValue(detailedMessage,
                                        IGStatusSetType.class);
                                processStatusUpdate(igStatuses);
                                break;
                            default:
                                LOGGER.debug("no IGs are active, so don't bother trying to update them");
                                break;
                        }
                    } else {
                        LOGGER.warn("no status found! is Independent Gateway enabled?");
                    }
                } catch (IOException e) {
                    LOGGER.warn("error parsing status update", e);
                }
            }
        }
    }

    @VisibleForTesting
    void processStatusUpdate(IGStatusSetType igStatuses) {
        // ConfigFileUpdate keeps identity equality, so the set holds one entry for each file and
        // gateway-status pair that needs a push.
        Set<ConfigFileUpdate> updates = new HashSet<>();
        // This call may regenerate and rehash the files before the comparison.
        for (Map.Entry<String, IGConfigFileType> entry : getExpectedConfigFiles().entrySet()) {
            String expectedConfigFile = entry.getKey();
            IGConfigFileType expectedConfigFileType = entry.getValue();
            for (IGStatusType igStatus : igStatuses.getStatuses()) {
                // A gateway not reporting OK is skipped for every file, so it receives nothing
                // until a later status shows it OK.
                if (igStatus.getCode() != IGStatusCodeType.OK) {
                    LOGGER.warn(String.format("%s is not OK so we will not attempt to update it's %s",
                            igStatus.getIndependentGateway().getHost(), expectedConfigFile));
                } else {
                    IndependentGatewayType ig = igStatus.getIndependentGateway();
                    // Reported statuses are matched to configured gateways by id only.
                    IndependentGatewayType configuredIg = m_tsigGatewaysMap.get(ig.getId());
                    if (configuredIg == null) {
                        LOGGER.warn(String.format("%s is not in the configured gateways so we will not update it's %s",
                                ig.getHost(), expectedConfigFile));
                        continue;
                    }
                    // The configured secret is copied onto the reported gateway object because
                    // sendUpdates reads it from there. Protocol, host and port still come from the
                    // reported status.
                    ig.setAuthsecret(configuredIg.getAuthsecret());
                    // Manifest entries match by exact relative name, so the gateway must report
                    // the same forward-slash paths that getExpectedConfigFiles builds.
                    Optional<IGConfigFileType> actualConfigFile = igStatus.getState().getManifest().getConfigFiles()
                            .stream().filter(configFile -> expectedConfigFile.equals(configFile.getName())).findAny();
                    if (actualConfigFile.isPresent()) {
                        // Hashes made with different algorithms cannot be compared, so such a file
                        // is logged and left as it is rather than pushed.
                        if (expectedConfigFileType.getAlgorithm().equals(actualConfigFile.get().getAlgorithm())) {
                            if (!expectedConfigFileType.getHashValue().equals(actualConfigFile.get().getHashValue())) {
                                // the config hashes are different, so queue up a config push for this ig since it has a stale config file
                                LOGGER.info(String.format("%s has stale config file: %s. need to update",
                                        igStatus.getIndependentGateway().getHost(), expectedConfigFile));
                                updates.add(new ConfigFileUpdate(ig, expectedConfigFile));
                            }
                        } else {
                            LOGGER.warn(String.format("%s has expected config: %s. but hash algorithm does not match!",
                                    ig.getHost(), expectedConfigFile));
                        }
                    } else {
                        LOGGER.info(String.format("%s does not have expected config: %s. need to update", ig.getHost(),
                                expectedConfigFile));
                        // A file missing from the gateway's manifest is always pushed.
                        updates.add(new ConfigFileUpdate(ig, expectedConfigFile));
                    }
                }
            }
        }
        if (!updates.isEmpty()) {
            try {
                // All pushes for this status change go out in one batch. An IO error or an
                // interrupt ends the whole batch.
                sendUpdates(updates);
            } catch (IOException | InterruptedException e) {
                if (e instanceof InterruptedException) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again here for code further up the callback thread.
                    Thread.currentThread().interrupt();
                }
                LOGGER.error("error sending updates", e);
            }
        }
    }

    @VisibleForTesting
    Map<String, IGConfigFileType> getExpectedConfigFiles() {
        // generateConfig reports whether it wrote new files. When it returns false, the hashes
        // from the last generation are returned as they are and unchanged files are not read
        // again.
        boolean didGenerate = m_dynamicConfiguration.generateConfig();
        if (didGenerate) {
            // The map is cleared before rehashing, so files removed from the directory drop out of
            // the expected set.
            m_configFiles.clear();
            LOGGER.info("hashing config files");
            // Only regular files are kept. The stream from Files.find holds open directories, so
            // try-with-resources closes it.
            try (Stream<Path> paths = Files.find(m_configDir, CONFIG_DIR_MAX_DEPTH, (p, bfa) -> {
                return bfa.isRegularFile() && !bfa.isDirectory();
            })) {
                paths.forEach(absolutePath -> {
                    Path relativePath = m_configDir.relativize(absolutePath);
                    try {
                        // The file is decoded as UTF-8, re-encoded as UTF-8 and hashed to a
                        // 64-character lowercase hex SHA-256. It is labeled sha256, the algorithm
                        // name that processStatusUpdate compares.
                        String hash = Hashing.sha256().hashString(
                                FileUtils.readFileToString(absolutePath.toFile(), StandardCharsets.UTF_8),
                                StandardCharsets.UTF_8).toString();
                        // Windows separators become forward slashes so that keys match gateway
                        // manifest names and can serve as URL path segments; for example
                        // conf\a.xml becomes conf/a.xml.
                        String relativePathWithForwardSlashes = relativePath.toString().replace('\\', '/');
                        m_configFiles.put(relativePathWithForwardSlashes,
                                new IGConfigFileType(relativePathWithForwardSlashes, hash, "sha256"));
                    } catch (IOException e1) {
                        // A file that cannot be read is left out of the map, so this round neither
                        // compares nor pushes it.
                        LOGGER.warn("error hashing config file " + relativePath, e1);
                    }
                });
            } catch (IOException e) {
                // If listing fails, the entries added so far are returned, which may be an empty
                // map.
                LOGGER.warn("failed finding generated config files", e);
            }
        }
        // The live concurrent map is returned, not a copy.
        return m_configFiles;
    }

    @VisibleForTesting
    void sendUpdates(Set<ConfigFileUpdate> updates) throws IOException, InterruptedException {
        // Each batch gets a new I/O reactor and connection pool.
        PoolingNHttpClientConnectionManager cm = new PoolingNHttpClientConnectionManager(
                new DefaultConnectingIOReactor());
        // The pool size is the number of pushes, capped by max_connections and never below 1. For
        // example, 3 updates with a maximum of 10 gives 3, 12 updates with 10 gives 10, and a
        // maximum of 0 still gives 1.
        cm.setMaxTotal(Math.max(1, Math.min(updates.size(), m_maxConnections)));
        // One timeout value applies separately to connecting, to leasing a pooled connection and
        // to socket reads.
        try (CloseableHttpAsyncClient client = HttpAsyncClients.custom()
                .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(m_timeout)
                        .setConnectionRequestTimeout(m_timeout).setSocketTimeout(m_timeout).build())
                .setConnectionManager(cm).build()) {
            // The async client must be started before execute accepts requests.
            client.start();
            for (ConfigFileUpdate update : updates) {
                String authSecret = update.m_ig.getAuthsecret();
                // The file is resolved from the same relative name that serves as the map key and
                // the URL suffix.
                File configFile = m_configDir.resolve(update.m_configFile).toFile();
                update.m_url = String.format(PUSH_CONFIG_FILE_API_FORMAT, update.m_ig.getProtocol(),
                        update.m_ig.getHost(), update.m_ig.getPort(), update.m_configFile);
                HttpPut putOperation = new HttpPut(update.m_url);
                putOperation.addHeader(IndependentGatewayAuthentication.AUTH_HEADER_NAME,
                        m_tsigAuth.generateAuthHeader(authSecret));
                putOperation.setEntity(new FileEntity(configFile));
                LOGGER.info(String.format("pushing config %s to %s", configFile, update.m_url));
                // execute returns a Future at once. All pushes are started before any is awaited,
                // so they run in parallel up to the pool size.
                update.m_putOperation = client.execute(putOperation, null);
            }
            // start the config file pushes and then wait on them so that we are able run them in parallel
            Set<IndependentGatewayType> igsUpdated = new HashSet<>();
            for (ConfigFileUpdate update : updates) {
                try {
                    // get() blocks until this push completes, and transport failures surface as
                    // ExecutionException.
                    HttpResponse response = update.m_putOperation.get();
                    int code = response.getStatusLine().getStatusCode();
                    // Only exactly 200 counts as success. Any other code leaves the gateway out of
                    // the reload set unless another of its files succeeded.
                    if (code == 200) {
                        LOGGER.info(String.format("successfully pushed %s to %s", update.m_configFile, update.m_url));
                        // Gateways are collected here so that reloads go out only after every push
                        // has finished, and only to gateways with at least one successful push.
                        igsUpdated.add(update.m_ig);
                    } else {
                        LOGGER.warn(String.format("failed to push %s to %s - %d", update.m_configFile, update.m_url,
                                code));
                    }
                } catch (ExecutionException e) {
                    LOGGER.warn("upload config file operation failed", e);
                }
            }
            // Like the pushes, all reloads are sent before any is awaited.
            Map<IndependentGatewayType, Future<HttpResponse>> reloadResponses = new HashMap<>();
            for (IndependentGatewayType ig : igsUpdated) {
                String authSecret = ig.getAuthsecret();
                String url = String.format(RELOAD_API_FORMAT, ig.getProtocol(), ig.getHost(), ig.getPort());
                LOGGER.info("reloading " + url);
                HttpPost postOperation = new HttpPost(url);
                postOperation.addHeader(IndependentGatewayAuthentication.AUTH_HEADER_NAME,
                        m_tsigAuth.generateAuthHeader(authSecret));
                reloadResponses.put(ig, client.execute(postOperation, null));
            }
            for (Map.Entry<IndependentGatewayType, Future<HttpResponse>> entry : reloadResponses.entrySet()) {
                IndependentGatewayType ig = entry.getKey();
                try {
                    HttpResponse response = entry.getValue().get();
                    int code = response.getStatusLine().getStatusCode();
                    if (code == 200) {
                        LOGGER.info(String.format("successfully reloaded %s", ig.getHost()));
                    } else {
                        LOGGER.warn(String.format("failed to reload %s - %d", ig.getHost(), code));
                    }
                } catch (ExecutionException e) {
                    // A failed reload is only logged and not retried here. The next status change
                    // recomputes what to push from the gateway's manifest.
                    LOGGER.error("reload operation failed (if the gateway is on Windows, this is expected)", e);
                }
            }
        }
    }

    /**
     * Pairs one gateway with one relative file name. The first loop in sendUpdates fills in the
     * URL and the pending PUT future, and the later loops read them back.
     */
    static class ConfigFileUpdate {

        IndependentGatewayType m_ig;
        String m_configFile;
        String m_url;
        Future<HttpResponse> m_putOperation;

        ConfigFileUpdate(IndependentGatewayType ig, String configFile) {
            m_ig = ig;
            m_configFile = configFile;
        }
    }

}
