package com.elverel.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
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
            + "zookeeper.truststore.filepath: " + s_node.resolve("data/tabsvc/config/zookeeper_truststore.p12") + "\n";
        Files.write(s_node.resolve("install.yml"), settings.getBytes(StandardCharsets.UTF_8));
        try (Stream<Path> libs = Files.list(PACKAGE.resolve("packages"))) {
            s_lib = libs.filter(p -> p.getFileName().toString().startsWith("lib.")).findFirst().get() + "/*";
        }
        run("supervisord", "-c", s_node.resolve("supervisord/supervisord.conf").toString());
    }

    @AfterAll
    static void stopNode() throws Exception {
        run("supervisorctl", "-c", s_node.resolve("supervisord/supervisord.conf").toString(), "shutdown");
        FileUtils.deleteQuietly(s_node.toFile());
    }

    @Test
    @Order(1)
    void installerInstallsTheControlPlaneAndVerifiesIt() throws Exception {
        Result result = installer("InstallerMain", "--serverAuthorizationToRunEnabled", "false",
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
        Result result = installer("LocalConfigurationReaderMain", "--key", "tabadmincontroller.port");
        assertEquals(0, result.exitCode, result.output);
        assertTrue(result.output.contains("tabadmincontroller.port: " + CONTROLLER_PORT), result.output);
    }

    @Test
    @Order(9)
    void uninstallerRemovesTheServices() throws Exception {
        Result result = installer("UninstallerMain");
        assertEquals(0, result.exitCode, result.output);
        assertFalse(Files.exists(s_node.resolve("data/tabsvc/services")));
    }

    private static Result installer(String main, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("java", "-cp", s_lib, "com.elverel.installer." + main,
            "--installDir", PACKAGE.toString(), "--dataDir", s_node.toString()));
        command.addAll(Arrays.asList(args));
        return run(command.toArray(new String[0]));
    }

    private static Result run(String... command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("DATA_DIR", s_node.toString());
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
