/*
 * Prepares TLS key stores and trust stores for a Tomcat-hosted service, choosing what to build
 * from the service's manifest base name. deploy runs the relationship step and then the API
 * gateway step; each step checks the service name itself and does nothing when it does not match.
 * A matching step fills a TomcatServiceSslConfig, wraps it in one TomcatServiceSecurityHelper
 * together with the data directory and the settings with remote config secrets added, and hands
 * that single helper to both the keystore and truststore deployers. Failures are logged rather
 * than rethrown.
 */
package com.elverel.tomcatcontainer;

import com.google.common.collect.ImmutableMap;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.helpers.TomcatServiceKeystoreDeployer;
import com.elverel.service.helpers.TomcatServiceTruststoreDeployer;
import com.elverel.tabadmin.certmanager.TomcatServiceSecurityHelper;
import com.elverel.tabadmin.certmanager.TomcatServiceSslConfig;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.util.RemoteConfigSecretsHelper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TomcatContainerServiceStoresDeployer {

    /**
     * Both fields are set once by the constructor and read by each deploy step.
     */
    private ServiceEnvironment m_serviceEnvironment;
    private IConfigurationSettings m_configSettings;

    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    TomcatContainerServiceStoresDeployer(
            ServiceEnvironment serviceEnvironment,
            IConfigurationSettings configSettings) {
        m_serviceEnvironment = serviceEnvironment;
        m_configSettings = configSettings;
    }

    /**
     * The relationship step runs first. Each step catches its own exceptions, so a failure there
     * does not stop the API gateway step, and deploy itself does not throw for store failures.
     */
    void deploy() {
        deployRelationshipKeyStoreAndTrustStore();
        deployAPIGatewayKeyStoreAndTrustStore();
    }

    @SuppressFBWarnings(value = "HARD_CODE_PASSWORD",
            justification = "not actually a password, it's a config key")
    private void deployRelationshipKeyStoreAndTrustStore() {
        try {
            String serviceName = m_serviceEnvironment.getManifest().getBaseName();
            // Both conditions must hold: the feature flag must be true and the base name must
            // match the relationship or interactive service. With the flag false, nothing is
            // deployed even for those services, and the name is never compared.
            if (m_configSettings.getBoolean("features.InternalGraphQLEndpoint") && (serviceName.equals(
                    ServiceConfiguration.RELATIONSHIPSERVICE.getServiceName())
                    || serviceName.equals(ServiceConfiguration.INTERACTIVE.getServiceName()))) {
                TomcatServiceSslConfig sslConfig = new TomcatServiceSslConfig();
                // Apart from the alias, each setter below receives a dotted name in
                // configuration-key style rather than a literal certificate, key or password.
                sslConfig.setCertAlias("relationshipservice");
                sslConfig.setCertByte("relationshipservice.ssl.cert.bytes");
                sslConfig.setKeyByte("relationshipservice.ssl.key.file_bytes");
                sslConfig.setKeyStorePath("relationshipservice.ssl.path.keystore");
                sslConfig.setKeyPassphrase("relationshipservice.ssl.key.passphrase");
                // Trusted clients are passed as alias-to-key pairs built by
                // getRelationshipServiceTrustedClientsAliasAndCert.
                sslConfig.setClientAliasAndCertBytes(getRelationshipServiceTrustedClientsAliasAndCert());
                sslConfig.setTrustStorePath("relationshipservice.ssl.path.truststore");
                sslConfig.setTrustStorePassword("relationshipservice.ssl.truststore.password");

                // The helper is built from the service data directory, the settings after remote
                // config secrets are added to them, and the SSL config above.
                TomcatServiceSecurityHelper tomcatServiceSecurityHelper =
                        new TomcatServiceSecurityHelper(m_serviceEnvironment.getDataDir(),
                                RemoteConfigSecretsHelper.addRemoteConfigSecretsToConfig(m_configSettings),
                                sslConfig);
                // deploy keyStore and trustStore
                new TomcatServiceKeystoreDeployer(m_serviceEnvironment,
                        tomcatServiceSecurityHelper).deployKeyStore();
                // Both deployers share one helper instance. The keystore is deployed first; if it
                // throws, the truststore step is skipped and the error is logged below.
                new TomcatServiceTruststoreDeployer(m_serviceEnvironment,
                        tomcatServiceSecurityHelper).deployTrustStore();
                // Reached only when both deployments returned without an exception.
                m_logger.info("Relationship Service Keystore and Truststore Deployment Succeeded.");
            }
        } catch (Exception e) {
            // Catching Exception keeps a store failure from aborting deploy; the caller gets no
            // signal beyond this log entry.
            m_logger.error("Relationship Service Keystore and Truststore Deployment Failed.",  e);
        }
    }

    @SuppressFBWarnings(value = "HARD_CODE_PASSWORD",
            justification = "not actually a password, it's a config key")
    private void deployAPIGatewayKeyStoreAndTrustStore() {
        try {
            String serviceName = m_serviceEnvironment.getManifest().getBaseName();
            // Unlike the relationship step, this one has no feature flag: the gateway stores are
            // deployed whenever the base name matches.
            if (serviceName.equals(
                    ServiceConfiguration.APIGATEWAY.getServiceName())) {
                TomcatServiceSslConfig sslConfig = new TomcatServiceSslConfig();
                sslConfig.setCertAlias("apigateway");
                sslConfig.setCertByte("apigateway.ssl.cert.bytes");
                sslConfig.setKeyByte("apigateway.ssl.key.file_bytes");
                sslConfig.setKeyStorePath("apigateway.ssl.path.keystore");
                sslConfig.setKeyPassphrase("apigateway.ssl.key.passphrase");
                sslConfig.setClientAliasAndCertBytes(getAPIGatewayTrustedClientsAliasAndCert());
                sslConfig.setTrustStorePath("apigateway.ssl.path.truststore");
                sslConfig.setTrustStorePassword("apigateway.ssl.truststore.password");

                TomcatServiceSecurityHelper tomcatServiceSecurityHelper =
                        new TomcatServiceSecurityHelper(m_serviceEnvironment.getDataDir(),
                                RemoteConfigSecretsHelper.addRemoteConfigSecretsToConfig(m_configSettings),
                                sslConfig);
                // deploy keyStore and trustStore
                new TomcatServiceKeystoreDeployer(m_serviceEnvironment,
                        tomcatServiceSecurityHelper).deployKeyStore();
                new TomcatServiceTruststoreDeployer(m_serviceEnvironment,
                        tomcatServiceSecurityHelper).deployTrustStore();
                m_logger.info("apigateway keystore and truststore deployment succeeded.");
            }
        } catch (Exception e) {
            m_logger.error("apigateway keystore and truststore deployment failed." ,  e);
        }
    }

    /**
     * Maps each of five trusted client aliases to the configuration key of its certificate bytes.
     * ImmutableMap.of keeps this order and would throw IllegalArgumentException on a duplicate
     * alias.
     */
    private Map<String, String> getRelationshipServiceTrustedClientsAliasAndCert() {
        return ImmutableMap
                .of("recommendations", "recommendations.ssl.cert.bytes",
                    "relationshipservice-testing", "relationshipservice.ssl.testing.cert.bytes",
                    "relationshipservice-consul", "relationshipservice.ssl.consul.cert.bytes",
                    "vizportal", "vizportal-metadata-api.ssl.cert.bytes",
                    "backgrounder", "backgrounder-metadata-api.ssl.cert.bytes");
    }

    /**
     * The gateway trusts one client: the alias GatewayInternal maps to its certificate-bytes key.
     */
    private Map<String, String> getAPIGatewayTrustedClientsAliasAndCert() {
        return ImmutableMap
                .of("GatewayInternal", "gateway.internal.ssl.cert.bytes");
    }
}
