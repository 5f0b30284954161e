package com.elverel.service.helpers;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Defines the procedure needed to deploy the various keystores and truststores
 * needed for SSL ZooKeeper based communication.
 */
public final class ZooKeeperKeystoreAndTruststoreDeployer extends AbstractKeystoreAndTruststoreDeployer {
    // Prefix for config settings that contain the previous zookeeper certificate.
    private static final String PREVIOUS_PREFIX = "previous";

    // Prefix for config settings that contain the pending zookeeper certificate.
    private static final String PENDING_PREFIX = "pending";

    /**
     * Deploys the server keystore for ZooKeeper SSL communication.
     *
     * @param environment           the {@link ServiceEnvironment} instance representing the Service this code is running in
     * @param configurationSettings the {@link IConfigurationSettings} instance
     */
    public static void deployServer(ServiceEnvironment environment, IConfigurationSettings configurationSettings) throws Exception {
        final ZooKeeperKeystoreAndTruststoreDeployer deployer = new ZooKeeperKeystoreAndTruststoreDeployer(environment, configurationSettings);
        deployer.run(true, false);
    }

    /**
     * Deploys the client keystore for ZooKeeper SSL communication.
     *
     * @param environment           the {@link ServiceEnvironment} instance representing the Service this code is running in
     * @param configurationSettings the {@link IConfigurationSettings} instance
     */
    public static void deployClient(ServiceEnvironment environment, IConfigurationSettings configurationSettings) throws Exception {
        final ZooKeeperKeystoreAndTruststoreDeployer deployClient = new ZooKeeperKeystoreAndTruststoreDeployer(environment, configurationSettings);
        deployClient.run(false, true);
    }

    /**
     * Private constructor to enforce {@link ZooKeeperKeystoreAndTruststoreDeployer} being constructed through
     * {@link #deployServer(ServiceEnvironment, IConfigurationSettings)} and {@link #deployClient(ServiceEnvironment, IConfigurationSettings)}.
     *
     * @param environment           the {@link ServiceEnvironment} instance representing the Service this code is running in
     * @param configurationSettings the {@link IConfigurationSettings} instance
     */
    private ZooKeeperKeystoreAndTruststoreDeployer(ServiceEnvironment environment, IConfigurationSettings configurationSettings) {
        super(environment, configurationSettings);
    }

    /**
     * Actually runs the deployment procedure.
     *
     * @param deployServerKeystore {@code true} if the server keystore should be deployed, {@code false} otherwise.
     * @param deployClientKeystore {@code true} if the client keystore should be deployed, {@code false} otherwise.
     */
    private void run(final boolean deployServerKeystore, final boolean deployClientKeystore) throws Exception {
        // Server and client keystores use separate cert/key/keystore password config keys.
        if (deployServerKeystore) {
            deployKeystore(
                "server-cert",
                "zookeeper.server.certificate",
                "zookeeper.server.key",
                "zookeeper.server.password",
                "zookeeper.server.keystore.password",
                "zookeeper.server.keystore.filepath");
        }

        if (deployClientKeystore) {
            deployKeystore(
                "client-cert",
                "zookeeper.client.certificate",
                "zookeeper.client.key",
                "zookeeper.client.password",
                "zookeeper.client.keystore.password",
                "zookeeper.client.keystore.filepath");
        }

        // We are going to add the server and client certs into a single truststore to share.
        final String truststorePasswordConfigKey = "zookeeper.truststore.password";
        // Stays null until creation succeeds, so the finally block only deletes a file that this
        // call created.
        Path temporaryTruststore = null;
        try {
            // The shared truststore is rebuilt on every run, whether the server or the client
            // keystore was deployed, so both callers write the same file.
            temporaryTruststore = createTemporaryTruststore(truststorePasswordConfigKey);
            final String serverCertificateConfigKey = "zookeeper.server.certificate";
            final String clientCertificateConfigKey = "zookeeper.client.certificate";

            // Both current certificates are always trusted, so each side can verify the other
            // whichever side this process runs as.
            addCertToTruststore("server-cert", serverCertificateConfigKey, truststorePasswordConfigKey, temporaryTruststore);
            addCertToTruststore("client-cert", clientCertificateConfigKey, truststorePasswordConfigKey, temporaryTruststore);

            // Also add an alternate (pending or previous) certificate to the truststore when one differs from the current one.
            final Optional<String> serverPrefixOptional = determinePrefixForAlternateCertificate(serverCertificateConfigKey);
            // At most one alternate is chosen per certificate, so when a differing pending
            // certificate exists, a differing previous one is not trusted.
            final Optional<String> clientPrefixOptional = determinePrefixForAlternateCertificate(clientCertificateConfigKey);

            if (serverPrefixOptional.isPresent()) {
                // The alternate key has the form "pending.zookeeper.server.certificate" or
                // "previous.zookeeper.server.certificate". The "-alt" alias keeps it from
                // colliding with the current certificate's alias.
                addCertToTruststore("server-cert-alt",
                                    serverPrefixOptional.get() + "." + serverCertificateConfigKey,
                                    truststorePasswordConfigKey,
                                    temporaryTruststore);
            }
            if (clientPrefixOptional.isPresent()) {
                addCertToTruststore("client-cert-alt",
                                    clientPrefixOptional.get() + "." + clientCertificateConfigKey,
                                    truststorePasswordConfigKey,
                                    temporaryTruststore);
            }
            // Runs only after every certificate was added, so a failure partway through never
            // replaces the deployed truststore.
            moveTruststore(temporaryTruststore, "zookeeper.truststore.filepath");
        } finally {
            // If an exception is thrown don't leave behind an artifact.
            if (temporaryTruststore != null) {
                // deleteQuietly never throws, so cleanup cannot hide an exception raised in the
                // try block.
                FileUtils.deleteQuietly(temporaryTruststore.toFile());
            }
        }
    }

    /**
     * Returns the alternate prefix that could be used, if any, when adding a certificate to the truststore.
     */
    private Optional<String> determinePrefixForAlternateCertificate(final String certificateConfigKey) {
        // StringUtils treats a null setting as empty, and equals(null, null) is true, so missing
        // settings need no separate checks.
        final String currCertificateValue = m_configurationSettings.getString(certificateConfigKey);
        final String prevCertificateValue = m_configurationSettings.getString(PREVIOUS_PREFIX + "." + certificateConfigKey);
        final String pendingCertificateValue = m_configurationSettings.getString(PENDING_PREFIX + "." + certificateConfigKey);
        // With no previous or pending value there is nothing to add, even if the current value is
        // empty.
        if (StringUtils.isEmpty(prevCertificateValue) && StringUtils.isEmpty(pendingCertificateValue)) {
            return Optional.empty();
        }

        // The current, previous and pending certificates are all the same, so no alternate prefix is needed.
        if (StringUtils.equals(currCertificateValue, prevCertificateValue)
            && StringUtils.equals(currCertificateValue, pendingCertificateValue)) {
            return Optional.empty();
        }

        // Example: current A, previous B, pending C gives "pending"; current A, previous B,
        // pending A gives "previous"; current A, previous A, pending empty gives no prefix.
        final String alternatePrefix;
        // A pending certificate that differs from the current one takes precedence.
        if (StringUtils.isNotEmpty(pendingCertificateValue)
            && !StringUtils.equals(currCertificateValue, pendingCertificateValue)) {
            alternatePrefix = PENDING_PREFIX;
        } else if (StringUtils.isNotEmpty(prevCertificateValue)
            && !StringUtils.equals(currCertificateValue, prevCertificateValue)) {
            alternatePrefix = PREVIOUS_PREFIX;
        } else {
            // No previous certificate that differs from the current one, so no alternate certificate is needed.
            return Optional.empty();
        }

        return Optional.of(alternatePrefix);
    }
}
