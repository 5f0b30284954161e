/*
 * Builds one map of new configuration values for each core-service security feature that
 * UpgradeFeatureHelper reports as newly introduced by the upgrade, checked against the
 * configuration from before the upgrade, and submits that map as one reconfigure job. perform runs
 * each check in turn (Zookeeper mTLS, secure JMX or only its SSL part, secure Thrift). Each
 * matching private generator returns its own map of certificates, keys and random passwords, and
 * that map is merged into the delta. When no check matches, nothing is submitted. A generator
 * failure throws out of perform before the job is submitted, so no partial delta is applied.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;
import com.vallalor.utils.PasswordGenerator;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.installer.helpers.UpgradeFeatureHelper;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.certmanager.AbstractSecurityService;
import com.elverel.tabadmin.certmanager.CertificateKeyPair;
import com.elverel.tabadmin.certmanager.ThriftCertificateHelper;
import com.elverel.tabadmin.certmanager.ZooKeeperSecurityService;
import com.elverel.tabadmin.webapp.security.JmxSecurityService;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation that, when needed, generates new secrets during upgrades for the
 * Zookeeper mTLS, secure JMX and secure Thrift features and applies them to the
 * configuration.
 */
public class GenerateCoreServiceSecretsOperation extends Operation<Void> {
    private static final Logger LOGGER = LoggerFactory.
                                         getLogger(GenerateCoreServiceSecretsOperation.class);

    /**
     * Configuration as it stood before the upgrade; every upgrade check and the jmx.ssl.enabled
     * lookup read from it, not from the installer configuration.
     */
    private final IConfiguration m_initialConfiguration;
    private final ServerApiFactory m_serverApiFactory;
    /**
     * Passed, with the Jackson mapper and a client from m_serverApiFactory, to the inherited
     * applyConfigurationViaReconfigureJob.
     */
    private final AsyncJobRunner m_asyncJobRunner;
    private final ObjectMapper m_objectMapper;

    public GenerateCoreServiceSecretsOperation(InstallerConfiguration configuration,
                                               IConfiguration initialConfiguration,
                                               ServerApiFactory serverApiFactory,
                                               AsyncJobRunner asyncJobRunner,
                                               ObjectMapper objectMapper) {
        super(configuration);
        m_initialConfiguration = initialConfiguration;
        m_serverApiFactory = serverApiFactory;
        m_asyncJobRunner = asyncJobRunner;
        m_objectMapper = objectMapper;
    }

    @Override
    public void perform() {
        // Each generator's map is merged in with putAll; the generators use distinct keys, so the
        // merge order does not change the result.
        Map<String, Object> configDelta = new HashMap<>();

        // if detected, generate and add mTLS configuration to config delta
        if (UpgradeFeatureHelper.isZookeeperMTLSUpgrade(m_initialConfiguration)) {
            LOGGER.info("Zookeeper mTLS upgrade detected. Generating new mTLS configuration.");
            configDelta.putAll(generateZookeeperMTLSConfig());
        }

        // Generate and enable the JMX config if necessary.
        if (UpgradeFeatureHelper.isSecureJMXUpgrade(m_initialConfiguration)) {
            LOGGER.info("Secure JMX upgrade detected. Generating new JMX configuration and enabling"
                + " the feature.");
            // In this branch the SSL part is generated as well, and the else-if below keeps SSL
            // credentials from being generated twice in one run.
            configDelta.putAll(generateSecureJMXConfig());
            // add SSL toggled by Secure JMX upgrade
            configDelta.putAll(generateSecureJMXSSLConfig());
            // Otherwise generate only the SSL credentials when needed.
        } else if (UpgradeFeatureHelper.isSecureJMXSSLUpgrade(m_initialConfiguration)) {
            configDelta.putAll(generateSecureJMXSSLConfig());
        }

        if (UpgradeFeatureHelper.isSecureThriftUpgrade(m_initialConfiguration)) {
            LOGGER.info("Secure Thrift upgrade detected. Generating new mTLS configuration.");
            configDelta.putAll(generateSecureThriftConfig());
        }

        // if we generated any credentials, apply them via a reconfigure job
        if (!configDelta.isEmpty()) {
            // One job carries every generated key, and the server client is only obtained when
            // there is something to apply.
            applyConfigurationViaReconfigureJob(
                    m_asyncJobRunner,
                    m_objectMapper,
                    m_serverApiFactory.getClient(),
                    configDelta);
        }
    }

    /**
     * Creates two independent certificate/key pairs from one ZooKeeperSecurityService, one for the
     * server side and one for the client side, and stores each with the password that came with
     * it. It then adds three newly generated keystore and truststore passwords, which makes nine
     * keys in all.
     */
    private Map<String, Object> generateZookeeperMTLSConfig() {
        Map<String, Object> configDelta = new HashMap<>();

        // The security service is built on the agent service's environment, as returned by the
        // inherited getServiceEnvironment.
        ServiceEnvironment agentServiceEnvironment = getServiceEnvironment(
                ServiceConfiguration.TABADMINAGENT.getServiceName(),
                0);

        ZooKeeperSecurityService zkSecSvc = new ZooKeeperSecurityService(agentServiceEnvironment);
        try {
            AbstractSecurityService.CertificateKeyPair serverCert =
                    zkSecSvc.generateCertificateAndKey();
            configDelta.put("zookeeper.server.certificate", serverCert.getCertificate());
            configDelta.put("zookeeper.server.key", serverCert.getKey());
            configDelta.put("zookeeper.server.password", serverCert.getPassword());

            AbstractSecurityService.CertificateKeyPair clientCert =
                     zkSecSvc.generateCertificateAndKey();
            configDelta.put("zookeeper.client.certificate", clientCert.getCertificate());
            configDelta.put("zookeeper.client.key", clientCert.getKey());
            configDelta.put("zookeeper.client.password", clientCert.getPassword());

        } catch (Exception e) {
            // Unchecked exceptions are rethrown unchanged and checked ones are wrapped, so perform
            // stops before the reconfigure job is submitted.
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }

        configDelta.put("zookeeper.server.keystore.password",
                        PasswordGenerator.generatePassword());
        configDelta.put("zookeeper.client.keystore.password",
                        PasswordGenerator.generatePassword());
        configDelta.put("zookeeper.truststore.password",
                        PasswordGenerator.generatePassword());

        return configDelta;
    }

    /**
     * Adds a new random JMX user password and maps features.SecureJMX to null in the delta.
     */
    private Map<String, Object> generateSecureJMXConfig() {
        Map<String, Object> configDelta = new HashMap<>();

        configDelta.put("jmx.user.password", PasswordGenerator.generatePassword());
        configDelta.put("features.SecureJMX", null);
        return configDelta;
    }

    private Map<String, Object> generateSecureJMXSSLConfig() {
        Map<String, Object> configDelta = new HashMap<>();

        // The result is unboxed, so a null property value would throw a NullPointerException
        // here. When the value is false, an empty map is returned and the delta gets no JMX SSL
        // keys.
        if (m_initialConfiguration.getRequiredProperty(
                        "jmx.ssl.enabled",
                        Boolean.class)) {

            ServiceEnvironment agentServiceEnvironment = getServiceEnvironment(
                    ServiceConfiguration.TABADMINAGENT.getServiceName(),
                    0);

            // When SSL is on, one certificate/key pair supplies the certificate, key and
            // passphrase, and a separate random keystore password is added. jmx.ssl.enabled is
            // also written to the delta with a null value, which gives five keys.
            JmxSecurityService jmxSecSvc = new JmxSecurityService(agentServiceEnvironment);
            try {
                AbstractSecurityService.CertificateKeyPair serverCert =
                    jmxSecSvc.generateCertificateAndKey();
                configDelta.put("jmx.ssl.cert.bytes", serverCert.getCertificate());
                configDelta.put("jmx.ssl.key.file_bytes", serverCert.getKey());
                configDelta.put("jmx.ssl.key.passphrase", serverCert.getPassword());
            } catch (Exception e) {
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            }

            configDelta.put("jmx.ssl.keystore.password",
                            PasswordGenerator.generatePassword());
            configDelta.put("jmx.ssl.enabled", null);
        }
        return configDelta;
    }

    /**
     * Builds tool paths from the installer version. For example, install directory /opt/app and
     * version 1.2 give /opt/app/packages/repository.1.2/jre/bin/keytool and
     * /opt/app/packages/apache.1.2/bin/openssl. ThriftCertificateHelper then generates the key
     * pair, using the cluster directory's temp folder.
     */
    private Map<String, Object> generateSecureThriftConfig() {
        Path packagesDir = m_configuration.getInstallDirectory().resolve("packages");
        String version = m_configuration.getVersion();
        Path keytool = packagesDir.
                    resolve("repository." + version)
                .resolve("jre")
                .resolve("bin")
                .resolve("keytool");
        Path openssl = packagesDir.resolve("apache." + version).resolve("bin").resolve("openssl");
        Path opensslConf = packagesDir.
                    resolve("apache." + version)
                .resolve("conf")
                .resolve("openssl.cnf");
        Path tempdirPath = m_configuration.getClusterDirectory().resolve("temp");
        CertificateKeyPair keypair =
            ThriftCertificateHelper.generateKeyPair(keytool,
                                                    openssl,
                                                    opensslConf,
                                                    tempdirPath);

        Map<String, Object> configDelta = new HashMap<>();

        // These are the same five thrift.mtls keys that GenerateThriftCertificatesOperation writes
        // to the cluster configuration; here they go into the delta, with features.ThriftMTLS
        // mapped to null.
        configDelta.put("thrift.mtls.key.bytes", keypair.getPrivateKey());
        configDelta.put("thrift.mtls.cert.bytes", keypair.getPublicCert());
        configDelta.put("thrift.mtls.key.passphrase", keypair.getPassphrase());

        // The two passwords are drawn independently of each other and of the key pair's
        // passphrase.
        String truststorePassword = PasswordGenerator.generatePassword();
        String keystorePassword = PasswordGenerator.generatePassword();
        configDelta.put("thrift.mtls.keystore.password", keystorePassword);
        configDelta.put("thrift.mtls.truststore.password", truststorePassword);

        configDelta.put("features.ThriftMTLS", null);
        return configDelta;
    }
}
