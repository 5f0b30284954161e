/*
 * Checks how a service's status depends on the serviceManager in its manifest. A stub query
 * service reports that nothing is running but answers ACTIVE from its status server. Each call
 * builds its own environment on disk with that manager named in the manifest and passes it to
 * StatusServiceByConfiguration.getServiceStatus.
 */
package com.elverel.tabadmin.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.status.ServiceInstanceStatusBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A service's status from its manifest: its process's, or its status server's where no service manager runs it. */
class StatusServiceByConfigurationTest {

    @TempDir
    Path m_root;

    /** No process of its own (its manager reports none running), a status server that answers ACTIVE. */
    private final ServiceManagerStatusQueryService m_queryService = new ServiceManagerStatusQueryService() {
        @Override
        public boolean isRunning(ServiceEnvironment serviceEnvironment) {
            // Always false, so a status that depends on the manager's view of the process can only
            // come out DOWN.
            return false;
        }

        @Override
        public ServiceInstanceStatus queryStatusServer(ServiceEnvironment serviceEnvironment) {
            // Always ACTIVE, so an ACTIVE result shows that the status server's answer was used.
            return ServiceInstanceStatusBuilder.newInstance().withProcessStatus(ServiceProcessStatus.ACTIVE).build();
        }
    };

    @Test
    void serviceThatNoManagerRunsIsAskedItsStatusServerAndOneWhoseManagerRunsNothingIsDown() throws Exception {
        // With the NoOp manager the result is the status server's ACTIVE.
        assertEquals(ServiceProcessStatus.ACTIVE, StatusServiceByConfiguration.getServiceStatus(
            environment("NoOp"), m_queryService, null).getProcessStatus());
        // With the System manager the result is DOWN, so the stub's ACTIVE answer is not what
        // comes back.
        assertEquals(ServiceProcessStatus.DOWN, StatusServiceByConfiguration.getServiceStatus(
            environment("System"), m_queryService, null).getProcessStatus());
    }

    private ServiceEnvironment environment(String serviceManager) throws Exception {
        // Each manager name gets its own root under m_root, so the two environments built in one
        // test do not overwrite each other's files.
        Path root = Files.createDirectories(m_root.resolve(serviceManager));
        Path services = Files.createDirectories(root.resolve("services"));
        Path serviceDir = Files.createDirectories(services.resolve("pgsql_0.20241.0"));
        write(services.resolve("environment.json"), String.format("{\"clusterId\": \"cluster1\", \"nodeId\": \"node1\","
            + " \"configName\": \"tabsvc\", \"roots\": {\"cache\": \"%1$s/cache\", \"configuration\": \"%1$s/config\","
            + " \"crashDump\": \"%1$s/crashdumps\", \"data\": \"%1$s/data\", \"log\": \"%1$s/logs\","
            + " \"temp\": \"%1$s/temp\", \"installDir\": \"%1$s\", \"enableLegacyPaths\": false}}", root));
        // The manifest names the manager under test and asks for a THRIFT status query for the
        // pgsql service.
        write(serviceDir.resolve("manifest.json"), "{\"baseName\": \"pgsql\", \"displayName\": \"Repository\","
            + " \"serviceManager\": \"" + serviceManager + "\", \"statusQuery\": \"THRIFT\"}");
        return ServiceEnvironment.newEnvironmentFromDirectory(serviceDir);
    }

    private static void write(Path file, String text) throws Exception {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
