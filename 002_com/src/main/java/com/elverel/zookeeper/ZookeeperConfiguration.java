/*
 * Supplies the extra JVM options and the output file name for launching ZooKeeper as a Java
 * service, building on JavaServiceConfiguration. Every call adds an instrumentation service name.
 * When the ZkMTLS feature is on, it also adds Netty connection handling, keystore and truststore
 * locations and passwords read from the settings, and Netty's allocator max order.
 */
package com.elverel.zookeeper;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.helpers.IJavaServiceConfigurationProvider;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configuration provider that produces JVM options specific to Zookeeper.
 */
public class ZookeeperConfiguration extends JavaServiceConfiguration {

    protected ZookeeperConfiguration(
            ServiceEnvironment serviceEnvironment,
            IConfigurationSettings configurationSettings,
            Iterable<IJavaServiceConfigurationProvider> providers) {
        super(serviceEnvironment, configurationSettings, providers);
    }

    protected List<String> getExtraJVMOptions() {
        try {
            List<String> jvmOptions = new ArrayList<String>();

            // m_baseServiceName is inherited from JavaServiceConfiguration.
            jvmOptions.add("-DinstrumentationServiceName=" + m_baseServiceName);

            if (m_settings.getBoolean("features.ZkMTLS")) {
                String serverKeystoreFilepath = m_settings.getString("zookeeper.server.keystore.filepath");
                String serverKeystorePassword = m_settings.getString("zookeeper.server.keystore.password");
                String truststoreFilepath = m_settings.getString("zookeeper.truststore.filepath");
                String truststorePassword = m_settings.getString("zookeeper.truststore.password");

                // The same server keystore and truststore are used for both client and quorum TLS.
                // Hostname verification is turned off for both, and certificate file reloading is
                // turned on.
                jvmOptions.addAll(Arrays.asList(
                            "-Dzookeeper.serverCnxnFactory=org.apache.zookeeper.server.NettyServerCnxnFactory",
                            "-Dzookeeper.ssl.reloadCertFiles=true",
                            "-Dzookeeper.ssl.hostnameVerification=false",
                            "-Dzookeeper.ssl.quorum.hostnameVerification=false",
                            "-Dzookeeper.ssl.keyStore.location=" + serverKeystoreFilepath,
                            "-Dzookeeper.ssl.keyStore.password=" + serverKeystorePassword,
                            "-Dzookeeper.ssl.trustStore.location=" + truststoreFilepath,
                            "-Dzookeeper.ssl.trustStore.password=" + truststorePassword,
                            "-Dzookeeper.ssl.quorum.keyStore.location=" + serverKeystoreFilepath,
                            "-Dzookeeper.ssl.quorum.keyStore.password=" + serverKeystorePassword,
                            "-Dzookeeper.ssl.quorum.trustStore.location=" + truststoreFilepath,
                            "-Dzookeeper.ssl.quorum.trustStore.password=" + truststorePassword
                ));

                // The value is passed through exactly as read from netty.maxorder, and only under
                // the MTLS feature.
                String maxOrder = m_settings.getString("netty.maxorder");
                jvmOptions.add("-Dio.netty.allocator.maxOrder=" + maxOrder);
            }
            return jvmOptions;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected String getOutputFileName() {
        // For example, a base service name of "zookeeper" gives "zookeeper.runjavaservice.json".
        return m_baseServiceName + ".runjavaservice.json";
    }
}
