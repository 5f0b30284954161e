/*
 * Seeds the ZooKeeper configuration nodes for the cluster from a user config file and makes sure
 * the configuration version-info node holds parseable data. On a first run it builds one
 * configuration document from the file and writes it under versions "0" and "1". The document also
 * gets a sample-projects language and a config.version value. On later runs it instead rewrites
 * coordinationservice.hosts in version "0" and in whichever version the version info names as
 * requested. Configuration documents travel as UTF-8 text, written and read with the no-op crypto
 * provider. The ZooKeeper worker is fetched from the supplier at each use, so the class holds no
 * connection of its own.
 */
package com.elverel.installer.zookeeper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.ClusterConfigurationBuilder;
import com.elverel.tabadmin.configuration.ConfigConstants;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.service.state.VersionInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZookeeperConfigurationInitializer
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ZookeeperConfigurationInitializer.class);

    private TabadminZNodeLayout m_zNodeLayout;
    private Supplier<ZooKeeperWorker> m_zkWorker;
    private final Path m_userConfigPath;
    private final ObjectMapper m_mapper;

    public ZookeeperConfigurationInitializer(Supplier<ZooKeeperWorker> zkWorker, TabadminZNodeLayout zNodeLayout, Path userConfigPath, ObjectMapper mapper)
    {
        m_zkWorker = zkWorker;
        m_zNodeLayout = zNodeLayout;
        m_userConfigPath = userConfigPath;
        m_mapper = mapper;
    }

    public void initializeConfiguration() throws Exception
    {
        LOGGER.info("Checking if Configuration nodes are initialized for this host");
        // Version "0" serves as the marker: if its node exists, the whole configuration tree is
        // treated as already initialized.
        String initialConfigurationPath = m_zNodeLayout.getConfigurationPath("0");
        String initialConfigurationVersionPath = m_zNodeLayout.getConfigurationRootPath();
        // The version-info node is read once, before any writes. This same snapshot feeds both the
        // hosts update and the version-info check below, so data written later in this call is not
        // reflected in it.
        ZNode<byte[]> versionInfoZNode = m_zkWorker.get().getDataForPath(initialConfigurationVersionPath);

        if (!m_zkWorker.get().zkPathExists(initialConfigurationPath))
        {
            LOGGER.info("Configuration nodes have not yet been initialized. Creating two initial versions.");
            // Both initial versions receive the identical byte array, so they start out equal.
            byte[] configData = getConfigDataBytes();
            m_zkWorker.get().createOrSetDataForPath(m_zNodeLayout.getConfigurationPath("0"), configData, -1);
            m_zkWorker.get().createOrSetDataForPath(m_zNodeLayout.getConfigurationPath("1"), configData, -1);
            LOGGER.info("Successfully initialized configuration nodes.");
        }
        else
        {
            LOGGER.info("Configuration nodes {} already initialized.", initialConfigurationPath);
            // An existing tree keeps its settings; only coordinationservice.hosts is refreshed
            // from the user file.
            updateCoordinationServiceHosts(versionInfoZNode);
        }

        // Runs on both branches, so a missing or unparseable version-info node is repaired even
        // when the configuration nodes already exist.
        initializeVersionInfo(versionInfoZNode, initialConfigurationVersionPath);
    }

    /**
     * Writes the user config as configuration version customVersion, first running the full
     * initialization when version "0" is absent. With customVersion "5" on an empty tree, versions
     * "0" and "1" are created, version info is defaulted, and then version "5" is created. On a
     * populated tree only "5" is written, replacing any earlier content.
     */
    public void initializeConfiguration(String customVersion) throws Exception
    {
        LOGGER.info("Uploading configuration to zookeeper for this host");

        String initialConfigurationPath = m_zNodeLayout.getConfigurationPath("0");
        String requestVersionConfigurationPath = m_zNodeLayout.getConfigurationPath(customVersion);

        if (!m_zkWorker.get().zkPathExists(initialConfigurationPath))
        {
            initializeConfiguration();
        }

        // The user file is read and rebuilt again here, even if initializeConfiguration has just
        // done so.
        byte[] configData = getConfigDataBytes();

        // An existing node is overwritten through setDataForPath, while a missing one goes through
        // createOrSetDataForPath.
        if (m_zkWorker.get().zkPathExists(requestVersionConfigurationPath))
        {
            LOGGER.info("Configuration node {} already exist, overwriting it", requestVersionConfigurationPath);
            m_zkWorker.get().setDataForPath(requestVersionConfigurationPath, configData);
        }
        else
        {
            LOGGER.info("Configuration node {} does not exist, creating it", requestVersionConfigurationPath);
            m_zkWorker.get().createOrSetDataForPath(requestVersionConfigurationPath, configData, -1);
        }

        LOGGER.info("Successfully write configuration node. {}", requestVersionConfigurationPath);
    }

    /**
     * Builds the serialized configuration: loads the user file, adds tableau_projects.language and
     * config.version as shared values, and returns the UTF-8 text written with the no-op crypto
     * provider.
     */
    private byte[] getConfigDataBytes() throws IOException
    {
        byte[] configData;
        try (
                final ByteArrayOutputStream configStream = new ByteArrayOutputStream();
                final Writer configWriter = new OutputStreamWriter(configStream, StandardCharsets.UTF_8)
        )
        {
            LOGGER.info("Storing user settings in zookeeper from {}", m_userConfigPath);
            final ClusterConfigurationBuilder clusterConfigurationBuilder =
                    ClusterConfigurationBuilder.newBuilderFromFileContent(m_userConfigPath.toFile());
            // toString of the chosen locale, for example "en" for Locale.ENGLISH or "zh_TW" for
            // Locale.TRADITIONAL_CHINESE.
            String sampleProjectsLocale = getValidLocaleForSampleProjects().toString();
            LOGGER.info("Setting language for Sample Projects: '{}'", sampleProjectsLocale);
            clusterConfigurationBuilder.addSharedValueWithoutOverrides("tableau_projects.language", sampleProjectsLocale);
            clusterConfigurationBuilder.addSharedValueWithoutOverrides("config.version", 25);
            clusterConfigurationBuilder.build().write(configWriter, CryptoProviderFactory.getNoOpCryptoProvider());
            configData = configStream.toByteArray();
        }
        return configData;
    }

    /**
     * Writes default version info to the given path if the existing version info is missing or invalid.
     *
     * @param versionInfoZNode znode object that represents versionInfo of cluster
     * @param initialConfigurationVersionPath the zk path to the ZooKeeper node tracking configuration versions for the cluster
     * @throws Exception
     */
    @VisibleForTesting
    void initializeVersionInfo(ZNode<byte[]> versionInfoZNode, String initialConfigurationVersionPath) throws Exception
    {
        LOGGER.debug("Checking if Configuration version information is initialized");
        // Valid existing data is left untouched. Otherwise the node gets the pretty-printed JSON
        // of a default-constructed VersionInfo, written with the two-argument
        // createOrSetDataForPath.
        if (!validateVersionInfo(versionInfoZNode))
        {
            LOGGER.info("Configuration version information has not been initialized or is invalid. Creating default settings");
            m_zkWorker.get().createOrSetDataForPath(
                    initialConfigurationVersionPath,
                    m_mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(new VersionInfo()));
        }
        else
        {
            LOGGER.info("Configuration version information already initialized.");
        }
    }

    /**
     * Picks the sample-projects locale in four steps. It returns the full default locale if
     * SUPPORTED_LANGUAGES matches its string, then Locale.TRADITIONAL_CHINESE if the
     * traditional-Chinese fallback list matches it, then a language-only locale if
     * SUPPORTED_LANGUAGES matches the bare language, and otherwise English. For a default of fr_CA
     * where only "fr" matches, the first two lookups fail and the third returns new Locale("fr").
     */
    @VisibleForTesting
    Locale getValidLocaleForSampleProjects()
    {
        final Locale defaultSystemLocale = getDefaultLocale();
        final String localeString = defaultSystemLocale.toString();
        int match = ConfigConstants.SUPPORTED_LANGUAGES.indexOf(localeString);
        if (match >= 0)
        {
            LOGGER.info("Detected system Locale: '{}'", localeString);
            return defaultSystemLocale;
        }

        match = ConfigConstants.TRADITIONAL_CHINESE_FALLBACK_LANGUAGES.indexOf(localeString);
        if (match >= 0)
        {
            LOGGER.info("Detected system Locale: '{}', falling back to zh_TW", localeString);
            return Locale.TRADITIONAL_CHINESE;
        }

        // Dropping the country and variant lets a regional locale fall back to its bare language
        // when only the language is listed.
        final String localeLanguage = defaultSystemLocale.getLanguage();
        match = ConfigConstants.SUPPORTED_LANGUAGES.indexOf(localeLanguage);
        if (match >= 0)
        {
            LOGGER.info("Detected system Locale: '{}'", localeLanguage);
            // Built from the language alone, so the returned locale's toString carries no country
            // part.
            return new Locale(localeLanguage);
        }

        LOGGER.info("System Locale is not supported: '{}' => defaulting to English", localeString);
        return Locale.ENGLISH;
    }

    /**
     * Kept apart from the locale logic so a subclass, such as a test double, can return a fixed
     * locale instead of the JVM default.
     */
    @VisibleForTesting
    Locale getDefaultLocale()
    {
        return Locale.getDefault();
    }

    /*
     * Updates the coordination service hosts of the pending and the currently requested
     * configuration versions with the value from the user config file.
     *
     * @param versionInfoZNode - znode holding the configuration version info
     */
    private void updateCoordinationServiceHosts(ZNode<byte[]> versionInfoZNode) throws Exception
    {
        // Reads the user file straight into settings, without ClusterConfigurationBuilder, and
        // takes only its coordinationservice.hosts value.
        final IConfigurationSettings settingsToWrite = ConfigurationSettingsImpl.newConfigurationSettingsFromFile(m_userConfigPath, CryptoProviderFactory.getNoOpCryptoProvider());
        final String coordHosts = settingsToWrite.getString("coordinationservice.hosts");
        LOGGER.debug("Updating pending and requested coordination service hosts to " + coordHosts);
        
        String pendingPath = m_zNodeLayout.getConfigurationPath("0");
        updateCoordinationServiceHostsForPath(pendingPath, coordHosts);
        
        // get the currently requested path and update the coordination service hosts for it as well
        VersionInfo versionInfo = m_mapper.readValue(versionInfoZNode.getData(), VersionInfo.class);
        // The requested version comes from the snapshot taken at the start of
        // initializeConfiguration. If it is also "0", the same node is read and rewritten twice.
        String requestedPath = m_zNodeLayout.getConfigurationPath(versionInfo.getRequestedVersion());
        updateCoordinationServiceHostsForPath(requestedPath, coordHosts);
    }
    
    /**
     * Read-modify-write of one configuration node: parses its current content, replaces
     * coordinationservice.hosts, and writes the whole document back, so every other setting in
     * that node is kept.
     */
    private void updateCoordinationServiceHostsForPath(String path, String configValue) throws Exception
    {
        final IConfigurationSettings config = getConfigurationSettings(path);
        config.put("coordinationservice.hosts", configValue);
        writeConfigurationSettings(config,path);
    }

    /**
     * Inverse of getConfigurationSettings: serializes the settings as UTF-8 with the no-op crypto
     * provider and stores them at path.
     */
    private void writeConfigurationSettings(IConfigurationSettings config, String path) throws Exception
    {
        try (
            ByteArrayOutputStream configStream = new ByteArrayOutputStream();
            final Writer configWriter = new OutputStreamWriter(configStream, StandardCharsets.UTF_8);
        )
        {
            config.write(configWriter, CryptoProviderFactory.getNoOpCryptoProvider());
            byte[] configData = configStream.toByteArray();

            m_zkWorker.get().createOrSetDataForPath(path, configData);
        }
    }
    
    private IConfigurationSettings getConfigurationSettings(String path) throws Exception
    {
        ZNode<byte[]> bytes = m_zkWorker.get().getDataForPath(path);
        // The node's bytes are parsed as UTF-8 into an empty settings object, using the no-op
        // crypto provider.
        final IConfigurationSettings config = ConfigurationSettingsImpl.newConfigurationSettings();
        try (final Reader r = new InputStreamReader(new ByteArrayInputStream(bytes.getData()), StandardCharsets.UTF_8))
        {
            config.read(r, CryptoProviderFactory.getNoOpCryptoProvider());
        }
        
        return config;
    }

    /*
     * Validates the node for Version Info. Should be used only after calling getDataForPath
     *
     * @param versionInfoZNode - znode holding the configuration version info
     * @return boolean - If True, node is correctly parsed. If False, node has possible errors.
     */
    private boolean validateVersionInfo(ZNode<byte[]> versionInfoZNode)
    {
        // A missing node or a null payload counts as uninitialized rather than as an error.
        if ((versionInfoZNode == null) || (versionInfoZNode.getData() == null))
        {
            return false;
        }
        try
        {
            VersionInfo versionInfo = m_mapper.readValue(versionInfoZNode.getData(), VersionInfo.class);
            // Parsing alone is not enough: JSON that maps to VersionInfo but has no requested
            // version is rejected too. Any mapper exception also yields false, so callers only
            // ever see true or false.
            return versionInfo.getRequestedVersion() != null;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
