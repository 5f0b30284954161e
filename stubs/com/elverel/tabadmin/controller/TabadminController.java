package com.elverel.tabadmin.controller;

/*
 * Stand-in for the administration controller (tabadmincontroller), which is not in the tree: a server
 * that commands the cluster's other machines, so it is not rebuilt. It is a control app like the
 * other Java services of the package (install, configure, enable, status, ... through
 * ControlServiceApp; run serves), and while it runs it answers, over HTTPS on its primary port,
 * the calls that com.elverel.tabadmin.cli.ServerApi makes, from the node's real state: the
 * cluster's configuration and topology versions (through the tree's ConfigurationService and
 * TopologyService), the node registrations, node info and bootstrap entity, and the services'
 * statuses that the node keeps in ZooKeeper. Login accepts the service's run-as account only. Licensing
 * answers refuse (HTTP 503). At start it writes the bootstrap file a worker node installs with. The
 * jobs the installer submits, and those submitted by type to POST /api/asyncJobs/<type> (the body
 * the job's arguments as the job reads them), run through the tree's job types and step runner
 * (deployments, reconfigure, start, stop, JMX, independent gateway, external storage, file store
 * decommission, internal tokens, metadata services), built with the services their constructors take; a job of
 * another type ends failed, unrun. Anything else it cannot answer gets HTTP 404.
 */

import com.elverel.cluster.zk.MasterNodeRetriever;
import com.elverel.cluster.zk.RepositoryAPI;
import com.elverel.service.external.services.ExternalPostgresConfiguration;
import com.elverel.service.external.services.ExternalStorageConfiguration;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.IAppConfigurationAdapter;
import com.elverel.tabadmin.service.registry.ZooKeeperServicePortsRegistry;
import com.elverel.tabadmin.telemetry.TSMTelemetryReporter;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.CreateDirectoryStructureForExternalStorageJob;
import com.elverel.tabadmin.webapp.asyncjobs.DecommissionFilestoreJob;
import com.elverel.tabadmin.webapp.asyncjobs.DeploymentsJob;
import com.elverel.tabadmin.webapp.asyncjobs.DisableExternalStorageJob;
import com.elverel.tabadmin.webapp.asyncjobs.DisableIndependentGatewayJob;
import com.elverel.tabadmin.webapp.asyncjobs.DisableJmxJob;
import com.elverel.tabadmin.webapp.asyncjobs.EnableExternalStorageJob;
import com.elverel.tabadmin.webapp.asyncjobs.EnableIndependentGatewayJob;
import com.elverel.tabadmin.webapp.asyncjobs.EnableJmxJob;
import com.elverel.tabadmin.webapp.asyncjobs.InitializeIndexAndSearchServerJob;
import com.elverel.tabadmin.webapp.asyncjobs.JobStepRunner;
import com.elverel.tabadmin.webapp.asyncjobs.JobType;
import com.elverel.tabadmin.webapp.asyncjobs.MetadataServicesEnableJob;
import com.elverel.tabadmin.webapp.asyncjobs.MetadataServicesGetStatusJob;
import com.elverel.tabadmin.webapp.asyncjobs.ReconfigureJob;
import com.elverel.tabadmin.webapp.asyncjobs.RegenerateEncryptionKeysJob;
import com.elverel.tabadmin.webapp.asyncjobs.RegenerateInternalTokensJob;
import com.elverel.tabadmin.webapp.asyncjobs.RepositoryFailoverJob;
import com.elverel.tabadmin.webapp.asyncjobs.ResetMetadataGraphJob;
import com.elverel.tabadmin.webapp.asyncjobs.StartServerJob;
import com.elverel.tabadmin.webapp.asyncjobs.StopServerJob;
import com.elverel.tabadmin.webapp.asyncjobs.UpdateRepositoryUsersJob;
import com.elverel.tabadmin.webapp.backup.BackupActionFactory;
import com.elverel.tabadmin.webapp.backup.FileStoreFactory;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.config.ConfigurationVersionHelper;
import com.elverel.tabadmin.webapp.deployment.DeploymentHelper;
import com.elverel.tabadmin.webapp.filestore.FilestoreSupportService;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ProductKeyService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.init.VerifyNoPendingConfigurationChanges;
import com.elverel.tabadmin.webapp.postgres.PostgresTopologyHelper;
import com.elverel.tabadmin.webapp.restore.RestoreServiceInstalls;
import com.elverel.tabadmin.webapp.security.APIGatewayCertService;
import com.elverel.tabadmin.webapp.security.ActiveMQServerSecurityService;
import com.elverel.tabadmin.webapp.security.AssetKeyGenerator;
import com.elverel.tabadmin.webapp.security.HyperSecurityService;
import com.elverel.tabadmin.webapp.security.IndexAndSearchServerSecurityService;
import com.elverel.tabadmin.webapp.security.InternalMetadataApiSecurityService;
import com.elverel.tabadmin.webapp.security.KeyManagementDataActions;
import com.elverel.tabadmin.webapp.security.PGSQLSecurityService;
import com.elverel.tabadmin.webapp.security.SearchServerSecurityService;
import com.elverel.tabadmin.webapp.security.ThriftCertificateGenerator;
import com.elverel.tabadmin.webapp.topology.TopologyRequiredServices;
import com.elverel.tabadmin.webapp.topology.validation.TopologyValidator;
import com.salesforce.sds.kms.client.wrapper.KmsClient;
import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.grpc.channels.ManagedChannelPairFactory;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.discovery.ServiceDiscoveryFactory;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfoProvider;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.Host;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.cli.ServerApi;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TabadminController extends ControlServiceApp {
    private static final String KEYSTORE = "tabadmincontroller.p12";
    private static final String SESSION_COOKIE = "AUTH_COOKIE";

    private final ObjectMapper m_mapper = ServerApi.getObjectMapper();
    private final Map<String, String> m_sessions = new ConcurrentHashMap<>();
    private HttpsServer m_server;
    private ServerNodeStore m_nodes;
    private TabadminZNodeLayout m_layout;
    private ZooKeeperConnection m_zooKeeper;
    private IConfigurationSettings m_settings;
    private com.elverel.tabadmin.webapp.config.ConfigurationServiceHelper m_configuration;
    private com.elverel.tabadmin.webapp.topology.TopologyService m_topology;
    private com.elverel.tabadmin.webapp.asyncjobs.AsyncJobStore m_jobs;
    private com.elverel.tabadmin.webapp.impl.StatusStore m_statuses;
    private com.elverel.tabadmin.webapp.impl.ClusterPropertiesService m_clusterProperties;
    private final Map<String, com.elverel.tabadmin.webapp.asyncjobs.JobType> m_jobTypes = new ConcurrentHashMap<>();
    /** The enable job's directory step, which has no type of its own: submitted by its class name with the base folder. */
    private CreateDirectoryStructureForExternalStorageJob m_directories;
    private final java.util.concurrent.ScheduledExecutorService m_jobRunner = java.util.concurrent.Executors.newSingleThreadScheduledExecutor();

    public static void main(String[] args) {
        executeCommandWithApp(new ControlServiceAppFactory() {
            @Override
            public ControlServiceApp newInstance(ServiceEnvironment environment) {
                return new TabadminController(environment);
            }
        }, args);
    }

    public TabadminController(ServiceEnvironment environment) {
        super(environment, true);
    }

    @Override
    protected boolean isJavaService() {
        return true;
    }

    @Override
    protected boolean shouldWriteRegistrationFile() {
        return false;
    }

    @Override
    protected List<PortSelector> getRequiredPorts() {
        // The installer's --controllerPort, where it was given and is free, kept once selected.
        return ImmutableList.of(PortSelector.builder("primary").setDefaultPortsOverrideKey("tabadmincontroller.port")
            .setIsRemappable(false).build());
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
        new JavaServiceConfiguration(m_serviceEnvironment, m_configSettings, ImmutableSet.of()) {
            @Override
            protected String getOutputFileName() {
                return m_baseServiceName + ".runjavaservice.json";
            }
        }.save();
    }

    @Override
    public void start() {
        try {
            TabServiceEnvironment env = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
            m_settings = com.elverel.tabadmin.configuration.ConfigurationSettingsImpl.newConfigurationSettingsFromFile(
                env.getConfigDir().resolve("workgroup.yml"));
            IConfigurationSettingsAdapter adapter = new IConfigurationSettingsAdapter(m_settings);
            m_layout = new TabadminZNodeLayout(adapter, new NodeInfoProvider(env));
            m_zooKeeper = new ZooKeeperConnection(new ZooKeeperConnectionInfoProvider(adapter).getConnectionInfo());
            m_nodes = new ServerNodeStore(m_zooKeeper, m_layout, new ObjectMapper()).startAndWaitForConnection();
            m_configuration = new com.elverel.tabadmin.webapp.config.ConfigurationServiceHelper(m_zooKeeper,
                m_serviceEnvironment, m_layout, adapter, new ObjectMapper());
            com.elverel.tabadmin.topology.TopologyStore topologyStore = new com.elverel.tabadmin.topology.TopologyStore(
                new com.elverel.tabadmin.storage.zookeeper.ZookeeperStorage(m_zooKeeper, m_layout).startAndWaitForConnection(), m_layout, new ObjectMapper());
            com.elverel.tabadmin.webapp.impl.NodeInfoService nodeInfo = new com.elverel.tabadmin.webapp.impl.NodeInfoService(m_nodes);
            m_topology = new com.elverel.tabadmin.webapp.topology.TopologyService(topologyStore,
                m_nodes, nodeInfo, m_serviceEnvironment, null, null, adapter, m_layout, null);
            m_jobs = new com.elverel.tabadmin.webapp.asyncjobs.AsyncJobStore(m_layout, m_zooKeeper, new ObjectMapper(), this::jobType, adapter);
            m_jobs.start();
            m_statuses = new com.elverel.tabadmin.webapp.impl.StatusStore(m_zooKeeper, m_layout, new ObjectMapper()).startAndWaitUntilReady();
            m_clusterProperties = new com.elverel.tabadmin.webapp.impl.ClusterPropertiesService(new com.elverel.tabadmin.cluster.properties.ClusterPropertiesStore(
                m_zooKeeper, m_layout, new ObjectMapper()).start());
            com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher statusWatcher = new com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher(
                m_statuses, m_topology, m_clusterProperties, adapter);
            registerJobs(env, adapter, topologyStore, nodeInfo, statusWatcher);
            m_jobRunner.scheduleWithFixedDelay(this::runCreatedJobs, 1, 1, java.util.concurrent.TimeUnit.SECONDS);
            PortConfigurationExtractor ports = new PortConfigurationExtractor(m_settings);
            // The installer's --controllerPort where it was given, else the port selected for this node.
            Object controllerPort = m_settings.get("tabadmincontroller.port");
            int port = controllerPort != null ? Integer.parseInt(controllerPort.toString())
                : ports.getPrimaryPortForServiceInstance("tabadmincontroller", ports.getLocalWorkerN(), 0);
            m_server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            m_server.setHttpsConfigurator(new HttpsConfigurator(sslContext(env.getConfigDir().resolve(KEYSTORE))));
            m_server.createContext("/api/", this::handle);
            m_server.start();
            writeBootstrapFile(env, port);
            s_logger.info("Administration controller stand-in serves https://127.0.0.1:{}/api", port);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void stop() {
        if (m_server != null) {
            m_server.stop(0);
        }
        m_jobRunner.shutdownNow();
        if (m_jobs != null) {
            m_jobs.close();
        }
        if (m_configuration != null) {
            m_configuration.stop();
        }
        if (m_nodes != null) {
            m_nodes.close();
        }
    }

    /** The controller's certificate: a key pair made by keytool once, kept in the config folder. */
    private static SSLContext sslContext(Path keystore) throws Exception {
        char[] password = "tabadmincontroller".toCharArray();
        if (!Files.exists(keystore)) {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", new String(password),
                "-alias", "tabadmincontroller", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + keystore);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * The bootstrap file a worker node is installed with (WorkerInstallerMain --bootstrapFile), in the
     * config folder as bootstrap.json: the cluster, this controller's address and certificate, the
     * cluster's keystores where its secure secret storage is on, and a session of the run-as account
     * for the worker's first calls.
     */
    private void writeBootstrapFile(TabServiceEnvironment env, int port) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(env.getConfigDir().resolve(KEYSTORE).toFile())) {
            store.load(in, "tabadmincontroller".toCharArray());
        }
        boolean crypto = m_settings.getBoolean(com.elverel.tabadmin.configuration.CryptoProviderFactory.SECURE_SECRET_STORAGE, false);
        Path keystores = com.elverel.tabadmin.util.CryptoUtils.getServiceKeystoresDir(env);
        java.util.function.Function<String, String> keystore = name -> {
            try {
                return crypto ? java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(keystores.resolve(name))) : null;
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        };
        String session = UUID.randomUUID().toString();
        String account = RunAsUserProviderFactory.newInstance(m_settings).getTabSvcAccountName();
        m_sessions.put(session, account);
        com.elverel.tabadmin.webapp.viewmodels.InitialBootstrapType bootstrap = new com.elverel.tabadmin.webapp.viewmodels.InitialBootstrapType()
            .setClusterId(String.valueOf(m_settings.get("cluster.id"))).setMachineAddress("127.0.0.1").setPort(port)
            .setConfigurationName(env.getConfigName()).setNodeId(new NodeInfoProvider(env).getUniqueNodeIdentifier())
            .setCertificate(java.util.Base64.getEncoder().encodeToString(store.getCertificate("tabadmincontroller").getEncoded()))
            .setCryptoEnabled(crypto).setCryptoKeyStore(keystore.apply(com.elverel.tabadmin.util.CryptoUtils.KEYSTORE_FILE_NAME))
            .setToksCryptoKeystore(keystore.apply(com.elverel.tabadmin.util.CryptoUtils.TOKS_KEYSTORE_FILE_NAME))
            .setSessionCookieName(SESSION_COOKIE).setSessionCookieValue(session)
            .setSessionCookieUser(account).setSessionCookieMaxAge(86400L);
        Files.write(env.getConfigDir().resolve("bootstrap.json"),
            m_mapper.writeValueAsBytes(new com.elverel.tabadmin.webapp.viewmodels.TsmResponse().setInitialBootstrapSettings(bootstrap)));
    }

    /**
     * Answers one call. While ZooKeeper is reconnecting (as when the node's agent restarts it), the
     * call is tried again, for at most half a minute.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/api".length());
        byte[] request = exchange.getRequestBody().readAllBytes();
        for (int attempt = 1; ; attempt++) {
        try {
            if ("POST".equals(method) && "/login".equals(path)) {
                login(exchange, request);
                return;
            }
            if (!loggedIn(exchange)) {
                reply(exchange, 401, error("Not logged in"));
                return;
            }
            if (path.startsWith("/licensing")) {
                reply(exchange, 503, error("The licensing service refuses: no licence can be had on this node"));
            } else if ("GET".equals(method) && "/serverinfo".equals(path)) {
                ObjectNode info = m_mapper.createObjectNode();
                info.put("productVersion", m_serviceEnvironment.getVersion());
                info.put("initializationState", m_clusterProperties.getInitializationState().name());
                reply(exchange, 200, envelope("serverInfo", info));
            } else if ("GET".equals(method) && "/status".equals(path)) {
                reply(exchange, 200, envelope("clusterStatus", statuses()));
            } else if ("GET".equals(method) && "/nodes".equals(path)) {
                ObjectNode nodes = m_mapper.createObjectNode();
                nodes.set("nodes", m_mapper.valueToTree(m_nodes.getServerNodes().keySet()));
                reply(exchange, 200, nodes);
            } else if ("GET".equals(method) && "/nodes/".length() < path.length() && path.startsWith("/nodes/")) {
                String id = path.substring("/nodes/".length());
                Host host = m_nodes.getHostForNodeId(id).orElse(null);
                reply(exchange, host == null ? 404 : 200, host == null ? error("No node " + id) : envelope("nodeInfo", m_mapper.valueToTree(
                    new com.elverel.tabadmin.webapp.viewmodels.NodeInfoType().setNodeId(id).setAddress(host.getCanonicalAddress())
                        .setAddresses(host.getPotentialAddresses()).setProcessorCount(host.getProcessorCount())
                        .setAvailableMemory(host.getAvailableMemory()).setTotalDiskSpace(host.getTotalDiskSpace())
                        .setConfigurationVersion(host.getConfigurationVersion()).setTopologyVersion(host.getTopologyVersion()))));
            } else if ("POST".equals(method) && "/nodes/next-id".equals(path)) {
                reply(exchange, 200, envelope("nodeInfo", m_mapper.valueToTree(
                    new com.elverel.tabadmin.webapp.viewmodels.NodeInfoType().setNodeId("node" + (maxNodeOrdinal() + 1)))));
            } else if ("PUT".equals(method) && path.startsWith("/nodes/")) {
                setNodeInfo(path.substring("/nodes/".length()), m_mapper.convertValue(
                    m_mapper.readTree(request).get("nodeInfo"), com.elverel.tabadmin.webapp.viewmodels.NodeInfoType.class));
                reply(exchange, 200, m_mapper.createObjectNode());
            } else if ("GET".equals(method) && "/bootstrap".equals(path)) {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                String version = query.startsWith("configurationVersion=") ? query.substring("configurationVersion=".length()) : null;
                IConfigurationSettings keys = m_configuration.getConfigurationService().getClusterConfiguration(version)
                    .orElseThrow(() -> new IllegalArgumentException("No configuration version " + version))
                    .createResolvedConfigurationIgnoringOverrides();
                reply(exchange, 200, envelope("bootstrap", m_mapper.valueToTree(bootstrap(keys))));
            } else if ("GET".equals(method) && path.startsWith("/configurations/")) {
                com.elverel.tabadmin.webapp.config.ConfigurationService configurations = m_configuration.getConfigurationService();
                String version = path.substring("/configurations/".length());
                Map<String, Object> keys = "pending".equals(version) ? configurations.getPendingConfiguration()
                    : "requested".equals(version) ? configurations.getRequestedConfiguration()
                    : configurations.getClusterConfiguration(version).orElseThrow(() -> new IllegalArgumentException(
                        "No configuration version " + version)).createResolvedConfigurationIgnoringOverrides();
                reply(exchange, 200, envelope("configKeys", m_mapper.valueToTree(new TreeMap<>(keys))));
            } else if ("PATCH".equals(method) && "/configurations/pending".equals(path)) {
                JsonNode keys = m_mapper.readTree(request).get("configKeys");
                m_configuration.getConfigurationService().mergePendingConfiguration(m_mapper.convertValue(keys, Map.class));
                reply(exchange, 200, m_mapper.createObjectNode());
            } else if ("POST".equals(method) && "/configurations/pending/promote".equals(path)) {
                String version = m_configuration.getConfigurationService().promotePendingSetRequestedAndUpdateNodes();
                reply(exchange, 200, envelope("configurationVersion", m_mapper.getNodeFactory().textNode(version)));
            } else if ("GET".equals(method) && path.startsWith("/topologies/")) {
                String version = path.substring("/topologies/".length());
                version = "requested/version".equals(version) || "requested".equals(version) ? m_topology.getRequestedVersion() : version;
                reply(exchange, 200, envelope("topologyVersion", m_mapper.valueToTree(
                    com.elverel.tabadmin.webapp.topology.TopologyObjectsFactory.convertVersionedTopologyToClientObject(
                        null, version, m_topology.getTopology(version), m_nodes.getServerNodes()))));
            } else if ("PUT".equals(method) && "/topologies/pending".equals(path)) {
                // The pending topology as ServerApi.setPendingTopology sends it: its services added, the others removed.
                com.elverel.tabadmin.webapp.viewmodels.TopologyVersionType wanted = m_mapper.convertValue(m_mapper.readTree(request)
                    .get("topologyVersion"), com.elverel.tabadmin.webapp.viewmodels.TopologyVersionType.class);
                com.elverel.tabadmin.webapp.topology.TopologyDeployment given = new com.elverel.tabadmin.webapp.topology.TopologyDeployment();
                wanted.getNodes().forEach((nodeId, node) -> node.getServices().forEach((name, summary) -> summary.getInstances()
                    .forEach(instance -> given.addService(nodeId, new com.elverel.tabadmin.topology.ControllerRequestedService.Builder().withName(name)
                        .withVersion(instance.getBinaryVersion()).withInstanceId(Integer.parseInt(instance.getInstanceId()))
                        .withRequestedDeploymentState(instance.getRequestedDeploymentState()
                            == com.elverel.tabadmin.webapp.viewmodels.ServiceStateType.Disabled
                            ? com.elverel.tabadmin.topology.ControllerRequestedService.ControllerRequestedServiceState.DISABLED
                            : com.elverel.tabadmin.topology.ControllerRequestedService.ControllerRequestedServiceState.ENABLED).build()))));
                com.elverel.tabadmin.webapp.topology.TopologyDeployment pending = com.elverel.tabadmin.webapp.topology.TopologyDeployment
                    .fromVersionedTopology(m_topology.getPendingTopology().getClusterNodes());
                m_topology.removePendingServices(pending.filter((nodeId, service) -> !given.contains(nodeId, service.getServiceIdentity())));
                m_topology.addPendingServices(given.filter((nodeId, service) -> !pending.contains(nodeId, service.getServiceIdentity())
                    || !pending.getServices(nodeId).contains(service)));
                reply(exchange, 200, m_mapper.createObjectNode());
            } else if ("POST".equals(method) && "/topologies/pending/promote".equals(path)) {
                ObjectNode topology = m_mapper.createObjectNode();
                topology.put("version", m_topology.promotePendingChanges());
                reply(exchange, 200, envelope("topologyVersion", topology));
            } else if ("GET".equals(method) && path.startsWith("/asyncJobs/")) {
                String id = path.substring("/asyncJobs/".length());
                com.elverel.tabadmin.webapp.viewmodels.AsyncJobType job = m_jobs.getJob(id).orElse(null);
                ObjectNode answer = job == null ? null : m_mapper.valueToTree(job);
                if (answer != null) {
                    // Beside the job, the progress of its steps and its failure, as the job store keeps them.
                    com.elverel.tabadmin.webapp.asyncjobs.AsyncJobStore.StoredJob stored = m_jobs.getStoredJob(id).get();
                    answer.put("jobType", stored.jobType).put("failureMessage", stored.failureMessage);
                    answer.set("progress", m_mapper.valueToTree(stored.progress));
                }
                reply(exchange, job == null ? 404 : 200, job == null ? error("No job " + id) : envelope("asyncJob", answer));
            } else if ("POST".equals(method) && path.startsWith("/asyncJobs/")) {
                // A job submitted by its type, with its arguments (the request body) as the job reads them.
                String type = path.substring("/asyncJobs/".length());
                if (jobType(type) == null && !CreateDirectoryStructureForExternalStorageJob.class.getSimpleName().equals(type)) {
                    reply(exchange, 400, error("The controller stand-in runs no job of type " + type));
                } else {
                    String args = new String(request, StandardCharsets.UTF_8);
                    reply(exchange, 200, envelope("asyncJob", m_mapper.valueToTree(
                        m_jobs.create(type, args.isBlank() ? null : args, java.util.Optional.empty()))));
                }
            } else if ("GET".equals(method) && "/capabilities".equals(path)) {
                reply(exchange, 200, envelope("capabilities", m_mapper.createArrayNode()));
            } else {
                reply(exchange, 404, error("The controller stand-in does not answer " + method + " " + path));
            }
            return;
        } catch (Exception e) {
            if (attempt < 30 && com.google.common.base.Throwables.getRootCause(e) instanceof org.apache.zookeeper.KeeperException.ConnectionLossException) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
                continue;
            }
            s_logger.error("{} {} failed", method, path, e);
            reply(exchange, 500, error(String.valueOf(e.getMessage())));
            return;
        }
        }
    }

    /** The highest ordinal of the cluster's nodes (node ids are "node" and the ordinal). */
    private long maxNodeOrdinal() throws Exception {
        long max = 0;
        for (Map.Entry<String, Host> node : m_nodes.getServerNodes().entrySet()) {
            max = Math.max(max, node.getValue().getNodeOrdinal());
            if (node.getKey().matches("node\\d+")) {
                max = Math.max(max, Long.parseLong(node.getKey().substring("node".length())));
            }
        }
        return max;
    }

    /**
     * Registers a node's information in its host record: a node new to the cluster gets the next
     * ordinal and the requested configuration and topology versions.
     */
    private void setNodeInfo(String id, com.elverel.tabadmin.webapp.viewmodels.NodeInfoType info) throws Exception {
        java.util.Optional<com.elverel.tabadmin.agent.zookeeper.ZNode<Host>> record = m_nodes.getServerNode(id);
        Host.Builder host = record.isPresent() ? new Host.Builder().copyOf(record.get().getData())
            : new Host.Builder().withNodeOrdinal(maxNodeOrdinal() + 1)
                .withConfigurationVersion(m_configuration.getConfigurationService().getRequestedVersion())
                .withTopologyVersion(m_topology.getRequestedVersion());
        m_nodes.createOrSetServerNode(id, host.withCanonicalAddress(info.getAddress()).withPotentialAddresses(info.getAddresses())
            .withProcessorCount(info.getProcessorCount()).withAvailableMemory(info.getAvailableMemory())
            .withTotalDiskSpace(info.getTotalDiskSpace()).build(), record.map(r -> r.getStat().getVersion()).orElse(-1));
    }

    /** What a new node needs of the cluster's configuration, under the keys the worker installer sets them as. */
    private static com.elverel.tabadmin.webapp.viewmodels.BootstrapType bootstrap(IConfigurationSettings keys) {
        java.util.function.Function<String, String> text = key -> keys.get(key) == null ? null : keys.get(key).toString();
        java.util.function.Function<String, Integer> number = key -> text.apply(key) == null ? null : Integer.valueOf(text.apply(key));
        java.util.function.Function<String, Boolean> flag = key -> text.apply(key) == null ? null : Boolean.valueOf(text.apply(key));
        return new com.elverel.tabadmin.webapp.viewmodels.BootstrapType().setConfigName(text.apply("config.name"))
            .setCoordinationServiceHosts(text.apply("coordinationservice.hosts"))
            .setCoordinationServiceEnsembleId(text.apply("coordinationservice.production.ensemble_id"))
            .setCryptoConfigurationActiveKeyId(text.apply("crypto.configuration.active_key_id"))
            .setCryptoConfigurationActiveKeyAlgorithm(text.apply("crypto.configuration.active_key_algorithm"))
            .setCryptoConfigurationActiveKeyValue(text.apply("crypto.configuration.active_key_value"))
            .setCryptoMasterActiveKeyId(text.apply("crypto.master.active_key_id"))
            .setCryptoMasterActiveKeyAlgorithm(text.apply("crypto.master.active_key_algorithm"))
            .setAgentFileTransferPort(number.apply("tabadminagent.filetransfer.port"))
            .setAgentColumboPort(number.apply("tabadminagent.columbo.port"))
            .setPortRangeMin(number.apply("ports.range.min")).setPortRangeMax(number.apply("ports.range.max"))
            .setPortRemappingEnabled(flag.apply("service.port_remapping.enabled"))
            .setZookeeperAuthMethod(text.apply("zookeeper.tsm.authentication.method"))
            .setTSMZookeeperUsername(text.apply("zookeeper.tsm.username"))
            .setTSMZookeeperPassword(text.apply("zookeeper.tsm.password"))
            .setZookeeperMTLSFeatureFlag(flag.apply("features.ZkMTLS"))
            .setJmxEnabled(flag.apply("service.jmx_enabled"));
    }

    /**
     * Builds, from the tree's classes, the job types the stand-in runs and the services their
     * constructors take, as the controller's Spring context would.
     */
    private void registerJobs(TabServiceEnvironment env, IConfiguration configuration, TopologyStore topologyStore,
                              NodeInfoService nodeInfo, ServiceStatusWatcher statusWatcher) throws Exception {
        JobStepRunner steps = new JobStepRunner(m_jobs);
        TimeoutService timeouts = new TimeoutService(configuration);
        ConfigurationService configurations = m_configuration.getConfigurationService();
        ObjectMapper mapper = m_mapper;
        ZooKeeperServicePortsRegistry registry = new ZooKeeperServicePortsRegistry(m_zooKeeper, m_layout, new ObjectMapper());
        registry.startAndWaitForConnection();
        ServicePortsService ports = new ServicePortsService(registry);
        DeploymentHelper deployments = new DeploymentHelper(m_topology, m_nodes, statusWatcher, ports);
        ReconfigureJob reconfigure = new ReconfigureJob(steps, configurations, statusWatcher, timeouts, mapper);
        StartServerJob start = new StartServerJob(steps, m_topology, statusWatcher, timeouts);
        StopServerJob stop = new StopServerJob(steps, m_topology, statusWatcher, timeouts);
        TSMTelemetryReporter telemetry = new TSMTelemetryReporter(configuration);
        ProductKeyService productKeys = new ProductKeyService();
        VerifyNoPendingConfigurationChanges noPending = new VerifyNoPendingConfigurationChanges(configurations);
        TopologyValidator validator = new TopologyValidator(
            new TopologyRequiredServices(m_serviceEnvironment, configuration, nodeInfo, m_nodes, topologyStore));
        FilestoreSupportService filestores = new FilestoreSupportService(m_topology, statusWatcher, ports, nodeInfo);
        ConfigurationVersionHelper configVersion = new ConfigurationVersionHelper(configurations, m_nodes);
        NodeInfoProvider nodeInfoProvider = new NodeInfoProvider(env);
        Object[] storage = {steps, timeouts, noPending, productKeys, configuration, configurations, m_clusterProperties,
            m_topology, reconfigure, deployments, filestores, topologyStore, m_nodes, statusWatcher, new BackupActionFactory(),
            ports, nodeInfo, nodeInfoProvider, new FileStoreFactory(), m_serviceEnvironment, new RestoreServiceInstalls(),
            configVersion, validator};
        // Its constructor is package-private (the controller's context makes it); it runs inside the enable job.
        java.lang.reflect.Constructor<?> directories = CreateDirectoryStructureForExternalStorageJob.class.getDeclaredConstructors()[0];
        directories.setAccessible(true);
        DisableExternalStorageJob disableStorage = (DisableExternalStorageJob) DisableExternalStorageJob.class.getConstructors()[0].newInstance(storage);
        Object[] enableStorage = java.util.Arrays.copyOf(storage, storage.length + 4);
        m_directories = (CreateDirectoryStructureForExternalStorageJob) directories.newInstance(storage);
        enableStorage[storage.length] = m_directories;
        enableStorage[storage.length + 1] = disableStorage;
        enableStorage[storage.length + 2] = stop;
        enableStorage[storage.length + 3] = new ExternalStorageConfiguration();
        org.springframework.core.env.StandardEnvironment environment = new org.springframework.core.env.StandardEnvironment();
        environment.getPropertySources().addFirst(new org.springframework.core.env.PropertySource<IConfiguration>("configuration", configuration) {
            @Override
            public Object getProperty(String name) {
                return getSource().getProperty(name);
            }
        });
        MasterNodeRetriever masterNode = new MasterNodeRetriever();
        PostgresTopologyHelper postgres = new PostgresTopologyHelper(masterNode, configurations, m_nodes, m_topology);
        RegenerateInternalTokensJob tokens = new RegenerateInternalTokensJob(steps, stop, start, configurations,
            new UpdateRepositoryUsersJob(steps, configurations, configuration, postgres, topologyStore, m_nodes, ports, nodeInfo,
                m_topology, statusWatcher, timeouts),
            new RegenerateEncryptionKeysJob(steps, configurations, configuration),
            new PGSQLSecurityService(m_serviceEnvironment, configurations), new SearchServerSecurityService(m_serviceEnvironment, configurations),
            new IndexAndSearchServerSecurityService(m_serviceEnvironment, configurations),
            new ActiveMQServerSecurityService(m_serviceEnvironment, configurations), timeouts, reconfigure,
            new AssetKeyGenerator(steps, configurations, configuration, masterNode, m_topology, statusWatcher), configuration,
            new KeyManagementDataActions(configurations, new org.springframework.beans.factory.support.DefaultListableBeanFactory().getBeanProvider(KmsClient.class)),
            new InitializeIndexAndSearchServerJob(steps, m_topology, statusWatcher, timeouts, ports, nodeInfo, configuration),
            new ExternalPostgresConfiguration(environment), statusWatcher, new RepositoryUserInfoReader(new IAppConfigurationAdapter(configuration)),
            new InternalMetadataApiSecurityService(m_serviceEnvironment, configurations, configuration),
            new APIGatewayCertService(m_serviceEnvironment, configurations), new ThriftCertificateGenerator(configurations), m_jobs,
            new HyperSecurityService(m_serviceEnvironment, configurations), m_serviceEnvironment);
        ManagedChannelPairFactory channels = new ManagedChannelPairFactory();
        ProxyClientFactory proxies = new ProxyClientFactory(
            new ChannelCache(channels, new ServiceDiscoveryFactory(environment, channels).getIServiceDiscovery()), environment);
        for (JobType job : List.of(
                new MetadataServicesEnableJob(steps, nodeInfo, mapper, postgres, proxies, m_nodes, ports, statusWatcher, timeouts, m_topology, topologyStore),
                new MetadataServicesGetStatusJob(steps, nodeInfo, mapper, postgres, proxies, m_nodes, ports, statusWatcher, timeouts, m_topology, topologyStore),
                new ResetMetadataGraphJob(steps, nodeInfo, mapper, postgres, proxies, m_nodes, ports, statusWatcher, timeouts, m_topology, topologyStore),
                new DeploymentsJob(steps, configurations, deployments, statusWatcher, timeouts), reconfigure, start, stop,
                new EnableJmxJob(steps, timeouts, mapper, configurations, reconfigure, telemetry),
                new DisableJmxJob(steps, timeouts, configurations, reconfigure, telemetry),
                new EnableIndependentGatewayJob(steps, timeouts, mapper, m_topology, reconfigure, statusWatcher, productKeys, noPending,
                    configurations, nodeInfo, m_serviceEnvironment, topologyStore, m_nodes, validator, deployments),
                new DisableIndependentGatewayJob(steps, timeouts, mapper, m_topology, reconfigure, statusWatcher, productKeys, noPending,
                    configurations, nodeInfo, m_serviceEnvironment, topologyStore, m_nodes, validator, deployments),
                (EnableExternalStorageJob) EnableExternalStorageJob.class.getConstructors()[0].newInstance(enableStorage), disableStorage,
                new DecommissionFilestoreJob(steps, mapper, filestores, timeouts), tokens,
                new RepositoryFailoverJob(steps, mapper, new RepositoryAPI(), timeouts, configVersion, masterNode, m_nodes))) {
            m_jobTypes.put(job.getType(), job);
        }
    }

    /** The job type of the name, or null for one that the stand-in cannot build. */
    private com.elverel.tabadmin.webapp.asyncjobs.JobType jobType(String name) {
        return m_jobTypes.get(name);
    }

    /**
     * Runs the jobs that were submitted (stored as Created), one after the other, through their job
     * type; a job whose type the stand-in cannot build ends failed, unrun.
     */
    private void runCreatedJobs() {
        try {
            for (String id : m_jobs.getJobIds()) {
                com.elverel.tabadmin.webapp.asyncjobs.AsyncJobStore.StoredJob stored = m_jobs.getStoredJob(id).orElse(null);
                if (stored == null || stored.status != com.elverel.tabadmin.webapp.viewmodels.JobStatusType.Created) {
                    continue;
                }
                com.elverel.tabadmin.webapp.asyncjobs.JobType type = jobType(stored.jobType);
                if (type == null && CreateDirectoryStructureForExternalStorageJob.class.getSimpleName().equals(stored.jobType)) {
                    type = m_directories;
                }
                if (type == null) {
                    m_jobs.setStatus(id, com.elverel.tabadmin.webapp.viewmodels.JobStatusType.Failed,
                        "The administration controller's stand-in runs no " + stored.jobType);
                    continue;
                }
                m_jobs.setStatus(id, com.elverel.tabadmin.webapp.viewmodels.JobStatusType.Running, null);
                try {
                    com.elverel.tabadmin.webapp.viewmodels.AsyncJobType job = m_jobs.getJob(id).get();
                    if (type == m_directories) {
                        m_directories.run(job, java.nio.file.Paths.get(job.getArgs()));
                    } else {
                        type.run(job);
                    }
                    end(id, com.elverel.tabadmin.webapp.viewmodels.JobStatusType.Succeeded, null);
                } catch (Exception e) {
                    s_logger.error("Job {} of type {} failed", id, stored.jobType, e);
                    end(id, com.elverel.tabadmin.webapp.viewmodels.JobStatusType.Failed, String.valueOf(e.getMessage()));
                }
            }
        } catch (Exception e) {
            s_logger.error("Cannot read the submitted jobs", e);
        }
    }

    /** Records how a job ended; while ZooKeeper is reconnecting, tried again for at most half a minute. */
    private void end(String id, com.elverel.tabadmin.webapp.viewmodels.JobStatusType status, String message) throws Exception {
        for (int attempt = 1; ; attempt++) {
            try {
                m_jobs.setStatus(id, status, message);
                return;
            } catch (Exception e) {
                if (attempt >= 30 || !(com.google.common.base.Throwables.getRootCause(e) instanceof org.apache.zookeeper.KeeperException.ConnectionLossException)) {
                    throw e;
                }
                Thread.sleep(1000L);
            }
        }
    }

    /** Only the service's run-as account logs in; the stand-in checks no password. */
    private void login(HttpExchange exchange, byte[] request) throws IOException {
        JsonNode body = m_mapper.readTree(request);
        String user = body == null || body.get("username") == null ? null : body.get("username").asText();
        String account = RunAsUserProviderFactory.newInstance(m_settings).getTabSvcAccountName();
        if (user == null || !user.equals(account)) {
            reply(exchange, 401, error("Unknown user " + user));
            return;
        }
        String session = UUID.randomUUID().toString();
        m_sessions.put(session, user);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        reply(exchange, 200, m_mapper.createObjectNode());
    }

    private boolean loggedIn(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && SESSION_COOKIE.equals(pair[0]) && m_sessions.containsKey(pair[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The statuses the agents report for each node, as they stand in ZooKeeper. */
    private JsonNode statuses() throws Exception {
        ObjectNode status = m_mapper.createObjectNode();
        Map<String, com.elverel.service.ServiceStatusNode> reported = m_statuses.getStatusNodes();
        for (String node : m_nodes.getServerNodes().keySet()) {
            status.set(node, reported.containsKey(node) ? new ObjectMapper().valueToTree(reported.get(node)) : m_mapper.nullNode());
        }
        return status;
    }

    private ObjectNode envelope(String name, JsonNode value) {
        ObjectNode body = m_mapper.createObjectNode();
        body.set(name, value);
        return body;
    }

    private ObjectNode error(String message) {
        ObjectNode error = m_mapper.createObjectNode();
        error.put("message", message);
        return envelope("error", error);
    }

    private void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = m_mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
