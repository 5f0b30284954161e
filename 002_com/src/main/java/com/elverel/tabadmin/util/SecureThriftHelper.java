package com.elverel.tabadmin.util;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.service.helpers.ThriftKeystoreAndTruststoreDeployer;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import org.apache.thrift.transport.TSSLTransportFactory;

/**
 * The TLS parameters of a Thrift service under features.ThriftMTLS: it presents the key pair of
 * its own service's Thrift keystore and accepts only clients whose certificate its Thrift
 * truststore holds.
 */
public final class SecureThriftHelper {
    private static final String STORE_TYPE = "PKCS12";

    private SecureThriftHelper() {
    }

    public static TSSLTransportFactory.TSSLTransportParameters getSecurityParams(IConfiguration configuration) {
        ServiceEnvironment env = StartupHelpers.inferServiceEnvironment();
        TSSLTransportFactory.TSSLTransportParameters params = new TSSLTransportFactory.TSSLTransportParameters();
        params.setKeyStore(ThriftKeystoreAndTruststoreDeployer.getKeystorePath(env).toString(),
            configuration.getProperty("thrift.mtls.keystore.password"), null, STORE_TYPE);
        params.setTrustStore(ThriftKeystoreAndTruststoreDeployer.getTruststorePath(env).toString(),
            configuration.getProperty("thrift.mtls.truststore.password"), null, STORE_TYPE);
        params.requireClientAuth(true);
        return params;
    }
}
