/*
 * Starts TabSvcMain in a child JVM the way its run configuration does and queries it with
 * TabServiceManager, the client that control apps use. service writes a shared services folder
 * (environment.json, an empty connections.properties) and a folder for each service that holds
 * only a manifest. tabsvc is started with its own folder as service_dir, while vizportal's folder
 * only supplies the environment from which the client derives the status socket path. The test
 * polls until that socket appears, then expects that vizportal is not installed. The child process
 * is destroyed in every case.
 */
package com.elverel.tabsvc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * tabsvc as its run configuration starts it (TabSvcMain in its own JVM, -Dservice_dir), asked by
 * the control apps' client, TabServiceManager, over its Thrift socket.
 */
class TabSvcMainIT {

    @Test
    void answersTheStatusOfAServiceItDoesNotRun(@TempDir Path root) throws Exception {
        // A configuration name of its own, so the socket (/tmp/tabsvc-<configName>-status) is this test's.
        String configName = "it" + UUID.randomUUID().toString().substring(0, 8);
        // Both calls rewrite the same environment.json with the same content, so each service
        // folder sees one environment.
        Path tabsvcDir = service(root, configName, "tabsvc");
        Path vizportalDir = service(root, configName, "vizportal");
        // Uses the running JVM's own java binary and classpath, so the child loads exactly the
        // classes under test.
        Process tabsvc = new ProcessBuilder(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dservice_dir=" + tabsvcDir,
                "-cp", System.getProperty("java.class.path"),
                TabSvcMain.class.getName()))
                .redirectErrorStream(true).redirectOutput(root.resolve("tabsvc.log").toFile()).start();
        try {
            ServiceEnvironment vizportal = ServiceEnvironment.newEnvironmentFromDirectory(vizportalDir);
            // The socket path depends only on the environment's configName, so asking through
            // vizportal's environment reaches tabsvc's socket.
            Path socket = Paths.get(TabServiceManager.getTransportName(vizportal, false));
            // Waits at most 600 × 100 ms = 60 s, and stops early once the socket exists or the
            // child has exited.
            for (int i = 0; i < 600 && !Files.exists(socket) && tabsvc.isAlive(); i++) {
                Thread.sleep(100);
            }
            // If the socket never appears, the child's log becomes the failure message.
            assertTrue(Files.exists(socket), new String(Files.readAllBytes(root.resolve("tabsvc.log")), StandardCharsets.UTF_8));

            // vizportal has only a manifest in its folder, so tabsvc reports it as not installed.
            assertFalse(new TabServiceManager(vizportal).isInstalled());
        } finally {
            tabsvc.destroy();
        }
    }

    private static Path service(Path root, String configName, String baseName) throws Exception {
        Path services = Files.createDirectories(root.resolve("services"));
        // %s is the configName, and %2$s reuses root for every root folder and for the install
        // dir.
        Files.write(services.resolve("environment.json"), String.format("{\"clusterId\":\"cluster1\",\"nodeId\":\"node1\","
                + "\"configName\":\"%s\",\"roots\":{\"cache\":\"%2$s/cache\",\"configuration\":\"%2$s/config\","
                + "\"crashDump\":\"%2$s/crashdumps\",\"data\":\"%2$s/data\",\"log\":\"%2$s/logs\",\"temp\":\"%2$s/temp\","
                + "\"installDir\":\"%2$s\",\"enableLegacyPaths\":false}}", configName, root).getBytes(StandardCharsets.UTF_8));
        Files.write(services.resolve("connections.properties"), new byte[0]);
        // The folder name is the base name, an underscore and a version, for example
        // vizportal_0.20241.0.
        Path dir = Files.createDirectories(services.resolve(baseName + "_0.20241.0"));
        Files.write(dir.resolve("manifest.json"), ("{\"baseName\":\"" + baseName + "\",\"displayName\":\"" + baseName + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        return dir;
    }
}
