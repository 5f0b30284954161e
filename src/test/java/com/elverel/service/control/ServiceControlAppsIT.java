package com.elverel.service.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.cluster.status.ControllerState;
import com.elverel.cluster.status.ControllerStatus;
import com.elverel.cluster.status.StatusClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The control apps' commands on one node, run the way the service manager runs them: the build's
 * service package (target/package) deployed with its deploy script onto a node in a temporary
 * folder, a supervisord of the node's own, and each command run through the service's launcher.
 * Needs supervisord, redis-server, openssl and jshell on this machine; the node's ZooKeeper is the
 * appzookeeper service under test, on loopback ports from 19350 (no ZooKeeper of .ci/run is used). The web
 * application's repository is the one .ci/run starts on 127.0.0.1:15432, as the node settings' connections say.
 * PostgreSQL refuses root: run as root (as the CI runs it), the node is given to the account .ci/run makes, elverel, and
 * its supervisord and every command run as that account (runuser), as an installer would run them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServiceControlAppsIT {
    private static final Path PACKAGE = Paths.get("target", "package").toAbsolutePath();
    private static final String ZOOKEEPER = "com.elverel.zookeeper.Zookeeper";
    private static final String CACHESERVER = "com.elverel.cacheserver.CacheServerApp";
    private static final String TDSNATIVESERVICE = "com.elverel.tdsnativeservice.TDSNativeServiceApp";
    private static final String PGSQL = "com.elverel.pgsql.PgsqlControl";
    private static final String DATABASEMAINTENANCE = "com.elverel.db.maintenance.app.DatabaseMaintenanceService";
    private static final String AGENT = "com.elverel.tabadmin.agent.TabadminAgent";
    private static final String SEARCHSERVER = "com.elverel.searchserver.SearchServerApp";
    private static final String INDEXANDSEARCHSERVER = "com.elverel.indexandsearchserver.IndexAndSearchServerApp";
    private static final String VIZPORTAL = "com.elverel.vizportal.VizportalApp";
    private static final String CLUSTERCONTROLLER = "com.elverel.clustercontroller.ClusterControllerApp";
    private static final int FILE_TRANSFER_PORT = 19391;
    private static final int ZOOKEEPER_PORT = 19350;
    private static final String ACCOUNT = "root".equals(System.getProperty("user.name")) ? "elverel" : System.getProperty("user.name");

    private static Path s_node;
    private static String s_lib;

    @BeforeAll
    static void deployNode() throws Exception {
        s_node = Files.createTempDirectory("node");
        FileUtils.copyDirectory(PACKAGE.resolve("node").toFile(), s_node.toFile());
        Files.createDirectories(s_node.resolve("supervisord").resolve("units"));
        Path settings = s_node.resolve("config").resolve("tabsvc.yml");
        String text = new String(Files.readAllBytes(settings), StandardCharsets.UTF_8)
            .replace("localhost:19300", "localhost:" + ZOOKEEPER_PORT)
            .replace("ports.range.min: 19300", "ports.range.min: " + ZOOKEEPER_PORT)
            .replace("pgsql0.port: 19310", "pgsql0.port: 19390")
            .replace("pgsql.port: 19310", "pgsql.port: 19390")
            .replace("filetransfer.port: \"19320\"", "filetransfer.port: \"" + FILE_TRANSFER_PORT + "\"")
            + "service.runas.username: " + ACCOUNT + "\n"
            + "install.dir: " + PACKAGE + "\n"
            + "grpc.request.secret: \"request-secret\"\n";
        Files.write(settings, text.getBytes(StandardCharsets.UTF_8));
        new ProcessBuilder("chown", "-R", ACCOUNT, s_node.toString()).inheritIO().start().waitFor();
        try (Stream<Path> libs = Files.list(PACKAGE.resolve("packages"))) {
            s_lib = libs.filter(p -> p.getFileName().toString().startsWith("lib.")).findFirst().get() + "/*";
        }
        run("sh", PACKAGE.resolve("node").resolve("indexandsearchserver-tls.sh").toString());
        run("supervisord", "-c", s_node.resolve("supervisord").resolve("supervisord.conf").toString());
        String deployed = run("jshell", "--class-path", s_lib, "-R-Dpackage=" + PACKAGE,
            "-R-Dservices=appzookeeper cacheserver tdsnativeservice pgsql tabadminagent databasemaintenance searchserver indexandsearchserver vizportal clustercontroller", PACKAGE.resolve("node").resolve("deploy.jsh").toString());
        assertTrue(deployed.contains("appzookeeper_0"), deployed);
        run("cp", Paths.get("002_com/src/main/node/connections.properties").toAbsolutePath().toString(),
            s_node.resolve("data").resolve("tabsvc").resolve("services").resolve("connections.properties").toString());
    }

    @AfterAll
    static void stopNode() throws Exception {
        run("supervisorctl", "-c", s_node.resolve("supervisord").resolve("supervisord.conf").toString(), "shutdown");
        FileUtils.deleteQuietly(s_node.toFile());
    }

    @Test
    @Order(1)
    void zooKeeperIsInstalledEnabledAndRestartedUnderSupervisord() throws Exception {
        control("appzookeeper", ZOOKEEPER, "install");
        control("appzookeeper", ZOOKEEPER, "enable");
        assertEquals("imok", waitForAnswer(ZOOKEEPER_PORT, "ruok"));
        assertTrue(status("appzookeeper", ZOOKEEPER).contains("\"ACTIVE\""));
        control("appzookeeper", ZOOKEEPER, "restart");
        assertEquals("imok", waitForAnswer(ZOOKEEPER_PORT, "ruok"));
        assertTrue(Files.exists(Paths.get(control("appzookeeper", ZOOKEEPER, "ziplogs").trim())));
    }

    @Test
    @Order(2)
    void cacheServerRegistersItsPortAndServesRedisThere() throws Exception {
        String registered = run("jshell", "--class-path", s_lib, PACKAGE.resolve("node").resolve("register.jsh").toString());
        assertTrue(registered.contains("node1="), registered);
        control("cacheserver", CACHESERVER, "install");
        Path config = configDir("cacheserver");
        Properties ports = new Properties();
        ports.load(Files.newBufferedReader(config.resolve("ports.yml")));
        int port = Integer.parseInt(ports.getProperty("worker0.cacheserver.port"));
        String workgroup = new String(Files.readAllBytes(config.resolve("workgroup.yml")), StandardCharsets.UTF_8);
        assertTrue(workgroup.contains("worker0.cacheserver.port: " + port), workgroup);
        assertTrue(workgroup.contains("coordinationservice.hosts: localhost:" + ZOOKEEPER_PORT), workgroup);
        assertTrue(new String(Files.readAllBytes(config.resolve("redis.conf")), StandardCharsets.UTF_8).contains("maxmemory 64mb"));

        control("cacheserver", CACHESERVER, "enable");
        assertEquals("+PONG", waitForAnswer(port, "PING\r\n"));
        assertTrue(status("cacheserver", CACHESERVER).contains("\"ACTIVE\""));
        control("cacheserver", CACHESERVER, "disable");
        assertTrue(status("cacheserver", CACHESERVER).contains("\"DOWN\""));
        control("cacheserver", CACHESERVER, "uninstall");
        assertFalse(Files.exists(s_node.resolve("supervisord").resolve("units").resolve("cacheserver_0.conf")));
    }

    @Test
    @Order(3)
    void nativeEngineStandInRunsUnderItsControlApp() throws Exception {
        control("tdsnativeservice", TDSNATIVESERVICE, "install");
        assertTrue(new String(Files.readAllBytes(configDir("tdsnativeservice").resolve("tdsnativeservice.yml")),
            StandardCharsets.UTF_8).contains("coordinationservice.hosts: \"localhost:" + ZOOKEEPER_PORT + "\""));
        control("tdsnativeservice", TDSNATIVESERVICE, "enable");
        assertTrue(status("tdsnativeservice", TDSNATIVESERVICE).contains("\"ACTIVE\""));
        assertTrue(control("tdsnativeservice", TDSNATIVESERVICE, "getRequestSecret").startsWith("request-secret"));
        control("tdsnativeservice", TDSNATIVESERVICE, "disable");
        assertTrue(status("tdsnativeservice", TDSNATIVESERVICE).contains("\"DOWN\""));
    }

    @Test
    @Order(4)
    void pgsqlConfigureRendersThePostgresSettings() throws Exception {
        control("pgsql", PGSQL, "install");
        String conf = new String(Files.readAllBytes(configDir("pgsql").resolve("postgresql.conf")), StandardCharsets.UTF_8);
        assertTrue(conf.contains("port = 19390"), conf);
        assertTrue(conf.contains("data_directory = '" + s_node.resolve("data/tabsvc/pgsql/data") + "'"), conf);
        assertTrue(new String(Files.readAllBytes(configDir("pgsql").resolve("pg_hba.conf")), StandardCharsets.UTF_8)
            .contains("127.0.0.1/32   scram-sha-256"));
    }

    @Test
    @Order(5)
    void administrationAgentServesItsFileTransferPortSteadilyUnderSupervisord() throws Exception {
        control("tabadminagent", AGENT, "install");
        control("tabadminagent", AGENT, "enable");
        String supervisorConf = s_node.resolve("supervisord").resolve("supervisord.conf").toString();
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        while (!listens(FILE_TRANSFER_PORT)) {
            assertTrue(System.nanoTime() < deadline, "file transfer port " + FILE_TRANSFER_PORT);
            Thread.sleep(500);
        }
        String running = run("supervisorctl", "-c", supervisorConf, "pid", "tabadminagent_0");
        Thread.sleep(10000);
        assertEquals(running, run("supervisorctl", "-c", supervisorConf, "pid", "tabadminagent_0"));
        assertTrue(listens(FILE_TRANSFER_PORT));
        control("tabadminagent", AGENT, "disable");
    }

    @Test
    @Order(6)
    void databaseMaintenanceServiceServesOnItsRegisteredPort() throws Exception {
        control("databasemaintenance", DATABASEMAINTENANCE, "install");
        Properties ports = new Properties();
        ports.load(Files.newBufferedReader(configDir("databasemaintenance").resolve("ports.yml")));
        int port = Integer.parseInt(ports.getProperty("worker0.databasemaintenance.port"));
        control("databasemaintenance", DATABASEMAINTENANCE, "enable");
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        while (!listens(port)) {
            assertTrue(System.nanoTime() < deadline, "database maintenance port " + port);
            Thread.sleep(500);
        }
        assertTrue(status("databasemaintenance", DATABASEMAINTENANCE).contains("\"ACTIVE\""));
        control("databasemaintenance", DATABASEMAINTENANCE, "disable");
    }

    @Test
    @Order(7)
    void webApplicationRunsInTomcatUnderItsControlApp() throws Exception {
        run("jshell", "--class-path", s_lib, "-R-Dsettings=" + Paths.get("002_com/src/main/node/workgroup.properties").toAbsolutePath(),
            "-R-Dservices=vizportal", PACKAGE.resolve("node").resolve("customize.jsh").toString());
        control("vizportal", VIZPORTAL, "install");
        assertTrue(Files.exists(s_node.resolve("supervisord").resolve("units").resolve("vizportal_0.conf")));
        control("vizportal", VIZPORTAL, "configure");
        Properties ports = new Properties();
        ports.load(Files.newBufferedReader(configDir("vizportal").resolve("ports.yml")));
        URL health = new URL("http://127.0.0.1:" + ports.getProperty("worker0.vizportal.port") + "/vizportal/status/check/health");
        control("vizportal", VIZPORTAL, "enable");
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(4);
        String answer = null;
        while (answer == null) {
            assertTrue(System.nanoTime() < deadline, health.toString());
            Thread.sleep(2000);
            try (InputStream in = health.openStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                answer = null;
            }
        }
        assertTrue(Pattern.compile("\\{(?=[^{}]*\"name\":\"Postgres\")(?=[^{}]*\"status\":\"ok\")").matcher(answer).find(), answer);
        assertTrue(status("vizportal", VIZPORTAL).contains("\"ACTIVE\""));
        control("vizportal", VIZPORTAL, "disable");
        assertTrue(status("vizportal", VIZPORTAL).contains("\"DOWN\""));
    }

    @Test
    @Order(8)
    void searchServerServesItsCoresOnItsRegisteredPortUnderSupervisord() throws Exception {
        control("searchserver", SEARCHSERVER, "install");
        Properties ports = new Properties();
        ports.load(Files.newBufferedReader(configDir("searchserver").resolve("ports.yml")));
        int port = Integer.parseInt(ports.getProperty("worker0.searchserver.port"));
        control("searchserver", SEARCHSERVER, "enable");
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        String answer;
        while (!(answer = waitForAnswer(port, "GET /solr/content/select?q=*:* HTTP/1.0\r\n\r\n")).contains(" 200 ")) {
            assertTrue(System.nanoTime() < deadline, answer);
            Thread.sleep(500);
        }
        assertTrue(status("searchserver", SEARCHSERVER).contains("\"ACTIVE\""));
        control("searchserver", SEARCHSERVER, "disable");
        assertTrue(status("searchserver", SEARCHSERVER).contains("\"DOWN\""));
    }

    @Test
    @Order(9)
    void indexAndSearchServerRunsWithTheNodesCertificatesUnderSupervisord() throws Exception {
        control("indexandsearchserver", INDEXANDSEARCHSERVER, "install");
        assertTrue(new String(Files.readAllBytes(configDir("indexandsearchserver").resolve("indexandsearchserver_certs")
            .resolve("admin-key.pem")), StandardCharsets.US_ASCII).startsWith("-----BEGIN PRIVATE KEY-----"));
        control("indexandsearchserver", INDEXANDSEARCHSERVER, "enable");
        assertTrue(status("indexandsearchserver", INDEXANDSEARCHSERVER).contains("\"ACTIVE\""));
        control("indexandsearchserver", INDEXANDSEARCHSERVER, "disable");
        assertTrue(status("indexandsearchserver", INDEXANDSEARCHSERVER).contains("\"DOWN\""));
    }

    @Test
    @Order(10)
    void clusterControllerLeadsTheNodeUnderSupervisord() throws Exception {
        run("jshell", "--class-path", s_lib, "-R-Dsettings=" + Paths.get("002_com/src/main/node/workgroup.properties").toAbsolutePath(),
            "-R-Dservices=clustercontroller", PACKAGE.resolve("node").resolve("customize.jsh").toString());
        control("clustercontroller", CLUSTERCONTROLLER, "install");
        Properties ports = new Properties();
        ports.load(Files.newBufferedReader(configDir("clustercontroller").resolve("ports.yml")));
        int port = Integer.parseInt(ports.getProperty("worker0.clustercontroller.status.port"));
        control("clustercontroller", CLUSTERCONTROLLER, "enable");
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        ControllerStatus controller = null;
        while (controller == null || !controller.isLeader()) {
            assertTrue(System.nanoTime() < deadline, "cluster controller's status port " + port);
            Thread.sleep(500);
            try (StatusClient.IClientStatusConnection connection = StatusClient.connect("127.0.0.1", port)) {
                controller = connection.getControllerStatus();
            } catch (Exception e) {
                controller = null;
            }
        }
        assertEquals(ControllerState.ACTIVE, controller.getState());
        assertTrue(status("clustercontroller", CLUSTERCONTROLLER).contains("\"ACTIVE\""));
        control("clustercontroller", CLUSTERCONTROLLER, "disable");
        assertTrue(status("clustercontroller", CLUSTERCONTROLLER).contains("\"DOWN\""));
    }

    @Test
    @Order(11)
    void repositoryIsMadeAndKeptRunningByTheClusterControllerAsTheNodesAccount() throws Exception {
        // The node's own repository: the settings with it not external and the controller in standalone mode.
        Path settings = s_node.resolve("repository.properties");
        Files.write(settings, new String(Files.readAllBytes(Paths.get("002_com/src/main/node/workgroup.properties")), StandardCharsets.UTF_8)
            .replace("external.service.pgsql.enabled=true", "external.service.pgsql.enabled=false")
            .replace("mode.standalone.enabled=false", "mode.standalone.enabled=true").getBytes(StandardCharsets.UTF_8));
        run("jshell", "--class-path", s_lib, "-R-Dsettings=" + settings, "-R-Dservices=pgsql databasemaintenance clustercontroller",
            PACKAGE.resolve("node").resolve("customize.jsh").toString());
        Path services = s_node.resolve("data").resolve("tabsvc").resolve("services");
        run("sh", "-c", "cd " + services + " && grep -v '^#' connections.properties | sed 's/=/: /' > connections.yml");
        control("pgsql", PGSQL, "configure");
        control("databasemaintenance", DATABASEMAINTENANCE, "configure");
        control("databasemaintenance", DATABASEMAINTENANCE, "enable");
        Properties ports = new Properties();
        ports.load(Files.newBufferedReader(configDir("databasemaintenance").resolve("ports.yml")));
        String port = ports.getProperty("worker0.databasemaintenance.port");
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        while (!listens(Integer.parseInt(port))) {
            assertTrue(System.nanoTime() < deadline, "database maintenance port " + port);
            Thread.sleep(500);
        }
        String made = run("jshell", "--class-path", s_lib, "-R-Dport=" + port, "-R-Dpgsql=" + serviceDir("pgsql").getFileName(),
            PACKAGE.resolve("node").resolve("initdb.jsh").toString());
        assertTrue(made.contains("Repository made"), made);

        control("clustercontroller", CLUSTERCONTROLLER, "configure");
        control("clustercontroller", CLUSTERCONTROLLER, "enable");
        Path pid = s_node.resolve("data/tabsvc/pgsql/data/postmaster.pid");
        String first = waitForRepository(null, pid);
        control("pgsql", PGSQL, "run", "stop");
        waitForRepository(first, pid);
        control("clustercontroller", CLUSTERCONTROLLER, "disable");
        assertFalse(status("pgsql", PGSQL).contains("\"ACTIVE\""));
        control("databasemaintenance", DATABASEMAINTENANCE, "disable");
    }

    /** Waits until pgsql's status is ACTIVE with a PostgreSQL other than the given one running; its pid. */
    private static String waitForRepository(String other, Path pidFile) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(2);
        while (true) {
            String pid = Files.exists(pidFile) ? Files.readAllLines(pidFile).get(0) : null;
            String status = status("pgsql", PGSQL);
            if (pid != null && !pid.equals(other) && status.contains("\"ACTIVE\"")) {
                return pid;
            }
            assertTrue(System.nanoTime() < deadline, status);
            Thread.sleep(1000);
        }
    }

    @Test
    @Order(20)
    void zooKeeperStopsWhenDisabled() throws Exception {
        control("appzookeeper", ZOOKEEPER, "disable");
        assertTrue(status("appzookeeper", ZOOKEEPER).contains("\"DOWN\""));
    }

    private static Path serviceDir(String service) throws IOException {
        try (Stream<Path> dirs = Files.list(s_node.resolve("data").resolve("tabsvc").resolve("services"))) {
            return dirs.filter(p -> p.getFileName().toString().startsWith(service + "_0.")).findFirst().get();
        }
    }

    private static Path configDir(String service) throws IOException {
        return s_node.resolve("data").resolve("tabsvc").resolve("config").resolve(serviceDir(service).getFileName());
    }

    private static String status(String service, String main) throws Exception {
        return control(service, main, "status");
    }

    private static String control(String service, String main, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(serviceDir(service).resolve("bin").resolve("controlapp").toString(), main));
        command.addAll(Arrays.asList(args));
        return run(command.toArray(new String[0]));
    }

    private static String run(String... command) throws Exception {
        List<String> asAccount = new ArrayList<>(Arrays.asList("runuser", "-u", ACCOUNT, "--"));
        asAccount.addAll(Arrays.asList(command));
        ProcessBuilder builder = new ProcessBuilder(ACCOUNT.equals(System.getProperty("user.name")) ? Arrays.asList(command) : asAccount)
            .redirectErrorStream(true);
        builder.environment().put("DATA_DIR", s_node.toString());
        Process process = builder.start();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(process.waitFor(5, TimeUnit.MINUTES), String.join(" ", command));
        return Arrays.stream(output.split("\n")).filter(line -> !line.startsWith("log4j:WARN")).collect(Collectors.joining("\n"));
    }

    private static boolean listens(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends the text to the loopback port until something answers, for up to a minute. */
    private static String waitForAnswer(int port, String text) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                OutputStream out = socket.getOutputStream();
                out.write(text.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                byte[] answer = new byte[64];
                int n = socket.getInputStream().read(answer);
                if (n > 0) {
                    return new String(answer, 0, n, StandardCharsets.US_ASCII).trim();
                }
            } catch (IOException e) {
                if (System.nanoTime() > deadline) {
                    throw e;
                }
            }
            Thread.sleep(500);
        }
    }
}
