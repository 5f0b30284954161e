/*
 * Describes a service instance: its identity, name parts, version, manifests, cluster and config
 * names, and the service, cache, config, crash dump, data, log and temp directories it uses.
 */
package com.elverel.service;

import java.nio.file.Path;

/**
 * Where a service instance lives and what it is: its identity, manifests and directories.
 */
public interface IServiceEnvironment {

    ServiceIdentity getIdentity();

    String getBaseName();

    String getInstanceName();

    int getInstanceId();

    String getVersion();

    ServiceManifest getManifest();

    EnvironmentManifest getEnvironmentManifest();

    Path getServiceDir();

    Path getCacheDir();

    Path getConfigDir();

    Path getCrashDumpDir();

    Path getDataDir();

    Path getLogDir();

    Path getTempDir();

    String getClusterId();

    String getConfigName();

    String getUniqueName();

    String getUniqueDisplayName();

    String formatUniqueName(String baseName, int instanceId, String configName);
}
