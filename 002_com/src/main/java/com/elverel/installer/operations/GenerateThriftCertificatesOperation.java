/*
 * Generates Thrift mTLS key material and passwords and writes them as string values into the
 * cluster configuration held by UserSettingsManager, but only when features.ThriftMTLS is enabled
 * there. The key pair comes from ThriftCertificateHelper, which is given keytool and openssl paths
 * inside the versioned packages directory and a temp directory under the cluster directory. It
 * writes the same five thrift.mtls keys that GenerateCoreServiceSecretsOperation puts in its
 * upgrade delta.
 */
package com.elverel.installer.operations;

import com.vallalor.utils.PasswordGenerator;
import com.elverel.installer.Operation;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.certmanager.CertificateKeyPair;
import com.elverel.tabadmin.certmanager.ThriftCertificateHelper;

import java.nio.file.Path;

/**
 * Operation that, when the Thrift mTLS feature flag is enabled, generates the thrift
 * certificates and passwords.
 * Note: This operation only generates them and stores them into UserSettingsManager.
 */
public class GenerateThriftCertificatesOperation extends Operation<Void> {
    private UserSettingsManager m_userSettingsManager;

    public GenerateThriftCertificatesOperation(InstallerConfiguration configuration,
                                               UserSettingsManager userSettingsManager) {
        super(configuration);
        m_userSettingsManager = userSettingsManager;
    }

    @Override
    public void perform() {
        boolean useMTLS = m_userSettingsManager.isFeatureFlagEnabled("features.ThriftMTLS");
        // With the flag off, nothing is generated and nothing is written.
        if (!useMTLS) {
            return;
        }
        // For install directory /opt/app and version 1.2 this resolves
        // /opt/app/packages/repository.1.2/jre/bin/keytool,
        // /opt/app/packages/apache.1.2/bin/openssl and
        // /opt/app/packages/apache.1.2/conf/openssl.cnf.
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
        // Passed to the helper as its temp directory argument.
        Path tempdirPath = m_configuration.getClusterDirectory().resolve("temp");
        CertificateKeyPair keypair =
            ThriftCertificateHelper.generateKeyPair(keytool,
                                                    openssl,
                                                    opensslConf,
                                                    tempdirPath);

        // The private key, public certificate and passphrase all come from one key pair, so they
        // are stored together and must stay consistent.
        m_userSettingsManager.addStringConfigToClusterConfiguration("thrift.mtls.key.bytes",
                                                              keypair.getPrivateKey());
        m_userSettingsManager.addStringConfigToClusterConfiguration("thrift.mtls.cert.bytes",
                                                              keypair.getPublicCert());
        m_userSettingsManager.addStringConfigToClusterConfiguration("thrift.mtls.key.passphrase",
                                                              keypair.getPassphrase());

        // Both passwords are random and independent of the key pair's passphrase.
        String keystorePassword = PasswordGenerator.generatePassword();
        String truststorePassword = PasswordGenerator.generatePassword();
        m_userSettingsManager.addStringConfigToClusterConfiguration(
                "thrift.mtls.keystore.password", keystorePassword);
        m_userSettingsManager.addStringConfigToClusterConfiguration(
                "thrift.mtls.truststore.password", truststorePassword);
    }
}
