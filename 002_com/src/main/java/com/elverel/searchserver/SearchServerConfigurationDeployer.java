/*
 * Deploys the search server's Solr setup for one service node. The constructor loads workgroup.yml
 * from the config target directory, merges in remote config secrets, and keeps the result in
 * m_workgroupConfig; feature flags, paths, ports and credentials for every later step are read
 * from it, and the host and ports come from the registration info. deploy first runs the base
 * deployer, then clears stale data, creates the bin directory and its script link, and writes the
 * Solr include file of set-variable statements. It then copies config files, plugins and core
 * skeletons into the data directory and ends with configureFirewallSettings. Separately, the
 * config customizer writes salted hashes of the client passwords into the config.
 */
package com.elverel.searchserver;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.sun.jna.Platform;
import com.vallalor.service.discovery.StandardPort;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.core.solr.SolrAuthPropertyGenerator;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.helpers.NewRelicConfigurationDeployer;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.solr.clientauth.SolrClientSslUtil;
import com.elverel.solr.clientauth.SolrPasswordHash;
import com.elverel.tabadmin.certmanager.JmxSecurityHelper;
import com.elverel.tabadmin.certmanager.SearchServerSecurityHelper;
import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.ConfigConstants;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;
import com.elverel.tabadmin.util.RemoteConfigSecretsHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchServerConfigurationDeployer extends ServiceConfigurationDeployer {

  private static final Logger LOGGER = LoggerFactory.getLogger(SearchServerConfigurationDeployer.class);

  /**
   * Used under the service dir as the plugin source and under the data dir as the copy target; the
   * data-dir copy is deleted on every deploy, and copySolrCoreFiles skips it so it is not handled
   * as a core.
   */
  private static final String TAB_SOLR_EXTENSIONS_DIR = "tab-solr-extensions";
  /**
   * Matches plugin jars by name, e.g. solr-plugin-data-connector-ordering-1.0.jar;
   * copyTabExtensions uses only the first entry listFiles returns, and that listing has no defined
   * order.
   */
  private static final FileFilter DATA_CONNECTOR_ORDERING_PLUGIN_FILTER = new WildcardFileFilter(
      "solr-plugin-data-connector-ordering*.jar");
  /**
   * Expected inside the copied extensions directory; it is written into the root of the matched
   * plugin jar.
   */
  private static final String DATA_CONNECTOR_ORDERING_FILE = "data-connectors.json";

  /**
   * Optional key; when blank, SOLR_HOST falls back to the registered host.
   */
  private static final String WORKER_CUSTOMNAME_PROPERTY = "worker.customname";

  // Pair of solr client password key to solr client salt hashed password key
  private static final List<Pair<String, String>> CLIENT_PASSWORD_PROPS = ImmutableList.of(
      Pair.of("previous.searchserver.client.password", "previous.searchserver.client.passwordSaltedHash"),
      Pair.of("searchserver.client.password", "searchserver.client.passwordSaltedHash"),
      Pair.of("pending.searchserver.client.password", "pending.searchserver.client.passwordSaltedHash"),
      Pair.of("previous.searchserver.client.restricted.password",
              "previous.searchserver.client.restricted.passwordSaltedHash"),
      Pair.of("searchserver.client.restricted.password", "searchserver.client.restricted.passwordSaltedHash"),
      Pair.of("pending.searchserver.client.restricted.password",
              "pending.searchserver.client.restricted.passwordSaltedHash"));

  /**
   * The javaagent and config-file prefixes are joined directly to paths, e.g. "-javaagent:" +
   * <serviceDir>/profiler/newrelic-agent.jar.
   */
  static final String NEWRELIC_JAVAAGENT_PARAM = "-javaagent:";
  static final String NEWRELIC_CONFIG_FILE_PARAM = "-Dnewrelic.config.file=";
  static final String NEWRELIC_PROFILER_DIR = "profiler";
  static final String NEWRELIC_AGENT_JAR = "newrelic-agent.jar";
  /**
   * Becomes the whole SOLR_OPTS value when searchserver.http1mode is true.
   */
  static final String HTTP1_MODE = "-Dsolr.http1=true";
  /**
   * Always the first entry of SOLR_ADDL_ARGS, whatever the platform or config.
   */
  static final String LOG4SHELL_FIX = "-Dlog4j2.formatMsgNoLookups=true";

  private final ServiceRegistrationInfo m_registrationInfo;
  /**
   * Loaded once in the constructor with remote secrets merged in, so edits to workgroup.yml made
   * after construction are not seen by this deployer.
   */
  private final IConfigurationSettings m_workgroupConfig;

  public SearchServerConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment,
                                           ServiceRegistrationInfo registrationInfo) {
    super(tabServiceEnvironment);
    // A null registration info fails right away with NullPointerException instead of later, while
    // the include file is being built.
    m_registrationInfo = Preconditions.checkNotNull(registrationInfo);

    try {
      // this class needs remote config secrets to set SOLR_ZK_CREDS_AND_ACLS
      IConfigurationSettings config =
          CryptoWorkgroupFile.load(getTabServiceEnvironment().getConfigTargetDir().resolve("workgroup.yml"));
      m_workgroupConfig = RemoteConfigSecretsHelper.addRemoteConfigSecretsToConfig(config);
    }
    catch (IOException ex) {
      // Wraps the load failure as unchecked, so a missing or unreadable workgroup.yml makes
      // construction fail.
      throw new RuntimeException(ex);
    }
  }


  /**
   * The order matters: cleanup deletes the extensions dir and legacy conf/webapps/work dirs before
   * copyTabExtensions recreates the former and copySolrCoreFiles walks every remaining data-dir
   * directory as a core. The files copied later (solr.xml, security.json, solrconfig.xml) are read
   * from the config target dir that getConfigTemplateAndTargetPaths maps templates into, so
   * super.deploy runs first.
   */
  @Override
  public void deploy(boolean isInstall) throws Exception {
    super.deploy(isInstall);
    cleanupDataDir();
    initializeSolrBinDirectory();
    writeSolrIncludeFile();
    copyFilesToDataDir();
    copyTabExtensions();
    copySolrCoreFiles();
    configureFirewallSettings();
  }

  @Override
  protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
    // Keyed by template path in a HashMap, so the mapping has no iteration order.
    Map<Path, Path> pathMap = Maps.newHashMap();
    TabServiceEnvironment env = getTabServiceEnvironment();
    Path serviceTemplatesDir = env.getConfigTemplatesSourceDir().resolve(
        ServiceConfiguration.SEARCHSERVER.getServiceName());
    Path configTargetDir = env.getConfigTargetDir();

    Collection<File> templateFiles = AppConfigUtils.getTemplateFilesFromDirectory(serviceTemplatesDir);
    for (File templateFile : templateFiles) {
      Path templatePath = templateFile.toPath();
      // Keeps subfolders, so a template at <templates>/searchserver-name/a/b.xml.t maps to
      // <configTarget>/a/b.xml.
      Path templateRelativePath = serviceTemplatesDir.relativize(templatePath);
      Path targetPath = configTargetDir.resolve(templateRelativePath);
      // removeExtension drops only the last extension: "solr.xml.t" becomes "solr.xml", and a file
      // with no extension keeps its name.
      targetPath = targetPath.resolveSibling(FilenameUtils.removeExtension(targetPath.getFileName().toString()));
      pathMap.put(templatePath, targetPath);
    }
    return pathMap;
  }

  @Override
  protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer() {
    // When features.SolrSSL is false, only the six hash keys are set to empty strings and no
    // password is read.
    return Optional.of(
      config -> {
        // If solr SSL is enabled, store a salted hash of each client password
        if (config.getBoolean("features.SolrSSL")) {
          LOGGER.info("generating salted hash for client password");
          Path bootstrapYmlPath = getTabServiceEnvironment().getConfigDir().resolve("bootstrap.yml");
          // Fails with IllegalStateException when bootstrap.yml is absent from the config dir,
          // before any password is read.
          Preconditions.checkState(Files.exists(bootstrapYmlPath), "bootstrap.yml must be generated prior to this method call.");

          RemoteConfigSecretsHelper.doWithRemoteConfigSecrets(
              config,
              configWithRemoteSecrets -> CLIENT_PASSWORD_PROPS.forEach(prop -> {
                // Plaintext comes from the view with remote secrets merged in, and a null or empty
                // value for any of the six keys stops the customizer with IllegalStateException.
                String plaintextPassword = configWithRemoteSecrets.getString(prop.getLeft());
                Preconditions.checkState(!Strings.isNullOrEmpty(plaintextPassword), prop.getLeft() + " can not be empty");
                String encryptedPassword = SolrPasswordHash.getSaltedHashedValue(plaintextPassword);
                // Writes the hash onto the outer config, not onto the secrets-augmented view
                // passed to the callback.
                config.putString(prop.getRight(), encryptedPassword);
              }));
        } else {
          CLIENT_PASSWORD_PROPS.forEach(prop -> config.putString(prop.getRight(), ""));
        }
      }
    );
  }

  /**
   * Removes the Solr extensions dir, standalone cores when running in cloud mode, and legacy data directories.
   */
  private void cleanupDataDir() throws Exception {
    cleanupTabExtensionsDir();

    Path dataDir = getTabServiceEnvironment().getDataDir();
    // Standalone core leftovers are removed only in cloud mode; the legacy directory deletes below
    // run in both modes.
    if (SearchServerApp.isSolrCloud(m_workgroupConfig)) {
      LOGGER.info("deleting standalone cores");
      // Max depth 2 visits the data dir, its children and their direct files, so only
      // <dataDir>/<core>/core.properties can match; deeper files are never seen.
      Files.walkFileTree(dataDir, ImmutableSet.<FileVisitOption>of(), 2, new FileVisitor<Path>() {
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
          if (file.getFileName().toString().equals("core.properties")) {
            Path parent = file.getParent();
            // Only directories named in ConfigConstants.SOLR_CORES qualify; their core.properties
            // and data subdirectory are deleted, and the rest of the core dir, such as conf,
            // stays.
            if (ConfigConstants.SOLR_CORES.contains(parent.getFileName().toString())) {
              LOGGER.info("deleting {}", file);
              FileUtils.deleteQuietly(file.toFile());
              Path coreDataDir = parent.resolve("data");
              LOGGER.info("deleting {}", coreDataDir);
              FileUtils.deleteQuietly(coreDataDir.toFile());
              return FileVisitResult.SKIP_SUBTREE;
            }
          }
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException exc) {
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
          return FileVisitResult.CONTINUE;
        }
      });
    }

    LOGGER.info("deleting legacy data");
    // deleteQuietly ignores paths that do not exist, so a fresh install passes through these lines
    // without error.
    FileUtils.deleteQuietly(dataDir.resolve("conf").toFile());
    FileUtils.deleteQuietly(dataDir.resolve("webapps").toFile());
    FileUtils.deleteQuietly(dataDir.resolve("work").toFile());
    FileUtils.deleteQuietly(dataDir.resolve("webappsStartup").toFile());
    LOGGER.info("data dir cleanup complete");
  }

  private void cleanupTabExtensionsDir() {
    LOGGER.info("deleting Solr extensions dir");
    Path tabSolrExtensionsDir = getTabServiceEnvironment().getDataDir().resolve(
        TAB_SOLR_EXTENSIONS_DIR);
    // Dropping the whole copy means plugins removed from the package do not linger, because
    // copyTabExtensions merges into whatever is present.
    FileUtils.deleteQuietly(tabSolrExtensionsDir.toFile());
    LOGGER.info("Solr extensions dir cleanup complete");
  }

  private void initializeSolrBinDirectory() throws IOException {
    Path solrBinDir = SearchServerConfiguration.getCustomSolrBinDirPath(getTabServiceEnvironment());
    // The directory and link are created only when the directory is absent; an existing directory
    // is left as it is, even if its link is gone or stale.
    if (!Files.exists(solrBinDir)) {
      // createDirectory does not create parents, so the parent of the custom bin path must already
      // exist.
      Files.createDirectory(solrBinDir);
      Path solrSymLink = solrBinDir.resolve(SearchServerConfiguration.getSolrShellScriptName());
      Path solrExecutable = SearchServerConfiguration.getPackagedSolrScriptPath(getTabServiceEnvironment());
      LOGGER.info("creating solr-bin dir and linking solr executable script");
      Files.createSymbolicLink(solrSymLink, solrExecutable);
    }
  }

  private void writeSolrIncludeFile() throws Exception {
    // Config file handed to the Solr ZooKeeper credentials and ACL provider
    Path configFilePath = getTabServiceEnvironment().getConfigTargetDir().resolve("workgroup.yml");
    // Solr runs with the JRE packaged under <serviceDir>/repository/jre, not with the system Java.
    Path packagedJavaHome = getTabServiceEnvironment().getServiceDir().resolve("repository").resolve("jre");
    String logLevel = m_workgroupConfig.getString("searchserver.log.level");
    Path solrServerDirPath = SearchServerConfiguration.getSolrServerDirPath(getTabServiceEnvironment());
    // use customname if customname is defined in the config file.
    String host = m_workgroupConfig.getString(WORKER_CUSTOMNAME_PROPERTY);
    // isBlank treats null, empty and whitespace-only as unset, so " " also falls back to the
    // registered host.
    if (StringUtils.isBlank(host)) {
      host = m_registrationInfo.getHost();
    }
    SearchServerSecurityHelper searchServerSecurityHelper =
        new SearchServerSecurityHelper(getTabServiceEnvironment().getDataDir(), m_workgroupConfig);

    // Statements keep this insertion order in the file; each value is formatted by
    // createSetVariableStatement.
    ImmutableList.Builder<String> configVariableBuilder = ImmutableList.<String>builder()
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_PORT", m_registrationInfo.getPort(StandardPort.PRIMARY)))
        .add(SearchServerConfiguration.createSetVariableStatement("STOP_PORT", m_registrationInfo.getPort("stop")))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_STOP_WAIT", getTabServiceEnvironment().getManifest().getDisableTimeoutSeconds()))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_HOME", getTabServiceEnvironment().getDataDir()))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_PID_DIR", getTabServiceEnvironment().getDataDir()))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_LOGS_DIR", getTabServiceEnvironment().getLogDir()))
        .add(SearchServerConfiguration.createSetVariableStatement("LOG4J_PROPS", getTabServiceEnvironment().getConfigTargetDir().resolve("log4j2.xml")))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_LOG_LEVEL", logLevel))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_REQUESTLOG_ENABLED",
            m_workgroupConfig.getBoolean("searchserver.log.requests.enable")))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_JAVA_HOME", packagedJavaHome))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SERVER_DIR", solrServerDirPath))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_TMP_DIR", getTabServiceEnvironment().getTempDir()))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_HOST", host))
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_JAVA_MEM",
            m_workgroupConfig.getString("searchserver.javamemopts")))
        .add(SearchServerConfiguration.createSetVariableStatement("GC_TUNE",
            m_workgroupConfig.getString("searchserver.gcopts")))
        // THREAD (xss) SIZE:
        .add(SearchServerConfiguration.createSetVariableStatement("SOLR_JAVA_STACK_SIZE",
            m_workgroupConfig.getString("searchserver.java_thread_stack_size")));

    // The same keystore path and passphrase serve as both key store and trust store.
    if (isHttps()) {
      configVariableBuilder
          .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SSL_KEY_STORE", searchServerSecurityHelper.getServiceKeyStorePath().toString()))
          .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SSL_KEY_STORE_PASSWORD", searchServerSecurityHelper.getKeyPassphrase()))
          .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SSL_KEY_STORE_TYPE", "jks"))
          .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SSL_TRUST_STORE", searchServerSecurityHelper.getServiceKeyStorePath().toString()))
          .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SSL_TRUST_STORE_PASSWORD", searchServerSecurityHelper.getKeyPassphrase()))
          .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SSL_TRUST_STORE_TYPE", "jks"))
          .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SSL_NEED_CLIENT_AUTH", "false"))
          .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SSL_WANT_CLIENT_AUTH", "false"))
          .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SSL_CHECK_PEER_NAME", "false"))
          .add(SearchServerConfiguration.createSetVariableStatement("SOLR_SSL_CLIENT_HOSTNAME_VERIFICATION", "false"));
    }

    // ZK_HOST is emitted only in cloud mode; without it Solr starts standalone.
    if (SearchServerApp.isSolrCloud(m_workgroupConfig)) {
      final String solrZk = SearchServerApp.getSolrZookeeper(m_workgroupConfig,
              m_workgroupConfig.getBoolean("features.ZkMTLS"));
      LOGGER.info("setting ZK_HOST to {} so SOLR will operate in cloud mode", solrZk);
      configVariableBuilder
          .add(SearchServerConfiguration.createSetVariableStatement("ZK_HOST", solrZk));

      List<String> props = new ArrayList<>();
      // ACL provider properties come first, then the ZooKeeper mTLS ones, joined by single spaces;
      // with neither flag set SOLR_ZK_CREDS_AND_ACLS is left out.
      if (m_workgroupConfig.getBoolean("features.SolrZkACL")) {
        final String solrServiceDir = getTabServiceEnvironment().getServiceDir().toString();
        props.addAll(SolrAuthPropertyGenerator.getSolrSystemPropertiesForCustomProvider(
                solrServiceDir,
                configFilePath.toString()));
      }
      props.addAll(getZookeeperMTLSPropertiesIfNeeded());
      if (!props.isEmpty()) {
        configVariableBuilder.add(SearchServerConfiguration.createSetVariableStatement("SOLR_ZK_CREDS_AND_ACLS", String.join(" ", props)));
      }
    }

    // getPort yields null when no "jmx" port is registered, and then nothing about JMX is written
    // even with service.jmx_enabled true.
    Integer jmxPort = m_registrationInfo.getPort("jmx");
    if (m_workgroupConfig.getBoolean("service.jmx_enabled") && jmxPort != null) {
      LOGGER.info("setting jmx port to {}", jmxPort);
      configVariableBuilder.add(SearchServerConfiguration.createSetVariableStatement("ENABLE_REMOTE_JMX_OPTS", true))
          .add(SearchServerConfiguration.createSetVariableStatement("RMI_PORT", jmxPort));

      NetworkAddressProvider networkAddressProvider = new NetworkAddressProvider();
      String hostname;
      // An empty Optional makes get() throw NoSuchElementException, which the catch also handles,
      // so hostname falls back to the machine address.
      try {
        hostname = networkAddressProvider.getLocalHostFQDN().get();
      }
      catch (Exception e) {
        LOGGER.warn("Error while getting LocalHostFQDN, falling back to LocalMachineAddress.", e);
        // In case of exception while fqdn try local address
        hostname = networkAddressProvider.getLocalMachineAddress();
      }
      LOGGER.info("setting jmx rmi hostname to {}", hostname);
      configVariableBuilder.add(SearchServerConfiguration.createSetVariableStatement("JMX_RMI_HOSTNAME", hostname));

      JmxSecurityHelper helper = new JmxSecurityHelper(m_workgroupConfig);
      // Password and access files are written only with JMX security on, and the SSL settings only
      // when SSL is also on inside that.
      if (helper.isJMXSecurityEnabled()) {
        configVariableBuilder
            .add(SearchServerConfiguration.createSetVariableStatement("JMX_PASSWORD_FILE", helper.getJmxPasswordFilePath()))
            .add(SearchServerConfiguration.createSetVariableStatement("JMX_ACCESS_FILE", helper.getJmxAccessFilePath()));

        if (helper.isJMXSSLEnabled()) {
          configVariableBuilder
              .add(SearchServerConfiguration.createSetVariableStatement("JMX_SSL_ENABLED", true))
              .add(SearchServerConfiguration.createSetVariableStatement("JMX_SSL_CLIENT_AUTH", m_workgroupConfig.getString("jmx.ssl.require_client_auth")));
        }
      }
    }

    // SOLR_OPTS carries nothing but the HTTP/1 flag and is absent otherwise.
    if (isHTTP1Mode()) {
      configVariableBuilder.add(SearchServerConfiguration.createSetVariableStatement("SOLR_OPTS", HTTP1_MODE));
    }

    // Example with stallTime 5000 on a non-Linux host: "-Dlog4j2.formatMsgNoLookups=true
    // -Djdk.tls.ephemeralDHKeySize=2048 -Dsolr.cloud.client.stallTime=5000".
    List<String> additionalJvmArgs = new ArrayList<>();
    additionalJvmArgs.add(LOG4SHELL_FIX);
    additionalJvmArgs.add("-Djdk.tls.ephemeralDHKeySize=2048");
    // JNA's Platform check restricts the tmpdir and profiler agent arguments to Linux hosts.
    if (Platform.isLinux()) {
      // Set java.io.tmpdir explicitly.
      additionalJvmArgs.add("-Djava.io.tmpdir="+getTabServiceEnvironment().getTempDir());

      // Set up new relic
      if (NewRelicConfigurationDeployer.isNewRelicEnabled(m_workgroupConfig, getTabServiceEnvironment())) {
        LOGGER.info("setting up new relic");
        Path newRelicJar = getTabServiceEnvironment().getServiceDir().resolve(NEWRELIC_PROFILER_DIR).resolve(
            NEWRELIC_AGENT_JAR);
        Path newRelicConfig = NewRelicConfigurationDeployer.getNewRelicConfigPath(getTabServiceEnvironment());

        additionalJvmArgs.add(NEWRELIC_JAVAAGENT_PARAM + newRelicJar);
        additionalJvmArgs.add(NEWRELIC_CONFIG_FILE_PARAM + newRelicConfig);
      }
    }

    // getInteger yields null when the key is unset, and then no stall time flag is added.
    Integer stallTime = m_workgroupConfig.getInteger(
            "searchserver.cloud.client.stallTime_ms");
    if (stallTime != null) {
      additionalJvmArgs.add("-Dsolr.cloud.client.stallTime=" + stallTime);
    }

    // Set all the additional JVM arguments.
    configVariableBuilder.add(SearchServerConfiguration.createSetVariableStatement("SOLR_ADDL_ARGS", String.join(" ", additionalJvmArgs)));

    StringBuilder solrIncludeFileContents = new StringBuilder();
    for (String configVariable : configVariableBuilder.build()) {
      // Each statement ends with the platform line separator, so the file uses CRLF on Windows and
      // LF elsewhere.
      solrIncludeFileContents.append(configVariable).append(System.lineSeparator());
    }

    File solrIncludeFile = SearchServerConfiguration.getSolrIncludeFilePath(getTabServiceEnvironment()).toFile();
    LOGGER.info("writing {}", solrIncludeFile);
    // Overwrites the include file in full as UTF-8 on every deploy.
    FileUtils.write(solrIncludeFile, solrIncludeFileContents, StandardCharsets.UTF_8);
  }

  /**
   * Returns an empty list when features.ZkMTLS is false; otherwise nine entries, all joined later
   * into one space-separated value.
   */
  private List<String> getZookeeperMTLSPropertiesIfNeeded() {
    List<String> props = new ArrayList<>();
    if (m_workgroupConfig.getBoolean("features.ZkMTLS")) {
      props.add("-Dzookeeper.clientCnxnSocket=org.apache.zookeeper.ClientCnxnSocketNetty");
      props.add("-Dio.netty.tryReflectionSetAccessible=true");
      // This entry has an internal space, so the option and its value stay adjacent in the joined
      // string.
      props.add("--add-opens java.base/jdk.internal.misc=ALL-UNNAMED");
      props.add("-Dzookeeper.client.secure=true");
      // hostname verification is turned off
      props.add("-Dzookeeper.ssl.hostnameVerification=false");
      // quoteArgument wraps values that contain spaces or quotes, e.g. C:\My Keys\zk.jks becomes
      // "C:\My Keys\zk.jks", so a path or password stays one argument.
      props.add("-Dzookeeper.ssl.keyStore.location=" + quoteArgument(
              m_workgroupConfig.getString("zookeeper.client.keystore.filepath")));
      props.add("-Dzookeeper.ssl.keyStore.password=" + quoteArgument(
              m_workgroupConfig.getString("zookeeper.client.keystore.password")));
      props.add("-Dzookeeper.ssl.trustStore.location=" + quoteArgument(
              m_workgroupConfig.getString("zookeeper.truststore.filepath")));
      props.add("-Dzookeeper.ssl.trustStore.password=" + quoteArgument(
              m_workgroupConfig.getString("zookeeper.truststore.password")));
    }
    return props;
  }

  private String quoteArgument(String argument) {
    return org.apache.commons.exec.util.StringUtils.quoteArgument(argument);
  }

  private boolean isHTTP1Mode() {
    // Defaults to false when the key is absent.
    return m_workgroupConfig.getBoolean("searchserver.http1mode", false);
  }

  private void copyFilesToDataDir() throws IOException {
    TabServiceEnvironment env = getTabServiceEnvironment();

    // ImmutableSet keeps insertion order, so solr.xml is copied before security.json.
    ImmutableSet.Builder<String> fileNames = ImmutableSet.builder();
    fileNames.add("solr.xml");

    if (isHttps()) {
      // security.json is copied only when isHttps is true; an earlier copy left in the data dir is
      // not removed here.
      fileNames.add("security.json");
    }

    for (String fileName : fileNames.build()) {
      Path source = env.getConfigTargetDir().resolve(fileName);
      Path target = env.getDataDir().resolve(fileName);
      LOGGER.debug("copying {} to {}", source, target);
      // A missing source throws NoSuchFileException and stops deploy; an existing target is
      // replaced.
      Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  private void copyTabExtensions() throws Exception {
    TabServiceEnvironment env = getTabServiceEnvironment();
    Path source = env.getServiceDir().resolve("searchserver").resolve(TAB_SOLR_EXTENSIONS_DIR);
    Path target = env.getDataDir().resolve(TAB_SOLR_EXTENSIONS_DIR);
    LOGGER.info("Copying tableau SOLR plugins");
    // copyDirectory creates the target and merges into it; cleanup has already removed the old
    // copy.
    FileUtils.copyDirectory(source.toFile(), target.toFile());

    // adding data-connectors.json into jar file
    LOGGER.info("adding {} to {}",
        DATA_CONNECTOR_ORDERING_FILE,
        DATA_CONNECTOR_ORDERING_PLUGIN_FILTER);
    // listFiles returns null if the target is not a readable directory, and both null and no match
    // lead only to a warning.
    File[] matches = target.toFile().listFiles(DATA_CONNECTOR_ORDERING_PLUGIN_FILTER);
    if (matches != null && matches.length > 0) {
      File pluginFile = matches[0];
      // Builds a jar: URI, e.g.
      // jar:file:/data/tab-solr-extensions/solr-plugin-data-connector-ordering-1.0.jar, to open
      // the jar as a zip file system.
      URI pluginJar = new URI(String.format("jar:%s", pluginFile.toURI()));
      try (FileSystem jarFileSystem = FileSystems.newFileSystem(pluginJar, ImmutableMap.of("create", "true"))) {
        Path targetInJar = jarFileSystem.getPath(String.format("/%s", DATA_CONNECTOR_ORDERING_FILE));
        // The JSON from the extensions dir replaces any same-named root entry; closing the file
        // system at the end of try writes the change to the jar.
        Files.copy(
            target.resolve(DATA_CONNECTOR_ORDERING_FILE),
            targetInJar,
            StandardCopyOption.REPLACE_EXISTING);
      }
      LOGGER.info("making plugin jar readable");
      // The false argument makes the jar readable by all users, not just the owner, and a failure
      // is only logged.
      if (!pluginFile.setReadable(true, false)) {
        LOGGER.warn("could not set plugin jar permissions to readable");
      }
    } else {
      LOGGER.warn("could not find the plugin jar: {}", DATA_CONNECTOR_ORDERING_PLUGIN_FILTER);
    }
  }

  private void copySolrCoreFiles() throws IOException {
    TabServiceEnvironment env = getTabServiceEnvironment();
    Path solrServerTemplateDir = env.getConfigTemplatesSourceDir().resolve(
        ServiceConfiguration.SEARCHSERVER.getServiceName());
    Path commonFilesDir = solrServerTemplateDir.resolve("common");
    Path solrCoresSourceDir = solrServerTemplateDir.resolve("cores");

    // copy the entire core directory:
    LOGGER.info("copying skeleton solr core directories");
    // Core skeletons merge into the data dir, so files such as core.properties get written back
    // after cleanup deleted them.
    FileUtils.copyDirectory(solrCoresSourceDir.toFile(), env.getDataDir().toFile());

    // copy conf (shared conf directory) into place:
    DirectoryStream.Filter<Path> filter = (path) -> Files.isDirectory(path)
        && !path.getFileName().toString().equals(TAB_SOLR_EXTENSIONS_DIR)
        && !path.getFileName().toString().startsWith("hsperfdata");
    try (DirectoryStream<Path> solrCoreDirs = Files.newDirectoryStream(env.getDataDir(), filter)) {
      for (Path solrCoreDir : solrCoreDirs) {
        LOGGER.debug("copying common files for {}", solrCoreDir);
        Path confSubDir = solrCoreDir.resolve("conf");
        FileUtils.copyDirectory(commonFilesDir.toFile(), confSubDir.toFile());
        // copy the generated solrconfig.xml:
        Path solrConfigXmlFile = env.getConfigTargetDir().resolve("solrconfig.xml");
        // Copied after the common files, so the generated solrconfig.xml overrides any same-named
        // file in common.
        Files.copy(solrConfigXmlFile, confSubDir.resolve("solrconfig.xml"), StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  private boolean isHttps() {
    // This one flag gates both the SSL include variables and the security.json copy.
    return SolrClientSslUtil.isHttps(true, m_workgroupConfig.getBoolean("features.SolrSSL"));
  }
}
