/*
 * Reads Hyper values from the service configuration and derives per-instance ports and config
 * paths from them. It wraps the service environment together with the executable path from
 * hyper.exe_path, so both the deployer and the run configuration resolve paths against the same
 * environment.
 */
package com.elverel.hyper;

import com.google.common.base.Preconditions;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class HyperConfigurationSettings {
    /**
     * Upper bound on instances per node, checked by
     * HyperConfigurationDeployer.validateConfiguration.
     */
    static final long HYPER_SINGLE_NODE_MAX_PROCS = 2L;

    private final IConfigurationSettings m_config;
    private final TabServiceEnvironment m_env;

    public HyperConfigurationSettings(IConfigurationSettings config, ServiceEnvironment env) {
        Preconditions.checkNotNull(config);
        Preconditions.checkNotNull(env);
        // m_config must be assigned before the next line, because getHyperServerExePath reads it.
        m_config = config;
        m_env = TabServiceEnvironment.newEnvironment(env, getHyperServerExePath());
    }

    public int getAssignedPort() {
        int instanceId = m_env.getInstanceId();
        int basePort = getBasePort();
        // Example: hyper.port 8000 with instance 1 gives 8001.
        return basePort + instanceId;
    }

    public int getBasePort() {
        return m_config.getInteger("hyper.port");
    }

    public Path getHyperConfigSubDir() {
        return m_env.getConfigDir();
    }

    public Path getResolvedHyperConfigFilePath() {
        // Instance 0 resolves to hyper_standalone0.yml and instance 1 to hyper_standalone1.yml.
        return getHyperConfigSubDir().resolve(String.format("hyper_standalone%d.yml", m_env.getInstanceId()));
    }

    public Path getResolvedMetricHeadersConfigFilePath() {
        return getHyperConfigSubDir().resolve("metric_additional_headers.json");
    }

    public Path getHyperServerExePath() {
        return Paths.get(m_config.getString("hyper.exe_path"));
    }

    public IConfigurationSettings getConfigurationSettings() {
        return this.m_config;
    }

    public TabServiceEnvironment getTabServiceEnvironment() {
        return this.m_env;
    }

    public ServiceEnvironment getServiceEnvironment() {
        // Returns the same object as getTabServiceEnvironment, typed as ServiceEnvironment.
        return m_env;
    }

    public boolean isOnlineOrPublic() {
        return m_config.getBoolean("saas.enabled", false) || m_config.getBoolean("public.enabled", false);
    }
}
