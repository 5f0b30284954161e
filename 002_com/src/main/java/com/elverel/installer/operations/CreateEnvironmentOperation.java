package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.EnvironmentManifest;
import com.elverel.service.deploy.EnvironmentConstructor;

import java.nio.file.Path;

/**
 * This operation creates the ServiceEnvironment structure
 * as well as the manifest for this process.
 */
public class CreateEnvironmentOperation extends Operation<Void> {
    /**
     * perform() places every manifest root under the cluster directory. Cache and data share that
     * directory itself, while config, crashdumps, logs and temp are subdirectories. For a cluster
     * directory D, logs go to D/logs.
     */
    private final EnvironmentConstructor m_constructor;

    /**
     * Creates a new instance.
     *
     * @param configuration information used to perform the operation.
     * @param constructor   constructs the service environment and manifest
     */
    public CreateEnvironmentOperation(InstallerConfiguration configuration,
                                      EnvironmentConstructor constructor) {
        super(configuration);

        // In perform(), "install.dir" is passed through as read. "legacypaths.enable" turns legacy
        // paths on only for "true" in any letter case; unset or any other value turns them off.
        m_constructor = constructor;
    }

    /**
     * Asks the constructor to create the manifest and service environment.
     */
    @Override
    public void perform() {
        // Get the data directory for the manifest.
        Path serviceDataDir = getClusterDirectory();

        // Generate the manifest.
        EnvironmentManifest manifest = new EnvironmentManifest.Builder(getClusterId(),
                                                                       getNodeId(),
                                                                       getConfigName(),
                                                                       new EnvironmentManifest.Roots.Builder()
                                                                           .withCache(serviceDataDir.toString())
                                                                           .withConfiguration(serviceDataDir.resolve("config").toString())
                                                                           .withCrashDump(serviceDataDir.resolve("crashdumps").toString())
                                                                           .withData(serviceDataDir.toString())
                                                                           .withLog(serviceDataDir.resolve("logs").toString())
                                                                           .withTemp(serviceDataDir.resolve("temp").toString())
                                                                           .withInstallDir(this.m_configuration.getProperty("install.dir"))
                                                                           .withEnableLegacyPaths(
                                                                               Boolean.parseBoolean(this.m_configuration.getProperty("legacypaths.enable")))
                                                                           .build())
                                                           .build();

        // Given the manifest, generate the service environment.
        m_constructor.create(getEnvironmentRoot(), manifest);
    }
}
