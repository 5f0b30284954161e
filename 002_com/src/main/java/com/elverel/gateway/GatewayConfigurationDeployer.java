/*
 * Prepares the gateway's files and firewall when the service is deployed. deploy runs the base
 * deploy and creates the data and security directories. It then passes the settings supplied by
 * RemoteConfigSecretsHelper to deployOrUndeploySSLFiles, which writes or removes certificate and
 * key files, and finally opens firewall ports and fetches logo and mutual-SSL files from CFS. The
 * static configureFirewallSettings is shared with GatewayControl, which calls it with open set to
 * false to remove the rules. Internal mutual-TLS files are written only when the feature flag
 * service is present and reports its flag on.
 */
package com.elverel.gateway;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.JavaServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.exceptions.ConfigurationException;
import com.elverel.tabadmin.firewall.Firewall;
import com.elverel.tabadmin.util.CfsConfigurations;
import com.elverel.tabadmin.util.RemoteConfigSecretsHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

class GatewayConfigurationDeployer extends JavaServiceConfigurationDeployer {
    
    /**
     * Static because the static firewall helpers log through it as well as the instance methods.
     */
    private static Logger s_logger = LoggerFactory.getLogger(GatewayConfigurationDeployer.class);
    /**
     * Rule names handed to tryOpenPort for the plain and the SSL gateway port.
     */
    static final String GATEWAY_FIREWALL_RULE_NAME = "Tableau Server";
    static final String GATEWAY_FIREWALL_RULE_NAME_SSL = "Tableau Server (SSL)";
    /**
     * Fixed names inside the security directory: the first file holds the internal key followed by
     * its certificate, and the second holds the apigateway certificate.
     */
    static final String GATEWAY_INTERNAL_CERT_KEY_FILE_NAME = "gateway-internal-cert.pem";
    static final String GATEWAY_INTERNAL_SSL_CA_FILE_NAME = "internal-clients-ca-bundle.crt";
    /**
     * Server-level feature flag that turns on writing of the internal mutual-TLS files.
     */
    static final String TAG_APACHE_MTLS_FF = "TAGApacheMTLS";

    /**
     * Field injection: it stays null when the one-argument constructor is used and nothing injects
     * it, and deployInternalSSLFilesFromConfig treats null as the flag being off.
     */
    @Autowired
    IFeatureFlagService m_featureFlagService;

    public GatewayConfigurationDeployer(TabServiceEnvironment tabServiceEnv) {
        super(tabServiceEnv);
    }

    /**
     * Sets the feature flag service directly instead of relying on injection.
     */
    public GatewayConfigurationDeployer(TabServiceEnvironment tabServiceEnv, IFeatureFlagService fFService) {
        super(tabServiceEnv);
        m_featureFlagService = fFService;
    }

    @Override
    public void deploy(boolean isInstall) throws Exception {
        // The directories must exist before the SSL callback runs because Files.write does not
        // create missing parent directories; the firewall and CFS steps come last.
        super.deploy(isInstall);
        initializeDirectories();
        // SSL file handling runs as a callback on the settings supplied by the helper rather than
        // directly on getAppConfig().
        RemoteConfigSecretsHelper.doWithRemoteConfigSecrets(getAppConfig(), this::deployOrUndeploySSLFiles);

        // A port that cannot be opened throws ConfigurationException, which ends deploy before the
        // CFS downloads.
        configureFirewallSettings();

        downloadConfigFilesFromCFS();
    }

    @VisibleForTesting
    protected void downloadConfigFilesFromCFS() {
        // Each logo call passes a CFS file constant, the deploy directory key and a one-element
        // array holding that logo's path key, while the two mutual-SSL calls pass a single
        // configuration key each.
        getFileFromCFSIfNecessary(
                CfsConfigurations.CFS_HEADER_LOGO_FILE, "wgserver.deploy.dir", new String[]{"wgserver.header_logo.path"});
        getFileFromCFSIfNecessary(
                CfsConfigurations.CFS_SIGNIN_LOGO_FILE, "wgserver.deploy.dir", new String[]{"wgserver.sign_in_logo.path"});
        getFileFromCFSIfNecessary(
                CfsConfigurations.CFS_COMPACT_LOGO_FILE, "wgserver.deploy.dir", new String[]{"wgserver.compact_logo.path"});
        getFileFromCFSIfNecessary(CfsConfigurations.CFS_MUTUAL_SSL_CACERT, "ssl.cacert.file");
        getFileFromCFSIfNecessary(CfsConfigurations.CFS_MUTUAL_SSL_REVOCATION_FILE, "ssl.revocation.file");
    }

    @VisibleForTesting
    protected void initializeDirectories() throws IOException {
        // Files.createDirectories creates any missing parents and does nothing for directories
        // that already exist, so repeated deploys do not fail here.
        Path dataDir = getTabServiceEnvironment().getDataDir();
        Path gatewayTemp = dataDir.resolve("temp");
        Files.createDirectories(gatewayTemp);

        Path webDir = dataDir.resolve("htdocs");
        Files.createDirectories(webDir);

        Path wdcDir = dataDir.resolve("htdocs").resolve("webdataconnectors");
        Files.createDirectories(wdcDir);

        // This is the directory that the SSL methods write into and that undeploySSLFiles empties.
        Path configSecurityPath = getTabServiceEnvironment().getConfigTargetDir().resolve("security");
        Files.createDirectories(configSecurityPath);
    }

    @VisibleForTesting
    protected void deployOrUndeploySSLFiles(IConfigurationSettings decryptedAppConfig) throws IOException {
        Path configSecurityPath = getTabServiceEnvironment().getConfigTargetDir().resolve("security");

        boolean sslEnabled = decryptedAppConfig.getBoolean("ssl.enabled");
        if (sslEnabled) {
            deploySSLFilesFromConfig(configSecurityPath, decryptedAppConfig);
        } else {
            undeploySSLFiles(configSecurityPath);
        }
        // This runs after either branch because undeploySSLFiles empties the whole security
        // directory, and running it first would delete the internal files it writes; it also runs
        // when ssl.enabled is false.
        deployInternalSSLFilesFromConfig(configSecurityPath, decryptedAppConfig);
    }

    @VisibleForTesting
    protected void deploySSLFilesFromConfig(Path configSecurityPath, IConfigurationSettings decryptedAppConfig)
            throws IOException  {
        s_logger.info("Deploying certs to {}.", configSecurityPath);

        // The certificate and key names and bytes are required, and checkNotNull throws
        // NullPointerException before any file is written if one is missing.
        String certFileName = Preconditions.checkNotNull(decryptedAppConfig.getString("ssl.cert.file_name"));
        String certFileBytesBase64 = Preconditions.checkNotNull(decryptedAppConfig.getString("ssl.cert.file_bytes"));
        String keyFileName = Preconditions.checkNotNull(decryptedAppConfig.getString("ssl.key.file_name"));
        String keyFileBytesBase64 = Preconditions.checkNotNull(decryptedAppConfig.getString("ssl.key.file_bytes"));
        // The chain values are optional and are checked only when a chain file name is present.
        String chainFileName = decryptedAppConfig.getString("ssl.chain.file_name");
        String chainFileBytesBase64 = decryptedAppConfig.getString("ssl.chain.file_bytes");

        // The basic Base64 decoder throws IllegalArgumentException on malformed input, and
        // Files.write with no options creates the file or truncates an existing one.
        Files.write(configSecurityPath.resolve(certFileName),
                Base64.getDecoder().decode(certFileBytesBase64));
        Files.write(configSecurityPath.resolve(keyFileName),
                Base64.getDecoder().decode(keyFileBytesBase64));

        // With a chain name of "" nothing is written even if chain bytes exist, while a non-empty
        // name with null bytes throws NullPointerException.
        if (chainFileName != null && chainFileName.length() > 0) {
            Preconditions.checkNotNull(chainFileBytesBase64);
            Files.write(configSecurityPath.resolve(chainFileName),
                    Base64.getDecoder().decode(chainFileBytesBase64));
        }
    }

    @VisibleForTesting
    protected void deployInternalSSLFilesFromConfig(Path configSecurityPath, final IConfigurationSettings decryptedAppConfig) throws IOException  {
        // A null service and a disabled flag both lead to the else branch, so no internal files
        // are written.
        boolean gatewayControlledMTLS = m_featureFlagService != null && m_featureFlagService.isEnabledForServer(TAG_APACHE_MTLS_FF);

        if (gatewayControlledMTLS) {
            Base64.Decoder base64Decoder = Base64.getDecoder();
            // Gateway internal TLS
            final String gatewayInternalKeyFileBytes = decryptedAppConfig.getString("gateway.internal.ssl.key.file_bytes");
            Preconditions.checkNotNull(gatewayInternalKeyFileBytes, String.format("The configuration property %s must not be null.", "gateway.internal.ssl.key.file_bytes"));
            final String gatewayInternalCertficateBytes = decryptedAppConfig.getString("gateway.internal.ssl.cert.bytes");
            Preconditions.checkNotNull(gatewayInternalCertficateBytes, String.format("The configuration property %s must not be null.", "gateway.internal.ssl.cert.bytes"));
            Path internalCertificateKeyFilePath = configSecurityPath.resolve(GATEWAY_INTERNAL_CERT_KEY_FILE_NAME);
            // Write gateway internal key and certificate to file
            s_logger.debug("Writing GatewayInternal key file bytes to file.");
            // The key is decoded into text so its PEM markers can be rewritten before it is
            // stored.
            String internalKeyString = new String(base64Decoder.decode(gatewayInternalKeyFileBytes), StandardCharsets.UTF_8);
            // Relabel the PEM key markers as RSA private key markers
            internalKeyString = internalKeyString.replaceAll("BEGIN PRIVATE KEY", "BEGIN RSA PRIVATE KEY");
            internalKeyString = internalKeyString.replaceAll("END PRIVATE KEY", "END RSA PRIVATE KEY");
            // Write gateway internal key + certs into the same file
            Files.write(internalCertificateKeyFilePath, internalKeyString.getBytes());
            s_logger.debug("Writing GatewayInternal cert bytes to file.");
            Files.write(internalCertificateKeyFilePath, base64Decoder.decode(gatewayInternalCertficateBytes), StandardOpenOption.APPEND);

            // Setup certificate for client
            String apiGatewayCertFileBytesBase64 = Preconditions.checkNotNull(decryptedAppConfig.getString("apigateway.ssl.cert.bytes"));
            Preconditions.checkNotNull(gatewayInternalKeyFileBytes, String.format("The configuration property %s must not be null.", "apigateway.ssl.cert.bytes"));
            // Write apigateway cert bytes to file
            s_logger.debug("Writing GatewayInternal client cert bytes to file.");
            Files.write(configSecurityPath.resolve(GATEWAY_INTERNAL_SSL_CA_FILE_NAME), base64Decoder.decode(apiGatewayCertFileBytesBase64));
        } else {
            // Nothing is written in this case, and any internal files from an earlier deploy stay
            // in place unless undeploySSLFiles has already emptied the directory.
            s_logger.warn("TLS not enabled for Gateway Internal");
        }
    }

    @VisibleForTesting
    protected void undeploySSLFiles(Path configSecurityPath) {
        s_logger.debug("Cleaning up certs");
        try {
            if (Files.exists(configSecurityPath)) {
                // cleanDirectory deletes everything inside the directory, internal TLS files
                // included, but keeps the directory itself.
                FileUtils.cleanDirectory(configSecurityPath.toFile());
            }
        } catch (Exception ex) {
            // We don't want a failure to clean up previous files to
            // cause the deploy step to fail.
            s_logger.error("Failed to clean up certificates", ex);
        }
    }

    /**
     * Opens the gateway ports using this deployer's application settings.
     */
    protected void configureFirewallSettings() {
        configureFirewallSettings(getTabServiceEnvironment(), getAppConfig(), true);
    }

    /**
     * Static so GatewayControl can remove the rules without a deployer. Both guard keys must be
     * true before any port is touched; for example, with both true and ssl.enabled false, only the
     * primary gateway port is opened or closed.
     */
    static void configureFirewallSettings(
            TabServiceEnvironment tabServiceEnvironment,
            IConfigurationSettings workgroupYml,
            boolean open) {

        if (!workgroupYml.getBoolean("features.TsmFirewallManagement")) {
            s_logger.info("Skipped firewall configuration for gateway because feature flag {} is off.",
                    "features.TsmFirewallManagement");
            return;
        }

        if (!workgroupYml.getBoolean("install.firewall.gatewayhole")) {
            s_logger.info("Skipped firewall configuration for gateway because "
                            + "install.firewall.gatewayhole is false.");
            return;
        }

        // The port comes from the primary port of the gateway service instance as resolved from
        // the same settings.
        PortConfigurationExtractor portConfigurationExtractor = new PortConfigurationExtractor(workgroupYml);
        int gatewayPort = portConfigurationExtractor.getPrimaryPortForServiceInstance(
                ServiceConfiguration.GATEWAY.getServiceName());

        if (open) {
            tryOpenPort(tabServiceEnvironment, GATEWAY_FIREWALL_RULE_NAME, gatewayPort);
        } else {
            tryClosePort(tabServiceEnvironment, gatewayPort);
        }

        // The SSL port is handled only when SSL is enabled, and it comes straight from ssl.port
        // rather than from the port extractor.
        if (workgroupYml.getBoolean("ssl.enabled")) {
            int sslGatewayPort = workgroupYml.getInteger("ssl.port");
            if (open) {
                tryOpenPort(tabServiceEnvironment, GATEWAY_FIREWALL_RULE_NAME_SSL, sslGatewayPort);
            } else {
                tryClosePort(tabServiceEnvironment, sslGatewayPort);
            }
        }

        // This is reached only after both guards passed and every port call succeeded, because a
        // failed call throws out of the method.
        s_logger.info("Successfully changed firewall exception(s).");
    }

    /**
     * Creates a new Firewall for each call and wraps any failure in a ConfigurationException that
     * carries the port and the cause's message, so the caller aborts.
     */
    private static void tryOpenPort(TabServiceEnvironment tabServiceEnvironment, String ruleName, int gatewayPort) {
        Firewall firewall = new Firewall();
        try {
            s_logger.info("Adding firewall exception on port " + Integer.toString(gatewayPort));

            firewall.openPort(tabServiceEnvironment,
                    gatewayPort,
                    Firewall.FirewallProtocol.TCP);

        } catch (Exception ex) {
            throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_OPEN_FIREWALL,
                    "Adding firewall exception for gateway on port " + Integer.toString(gatewayPort)
                            + " failed. " + ex.getMessage(), ex);
        }
    }

    /**
     * Mirrors tryOpenPort for removal, and a failure is reported with the same
     * FAILED_OPEN_FIREWALL result code.
     */
    private static void tryClosePort(TabServiceEnvironment tabServiceEnvironment, int port) {
        Firewall firewall = new Firewall();

        try {
            s_logger.info("Removing firewall exception on port " + Integer.toString(port));

            firewall.closePort(tabServiceEnvironment,
                    port,
                    Firewall.FirewallProtocol.TCP);

        } catch (Exception ex) {
            throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_OPEN_FIREWALL,
                    "Removing firewall exception for gateway on port " + Integer.toString(port)
                            + " failed. " + ex.getMessage(), ex);
        }
    }
}
