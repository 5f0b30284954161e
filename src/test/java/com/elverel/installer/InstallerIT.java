package com.elverel.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.independentgateway.IndependentGateway;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.InitializationStateType;
import com.elverel.tabadmin.webapp.viewmodels.InstanceDataType;
import com.elverel.tabadmin.webapp.viewmodels.JobStatusType;
import com.elverel.tabadmin.webapp.viewmodels.NodeTopologyType;
import com.elverel.tabadmin.webapp.viewmodels.ServiceStateType;
import com.elverel.tabadmin.webapp.viewmodels.ServiceSummaryType;
import com.elverel.tabadmin.webapp.viewmodels.TopologyVersionType;
import com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The installer mains on one node, as the README runs them: the build's install package
 * (target/package) installed onto a node in a temporary folder, under a supervisord of the node's
 * own, with the administration controller's stand-in. Needs supervisord and sudo on this machine;
 * the node's ZooKeeper and services take loopback ports 19401-19499 (nothing of .ci/run is used).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InstallerIT {
    private static final Path PACKAGE = Paths.get("target", "package").toAbsolutePath();
    private static final String CONTROLLER_PORT = "19410";

    private static Path s_node;
    private static String s_lib;

    @BeforeAll
    static void startNode() throws Exception {
        s_node = Files.createTempDirectory("installer");
        Files.createDirectories(s_node.resolve("supervisord").resolve("units"));
        Files.copy(PACKAGE.resolve("node/supervisord/supervisord.conf"), s_node.resolve("supervisord/supervisord.conf"));
        String settings = new String(Files.readAllBytes(PACKAGE.resolve("node/config/install.yml")), StandardCharsets.UTF_8)
            + "service.runas.username: " + System.getProperty("user.name") + "\n"
            + "sos.provider.fileSystem.dir: " + s_node.resolve("data/tabsvc/files") + "\n"
            + "zookeeper.client.keystore.filepath: " + s_node.resolve("data/tabsvc/config/zookeeper_client_keystore.p12") + "\n"
            + "zookeeper.truststore.filepath: " + s_node.resolve("data/tabsvc/config/zookeeper_truststore.p12") + "\n"
            + "dataengine.database_dir: " + s_node.resolve("data/tabsvc/dataengine") + "\n"
            + "filestore.root: " + s_node.resolve("data/tabsvc/dataengine") + "\n"
            // The agents write their services' statuses each second (10 s as shipped), which the installer, the
            // controller's jobs and the ZooKeeper auth disabler wait for.
            + "tabadminagent.statuswriter.delay.seconds: 1\n";
        Files.write(s_node.resolve("install.yml"), settings.getBytes(StandardCharsets.UTF_8));
        try (Stream<Path> libs = Files.list(PACKAGE.resolve("packages"))) {
            s_lib = libs.filter(p -> p.getFileName().toString().startsWith("lib.")).findFirst().get() + "/*";
        }
        run("supervisord", "-c", s_node.resolve("supervisord/supervisord.conf").toString());
    }

    @AfterAll
    static void stopNode() throws Exception {
        Path worker = s_node.resolve("worker");
        if (Files.exists(worker.resolve("supervisord/supervisord.conf"))) {
            run(worker, "supervisorctl", "-c", worker.resolve("supervisord/supervisord.conf").toString(), "shutdown");
        }
        run("supervisorctl", "-c", s_node.resolve("supervisord/supervisord.conf").toString(), "shutdown");
        FileUtils.deleteQuietly(s_node.toFile());
    }

    @Test
    @Order(1)
    void installerInstallsTheControlPlaneAndVerifiesIt() throws Exception {
        Result result = installer("InstallerMain", new String[0], "--serverAuthorizationToRunEnabled", "false",
            "--configFile", s_node.resolve("install.yml").toString(),
            "--coordinationservicePeerPort", "19401", "--coordinationserviceLeaderPort", "19402",
            "--controllerPort", CONTROLLER_PORT, "--agentFileTransferPort", "19411",
            "--licenseserviceVendorDaemonPort", "19412", "--portRangeMin", "19420", "--portRangeMax", "19499");
        assertEquals(0, result.exitCode, result.output);
        String units = run("supervisorctl", "-c", s_node.resolve("supervisord/supervisord.conf").toString(), "status").output;
        for (String service : Arrays.asList("appzookeeper_0", "tabadmincontroller_0", "clientfileservice_0", "licenseservice_0", "tabadminagent_0")) {
            assertTrue(units.contains(service), units);
        }
    }

    @Test
    @Order(2)
    void localConfigurationReaderPrintsTheKeyOfTheNode() throws Exception {
        Result result = installer("LocalConfigurationReaderMain", new String[0], "--key", "tabadmincontroller.port");
        assertEquals(0, result.exitCode, result.output);
        assertTrue(result.output.contains("tabadmincontroller.port: " + CONTROLLER_PORT), result.output);
    }

    @Test
    @Order(3)
    void upgraderFindsNoOlderVersionOnTheNode() throws Exception {
        Result result = installer("UpgraderMain", admin());
        assertEquals(10, result.exitCode, result.output);
        assertTrue(result.output.contains("upgrader.missing_old_version"), result.output);
    }

    /** The pending topology is promoted to a new version and every node is pointed at it. */
    @Test
    @Order(4)
    void controllerRecoveryPromotesThePendingTopology() throws Exception {
        Result result = installer("ControllerRecoveryMain", admin());
        assertEquals(0, result.exitCode, result.output);
        assertTrue(result.output.contains("movecontroller.move_controller"), result.output);
    }

    /** The controller's status (each node's services as its agent reports them) and server info, as ServerApi reads them. */
    @Test
    @Order(5)
    void serverApiReadsTheControllersStatusAndServerInfo() throws Exception {
        ServerApi api = serverApi();
        assertTrue(api.getClusterStatus().get("node1").isObject(), api.getClusterStatus().toString());
        assertEquals(InitializationStateType.Uninitialized, api.getServerInfo().getInitializationState());
    }

    /**
     * A job submitted to the controller by its type runs through the tree's job type. Those whose
     * precondition the node lacks end Failed with the job's own message: a decommission of a node that
     * runs no file store, a failover to an unknown node, the licence of the independent gateway, the
     * NATS switch of external storage, the repository and vizportal of the metadata services. JMX is
     * turned on in the cluster's configuration, which the services are reconfigured with, and the
     * controller restarts to take it; then off again. The external storage's folders are made by the
     * backup-restore service deployed on the node for the job, and removed again after it.
     */
    @Test
    @Order(6)
    void submittedJobsRunThroughTheirJobTypes() throws Exception {
        ServerApi api = serverApi();
        assertFailsWith(api, "DecommissionFilestoreJob", "{\"hostnameList\":[\"node1\"]}", "errors.filestore.decommission.no_filestore");
        assertFailsWith(api, "RepositoryFailover", "{\"target\":\"node9\"}", "Unable to resolve node id:node9");
        assertFailsWith(api, "RepositoryFailover", "{\"target\":\"node1\"}", "No repository node runs on host");
        assertFailsWith(api, "MetadataServicesEnableJob", "{\"useSiteWideScope\":true}", "Required services {pgsql, vizportal} not found running");
        assertFailsWith(api, "EnableIndependentGatewayJob", "{\"independentGatewayGroup\":{\"independentGateways\":"
            + "[{\"id\":\"ig1\",\"host\":\"127.0.0.1\",\"port\":19460,\"protocol\":\"http\"}]}}", "not licensed");
        assertFailsWith(api, "EnableExternalStorageJob", s_node.resolve("ext/dataengine").toString(), "The NATS feature flag must be enabled");
        assertFailsWith(api, "MetadataServicesGetStatusJob", "", "Required services {pgsql, vizportal} not found running");
        assertFailsWith(api, "ResetMetadataGraphJob", "", "master host and port are required");
        // The NATS feature flag, pending: the JMX job applies it and restarts the controller, which reads it at start.
        HttpResponse<String> nats = call("PATCH", "configurations/pending", "{\"configKeys\":{\"features.NATS\":true}}");
        assertTrue(nats.statusCode() < 300, nats.body());
        String controller = controllerPid();
        AsyncJobType jmx = waitForJob(api, submit("EnableJmxJob",
            "{\"secure\":false,\"access\":\"readonly\",\"useSsl\":false,\"useClientAuth\":false}"));
        assertEquals(JobStatusType.Succeeded, jmx.getStatus(), () -> json(jmx));
        // The controller exits a few seconds after its restart step; the next calls wait for its new start.
        api = waitForController(controller);
        assertEquals("true", String.valueOf(api.getConfiguration("requested").get("service.jmx_enabled")));
        controller = controllerPid();
        AsyncJobType jmxOff = waitForJob(api, submit("DisableJmxJob", ""));
        assertEquals(JobStatusType.Succeeded, jmxOff.getStatus(), () -> json(jmxOff));
        api = waitForController(controller);
        assertEquals("false", String.valueOf(api.getConfiguration("requested").get("service.jmx_enabled")));
        assertFailsWith(api, "EnableExternalStorageJob", s_node.resolve("ext/dataengine").toString(), "not licensed");
        // The backup-restore service deployed on node1 makes the folders: the node's shared settings (customize.jsh writes
        // them into its customization file, before the deployment) and the repository's connection file (127.0.0.1:15432).
        Path config = Files.createDirectories(s_node.resolve("data/tabsvc/config/backuprestore_0." + version()));
        assertEquals(0, run("jshell", "--class-path", s_lib, "-R-Dservices=backuprestore", "-R-Dsettings="
            + Paths.get("002_com/src/main/node/workgroup.properties").toAbsolutePath(), PACKAGE.resolve("node/customize.jsh").toString()).exitCode);
        Files.write(config.resolve("tabsvc-customization.yml"), ("base.deploy.dir: " + s_node.resolve("data/tabsvc") + "\nbasefilepath.backuprestore: "
            + s_node.resolve("data/tabsvc/files/backups") + "\nsiteimportexport.server.disabled: true\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        Files.copy(Paths.get("002_com/src/main/node/connections.properties"), s_node.resolve("data/tabsvc/services/connections.properties"));
        TopologyVersionType installed = api.getTopologyVersion(api.getRequestedTopologyVersion());
        TopologyVersionType topology = api.getTopologyVersion(api.getRequestedTopologyVersion());
        topology.getNodes().get("node1").getServices().put("backuprestore", enabled());
        deploy(api, topology);
        waitForLog(s_node.resolve("data/tabsvc/logs/backuprestore/stdout_backuprestore_0.log"), "Starting Thrift server");
        String create = submit("CreateDirectoryStructureForExternalStorageJob", s_node.resolve("ext").toString());
        assertEquals(JobStatusType.Succeeded, waitForJob(api, create).getStatus(), () -> describe(create));
        assertTrue(Files.isDirectory(s_node.resolve("ext/dataengine")));
        deploy(api, installed);
    }

    /**
     * A second node in its own folder and supervisord, from the bootstrap file the controller wrote:
     * it stores and trusts the controller's certificate, gets the next node id and registers there,
     * and its agent starts.
     */
    @Test
    @Order(9)
    void workerInstallerJoinsASecondNodeWithTheControllersBootstrapFile() throws Exception {
        Path worker = s_node.resolve("worker");
        Files.createDirectories(worker.resolve("supervisord/units"));
        Files.copy(PACKAGE.resolve("node/supervisord/supervisord.conf"), worker.resolve("supervisord/supervisord.conf"));
        // The cluster's first configuration, as the first node's: the worker's agent reads its settings.
        String settings = new String(Files.readAllBytes(PACKAGE.resolve("node/config/install.yml")), StandardCharsets.UTF_8)
            + "service.runas.username: " + System.getProperty("user.name") + "\n"
            + "sos.provider.fileSystem.dir: " + worker.resolve("data/tabsvc/files") + "\n";
        Files.write(worker.resolve("worker.yml"), settings.getBytes(StandardCharsets.UTF_8));
        Path bootstrap;
        try (Stream<Path> configs = Files.list(s_node.resolve("data/tabsvc/config"))) {
            bootstrap = configs.filter(p -> p.getFileName().toString().startsWith("tabadmincontroller_0.")).findFirst().get().resolve("bootstrap.json");
        }
        run(worker, "supervisord", "-c", worker.resolve("supervisord/supervisord.conf").toString());
        List<String> command = new ArrayList<>(Arrays.asList("java", "-Duser.home=" + worker.resolve("home"), "-cp", s_lib,
            "com.elverel.installer.WorkerInstallerMain", "--installDir", PACKAGE.toString(), "--dataDir", worker.toString(),
            "--configFile", worker.resolve("worker.yml").toString(), "--bootstrapFile", bootstrap.toString()));
        // No --trustAdminControllerCert: the worker trusts the certificate the bootstrap file brought.
        Arrays.stream(admin()).filter(option -> !"--trustAdminControllerCert".equals(option)).forEach(command::add);
        Result result = run(worker, command.toArray(new String[0]));
        assertEquals(0, result.exitCode, result.output);
        String manifest = new String(Files.readAllBytes(worker.resolve("data/tabsvc/services/environment.json")), StandardCharsets.UTF_8);
        assertTrue(manifest.contains("node2"), manifest);
        waitForLog(worker.resolve("data/tabsvc/logs/tabadminagent/stdout_tabadminagent_0.log"), "Started TabadminAgent");
    }

    @Test
    @Order(8)
    void errorReportingToolCollectsTheControllersLogs() throws Exception {
        Path crashes = Files.createDirectories(s_node.resolve("crashes"));
        ProcessBuilder builder = new ProcessBuilder("java", "-cp", s_lib, "com.elverel.installer.ert.StandaloneErt",
            "--serverCrashDeployDir", crashes.toString(), "--serverCrashLogDir", crashes.toString(),
            "--clusterId", "tabsvc-clusterid", "--version", version());
        builder.environment().put("TABLEAU_SERVER_DATA_DIR", s_node.toString());
        builder.environment().put("TABLEAU_SERVER_DATA_DIR_VERSION", version());
        builder.environment().put("TABLEAU_SERVER_CONFIG_NAME", "tabsvc");
        Result result = run(builder);
        assertEquals(0, result.exitCode, result.output);
        assertTrue(result.output.contains("upgrader.ert.end_reporting"), result.output);
    }

    /**
     * Its first change (versioned storage locking bypassed) is deployed through the controller's
     * deployments job; the services, the agent after its own restart, then report the applied
     * configuration, and its last change removes the bypass again.
     */
    @Test
    @Order(7)
    void zooKeeperAuthDisablerAppliesTheConfigurationTheServicesReport() throws Exception {
        Result result = installer("ZooKeeperAuthDisablerMain", admin());
        assertEquals(0, result.exitCode, result.output);
        Result setting = installer("LocalConfigurationReaderMain", new String[0], "--key", "zookeeper.versioned_storage.bypass_locking");
        assertTrue(setting.output.contains("zookeeper.versioned_storage.bypass_locking: null"), setting.output);
    }

    @Test
    @Order(12)
    void uninstallerRemovesTheServices() throws Exception {
        Result result = installer("UninstallerMain", new String[0]);
        assertEquals(0, result.exitCode, result.output);
        assertFalse(Files.exists(s_node.resolve("data/tabsvc/services")));
    }

    /**
     * A file store on each of the two nodes, deployed by the controller's deployments job: both are
     * installed and serve on the ports chosen for them on their node. The second node's file store is
     * then decommissioned, forced past the loss of a second copy (its files handed to the first), and
     * the pending topology drops it.
     */
    @Test
    @Order(10)
    void fileStoreOfTheSecondNodeIsDeployedAndDecommissioned() throws Exception {
        ServerApi api = serverApi();
        TopologyVersionType topology = api.getTopologyVersion(api.getRequestedTopologyVersion());
        // The second node joins the topology with its agent, as the worker installer registered it.
        topology.getNodes().computeIfAbsent("node2", node -> new NodeTopologyType()).getServices().put("tabadminagent", enabled());
        for (String node : Arrays.asList("node1", "node2")) {
            topology.getNodes().get(node).getServices().put("filestore", enabled());
        }
        deploy(api, topology);
        Path properties = filestoreProperties(s_node.resolve("worker"));
        String written = new String(Files.readAllBytes(properties), StandardCharsets.UTF_8);
        assertTrue(written.contains("filestore.port=") && written.contains("filestore.status.port="), written);
        // The deployment ends when the agents report both file stores running (their processes run);
        // each starts and answers on its port some seconds later, and the decommission asks both there.
        for (Path node : Arrays.asList(s_node, s_node.resolve("worker"))) {
            waitForFilestore(node);
        }
        // One file store left is no longer highly available: the job refuses unless forced.
        assertFailsWith(api, "DecommissionFilestoreJob", "{\"hostnameList\":[\"node2\"]}", "errors.filestore.decommission.high_availability_lost");
        String decommission = submit("DecommissionFilestoreJob", "{\"hostnameList\":[\"node2\"],\"force\":true}");
        assertEquals(JobStatusType.Succeeded, waitForJob(api, decommission).getStatus(), () -> describe(decommission));
        assertFalse(api.getTopologyVersion("0").getNodes().get("node2").getServices().containsKey("filestore"));
    }

    /**
     * The internal tokens' regeneration (before it stops the services) and the external storage's
     * disable refuse to run while the decommission's topology change is pending.
     */
    @Test
    @Order(11)
    void jobsEndAtTheTopologyChangeLeftPending() throws Exception {
        ServerApi api = serverApi();
        assertFailsWith(api, "RegenerateInternalTokens", "", "errors.topology.pending_changes");
        assertFailsWith(api, "DisableExternalStorageJob", "node1", "errors.topology.pending_changes");
    }

    /**
     * An independent gateway (the stand-in on a loopback port), watched by the agents' external services
     * monitoring: a disable while the topology holds none fails, and its rollback enables it, the agent
     * reporting the gateway from its status call; a second disable removes it from the topology.
     */
    @Test
    @Order(8)
    void independentGatewayIsDisabledAfterTheRollbackEnabledIt() throws Exception {
        HttpServer gateway = IndependentGateway.start(19460, s_node.resolve("ig"), "s3cret");
        try {
            HttpResponse<String> on = call("PATCH", "configurations/pending", "{\"configKeys\":{\"features.ExternalServices\":true,"
                + "\"tabadminagent.externalservice.status_monitoring.enabled\":true,\"tabadminagent.externalservice.status.delay.seconds\":5,"
                + "\"gateway.tsig.gateways\":\"{\\\"independentGateways\\\":[{\\\"id\\\":\\\"ig1\\\",\\\"host\\\":\\\"127.0.0.1\\\","
                + "\\\"port\\\":19460,\\\"protocol\\\":\\\"http\\\",\\\"authsecret\\\":\\\"s3cret\\\"}]}\"}}");
            assertTrue(on.statusCode() < 300, on.body());
            ServerApi api = serverApi();
            String reconfigure = submit("ReconfigureJob", "");
            assertEquals(JobStatusType.Succeeded, waitForJob(api, reconfigure).getStatus(), () -> describe(reconfigure));
            assertFailsWith(api, "DisableIndependentGatewayJob", "", "The independent gateway is not enabled");
            assertTrue(api.getTopologyVersion(api.getRequestedTopologyVersion()).getNodes().get("external").getServices().containsKey("gateway"));
            assertEquals("true", String.valueOf(api.getConfiguration("requested").get("gateway.tsig.enabled")));
            String disable = submit("DisableIndependentGatewayJob", "");
            assertEquals(JobStatusType.Succeeded, waitForJob(api, disable).getStatus(), () -> describe(disable));
            assertFalse(api.getTopologyVersion(api.getRequestedTopologyVersion()).getNodes().containsKey("external"));
            assertEquals("false", String.valueOf(api.getConfiguration("requested").get("gateway.tsig.enabled")));
        } finally {
            gateway.stop(0);
        }
    }

    /** The topology promoted and deployed by the controller's deployments job, with the nodes' configuration as it is. */
    private static void deploy(ServerApi api, TopologyVersionType topology) throws Exception {
        api.setPendingTopology(topology);
        String topologyVersion = api.promotePendingTopology();
        String configurationVersion = api.getNodeInfo("node1").getConfigurationVersion();
        String deploy = submit("DeploymentsJob", "{\"requestedConfigurationVersion\":\"" + configurationVersion
            + "\",\"requestedTopologyVersion\":\"" + topologyVersion + "\"}");
        assertEquals(JobStatusType.Succeeded, waitForJob(api, deploy).getStatus(), () -> describe(deploy));
    }

    /** The filestore.properties of the node's file store (instance 0). */
    private static Path filestoreProperties(Path node) throws Exception {
        try (Stream<Path> configs = Files.list(node.resolve("data/tabsvc/config"))) {
            return configs.filter(p -> p.getFileName().toString().startsWith("filestore_0.")).findFirst().get().resolve("filestore.properties");
        }
    }

    /**
     * Waits, at most two minutes each, until the node's file store has started (its log says so) and answers its
     * node state on its port, as the controller asks it.
     */
    private static void waitForFilestore(Path node) throws Exception {
        waitForLog(node.resolve("data/tabsvc/logs/filestore/stdout_filestore_0.log"), "FileStore Server started");
        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(filestoreProperties(node))) {
            settings.load(in);
        }
        int port = Integer.parseInt(settings.getProperty("filestore.port"));
        for (int i = 0; ; i++) {
            try (TSocket socket = new TSocket("127.0.0.1", port)) {
                socket.open();
                new FileTransferManagerService.Client(new TBinaryProtocol(socket)).getNodeState();
                return;
            } catch (TException starting) {
                if (i == 120) {
                    throw starting;
                }
                Thread.sleep(1000L);
            }
        }
    }

    /** Waits, at most two minutes, until the log holds the text. */
    private static void waitForLog(Path file, String text) throws Exception {
        String log = "";
        for (int i = 0; i < 120 && !log.contains(text); i++) {
            Thread.sleep(1000L);
            log = Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
        }
        assertTrue(log.contains(text), log);
    }

    /** Instance 0 of a service, of this build's version, enabled. */
    private static ServiceSummaryType enabled() throws Exception {
        return new ServiceSummaryType().setInstances(new ArrayList<>(Arrays.asList(
            new InstanceDataType().setInstanceId("0").setBinaryVersion(version()).setRequestedDeploymentState(ServiceStateType.Enabled))));
    }

    /** The administration controller's account options; the password file is deleted by the program. */
    private static String[] admin() throws Exception {
        Path password = Files.write(s_node.resolve("password"), "secret".getBytes(StandardCharsets.UTF_8));
        return new String[] {"--noPrompt", "--trustAdminControllerCert", "--controllerPort", CONTROLLER_PORT,
            "--bootstrapUsername", System.getProperty("user.name"), "--bootstrapPasswordFile", password.toString()};
    }

    private static ServerApi serverApi() throws Exception {
        ServerApi api = new ServerApi.Builder().withHost("127.0.0.1").withPort(Integer.parseInt(CONTROLLER_PORT)).withSkipCertValidation().build();
        api.login(System.getProperty("user.name"), "secret");
        return api;
    }

    /** Submits a job to the controller stand-in (POST /api/asyncJobs/<type>, the arguments as the body); its id. */
    private static String submit(String type, String args) throws Exception {
        HttpResponse<String> answer = call("POST", "asyncJobs/" + type, args);
        assertEquals(200, answer.statusCode(), answer.body());
        return ServerApi.getObjectMapper().readTree(answer.body()).get("asyncJob").get("id").asText();
    }

    /** A call of the controller stand-in's API on a new session of the login it checks. */
    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        HttpClient client = HttpClient.newBuilder().sslContext(trustAll).cookieHandler(new CookieManager()).build();
        String base = "https://127.0.0.1:" + CONTROLLER_PORT + "/api/";
        client.send(HttpRequest.newBuilder(URI.create(base + "login")).POST(HttpRequest.BodyPublishers.ofString(
            "{\"username\":\"" + System.getProperty("user.name") + "\",\"password\":\"secret\"}")).build(), HttpResponse.BodyHandlers.ofString());
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).method(method, body == null
            ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The job as the stand-in answers it (its steps, the failed one and its message), for an assertion's message. */
    private static String describe(String id) {
        try {
            return call("GET", "asyncJobs/" + id, null).body();
        } catch (Exception unanswered) {
            return id + ": " + unanswered;
        }
    }

    /** The job ends Failed, its failure message (as the stand-in answers it beside the job) holding the given text. */
    private static void assertFailsWith(ServerApi api, String type, String args, String message) throws Exception {
        String id = submit(type, args);
        AsyncJobType job = waitForJob(api, id);
        assertEquals(JobStatusType.Failed, job.getStatus(), () -> json(job));
        String answer = call("GET", "asyncJobs/" + id, null).body();
        assertTrue(answer.contains(message), answer);
    }

    /** The controller's process id, as the node's supervisord answers it. */
    private static String controllerPid() throws Exception {
        return run("supervisorctl", "-c", s_node.resolve("supervisord/supervisord.conf").toString(), "pid", "tabadmincontroller_0").output.trim();
    }

    /** The controller's API once the controller, restarted by a job's step, runs in another process than the given one and answers again. */
    private static ServerApi waitForController(String before) throws Exception {
        for (int i = 0; i < 120 && (before.equals(controllerPid()) || "0".equals(controllerPid())); i++) {
            Thread.sleep(500L);
        }
        for (int i = 0; ; i++) {
            try {
                return serverApi();
            } catch (RuntimeException starting) {
                if (i == 60) {
                    throw starting;
                }
                Thread.sleep(1000L);
            }
        }
    }

    /** The job as JSON (its steps, the failed one and its message), for an assertion's message. */
    private static String json(AsyncJobType job) {
        try {
            return ServerApi.getObjectMapper().writeValueAsString(job);
        } catch (Exception unwritable) {
            return String.valueOf(job);
        }
    }

    /** The job once it has ended, as ServerApi reads it (the controller may restart meanwhile). */
    private static AsyncJobType waitForJob(ServerApi api, String id) throws Exception {
        for (int i = 0; i < 300; i++) {
            try {
                AsyncJobType job = api.getAsyncJob(id);
                if (job.getStatus() == JobStatusType.Succeeded || job.getStatus() == JobStatusType.Failed) {
                    return job;
                }
            } catch (RuntimeException restarting) {
                api = serverApi();
            }
            Thread.sleep(1000L);
        }
        throw new AssertionError("Job " + id + " did not end");
    }

    private static String version() throws Exception {
        try (Stream<Path> manifests = Files.list(PACKAGE.resolve("manifests"))) {
            String name = manifests.map(p -> p.getFileName().toString()).filter(n -> n.startsWith("tabadminagent.")).findFirst().get();
            return name.substring("tabadminagent.".length(), name.length() - ".json".length());
        }
    }

    private static Result installer(String main, String[] args, String... more) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("java", "-cp", s_lib, "com.elverel.installer." + main,
            "--installDir", PACKAGE.toString(), "--dataDir", s_node.toString()));
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList(more));
        return run(command.toArray(new String[0]));
    }

    private static Result run(String... command) throws Exception {
        return run(s_node, command);
    }

    private static Result run(Path dataDir, String... command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("DATA_DIR", dataDir.toString());
        return run(builder);
    }

    private static Result run(ProcessBuilder builder) throws Exception {
        List<String> command = builder.redirectErrorStream(true).command();
        Process process = builder.start();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(process.waitFor(10, TimeUnit.MINUTES), String.join(" ", command));
        return new Result(process.exitValue(), output);
    }

    private static final class Result {
        final int exitCode;
        final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }
}
