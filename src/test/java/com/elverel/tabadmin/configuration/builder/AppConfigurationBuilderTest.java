/*
 * Lays out a node's directory tree in a temporary root: environment, service manifest, the
 * cluster's tabsvc.yml and the node's topology.yml. It then builds the service's configuration
 * from it and reads the local worker and port through PortConfigurationExtractor.
 */
package com.elverel.tabadmin.configuration.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A service's settings on a second node: the cluster's configuration names the first node's worker id. */
class AppConfigurationBuilderTest {

    @TempDir
    Path m_root;

    @Test
    void theNodesTopologyNamesItsWorkerAndSoItsPorts() throws Exception {
        // The service directory is named base name, underscore, instance 0, dot, version, next to
        // the environment.json that describes the roots.
        Path serviceDir = Files.createDirectories(m_root.resolve("services/filestore_0.20241.0"));
        Path config = Files.createDirectories(m_root.resolve("config/filestore_0.20241.0"));
        // Every root in the environment points inside m_root, so the builder reads only the files
        // this test writes.
        write(m_root.resolve("services/environment.json"), String.format("{\"clusterId\": \"cluster1\", \"nodeId\": \"node2\","
            + " \"configName\": \"tabsvc\", \"roots\": {\"cache\": \"%1$s/cache\", \"configuration\": \"%1$s/config\","
            + " \"crashDump\": \"%1$s/crashdumps\", \"data\": \"%1$s/data\", \"log\": \"%1$s/logs\","
            + " \"temp\": \"%1$s/temp\", \"installDir\": \"%1$s\", \"enableLegacyPaths\": false}}", m_root));
        write(serviceDir.resolve("manifest.json"), "{\"baseName\": \"filestore\", \"displayName\": \"File Store\"}");
        // The cluster file says worker 0 and gives each worker its own filestore port: 19427 for
        // worker0 and 19423 for worker1.
        write(config.resolve("tabsvc.yml"), "worker_id: \"0\"\nworker0.filestore.port: 19427\nworker1.filestore.port: 19423\n");
        // The node's topology sets worker id 1, and the assertions below require it to win over
        // the cluster's 0.
        write(config.resolve("topology.yml"), "config.worker_id: 1\n");

        AppConfigurationBuilder builder = new AppConfigurationBuilder(ServiceEnvironment.newEnvironmentFromDirectory(serviceDir));
        PortConfigurationExtractor ports = new PortConfigurationExtractor(builder.buildConfigurations(
            ConfigurationSettingsImpl.newConfigurationSettings()));

        assertEquals("worker1", ports.getLocalWorkerN());
        // Instance 0 of filestore on worker1 resolves to worker1's port 19423, not worker0's
        // 19427.
        assertEquals(19423, ports.getPrimaryPortForServiceInstance("filestore", 0));
    }

    private static void write(Path file, String text) throws Exception {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
