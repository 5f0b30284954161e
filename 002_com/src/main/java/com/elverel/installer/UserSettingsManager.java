/*
 * Assembles the installer's view of the cluster configuration and answers feature-flag and setting
 * lookups from it. A memoized supplier builds one ClusterConfigurationBuilder on first use. It
 * loads a cluster config yml, first rendered from a template when TAB_ROOT exists, or starts an
 * empty builder. It then merges installer properties, adds defaults and snapshots the result into
 * m_clusterConfigWithSecrets, and on a primary node it may set up crypto and generate credentials
 * before an upgrade step. getClusterConfiguration and getConfigurationSettings build from copies
 * of that builder, each with its own crypto provider, while feature flags are read from the
 * snapshot and then from a features.yml read once in the constructor.
 */
package com.elverel.installer;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.vallalor.crypto.util.NoOpConfigurationCryptoProvider;
import com.vallalor.utils.PasswordGenerator;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.state.ServiceStateFileSinkBase;
import com.elverel.tabadmin.cli.LicensingHelper;
import com.elverel.tabadmin.configuration.ClusterConfigurationBuilder;
import com.elverel.tabadmin.configuration.ConfigurationCryptoHelper;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.ConfigurationUpgrader;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.FreemarkerProcessor;
import com.elverel.tabadmin.configuration.IClusterConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.TabsvcProperties;
import com.elverel.tabadmin.configuration.overrides.ConfigOverrideParameter;
import com.elverel.tabadmin.util.YamlFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSettingsManager {

    private final boolean m_primary;
    private final InstallerConfiguration m_configuration;
    /**
     * Supplies the state sink that is read for the current node role, and only when parameterized
     * overrides are enabled in getConfigurationSettings; the constructor never calls it.
     */
    private final Supplier<ServiceStateFileSinkBase> m_serviceStateFileSinkSupplier;
    /**
     * Local machine address, resolved once in the constructor; customize stores it as the first
     * coordination service host.
     */
    private final String m_hostname;
    /**
     * Parsed features.yml, or null when it could not be read; both readers of this field check for
     * null first.
     */
    private final IConfigurationSettings m_featuresConfiguration;
    /**
     * Snapshot built after merge and customize but before crypto setup, credential generation and
     * the upgrade step, so it never holds the generated credentials. It stays null until the
     * memoized supplier first runs, which is why public readers call the supplier's get() before
     * touching it.
     */
    private IClusterConfiguration m_clusterConfigWithSecrets;
    /**
     * Memoized, so constructClusterConfigurationBuilder runs once and its builder is shared;
     * callers that must not change it take copy() first.
     */
    private final Supplier<ClusterConfigurationBuilder> m_clusterConfigurationBuilderSupplier;
    private final CryptoConfigManager m_cryptoConfigManager;

    private static Logger s_logger = LoggerFactory.getLogger(UserSettingsManager.class);

    /**
     * features.yml and the local address are read eagerly, but building the cluster configuration
     * waits until a public method first calls the supplier.
     */
    public UserSettingsManager(boolean primary, InstallerConfiguration configuration, Supplier<ServiceStateFileSinkBase> serviceStateFileSinkSupplier, CryptoConfigManager cryptoConfigManager) {
        m_primary = primary;
        m_configuration = configuration;
        m_serviceStateFileSinkSupplier = serviceStateFileSinkSupplier;
        m_featuresConfiguration = readFeaturesConfiguration(configuration);
        NetworkAddressProvider netProvider = new NetworkAddressProvider();
        m_hostname = netProvider.getLocalMachineAddress();
        m_cryptoConfigManager = cryptoConfigManager;
        m_clusterConfigurationBuilderSupplier = Suppliers.memoize(this::constructClusterConfigurationBuilder);
    }

    private static final String PACKAGES_DIRECTORY = "packages";
    private static final String TEMPLATES_PREFIX = "templates";
    private static final String SERVERCRASHUPLOAD_SCHEDULED_TIME = "servercrashupload.scheduled_time";
    private static final int UNICODE_REPLACEMENT_CHAR = 65533;

    @VisibleForTesting
    static String getTemplatesDirectoryName(InstallerConfiguration installerConfiguration) {
        // For version "1.2" this yields "templates.1.2".
        return String.join(".", TEMPLATES_PREFIX, installerConfiguration.getVersion());
    }

    public IClusterConfiguration getClusterConfiguration(IConfigurationCryptoProvider cryptoProvider) {
        // Copying keeps the crypto provider added here off the shared memoized builder, so every
        // later call starts from the same base.
        ClusterConfigurationBuilder builderCopy = m_clusterConfigurationBuilderSupplier.get().copy();
        return builderCopy.addCryptoProvider(cryptoProvider).build();
    }

    public IConfigurationSettings getConfigurationSettings(ServiceEnvironment serviceEnvironment) throws IOException {
        ClusterConfigurationBuilder builderCopy = m_clusterConfigurationBuilderSupplier.get().copy();
        IConfigurationCryptoProvider cryptoProvider;
        // With secure storage on, the provider comes from the cluster crypto config and the
        // cluster keystore is also copied into this service's keystore; otherwise values pass
        // through a no-op provider and no keystore is copied.
        if (isFeatureFlagEnabled("features.SecureSecretStorage")) {
            cryptoProvider = CryptoProviderFactory.constructConfigurationCryptoProviderFromCryptoConfig(
                    m_cryptoConfigManager.getClusterCryptoConfig());
            m_cryptoConfigManager.copyClusterKeystoreToServiceKeystore(serviceEnvironment);
        } else {
            cryptoProvider = CryptoProviderFactory.getNoOpCryptoProvider();
        }
        // Environment parameters come from this node's role and the service base name only when
        // parameterized overrides are enabled; otherwise the set is empty.
        Set<ConfigOverrideParameter> envParams = isFeatureFlagEnabled("features.ParameterizedConfigOverrides")
                ? ConfigOverrideParameter.getEnvParams(
                m_serviceStateFileSinkSupplier.get().getCurrentNodeRole(), serviceEnvironment.getBaseName())
                : Collections.emptySet();

        IConfigurationSettings settings = builderCopy.addCryptoProvider(cryptoProvider).build().createResolvedConfiguration(envParams);
        // The crash upload time is repaired before the scan below, so a replaced value is not
        // reported again as bad.
        replaceServerCrashUploadTime(settings);
        logConfigEntriesWithBadCharacters(settings);
        return settings;
    }

    public void storeAsClusterKeystore(byte[] keystoreData, byte[] toksKeystoreData) throws IOException {
        m_cryptoConfigManager.storeAsClusterKeystore(keystoreData, toksKeystoreData);
    }

    public void saveCryptoConfigForCluster() {
        m_cryptoConfigManager.saveCryptoConfigForCluster();
    }

    public void addStringConfigToClusterConfiguration(String key, String value) {
        // Writes into the shared builder itself, not a copy, so later getClusterConfiguration and
        // getConfigurationSettings calls include the value; the earlier snapshot in
        // m_clusterConfigWithSecrets does not.
        m_clusterConfigurationBuilderSupplier.get().addSharedValueWithoutOverrides(key, value);
    }

    public boolean isFeatureFlagEnabled(String featureFlag) {
        // Called only to force the one-time build, which assigns m_clusterConfigWithSecrets; the
        // returned builder is discarded.
        m_clusterConfigurationBuilderSupplier.get();
        return isFeatureFlagEnabled(m_clusterConfigWithSecrets, m_featuresConfiguration, featureFlag);
    }

    public Optional<String> getConfigurationFromUserSettings(String configKey) {
        return getConfigurationFromUserSettings(configKey, String.class);
    }

    public <T> Optional<T> getConfigurationFromUserSettings(String key, Class<T> clazz) {
        // Same forced build; the lookup then reads the snapshot, so values added later through
        // addStringConfigToClusterConfiguration or by credential generation are not visible here.
        m_clusterConfigurationBuilderSupplier.get();
        return m_clusterConfigWithSecrets.tryGetSharedValueWithoutOverrides(key, clazz);
    }

    public boolean isFeatureFlagEnabledInFeaturesYml(String featureFlag) {
        // A missing features file (null settings) and an absent key both count as disabled; only a
        // present key is read as a boolean.
        boolean setInFeaturesConfig = m_featuresConfiguration != null && m_featuresConfiguration.get(featureFlag) != null;
        if (setInFeaturesConfig) {
            boolean featureConfigValue = m_featuresConfiguration.getBoolean(featureFlag);
            s_logger.info("{} is {} in features.yml", featureFlag, featureConfigValue);
            return Boolean.TRUE.equals(featureConfigValue);
        }
        return false;
    }

    private Properties getPreTsmWorkgroupYml() {
        // For pre-TSM upgrades, workgroup.yml contains all required settings used in installer.
        Path preTsmWorkgroupYmlPath = m_configuration.getDataDirectory().resolve(m_configuration.getConfigName()).resolve("config").resolve("workgroup.yml");
        Properties preTsmWorkgroupYml = new Properties();
        if (Files.exists(preTsmWorkgroupYmlPath)) {
            s_logger.info("Loading existing workgroup.yml from {}.", preTsmWorkgroupYmlPath);
            preTsmWorkgroupYml = TabsvcProperties.readTabsvcProperties(preTsmWorkgroupYmlPath);
        }
        return preTsmWorkgroupYml;
    }

    private boolean isFeatureFlagEnabled(IClusterConfiguration clusterConfiguration, IConfigurationSettings featuresConfig, String featureFlag) {
        // Precedence: a value present in cluster config wins even when it is false; otherwise
        // features.yml can only turn the flag on; with neither, the flag is off. For example,
        // cluster false with features.yml true gives false.
        Optional<Boolean> clusterConfigValue = clusterConfiguration.tryGetSharedValueWithoutOverrides(featureFlag, Boolean.class);
        if (clusterConfigValue.isPresent()) {
            s_logger.info("{} is {} in cluster config", featureFlag, clusterConfigValue.get());
            return Boolean.TRUE == clusterConfigValue.get();
        }

        boolean valueInFeaturesYml = isFeatureFlagEnabledInFeaturesYml(featureFlag);
        if (valueInFeaturesYml) {
            return true;
        }

        s_logger.debug("{} is not set in cluster config neither in features.yml", featureFlag);
        return false;
    }

    // Reads features.yml from the currently installed version of tableau server.
    private static IConfigurationSettings readFeaturesConfiguration(InstallerConfiguration installerConfiguration) {
        // Example: install dir /opt/x and version 1.2 give
        // /opt/x/packages/templates.1.2/features.yml.
        String templatesDirectoryName = getTemplatesDirectoryName(installerConfiguration);
        Path featuresYml = installerConfiguration.getInstallDirectory()
                .resolve(PACKAGES_DIRECTORY)
                .resolve(templatesDirectoryName)
                .resolve("features.yml");
        try {
            return ConfigurationSettingsImpl.newConfigurationSettingsFromFile(featuresYml, CryptoProviderFactory
                    .getNoOpCryptoProvider());
        } catch (IOException ex) {
            //This can happen while upgrading from older version of tableau that aren't there features.yml
            //Also, not finding features flag is a valid scenario during upgrades.
            s_logger.info("Exception reading features.yml: {}. Returning null.", ex.getMessage());
        }
        // Null signals that there is no usable features file; every use of m_featuresConfiguration
        // checks for it.
        return null;
    }

    // Builds the cluster configuration builder once (memoized); callers read from copies of it.
    private ClusterConfigurationBuilder constructClusterConfigurationBuilder() {
        // The builder is either loaded from a yml or fresh; merge and customize then layer
        // installer values and defaults on top of it.
        ClusterConfigurationBuilder builder = createClusterConfigurationBuilder();

        merge(builder);
        customize(builder);
        // The snapshot is taken here so the feature lookups below have something to read; they
        // call the private isFeatureFlagEnabled overload because the public one would call this
        // memoized supplier again from inside its own build.
        m_clusterConfigWithSecrets = builder.build();

        if (m_primary) {
            // Only a primary configures cluster crypto, and only when secure storage is enabled;
            // this happens before the provider is fetched below.
            configureClusterCryptoProvider(builder);
        }

        // Every node fetches the provider, because the upgrade step needs it even where no
        // credentials are generated.
        IConfigurationCryptoProvider clusterCryptoProvider = getClusterCryptoProvider();

        if (m_primary) {
            // Credentials are encrypted with the same provider that is handed to the upgrade step.
            generateAndAddCredentials(builder, clusterCryptoProvider);
        }

        Properties preTsmWorkgroupYml = getPreTsmWorkgroupYml();
        // The upgrade runs last, on a builder that already holds merged values, defaults and any
        // generated credentials.
        builder.upgrade(ConfigurationUpgrader.newInstanceForPreTsmUpgrade(clusterCryptoProvider, preTsmWorkgroupYml));

        return builder;
    }

    private void configureClusterCryptoProvider(ClusterConfigurationBuilder builder) {
        // Reads the snapshot through the private overload because this runs inside the memoized
        // build.
        boolean featureSecureStorageEnabled = isFeatureFlagEnabled(m_clusterConfigWithSecrets, m_featuresConfiguration, "features.SecureSecretStorage");
        if (featureSecureStorageEnabled) {
            m_cryptoConfigManager.configureCryptoForCluster(builder);
        }
    }

    /**
     * An IOException while reading the crypto config is rethrown unchecked and surfaces from
     * whichever public call triggered the build.
     */
    private IConfigurationCryptoProvider getClusterCryptoProvider() {
        boolean featureSecureStorageEnabled = isFeatureFlagEnabled(m_clusterConfigWithSecrets, m_featuresConfiguration, "features.SecureSecretStorage");
        try {
            return featureSecureStorageEnabled ? CryptoProviderFactory.constructConfigurationCryptoProviderFromCryptoConfig(
                m_cryptoConfigManager.getClusterCryptoConfig()) : new NoOpConfigurationCryptoProvider();
        }
        catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    private void generateAndAddCredentials(ClusterConfigurationBuilder builder,
                                           IConfigurationCryptoProvider clusterCryptoProvider) {
        // Each key gets a newly generated password, encrypted with the cluster provider and stored
        // in string form. The IfAbsent add keeps any credential the loaded config already has, so
        // only missing ones are created; a password is still generated for every key.
        ConfigurationCryptoHelper configurationCryptoHelper = new ConfigurationCryptoHelper(clusterCryptoProvider);
        Arrays.asList(INSTALL_STAGE_CREDENTIALS).stream().forEach(key ->
                builder.addSharedValueWithoutOverridesIfAbsent(key,
                        String.class,
                        configurationCryptoHelper.encrypt(key, PasswordGenerator.generatePassword()).toString()));
    }

    /**
     * Keys that receive a generated secret on a primary node; a key added here is generated on the
     * first build whenever the loaded config lacks it.
     */
    protected static final String[] INSTALL_STAGE_CREDENTIALS = {
            "clientfileservice.zookeeper.password",
            "zookeeper.tsm.password",
            "grpc.request.secret",
            "grpc.response.secret",
            "jmx.user.password",
    };

    @SuppressWarnings("bootstrap:blacklistmethod")
    private ClusterConfigurationBuilder createClusterConfigurationBuilder() {
        // The preTsmUpgrade flag decides where the cluster yml lives. For that upgrade it sits
        // beside the data directory, so data dir /d/data with config name c gives /d/config/c.yml;
        // otherwise the installer's configured file is used, which may be null or empty.
        boolean preTsmUpgrade = m_configuration.getRequiredProperty("preTsmUpgrade", Boolean.class);
        String configFile;
        if (preTsmUpgrade) {
            configFile = m_configuration.getDataDirectory().resolveSibling("config")
                    .resolve(m_configuration.getConfigName() + ".yml").toString();
        } else {
            configFile = m_configuration.getConfigFile();
        }

        // We can be given a cluster config at installation time. If we are,
        // read it, otherwise construct the cluster config
        if (!Strings.isNullOrEmpty(configFile)) {
            Path clusterConfigYmlPath = Paths.get(configFile);
            s_logger.info("Attempting to load cluster config yml from: {}", clusterConfigYmlPath);
            // A file that is named but missing is an error, not a fallback to a fresh builder.
            if (Files.exists(clusterConfigYmlPath)) {
                Path tempUserSettingsConfig = null;
                // When TAB_ROOT exists, the config is a template that is first processed into a temporary yml file.
                if (System.getenv("TAB_ROOT") != null && Files.exists(Paths.get(System.getenv("TAB_ROOT")))) {
                    try {
                        // Any failure while rendering the template or writing the temp file is
                        // wrapped unchecked and ends the build.
                        IConfigurationSettings userSettings = FreemarkerProcessor.getInstance().processUserSettingsConfigTemplate(clusterConfigYmlPath, m_configuration.getConfigName(), Paths.get(System.getenv("TAB_ROOT")).resolve("workgroup"));
                        tempUserSettingsConfig = Files.createTempFile(clusterConfigYmlPath.getFileName().toString(), ".yml");
                        YamlFile.write(tempUserSettingsConfig, userSettings);
                        // From here on the method reads the rendered temp file instead of the
                        // template.
                        clusterConfigYmlPath = tempUserSettingsConfig;
                    } catch (Exception exc) {
                        throw new RuntimeException(exc);
                    }
                }
                try {
                    ClusterConfigurationBuilder clusterConfigurationBuilder = ClusterConfigurationBuilder.newBuilderFromFileContent(clusterConfigYmlPath.toFile());
                    s_logger.info("Successfully loaded {}", clusterConfigYmlPath);
                    return clusterConfigurationBuilder;
                } finally {
                    if (tempUserSettingsConfig != null) {
                        FileUtils.deleteQuietly(tempUserSettingsConfig.toFile());
                    }
                }
            } else {
                throw new RuntimeException("cluster config yml file not found: " + clusterConfigYmlPath);
            }
        } else {
            // With no config file, the PerServiceConfig choice can come only from features.yml,
            // and a missing features file means it is off.
            boolean perServiceConfigFeatureEnabled = m_featuresConfiguration != null && m_featuresConfiguration.getBoolean("features.PerServiceConfig");
            ClusterConfigurationBuilder builder = ClusterConfigurationBuilder.newBuilder(perServiceConfigFeatureEnabled);
            // Fresh builders are stamped with a fixed config.version.
            builder.addSharedValueWithoutOverrides("config.version", 25);
            return builder;
        }
    }

    private void merge(ClusterConfigurationBuilder builder) {
        // These three installer values are written with the plain add, unlike the IfAbsent merges
        // that follow, which leave any value already in the builder.
        builder.addSharedValueWithoutOverrides("cluster.id", m_configuration.getClusterId());
        builder.addSharedValueWithoutOverrides("install.dir", m_configuration.getInstallDirectory().toString());
        builder.addSharedValueWithoutOverrides("config.name", m_configuration.getConfigName());

        // Port and range settings are copied only when the installer supplies them, and they are
        // stored as strings.
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "tabadmincontroller.port");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "appzookeeper_0.client.port");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "appzookeeper_0.peer.port");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "appzookeeper_0.leader.port");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "tabadminagent.filetransfer.port");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "tabadminagent.columbo.port");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "ports.range.min");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "licenseservice.vendor_daemon.port");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "ports.range.max");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "service.port_remapping.enabled");
        // Authorized groups are merged into the existing list rather than replacing it.
        mergeAuthorizedGroupsStringInClusterConfigurationBuilder(builder, "tsm.authorized.groups");
        // The Linux service users, when given, are added without the IfAbsent check.
        mergeOptionalPropertyIntoClusterConfigurationBuilder(builder, "service.linux.privileged_user");
        mergeOptionalPropertyIntoClusterConfigurationBuilder(builder, "service.linux.unprivileged_user");
        builder.addSharedValueWithoutOverrides("endpoints.enabled", m_configuration.getEnableActuator());
        builder.addSharedValueWithoutOverrides("endpoints.health.enabled", true);

        // Canonicalize the data path
        builder.addSharedValueWithoutOverrides("data.dir",
                Paths.get(m_configuration.getProperty("data.dir")).normalize().toString());

        mergeServerAuthorizationToRunEnabledInClusterConfigurationBuilder(builder);
        // The crypto keys are merged here, before customize adds its SecureSecretStorage default
        // with IfAbsent, so a value given to the installer takes precedence over that default.
        mergeCryptoConfigurations(builder);
    }

    /**
     * Copies the AtR enabled flag from the installer configuration into the cluster configuration
     * and sets the matching AtR choice.
     *
     * @param builder the cluster configuration builder.
     */
    private void mergeServerAuthorizationToRunEnabledInClusterConfigurationBuilder(ClusterConfigurationBuilder builder) {
        // Example: "TRUE" or "true" selects the ATR choice, and any other non-empty value such as
        // "false" or "yes" selects the other licensing choice. A null or empty value writes only
        // the None choice and leaves the enabled key unset.
        String serverAuthorizationToRunEnabled = m_configuration.getServerAuthorizationToRunEnabled();
        if (serverAuthorizationToRunEnabled != null && !serverAuthorizationToRunEnabled.isEmpty()) {
            builder.addSharedValueWithoutOverrides("serverauthorizationtorun.enabled", serverAuthorizationToRunEnabled);

            // Set the choice flag to match the enabled flag.
            if ("true".equals(serverAuthorizationToRunEnabled.toLowerCase())) {
                builder.addSharedValueWithoutOverrides("serverauthorizationtorun.choice", LicensingHelper.AtrChoice.ATR.getName());
            } else {
                builder.addSharedValueWithoutOverrides("serverauthorizationtorun.choice", LicensingHelper.AtrChoice.Flexera.getName());
            }
        } else {
            builder.addSharedValueWithoutOverrides("serverauthorizationtorun.choice", LicensingHelper.AtrChoice.None.getName());
        }
    }

    private void mergeCryptoConfigurations(ClusterConfigurationBuilder builder) {
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "features.SecureSecretStorage");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "crypto.configuration.active_key_id");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "crypto.configuration.active_key_algorithm");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "crypto.configuration.active_key_value");

        // For the master key only the id and algorithm are merged, with no key value.
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "crypto.master.active_key_id");
        mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(builder, "crypto.master.active_key_algorithm");
    }

    private void customize(ClusterConfigurationBuilder builder) {
        // add coordination service hosts
        String key = String.format("coordinationservice.hosts%d", 0);
        // Index 0 gives the key coordinationservice.hosts0, which holds this machine's address as
        // the first host entry.
        builder.addSharedValueWithoutOverrides(key, m_hostname);

        // The plain add is used, so this flag is written as true whatever the loaded yml held.
        builder.addSharedValueWithoutOverrides("features.TabadminService", true);

        // Set SecureSecretStorage flag to true by default.
        // This will not overwrite the cluster config value if it is present.
        builder.addSharedValueWithoutOverridesIfAbsent(
                "features.SecureSecretStorage", Boolean.class, true);
    }

    private void mergeOptionalPropertyIntoClusterConfigurationBuilder(ClusterConfigurationBuilder builder, String key) {
        String optionalPropertyValue = m_configuration.getProperty(key);
        // A null property means the installer did not set it, and nothing is added.
        if (optionalPropertyValue != null) {
            builder.addSharedValueWithoutOverrides(key, optionalPropertyValue);
        }
    }

    /**
     * Same as the method above, except a value already in the builder wins; a null property is
     * skipped in both.
     */
    private void mergeOptionalPropertyIntoClusterConfigurationBuilderIfAbsent(ClusterConfigurationBuilder builder, String key) {
        String optionalPropertyValue = m_configuration.getProperty(key);
        if (optionalPropertyValue != null) {
            builder.addSharedValueWithoutOverridesIfAbsent(key, String.class, optionalPropertyValue);
        }
    }

    private void mergeAuthorizedGroupsStringInClusterConfigurationBuilder(ClusterConfigurationBuilder builder, String key) {
        Optional<String> groupsFromConfiguration = m_configuration.getTsmAuthorizedGroups();
        // Example: "a,b,a" becomes the set {a, b}. The pieces are not trimmed, and the set drops
        // duplicates and order before being merged into the shared list.
        if (groupsFromConfiguration.isPresent() && !groupsFromConfiguration.get().isEmpty()) {
            Set<String> groupsParsedFromConfig = new HashSet<>(Arrays.asList(
                    groupsFromConfiguration.get().split(",")));
            builder.mergeIntoSharedStringListValueWithoutOverrides(key, groupsParsedFromConfig);
        }
    }

    /**
     * Replaces the crash upload scheduled time with a default value when it contains characters
     * that do not decode properly.
     *
     * @param config Full set of configuration values
     */
    private void replaceServerCrashUploadTime(IConfigurationSettings config) {
        // Only a present value is checked, and a value without the replacement character is left
        // as is.
        String value = config.getString(SERVERCRASHUPLOAD_SCHEDULED_TIME);
        if (null != value && hasInvalidCharacters(value)) {
            s_logger.info("Found invalid characters in configuration for key {}.  Replacing with default value of 1:00:00 AM.", SERVERCRASHUPLOAD_SCHEDULED_TIME);
            config.remove(SERVERCRASHUPLOAD_SCHEDULED_TIME);
            config.putString(SERVERCRASHUPLOAD_SCHEDULED_TIME, "01:00:00 AM");
        }
    }

    /**
     * Logs the keys of string config entries whose values contain characters that may not decode properly.
     *
     * @param config Full set of configuration values
     */
    private void logConfigEntriesWithBadCharacters(IConfigurationSettings config) {
        // Only String values are checked, other value types are skipped, and nothing is changed;
        // keys are only logged.
        for (Map.Entry<String, Object> entry : config.entrySet()) {
            String key = entry.getKey();
            Object objValue = entry.getValue();
            if (objValue instanceof String) {
                String value = (String) objValue;
                if (hasInvalidCharacters(value)) {
                    s_logger.warn("Configuration key '{}' contains characters that may not decode properly.", key);
                }
            }
        }
    }

    /**
     * Round-trips the string through the default charset and UTF-8 and looks for unicode replacement characters.
     *
     * @param text String to evaluate
     * @return true if the string contains invalid sequences, otherwise false
     */
    private boolean hasInvalidCharacters(String text) {
        try {
            // Encodes with the platform default charset, then decodes as UTF-8, where byte
            // sequences that are not valid UTF-8 become U+FFFD (65533). With a UTF-8 default, "é"
            // round-trips unchanged and the method returns false, while text that already holds
            // U+FFFD returns true.
            byte[] src = text.getBytes();
            String test = new String(src, StandardCharsets.UTF_8);
            byte[] bytes = test.getBytes();
            // The re-encoded text is read one char at a time; reaching the end of the stream
            // without meeting the replacement character returns false.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8));
            int ch;
            do {
                ch = reader.read();
                if (-1 == ch) {
                    return false;
                }
            } while (UNICODE_REPLACEMENT_CHAR != (char)ch);
        } catch (IOException ex) {
            // This should never happen.  Fail in a known state.
            return true;
        }
        // Reached only when the loop stops on a replacement character.
        return true;
    }
}
