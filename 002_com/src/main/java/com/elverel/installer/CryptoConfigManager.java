/*
 * Decides which key ids, algorithms and configuration encryption key the cluster uses, and places
 * the keystore files that hold those keys in the cluster and service directories.
 * configureCryptoForCluster tries the values already in the cluster configuration first, then an
 * existing cluster crypto config.properties or workgroup.yml, and bootstraps new keys only when
 * validation reports them uninitialized; saveCryptoConfigForCluster takes the values from the
 * installer configuration instead. On the configureCryptoForCluster paths, a canned keystore found
 * beside the data directory may be copied into the cluster keystores directory before validation.
 * The chosen config is written to crypto/config.properties and kept in m_clusterCryptoConfig,
 * which getClusterCryptoConfig and copyClusterKeystoreToServiceKeystore read afterwards.
 */
package com.elverel.installer;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.api.ValidationResult;
import com.vallalor.crypto.api.Validator;
import com.vallalor.crypto.config.BaseCryptoConfig;
import com.vallalor.crypto.config.ICryptoConfig;
import com.vallalor.crypto.config.KeystoresConfig;
import com.vallalor.crypto.keys.CryptoMetaData;
import com.vallalor.crypto.keys.Keystore;
import com.vallalor.crypto.util.CryptoServiceBootstrap;
import com.vallalor.crypto.util.KeystoreUtility;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.ClusterConfigurationBuilder;
import com.elverel.tabadmin.configuration.IClusterConfiguration;
import com.elverel.tabadmin.configuration.TabsvcProperties;
import com.elverel.tabadmin.exceptions.ClusterConfigurationException;
import com.elverel.tabadmin.util.CryptoUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptoConfigManager {

  /**
   * Both defaults are AES-GCM with a 256-bit key, and in this class they are used only when
   * bootstrapping a new crypto config.
   */
  final static EncryptionAlgorithm DEFAULT_MASTER_KEY_ALGO = EncryptionAlgorithm.AES_GCM_256;
  final static EncryptionAlgorithm DEFAULT_ENCRYPTION_KEY_ALGO =
      EncryptionAlgorithm.AES_GCM_256;

  private static final Logger LOGGER = LoggerFactory.getLogger(CryptoConfigManager.class);

  private final InstallerConfiguration m_installerConfiguration;

  /**
   * Stays null until configureCryptoForCluster or saveCryptoConfigForCluster sets it, and each of
   * those calls replaces any earlier value.
   */
  private ICryptoConfig m_clusterCryptoConfig;

  /**
   * Static so callers can locate a service's keystores without an instance; for example, config
   * dir /opt/cfg with config name svc gives /opt/cfg/svc/keystores.
   */
  public static Path getServiceKeystoresDir(final ServiceEnvironment serviceEnvironment)
  {
    return serviceEnvironment.getConfigDir()
                             .resolve(serviceEnvironment.getConfigName())
                             .resolve("keystores");
  }

  public CryptoConfigManager(final InstallerConfiguration installerConfiguration)
  {
    // Guava's checkNotNull throws NullPointerException with this message, so every later method
    // may use the installer configuration without checks.
    m_installerConfiguration = Preconditions.checkNotNull(installerConfiguration,
      "InstallerConfiguration cannot be null.");
  }

  /**
   * Uses a valid crypto configuration from the cluster configuration if present; otherwise looks
   * for a currently installed crypto configuration, or bootstraps a new one, and puts it in the
   * provided configuration builder.
   */
  public void configureCryptoForCluster(final ClusterConfigurationBuilder builder)
  {
    // Try to set m_clusterCryptoConfig based on values in the cluster configuration
    m_clusterCryptoConfig = configureCryptoFromClusterConfig(builder);
    // A non-null result means the builder already holds these values, so nothing is written back
    // into it.
    if (m_clusterCryptoConfig != null) {
      LOGGER.debug("The cluster configuration itself (i.e. existing user config) " +
        "has valid crypto config, using it.");
      return;
    }

    // Read, validate, and maybe create the crypto configuration
    m_clusterCryptoConfig = bootstrapOrReadPreviousCryptoConfig();

    // Save it into our cluster configuration builder
    builder.addSharedValueWithoutOverrides("crypto.configuration.active_key_id",
      m_clusterCryptoConfig.getActiveConfigurationEncryptionKeyId().toString());

    // Only the master key's id and algorithm are published to the builder; unlike the
    // configuration key at the line below, no master key value is added.
    builder.addSharedValueWithoutOverrides("crypto.configuration.active_key_algorithm",
      m_clusterCryptoConfig.getActiveConfigurationEncryptionAlgorithm().toString());

    builder.addSharedValueWithoutOverrides("crypto.configuration.active_key_value",
      m_clusterCryptoConfig.getActiveConfigurationEncryptionKey());

    builder.addSharedValueWithoutOverrides("crypto.master.active_key_id",
      m_clusterCryptoConfig.getActiveMasterKeyId().toString());

    builder.addSharedValueWithoutOverrides("crypto.master.active_key_algorithm",
      m_clusterCryptoConfig.getActiveMasterKeyAlgorithm().toString());
  }

  /**
   * Validates the crypto properties from the installer configuration and writes them to the
   * cluster crypto config file.
   */
  public void saveCryptoConfigForCluster()
  {
    // Collects the same five keys that validateCryptoProperties passes to the validator, so the
    // installer configuration must supply all of them.
    Properties cryptoProperties = new Properties();

    cryptoProperties.setProperty(
      "crypto.master.active_key_algorithm",
      m_installerConfiguration.getProperty("crypto.master.active_key_algorithm"));
    cryptoProperties.setProperty(
      "crypto.master.active_key_id",
      m_installerConfiguration.getProperty("crypto.master.active_key_id"));
    cryptoProperties.setProperty(
      "crypto.configuration.active_key_algorithm",
      m_installerConfiguration.getProperty("crypto.configuration.active_key_algorithm"));
    cryptoProperties.setProperty(
      "crypto.configuration.active_key_id",
      m_installerConfiguration.getProperty("crypto.configuration.active_key_id"));
    cryptoProperties.setProperty(
      "crypto.configuration.active_key_value",
      m_installerConfiguration.getProperty("crypto.configuration.active_key_value"));

    Path cryptoClusterKeystoresDir =
        m_installerConfiguration.getClusterDirectory().resolve("crypto").resolve("keystores");

    final ValidationResult validationResult =
        validateCryptoProperties(cryptoProperties, cryptoClusterKeystoresDir);
    // Any result other than VALID fails here, including UNINITIALIZED; this path never bootstraps
    // new keys.
    if (validationResult.getType() != ValidationResult.Type.VALID) {
      final String msg = "Crypto properties in installer config are not valid.";
      throw new RuntimeException(msg);
    }

    // Writes crypto/config.properties and makes the written config the one returned by
    // getClusterCryptoConfig.
    m_clusterCryptoConfig = saveCryptoProperties(cryptoProperties, cryptoClusterKeystoresDir);
  }

  /**
   * Returns the cluster crypto config; throws if it has not been configured yet.
   */
  public ICryptoConfig getClusterCryptoConfig()
  {
    // Guards against use before configureCryptoForCluster or saveCryptoConfigForCluster has run.
    if (m_clusterCryptoConfig == null) {
      throw new RuntimeException("Cluster is not configured with crypto yet.");
    }
    return m_clusterCryptoConfig;
  }

  /**
   * Writes the given keystore and toks keystore data to the cluster keystore directory.
   */
  public void storeAsClusterKeystore(final byte[] keystoreData, final byte[] toksKeystoreData)
    throws IOException
  {
    // Both files share the same parent directory, so a single createDirectories call below covers
    // them; Files.write with default options creates or truncates each file.
    Path clusterKeystore = m_installerConfiguration.getClusterDirectory().resolve("crypto")
                                                  .resolve("keystores")
                                                  .resolve("tableauserver.jks");
    Path clusterToksKeystore = m_installerConfiguration.getClusterDirectory().resolve("crypto")
                                                       .resolve("keystores")
                                                       .resolve("tableauserver.tks");

    Files.createDirectories(clusterKeystore.getParent());
    Files.write(clusterKeystore, keystoreData);
    Files.write(clusterToksKeystore, toksKeystoreData);
  }

  /**
   * Copy the keystore file and toks keystore file from the cluster directory to the service
   * keystores dir as tableauserver.jks and tableauserver.tks respectively.
   */
  public void copyClusterKeystoreToServiceKeystore(final ServiceEnvironment serviceEnvironment)
    throws IOException
  {
    final Path sourceClusterKeystoreFile =
      m_installerConfiguration.getClusterKeystoreFile("tableauserver.jks");
    final Path sourceToksClusterKeystoreFile =
        m_installerConfiguration.getClusterKeystoreFile("tableauserver.tks");
    // When only the jks file exists, it is loaded with the empty password and written to the tks
    // path, so both source files exist before copying.
    if (!Files.exists(sourceToksClusterKeystoreFile)) {
      LOGGER.debug("Missing cluster tks keystore, generating based on jks.");
      final KeyStore sourceClusterKeystore =
          KeystoreUtility.loadKeystore(sourceClusterKeystoreFile, Keystore.EMPTY_PASSWORD);
      KeystoreUtility.saveKeystore(sourceClusterKeystore, sourceToksClusterKeystoreFile,
          Keystore.EMPTY_PASSWORD);
    }
    // Targets are the service's keystores directory as computed by getServiceKeystoresDir.
    final Path targetServiceKeystoreFile =
      getServiceKeystoresDir(serviceEnvironment).resolve("tableauserver.jks");
    final Path targetToksServiceKeystoreFile =
        getServiceKeystoresDir(serviceEnvironment).resolve("tableauserver.tks");
    //Leave in place any service keystores that already exist.
    if (!Files.exists(targetServiceKeystoreFile)) {
      copyKeystore(sourceClusterKeystoreFile, targetServiceKeystoreFile);
    }
    if (!Files.exists(targetToksServiceKeystoreFile)) {
      copyKeystore(sourceToksClusterKeystoreFile, targetToksServiceKeystoreFile);
    }
    final Keystore serviceKeystore =
      new Keystore(new KeystoresConfig(targetServiceKeystoreFile.getParent()));
    // m_clusterCryptoConfig must already be set by configureCryptoForCluster or
    // saveCryptoConfigForCluster, because its active master key id is read next to pick the key
    // from the cluster keystore.
    final Keystore clusterKeystore =
        new Keystore(new KeystoresConfig(sourceClusterKeystoreFile.getParent()));

    //Make sure the active master key from the cluster keystore is in the service keystore.
    final CryptoMetaData clusterCryptoKey =
        clusterKeystore.getKey(m_clusterCryptoConfig.getActiveMasterKeyId());
    // This step runs even when the service keystore was just copied from the cluster, and also
    // when it was left in place; a duplicate key surfaces as IllegalStateException and is treated
    // as success.
    try {
      serviceKeystore.saveKey(clusterCryptoKey);
    } catch (final IllegalStateException ise) {
      LOGGER.debug("Cluster crypto key already exists in service keystore, nothing to do.");
    }
  }

  /**
   * If there exists a crypto config in the cluster configuration and it is valid, use it.
   */
  private ICryptoConfig configureCryptoFromClusterConfig(
      final ClusterConfigurationBuilder builder)
  {
    // Builds a snapshot of the builder's current values so they can be read like a finished
    // cluster configuration.
    IClusterConfiguration clusterConfig = builder.build();

    // If we don't have one we don't care.
    final Optional<String> oCurrentMasterKeyId =
        clusterConfig.tryGetSharedValueWithoutOverrides(
            "crypto.master.active_key_id", String.class);
    // Without a master key id the cluster configuration carries no crypto settings, and null tells
    // the caller to fall back to a previous or bootstrapped config.
    if (!oCurrentMasterKeyId.isPresent()) {
      LOGGER.debug("Master key ID missing. Won't use cluster crypto config.");
      return null;
    }

    // Build crypto properties
    Properties cryptoProperties = new Properties();
    // If any one of the five values is missing, the lookup throws and the whole cluster crypto
    // config is ignored; partial settings are never mixed with other sources.
    try {
      cryptoProperties.setProperty(
        "crypto.master.active_key_algorithm",
        clusterConfig.getSharedValueWithoutOverrides(
          "crypto.master.active_key_algorithm", String.class));
      cryptoProperties.setProperty(
        "crypto.master.active_key_id",
        clusterConfig.getSharedValueWithoutOverrides(
          "crypto.master.active_key_id", String.class));
      cryptoProperties.setProperty(
        "crypto.configuration.active_key_algorithm",
        clusterConfig.getSharedValueWithoutOverrides(
          "crypto.configuration.active_key_algorithm", String.class));
      cryptoProperties.setProperty(
        "crypto.configuration.active_key_id",
        clusterConfig.getSharedValueWithoutOverrides(
          "crypto.configuration.active_key_id", String.class));
      cryptoProperties.setProperty(
        "crypto.configuration.active_key_value",
        clusterConfig.getSharedValueWithoutOverrides(
          "crypto.configuration.active_key_value", String.class));
    } catch (final ClusterConfigurationException cce) {
      LOGGER.debug("Crypto properties missing in cluster config, won't use it.");
      return null;
    }

    Path cryptoClusterKeystoresDir =
      m_installerConfiguration.getClusterDirectory().resolve("crypto").resolve("keystores");

    // The canned keystore is copied before validation so that the keys it holds can be found in
    // the cluster keystores directory when the properties are checked.
    copyCannedKeystoreIfExistsAndValid(cryptoProperties, cryptoClusterKeystoresDir);

    ValidationResult validationResult =
      validateCryptoProperties(cryptoProperties, cryptoClusterKeystoresDir);

    // Any non-VALID result, including UNINITIALIZED, returns null so the caller goes on to
    // bootstrapOrReadPreviousCryptoConfig.
    if (validationResult.getType() != ValidationResult.Type.VALID) {
      LOGGER.debug("Crypto properties in cluster config are not valid, won't use it.");
      return null;
    }

    // Crypto properties ended up valid, save and use it
    return saveCryptoProperties(cryptoProperties, cryptoClusterKeystoresDir);
  }

  /**
   * Builds the config from the five properties plus the keystore directory, writes it to the
   * cluster's crypto/config.properties and returns it; a write failure is rethrown unchecked, so
   * callers never get a config that was not saved.
   */
  private ICryptoConfig saveCryptoProperties(Properties cryptoProperties, Path keystoreDir)
  {
    final ICryptoConfig cryptoConfig = new BaseCryptoConfig.Builder()
      .withMasterKeyAlgorithm(cryptoProperties.getProperty(
        "crypto.master.active_key_algorithm"))
      .withMasterKeyId(cryptoProperties.getProperty("crypto.master.active_key_id"))
      .withEncryptionKeyAlgorithm(cryptoProperties.getProperty(
        "crypto.configuration.active_key_algorithm"))
      .withEncryptionKeyId(cryptoProperties.getProperty(
        "crypto.configuration.active_key_id"))
      .withEncryptionKey(cryptoProperties.getProperty(
        "crypto.configuration.active_key_value"))
      .withKeystoresDirectory(keystoreDir)
      .build();

    Path cryptoClusterConfigFile =
      m_installerConfiguration.getClusterDirectory().resolve("crypto").resolve("config.properties");
    try {
      CryptoUtils.writeCryptoConfig(cryptoConfig, cryptoClusterConfigFile);
    } catch (final IOException ioe) {
      // We couldn't write the crypto config, so just stop now.
      LOGGER.error("Error while writing crypto config", ioe);
      throw new RuntimeException(ioe);
    }

    return cryptoConfig;
  }

  /**
   * Search order is the cluster's crypto/config.properties, then <data dir>/<config
   * name>/config/workgroup.yml; for example, data dir /d and config name svc gives
   * /d/svc/config/workgroup.yml. Empty when neither exists.
   */
  private Optional<Path> getExistingCryptoConfigFile()
  {
    final Path cryptoConfigFile = m_installerConfiguration.getClusterDirectory()
        .resolve("crypto")
        .resolve("config.properties");

    if (Files.exists(cryptoConfigFile)) {
      LOGGER.debug("Found existing crypto configuration at {}", cryptoConfigFile);
      return Optional.of(cryptoConfigFile);
    }

    LOGGER.debug("No previously installed crypto configuration found. Looking for existing " +
                 "workgroup.yml.");

    final Path existingWorkgroupConfig = m_installerConfiguration.getDataDirectory()
        .resolve(m_installerConfiguration.getConfigName())
        .resolve("config")
        .resolve("workgroup.yml");

    if (Files.exists(existingWorkgroupConfig)) {
      LOGGER.debug("Found existing workgroup.yml at {}", existingWorkgroupConfig);
      return Optional.of(existingWorkgroupConfig);
    }

    return Optional.<Path>empty();
  }

  private Properties getCryptoProperties()
  {
    Properties cryptoProperties = new Properties();

    final Optional<Path> existingConfigFileWithCryptoConfig = getExistingCryptoConfigFile();
    // When no file is found, the returned Properties is empty, so every getProperty call made
    // later during validation returns null.
    if (existingConfigFileWithCryptoConfig.isPresent() &&
        Files.exists(existingConfigFileWithCryptoConfig.get())) {
      LOGGER.info(String.format("Found existing config file with crypto config: %s",
        existingConfigFileWithCryptoConfig));
      cryptoProperties = TabsvcProperties.readTabsvcProperties(existingConfigFileWithCryptoConfig.get());
    }

    return cryptoProperties;
  }

  /**
   * Reads and validates a previously installed crypto configuration, or bootstraps a new one if
   * it is uninitialized, and writes the result to the cluster crypto config file.
   */
  private ICryptoConfig bootstrapOrReadPreviousCryptoConfig() {
    Path cryptoClusterConfigFile =
      m_installerConfiguration.getClusterDirectory().resolve("crypto").resolve("config.properties");

    // Read crypto properties from previously installed crypto config if any
    Properties cryptoProperties = getCryptoProperties();

    Path cryptoClusterKeystoresDir =
      m_installerConfiguration.getClusterDirectory().resolve("crypto").resolve("keystores");

    copyCannedKeystoreIfExistsAndValid(cryptoProperties, cryptoClusterKeystoresDir);

    final ValidationResult validationResult =
        validateCryptoProperties(cryptoProperties, cryptoClusterKeystoresDir);
    final ICryptoConfig cryptoConfig;
    // Three outcomes: VALID builds the config from the read properties, UNINITIALIZED bootstraps
    // new keys with the default algorithms, and any other type stops with the validator's message.
    if (validationResult.getType() == ValidationResult.Type.VALID) {
      LOGGER.info("Successfully validated existing crypto configuration.");
      cryptoConfig =  new BaseCryptoConfig.Builder()
        .withMasterKeyAlgorithm(cryptoProperties.getProperty(
            "crypto.master.active_key_algorithm"))
        .withMasterKeyId(cryptoProperties.getProperty("crypto.master.active_key_id"))
        .withEncryptionKeyAlgorithm(cryptoProperties.getProperty(
            "crypto.configuration.active_key_algorithm"))
        .withEncryptionKeyId(cryptoProperties.getProperty(
            "crypto.configuration.active_key_id"))
        .withEncryptionKey(cryptoProperties.getProperty(
            "crypto.configuration.active_key_value"))
        .withKeystoresDirectory(cryptoClusterKeystoresDir)
        .build();
    } else if (validationResult.getType() == ValidationResult.Type.UNINITIALIZED) {
      LOGGER.info("Configuration encryption properties are uninitialized - bootstrapping now.");
      // forceBootstrap works on the cluster keystores directory, and its IOException is rethrown
      // unchecked so installation stops.
      try {
        // Bootstrap a new crypto config and store it on disk
        cryptoConfig = new CryptoServiceBootstrap(
            new KeystoresConfig(cryptoClusterKeystoresDir),
            DEFAULT_MASTER_KEY_ALGO, DEFAULT_ENCRYPTION_KEY_ALGO).forceBootstrap();

      } catch (final IOException ioe) {
        // We couldn't bootstrap the master key, so just stop now.
        LOGGER.error("Error while bootstrapping crypto config", ioe);
        throw new RuntimeException(ioe);
      }

    } else {
      // Other result types are neither reused nor replaced by new keys, so existing settings that
      // fail validation are not overwritten.
      throw new IllegalStateException(validationResult.getMessage());
    }

    // Write the crypto config to disk.
    try {
      // Both the VALID and bootstrap branches reach this write, so crypto/config.properties always
      // reflects the returned config.
      CryptoUtils.writeCryptoConfig(cryptoConfig, cryptoClusterConfigFile);
    } catch (final IOException ioe) {
      // We couldn't write the crypto config, so just stop now.
      LOGGER.error("Error while writing crypto config", ioe);
      throw new RuntimeException(ioe);
    }

    return cryptoConfig;
  }

  private void copyCannedKeystoreIfExistsAndValid(final Properties cryptoProperties,
      final Path cryptoClusterKeystoresDir)
  {
    // The jks and tks files are checked and copied independently, so one may be copied while the
    // other is skipped.
    copyCannedKeystoreIfExistsAndValid(cryptoProperties, cryptoClusterKeystoresDir,
      "tableauserver.jks");
    copyCannedKeystoreIfExistsAndValid(cryptoProperties, cryptoClusterKeystoresDir,
      "tableauserver.tks");
  }

  /**
   * Copies a canned keystore from the config directory next to the data directory into the
   * cluster keystores directory, if the master key id is defined, the keystore exists and it is
   * valid with the given crypto properties.
   */
  private void copyCannedKeystoreIfExistsAndValid(final Properties cryptoProperties,
      final Path cryptoClusterKeystoresDir, final String keystoreName)
  {
    // Without a master key id there is nothing to validate a canned keystore against, so no copy
    // is made.
    if (!cryptoProperties.containsKey("crypto.master.active_key_id")) {
      LOGGER.debug("Master key id is not defined, skipping canned keystore copy.");
      return;
    }

    LOGGER.debug("Master key id is present: copying keystore.");

    // resolveSibling replaces the last path element; for example, data dir /x/data gives
    // /x/config.
    Path configSource = m_installerConfiguration.getDataDirectory().resolveSibling("config");
    LOGGER.debug("Config source dir is {}", configSource);

    // Check service-specific keystores directory  first.
    Path cannedKeystoreFile = configSource
        .resolve(m_installerConfiguration.getConfigName())
        .resolve("keystores")
        .resolve(keystoreName);
    final Path targetKeystoreFile =
        cryptoClusterKeystoresDir.resolve(keystoreName);

    // Falls back from the config-name directory to the shared one; with config name svc,
    // /x/config/svc/keystores/tableauserver.jks is tried before
    // /x/config/keystores/tableauserver.jks.
    if (!Files.exists(cannedKeystoreFile)) {
      LOGGER.debug("Canned keystore does not exist at: {}, skipping copy.", cannedKeystoreFile);
      //If it is not specific to the config name, look for the regular default one.
      cannedKeystoreFile = configSource
          .resolve("keystores")
          .resolve(keystoreName);
      if (!Files.exists(cannedKeystoreFile)) {
        LOGGER.debug("Canned keystore does not exist at: {}, skipping copy.", cannedKeystoreFile);
        return;
      }
    }

    // Validation runs against the canned file's own directory, not the target, so only a canned
    // keystore that matches the properties replaces what is in the cluster directory.
    final ValidationResult validationResult =
      validateCryptoProperties(cryptoProperties, cannedKeystoreFile.getParent());

    if (validationResult.getType() != ValidationResult.Type.VALID) {
      LOGGER.debug("Canned keystore found at: {} is not valid with crypto configuration, " +
        "skipping copy.", cannedKeystoreFile);
      return;
    }

    LOGGER.debug("Canned keystore found at: {}, copying to {}", cannedKeystoreFile,
        targetKeystoreFile);
    try {
      // copyKeystore replaces any keystore already at the target, and a copy failure is rethrown
      // unchecked.
      copyKeystore(cannedKeystoreFile, targetKeystoreFile);
    } catch (IOException e) {
      LOGGER.error("Encountered a problem copying the canned keystore ({}) " +
          "to {}: {}", cannedKeystoreFile, targetKeystoreFile, e.getMessage());
      throw new RuntimeException(e);
    }
  }

  /**
   * A missing source raises IOException, and a source that exists but is not a regular file, such
   * as a directory, raises IllegalArgumentException.
   */
  private static void copyKeystore(final Path from, final Path to) throws IOException {
    if (!Files.exists(from)) {
      throw new IOException("Source file does not exist: " +
          from.toFile().getAbsolutePath());
    }

    if (!Files.isRegularFile(from)) {
      throw new IllegalArgumentException("Path does not specify a regular file: " +
          from.toFile().getAbsolutePath());
    }

    LOGGER.debug("Copying from {} to {}", from, to);

    //Create the target directory and replace any keystore already at the target.
    Files.createDirectories(to.getParent());
    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
    // Makes the copied keystore writable so later key saves or replacing copies can change it.
    to.toFile().setWritable(true);
  }

  /**
   * The argument order expected by Validator.validate differs from the order of the properties:
   * configuration key id, algorithm and value, then master key id and algorithm, then the
   * directory as a string; missing properties are passed as null.
   */
  private static ValidationResult validateCryptoProperties(final Properties cryptoProperties,
                                                           final Path cryptoClusterKeystoresDir) {
    return Validator.validate(cryptoProperties.getProperty(
      "crypto.configuration.active_key_id"),
      cryptoProperties.getProperty("crypto.configuration.active_key_algorithm"),
      cryptoProperties.getProperty("crypto.configuration.active_key_value"),
      cryptoProperties.getProperty("crypto.master.active_key_id"),
      cryptoProperties.getProperty("crypto.master.active_key_algorithm"),
      cryptoClusterKeystoresDir.toString());
  }
}
