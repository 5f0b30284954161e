package com.elverel.tabadmin.agent;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.helpers.IJavaServiceConfigurationProvider;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Constructs the tabadminagent specific JavaServiceConfiguration.
 */
public class TabadminAgentConfiguration extends JavaServiceConfiguration
{
    protected TabadminAgentConfiguration(ServiceEnvironment env,
            IConfigurationSettings settings,
            Iterable<IJavaServiceConfigurationProvider> additionalProviders)
    {
        super(env, settings, additionalProviders);
    }

    /** {@inheritDoc} */
    protected List<String> getExtraJVMOptions()
    {
        // Stays empty, so no JVM options are added, unless the ZooKeeper mTLS feature is on.
        List<String> jvmOptions = new ArrayList<String>();
        // with ZooKeeper mTLS enabled, pass the configured netty allocator max order
        if (m_settings.getBoolean("features.ZkMTLS"))
        {
            String maxOrder = m_settings.getString("netty.maxorder");
            // The setting is appended as text without validation, so a value of 9 yields
            // -Dio.netty.allocator.maxOrder=9.
            jvmOptions.add("-Dio.netty.allocator.maxOrder=" + maxOrder);
        }
        return jvmOptions;
    }

    /**
      * Returns the name of the json file for the configuration
      */
    @Override
    protected String getOutputFileName() {
        // Only the base service name varies; the suffix is fixed.
        return m_baseServiceName + ".runjavaservice.json";
    }

}
