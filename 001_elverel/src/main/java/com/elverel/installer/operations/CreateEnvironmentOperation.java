/*
 * Builds an environment manifest for the configured cluster id whose roots all point into the
 * cluster directory. It then passes that manifest, with the environment root, to the injected
 * EnvironmentConstructor, which does the actual creation.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.service.EnvironmentManifest;
import com.elverel.service.deploy.EnvironmentConstructor;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.file.Path;

public class CreateEnvironmentOperation extends Operation {

    private final EnvironmentConstructor m_constructor;

    public CreateEnvironmentOperation(IConfiguration configuration, EnvironmentConstructor environmentConstructor) {
        super(configuration);
        m_constructor = environmentConstructor;
    }

    @Override
    public void perform() {
        // Cache, crash dump and data share the cluster directory itself, while configuration, logs
        // and temp get their own subdirectories. Boolean.parseBoolean yields false when
        // legacypaths.enable is unset or is anything but "true" in any case.
        final Path serviceDataDir = getClusterDirectory();
        // All manifest roots are placed under the cluster directory.
        final EnvironmentManifest manifest =
            new EnvironmentManifest.Builder(
                getClusterId(),
                new EnvironmentManifest.Roots.Builder()
                    .withCache(serviceDataDir.toString())
                    .withConfiguration(serviceDataDir.resolve("config").toString())
                    .withCrashDump(serviceDataDir.toString())
                    .withData(serviceDataDir.toString())
                    .withLog(serviceDataDir.resolve("logs").toString())
                    .withTemp(serviceDataDir.resolve("temp").toString())
                    .withEnableLegacyPaths(Boolean.parseBoolean(m_configuration.getProperty("legacypaths.enable")))
                    .build())
            .build();

        // The manifest describes the roots, and the constructor builds the environment under
        // getEnvironmentRoot().
        m_constructor.create(getEnvironmentRoot(), manifest);
    }
}
