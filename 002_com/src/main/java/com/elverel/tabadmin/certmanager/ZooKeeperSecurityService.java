package com.elverel.tabadmin.certmanager;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

/**
 * TLS of the ZooKeeper coordination service: sets up a ZooKeeper client for mutual TLS when
 * features.ZkMTLS is on.
 */
public class ZooKeeperSecurityService extends AbstractSecurityService {
    private static final String ZOOKEEPER_CLIENT_KEYSTORE_FILEPATH = "zookeeper.client.keystore.filepath";
    private static final String ZOOKEEPER_CLIENT_KEYSTORE_PASSWORD = "zookeeper.client.keystore.password";
    private static final String ZOOKEEPER_TRUSTSTORE_FILEPATH = "zookeeper.truststore.filepath";
    private static final String ZOOKEEPER_TRUSTSTORE_PASSWORD = "zookeeper.truststore.password";

    public ZooKeeperSecurityService(ServiceEnvironment serviceEnvironment) {
        super(serviceEnvironment);
    }


    /**
     * Configures the ZooKeeper clients of this process for mutual TLS through system properties when
     * the feature flag is on; else leaves them as they are.
     */
    public static void setZooKeeperTLSSystemProperties(IConfiguration config) {
        Boolean zkMtlsOn = config.getRequiredProperty(IConfiguration.ZOOKEEPER_MTLS_FEATURE_FLAG, Boolean.class);
        if (!zkMtlsOn) {
            return;
        }
        System.setProperty("zookeeper.clientCnxnSocket", "org.apache.zookeeper.ClientCnxnSocketNetty");
        System.setProperty("io.netty.tryReflectionSetAccessible", "true");
        System.setProperty("zookeeper.client.secure", "true");
        System.setProperty("zookeeper.ssl.hostnameVerification", "false");
        System.setProperty("zookeeper.ssl.keyStore.location",
            config.getRequiredProperty(ZOOKEEPER_CLIENT_KEYSTORE_FILEPATH, String.class));
        System.setProperty("zookeeper.ssl.keyStore.password",
            config.getRequiredProperty(ZOOKEEPER_CLIENT_KEYSTORE_PASSWORD, String.class));
        System.setProperty("zookeeper.ssl.trustStore.location",
            config.getRequiredProperty(ZOOKEEPER_TRUSTSTORE_FILEPATH, String.class));
        System.setProperty("zookeeper.ssl.trustStore.password",
            config.getRequiredProperty(ZOOKEEPER_TRUSTSTORE_PASSWORD, String.class));
    }
}
