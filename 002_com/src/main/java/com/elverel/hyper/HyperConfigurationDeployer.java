/*
 * Prepares a Hyper instance's on-disk configuration during install or reconfigure. deploy runs the
 * base deployment first, then builds HyperConfigurationSettings from the resulting app config. It
 * then creates the data directory, renders the per-instance YAML from its template, applies
 * firewall settings and writes the TLS key and cert files, in that order. The config customizer
 * stores a JSON list of SCRAM-SHA-256 logins built from the current, previous and pending
 * credentials, so rotated passwords keep working. m_hyperConfig is set only by deploy, so
 * getHyperConfig and getFirewallManager depend on deploy having run.
 */
package com.elverel.hyper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.ongres.scram.common.ScramFunctions;
import com.ongres.scram.common.ScramMechanism;
import com.ongres.scram.common.ScramMechanisms;
import com.ongres.scram.common.stringprep.StringPreparations;
import com.sun.jna.Platform;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.tabadmin.certmanager.HyperSecurityHelper;
import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.AppFileCustomizer;
import com.elverel.tabadmin.configuration.AppFirewallManager;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.exceptions.ConfigurationException;
import com.elverel.tabadmin.util.RemoteConfigSecretsHelper;
import com.elverel.utils.Pair;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HyperConfigurationDeployer extends ServiceConfigurationDeployer {
    private static final Base64.Encoder BASE64_ENCODER = Base64.getEncoder();
	private static final Logger LOGGER = LoggerFactory.getLogger(HyperConfigurationDeployer.class);
    /**
     * Null until deploy runs; it is then set from the app config produced by the base deployment.
     */
    private HyperConfigurationSettings m_hyperConfig;

    public HyperConfigurationDeployer(TabServiceEnvironment env) {
        super(env);
    }

    @Override
    public void deploy(boolean isInstall) throws Exception {
        // super.deploy must come first: it produces the app config that HyperConfigurationSettings
        // wraps, and every later step reads m_hyperConfig.
        super.deploy(isInstall);
        LOGGER.info("HyperConfigurationDeployer: Running deploy isInstall={}", isInstall ? "true" : "false");
        m_hyperConfig = new HyperConfigurationSettings(getAppConfig(), getTabServiceEnvironment());
        initializeHyperProcessSpecificDirectories();
        createHyperProcessSpecificFiles();
        configureFirewallSettings();
        deployCerts();
    }

    public HyperConfigurationSettings getHyperConfig() {
        return m_hyperConfig;
    }

    public void validateConfiguration() {
        ServiceEnvironment serviceEnv = getTabServiceEnvironment();
        // With HYPER_SINGLE_NODE_MAX_PROCS at 2, ids 0 and 1 pass, while 2 or more throw a
        // FAILED_VALIDATION ConfigurationException.
        if(serviceEnv.getInstanceId() >= HyperConfigurationSettings.HYPER_SINGLE_NODE_MAX_PROCS) {
            throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_VALIDATION,
                    "Hyper supports at most " + HyperConfigurationSettings.HYPER_SINGLE_NODE_MAX_PROCS + " instances.");
        }
    }

    /**
     * Hyper config customizer. Sets the hostname for online deployments and the authentication methods.
     */
    @Override
    protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer() {
        return Optional.of(new IServiceConfigCustomizer() {
            @Override
            public void customize(IConfigurationSettings config) {
                // A deployment counts as online when either saas.enabled or public.enabled is
                // true. Only then is hyper_hostname set to the local machine address; otherwise
                // the existing value is left untouched.
                Boolean isOnline = config.getBoolean("saas.enabled", false) || config.getBoolean("public.enabled", false);
                if (isOnline) {
                    NetworkAddressProvider addressProvider = new NetworkAddressProvider();
                    String hostname = addressProvider.getLocalMachineAddress();
                    config.putString("hyper_hostname", hostname);
                }
                // The secrets-merged settings are only read for credentials; the resulting JSON is
                // written back into the config that was passed in.
                IConfigurationSettings configWithSecrets = RemoteConfigSecretsHelper.addRemoteConfigSecretsToConfig(config);
                config.putString("authentication_methods", getAuthenticationMethods(configWithSecrets));
            }
        });
    }

    @VisibleForTesting
    String getAuthenticationMethods(IConfigurationSettings configWithSecrets) {
        ObjectMapper mapper = new ObjectMapper();
        ArrayNode authentication = mapper.createArrayNode();
        Map<String, String> creds = new HashMap<>();
        Optional<Pair<String, String>> current = getLogin("", configWithSecrets);
        assert current.isPresent(); // this should never be empty
        // If the unprefixed user or password key is missing, current is empty and get throws
        // NoSuchElementException.
        creds.put(current.get().first, current.get().second);
        // add the information for the previous and pending
        for (String prefix:  ImmutableList.of("previous.", "pending.")) {
            Optional<Pair<String, String>> cred = getLogin(prefix, configWithSecrets);
            // it is perfectly fine to have one of the other version missing for password rotation
            if (cred.isPresent()) {
                String login = cred.get().first;
                String password = cred.get().second;
                // check if the key exists
                if (creds.containsKey(login) && !creds.get(login).equals(password)) {
                    LOGGER.warn("Duplicate login {} found in version {} but with different password. This is a configuration error." +
                            "Skipping", login, prefix);
                    continue;
                }
                creds.put(login, password);
            }
        }
        // Each password is hashed with a new random salt, so the output changes between runs even
        // when the credentials do not.
        creds.entrySet().stream().forEach(entry -> {
            ObjectNode node = mapper.createObjectNode();
            node.put("method", "scram_sha256");
            node.put("login-name", entry.getKey());
            node.put("encrypted_password", postgresScramSha256(entry.getValue()));
            authentication.add(node);
        });
        try {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(authentication);
        } catch (JsonProcessingException ex) {
            // A serialization failure is logged and rethrown unchecked, which aborts the
            // customization.
            LOGGER.error("Unable to create authorized users config", ex);
            throw new RuntimeException("Unable to create authorized users config", ex);
        }
    }

    private Optional<Pair<String, String>> getLogin(String prefix, IConfigurationSettings configWithSecrets) {
        // Both the user key and the password key must exist under the prefix; if either is
        // missing, that credential set counts as absent. With an empty prefix this reads
        // hyper.connection.init_user and hyper.connection.init_password.
        if (!configWithSecrets.containsKey(prefix + "hyper.connection.init_user")) {
            return Optional.empty();
        }
        if (!configWithSecrets.containsKey(prefix + "hyper.connection.init_password")) {
            return Optional.empty();
        }
        String login = configWithSecrets.getString(prefix + "hyper.connection.init_user");
        String password = configWithSecrets.getString(prefix + "hyper.connection.init_password");
        return Optional.of(new Pair<String, String>(login, password));
    }

    /**
     * Produces a verifier in PostgreSQL's stored SCRAM format,
     * SCRAM-SHA-256$iterations:salt$StoredKey:ServerKey, with each binary part Base64 encoded.
     * With 4096 iterations and a 16-byte salt the result is SCRAM-SHA-256$4096: followed by 24
     * Base64 characters, $, 44 characters, :, and 44 characters, because 16 bytes encode to 24
     * characters and a 32-byte SHA-256 key to 44.
     */
    private static String postgresScramSha256(String password) {
        ScramMechanism scramMechanism = ScramMechanisms.SCRAM_SHA_256;
        int iterationCount = 4096;
        int saltLen = 16;
        byte[] salt = new byte[saltLen];
        // Generate a new salt (different for each client)
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        // calculate the SCRAM-SHA-256 stored and server keys
        byte[] saltedPassword = ScramFunctions.saltedPassword(scramMechanism, StringPreparations.SASL_PREPARATION, password, salt, iterationCount);
        // Only StoredKey and ServerKey go into the output; ClientKey is an intermediate, and the
        // plain password never appears.
        byte[] clientKey = ScramFunctions.clientKey(scramMechanism, saltedPassword);
        byte[] storedKey = ScramFunctions.storedKey(scramMechanism, clientKey);
        byte[] serverKey = ScramFunctions.serverKey(scramMechanism, saltedPassword);
        StringBuilder sb = new StringBuilder();
        sb.append("SCRAM-SHA-256");
        sb.append("$");
        sb.append(iterationCount);
        sb.append(":");
        sb.append(BASE64_ENCODER.encodeToString(salt));
        sb.append("$");
        sb.append(BASE64_ENCODER.encodeToString(storedKey));
        sb.append(":");
        sb.append(BASE64_ENCODER.encodeToString(serverKey));
        return sb.toString();
    }

    private void initializeHyperProcessSpecificDirectories() throws IOException {
        ServiceEnvironment serviceEnv = m_hyperConfig.getServiceEnvironment();
        Path dataDirectory = serviceEnv.getDataDir();
        // createDirectories succeeds when the directory already exists, so a redeploy does not
        // fail here.
        Files.createDirectories(dataDirectory);
    }

    private void createHyperProcessSpecificFiles() throws IOException {
        TabServiceEnvironment serviceEnv = getTabServiceEnvironment();
        int instanceID = serviceEnv.getInstanceId();
        String version = serviceEnv.getVersion();
        String baseName = serviceEnv.getBaseName();
        // configDir and execName fill the ${configdir} and ${execname} placeholders of the
        // template.
        String configDir = m_hyperConfig.getResolvedHyperConfigFilePath().getParent().toString();
        String execName = m_hyperConfig.getHyperServerExePath().getFileName().toString();
        int basePort = m_hyperConfig.getBasePort();
        int effectivePort = m_hyperConfig.getAssignedPort();

        String basePortString = Integer.toString(basePort);
        String effectivePortString = Integer.toString(effectivePort);

        String baseLogFilePathString = "hyper.log";
        String effectiveLogFilePathString = String.format("hyper%d.log", instanceID);

        Path hyperConfigDir = m_hyperConfig.getHyperConfigSubDir();
        Path configSourceFilePath = hyperConfigDir.resolve("hyper_standalone.yml");
        Path configTargetFilePath = m_hyperConfig.getResolvedHyperConfigFilePath();


        AppConfigUtils.populatePlaceholderFile(new AppFileCustomizer(configSourceFilePath, configTargetFilePath) {
            @Override
            public String replace(String line) {
                // Literal replacements run before placeholder substitution: every occurrence of
                // the base port's digits becomes the assigned port, and hyper.log becomes hyper
                // followed by the instance id and .log. Example: with hyper.port 8000 and instance
                // 1, 8000 becomes 8001, hyper.log becomes hyper1.log and ${port} also becomes
                // 8001.
                line = line.replace(basePortString, effectivePortString)
                           .replace(baseLogFilePathString, effectiveLogFilePathString)
                           .replace("${port}", Integer.toString(effectivePort))
                           .replace("${instance}", Integer.toString(instanceID))
                           .replace("${execname}", execName)
                           .replace("${configdir}", configDir)
                           .replace("${basename}", baseName)
                           .replace("${version}", version);
                return line;
            }
        });
        // The metric headers file is copied only for online or public deployments on Linux,
        // overwriting any earlier copy. HyperRunConfiguration passes it as a second --config under
        // the same conditions, plus the secrets provider flag.
        if (m_hyperConfig.isOnlineOrPublic() && Platform.isLinux()) {
            Path serviceTemplatesDir = serviceEnv.getConfigTemplatesSourceDir().resolve(baseName);
            Path sourceMetricHeadersConfigFile = serviceTemplatesDir.resolve("metric_additional_headers.json");
            Path targetMetricHeadersConfigFile = m_hyperConfig.getResolvedMetricHeadersConfigFilePath();
            Files.copy(sourceMetricHeadersConfigFile, targetMetricHeadersConfigFile, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void deployCerts() throws Exception {
        TabServiceEnvironment env = getTabServiceEnvironment();
        IConfigurationSettings settings = getAppConfig();
        Boolean isOnline = settings.getBoolean("saas.enabled", false) || settings.getBoolean("public.enabled", false);
        // Online deployments return before the cert directory is touched, so any certs already
        // there stay in place.
        if (isOnline) {
            LOGGER.info("TSM Hyper TLS for Online not supported");
            return;
        }

        HyperSecurityHelper helper = new HyperSecurityHelper(env.getConfigDir(), settings);

        // Cleanup previously generated certs
        if (Files.exists(helper.getHyperCertGenerationDir())) {
            LOGGER.info("Found directory with certs... cleaning up the directory.");
            FileUtils.deleteDirectory(helper.getHyperCertGenerationDir().toFile());
        }

        // Create directory to drop certs
        Files.createDirectory(helper.getHyperCertGenerationDir());

        String key = settings.getString("hyper.ssl.key.file_bytes");
        String cert = settings.getString("hyper.ssl.cert.bytes");
        // Key and cert may be missing from the config
        if (Strings.isNullOrEmpty(key) || Strings.isNullOrEmpty(cert)) {
            LOGGER.info("No on-prem Hyper TLS key/cert found for Hyper in config. Can't write key/cert files");
            return;
        }

        // Both values are Base64 text in config; an invalid string makes decode throw
        // IllegalArgumentException before any file is written.
        byte[] keyBytes = Base64.getDecoder().decode(key);
        byte[] certBytes = Base64.getDecoder().decode(cert);

        LOGGER.info("Writing on-prem Hyper TLS key/cert files from values found for Hyper in config.");
        Files.write(helper.getKeyFileGenerationPath(), keyBytes);
        Files.write(helper.getCertFileGenerationPath(), certBytes);
        // Restricts the key file that was just written.
        setFilePermissions();
    }

    /**
     * Also called by HyperApp.applyCustomPermissions on a deployer that has not run deploy; it
     * reads the environment and getAppConfig, not m_hyperConfig. On non-Windows systems an
     * existing key file is set to owner read and write only. On Windows, or when the key file is
     * missing, nothing changes.
     */
    public void setFilePermissions() throws IOException {
        HyperSecurityHelper helper = new HyperSecurityHelper(getTabServiceEnvironment().getConfigDir(), getAppConfig());

        if (!Platform.isWindows() && Files.exists(helper.getKeyFileGenerationPath())) {
            LOGGER.info("Setting file mode on hyper.root.key");
            Files.setPosixFilePermissions(helper.getKeyFileGenerationPath(), PosixFilePermissions.fromString("rw-------"));
        }
    }

    @Override
    protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
        // Adds the license template, copied to tableau.lic in the config target directory, on top
        // of the base mappings.
        Map<Path, Path> rval = super.getConfigTemplateAndTargetPaths();
        Path targetDir = getTabServiceEnvironment().getConfigTargetDir();

        // Configs
        rval.put(getTableauLicTemplPath(), targetDir.resolve("tableau.lic"));

        return rval;
    }

    protected AppFirewallManager getFirewallManager(IConfigurationSettings appConfig) {
        // Reads m_hyperConfig, so it can only be called after deploy.
        return AppFirewallManager.newInstance(appConfig, m_hyperConfig.getTabServiceEnvironment());
    }

}
