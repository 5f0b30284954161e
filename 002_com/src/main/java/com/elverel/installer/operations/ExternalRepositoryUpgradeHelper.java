package com.elverel.installer.operations;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.elverel.commandline.commons.LocalizedString;
import com.elverel.installer.InstallerException;
import com.elverel.installer.InstallerExitCode;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.connection.PgsqlConnectionBuilder;
import com.elverel.service.repository.util.PostgresVersionReader;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.util.ExternalRepositoryConfigOptionLoader;
import com.elverel.tabadmin.webapp.viewmodels.ExternalRepositorySettingsType;
import com.elverel.tabadmin.webapp.viewmodels.ExternalRepositoryValidationResultType;
import com.elverel.tabadmin.webapp.viewmodels.ExternalServiceListType;
import com.elverel.utils.PostgresVersion;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to hide the specifics of upgrading to a new version of an external repository.
 *
 * The pending external repository settings are read from a local config file and validated, either
 * through the server's external repository validation API or, for older servers, by connecting to the
 * database locally. Sanity checks are performed on the Postgres version to try to catch mistakes during
 * the upgrade.
 *
 * The Postgres version sanity checks can be relaxed with a list of alternate versions, or disabled
 * with the wildcard value.
 */
public class ExternalRepositoryUpgradeHelper {
    private final static Logger LOGGER = LoggerFactory.getLogger(ExternalRepositoryUpgradeHelper.class);

    // Property to control which Postgres versions are accepted as valid for online upgrades
    static final String ALTERNATE_PGSQL_VERSION_CHECK = "external.service.pgsql.alternateversions";
    // Separator to allow multiple values in ALTERNATE_PGSQL_VERSION_CHECK
    private static final String ALTERNATE_PGSQL_VERSION_SEPARATOR = ",";
    // Special value to disable all Postgres version checks (both same and alternate)
    private static final String WILDCARD_PGSQL_VERSION = "*";
    /**
     * If the server we are upgrading from is of a version that precedes support for the settings
     * verification API, the settings are validated locally instead.
     *
     * This pattern matches the server versions that do not have the verification API.
     */
    static final String PRE_SUPPORT_VERIFY_VERSION = "^((10)|(2018)|(2019)|(20201)|(20202)|(20203)).*";

    /**
     * If the server we are upgrading from is of a version that precedes support for External Repository,
     * it is treated as not using an external repository.
     *
     * This pattern matches the server versions without External Repository support.
     */
    static final String PRE_SUPPORT_EXT_REPO_VERSION = "^((10)|(2018)|(20191)|(20192)).*";
    // Config file for Postgres settings when upgrading external repositories
    public static final String EXTERNAL_REPOSITORY_UPGRADE_CONFIG_FILE =
            "external.service.pgsql.upgrade.config.file";
    // SSL certificates file for Postgres settings when upgrading external repositories
    public static final String EXTERNAL_REPOSITORY_UPGRADE_CERT_FILE =
            "external.service.pgsql.upgrade.ssl.cert.file";

    private final LocalizedString m_loc;
    private final ServerApiFactory m_serverApiFactory;
    private final InstallerConfiguration m_configuration;
    private final BackupRestoreRepositoryHelper m_backupRestoreRepositoryHelper;
    private final IConfiguration m_initialConfiguration;
    /**
     * Null until usesExternalRepository first runs; the answer is then cached for this helper.
     */
    private Boolean m_hasExternalRepository;
    /**
     * Set only after a validation succeeds.
     */
    private boolean m_settingsHaveBeenValidated;
    private String m_newPgsqlVersion;
    private Set<String> m_alternatePgsqlVersions;
    private FileExistsChecker m_fileExistsChecker;

    public ExternalRepositoryUpgradeHelper(InstallerConfiguration configuration,
            IConfiguration initialConfiguration,
            BackupRestoreRepositoryHelper backupRestoreRepositoryHelper,
            ServerApiFactory factory) {
        m_loc = LocalizedString.getInstance("tabadmin_cli_messages");

        m_configuration = configuration;
        m_initialConfiguration = initialConfiguration;
        m_newPgsqlVersion = m_configuration.getPgVersion();
        m_serverApiFactory = factory;
        m_backupRestoreRepositoryHelper = backupRestoreRepositoryHelper;
        // Alternate versions are read once, from the initial configuration rather than the
        // installer configuration.
        m_alternatePgsqlVersions = getAlternateVersions(initialConfiguration);
        m_fileExistsChecker = new FileExistsChecker();
    }

    /**
     * Read the external repository settings and validate them.
     */
    public ExternalRepositorySettingsType loadPendingExternalRepositorySettings() {
        ExternalRepositorySettingsType setting = readSettings();
        validateRepository(setting);
        return setting;
    }

    /**
     * Read the pending external postgres repository configuration from a local file.
     */
    @VisibleForTesting
    ExternalRepositorySettingsType readSettings() {
        String configFileName = m_configuration.getProperty(EXTERNAL_REPOSITORY_UPGRADE_CONFIG_FILE);
        // SSL counts as enabled when the property is absent.
        Boolean sslEnabled = m_initialConfiguration
                .getProperty("pgsql.ssl.enabled", Boolean.class, Boolean.TRUE);
        if (StringUtils.isBlank(configFileName)) {
            throw new InstallerException(
                    m_loc.getString("upgrader.preflight.externalrepository.option.configfile.missing"),
                    InstallerExitCode.InternalError);
        }
        if (!m_fileExistsChecker.doesFileExist(configFileName)) {
            throw new InstallerException(
                    m_loc.getString("upgrader.preflight.externalrepository.option.configfile.notfound",
                            configFileName),
                    InstallerExitCode.InternalError);
        }

        // Stays null when SSL is off, so no certificate file is checked or passed to the loader.
        String certFileName = null;
        if (sslEnabled) {
            certFileName = m_configuration.getProperty(EXTERNAL_REPOSITORY_UPGRADE_CERT_FILE);
            // A blank certificate name passes here; the loader decides whether certificates are
            // required.
            if (StringUtils.isNotBlank(certFileName) && !m_fileExistsChecker.doesFileExist(certFileName)) {
                throw new InstallerException(
                        m_loc.getString(
                                "upgrader.preflight.externalrepository.option.certfile.notfound",
                                certFileName),
                        InstallerExitCode.InternalError);
            }
        }

        ExternalRepositoryConfigOptionLoader loader = new ExternalRepositoryConfigOptionLoader();
        ExternalRepositorySettingsType repositorySettings = null;
        try {
            repositorySettings = loader.loadSettings(configFileName, Optional.ofNullable(certFileName),
                    Optional.of(sslEnabled));
        } catch (ExternalRepositoryConfigOptionLoader.InvalidFieldException e) {
            // A missing certificate gets its own message only when no certificate file was named.
            // Any other invalid field is rethrown unchanged.
            if (e.getInvalidFields()
                    .contains("sslcertificates")
                    && StringUtils.isBlank(certFileName)) {
                throw new InstallerException(
                        m_loc.getString(
                                "upgrader.preflight.externalrepository.option.certfile.missing"),
                        InstallerExitCode.InternalError);
            }
            throw e;
        }
        return repositorySettings;
    }

    /**
     * Return true if a server from that version supports verifying external repository settings.
     *
     * @return true, if the API is supported.
     */
    @VisibleForTesting
    boolean serverSupportsVerifySettingsAPI() {
        return !m_configuration.getOldVersion()
                .matches(PRE_SUPPORT_VERIFY_VERSION);
    }

    /**
     * Return true if a server from that version supports External Repositories.
     *
     * @return true, if the API is supported.
     */
    @VisibleForTesting
    boolean serverSupportsExternalRepository() {
        return !m_configuration.getOldVersion()
                .matches(PRE_SUPPORT_EXT_REPO_VERSION);
    }

    /**
     * Determine if the active node's external postgres repository needs to be upgraded.
     *
     * @return true if the external postgres repository needs to be upgraded
     */
    public boolean needsExternalRepositoryUpgrade() {
        if (usesExternalRepository()) {
            // Never reports an upgrade for servers without an external Postgres repository.
            return m_backupRestoreRepositoryHelper.isPostgresMajorVersionChange();
        } else {
            return false;
        }
    }

    /**
     * Get whether or not the server being upgraded uses an external repository.
     *
     * @return true, if it uses an external repository.
     */
    public boolean usesExternalRepository() {
        // if the getConfiguredExternalServices API is not present, return false.
        if (m_hasExternalRepository == null) {
            // Older servers lack getConfiguredExternalServices, so no client call is made for
            // them.
            if (serverSupportsExternalRepository()) {

                ServerApi client = m_serverApiFactory.getClient();
                ExternalServiceListType configuredExternalServices = client.getConfiguredExternalServices();

                Set<String> enabledExternalServices = configuredExternalServices.getEnabledExternalServices();
                // True only when the Postgres service is among the enabled external services.
                m_hasExternalRepository = enabledExternalServices.contains(ServiceConfiguration.PGSQL.getServiceName());
            } else {
                m_hasExternalRepository = false;
            }
        }
        return m_hasExternalRepository;
    }

    @VisibleForTesting
    void validateRepository(ExternalRepositorySettingsType settingsType) {
        // Ensure this validation is only done once per upgrade run
        if (!m_settingsHaveBeenValidated) {
            // Both paths end in validateRepositoryVersion, so the same version rules apply either
            // way.
            if (serverSupportsVerifySettingsAPI()) {
                validateRepositoryOnServer(settingsType);
            } else {
                validateSettingsLocally(settingsType);
            }

            // A throw before this line leaves the flag false, so a later call validates again.
            m_settingsHaveBeenValidated = true;
        }
    }

    /**
     * Use the server's external repository validation API to confirm the proposed settings are valid.
     */
    private void validateRepositoryOnServer(ExternalRepositorySettingsType settings) {
        ServerApi client = m_serverApiFactory.getClient();

        ExternalRepositoryValidationResultType result = client.validateExternalRepositorySettings(settings);
        validateRepositoryVersion(result.getVersion());
    }

    /**
     * Check proposed settings locally by connecting to the database and determining the version.
     */
    private void validateSettingsLocally(ExternalRepositorySettingsType settings) {
        RepositoryFlavor flavor = RepositoryFlavor.fromString(settings.getFlavor());
        String pems = null;
        // Certificates are Base64 and decoded to UTF-8 PEM text only when SSL is required;
        // otherwise null is passed.
        if (settings.isRequireSsl()) {
            pems = new String(Base64.getDecoder()
                    .decode(settings.getSslCertificates()),
                    StandardCharsets.UTF_8);
        }

        // Connects to the "postgres" database only to read the server version string.
        PgsqlConnectionBuilder builder = new PgsqlConnectionBuilder().withApplicationName(getClass().getName())
                .withDatabase("postgres")
                .withFlavor(flavor)
                .sslEnabled(settings.isRequireSsl())
                .withSSLMode(flavor.getSslMode())
                .withCertPems(pems)
                .withLoginName(settings.getMasterUsername())
                .withSecret(settings.getMasterPassword())
                .withHost(settings.getHost())
                .withPort((int) settings.getPort());

        String actualVersion;
        // The connection is closed by try-with-resources once the version is read.
        try (Connection connection = builder.buildConnection()) {
            actualVersion = new PostgresVersionReader().getVersionAsString(connection);
        } catch (SQLException e) {
            throw new InstallerException(
                    m_loc.getString("upgrader.preflight.externalrepository.verify.local.failed"),
                    InstallerExitCode.InternalError, e);
        }
        validateRepositoryVersion(actualVersion);
    }

    /**
     * Validate the Postgres version of the external repository being upgraded.
     *
     * This requires that an existing Postgres database is already available
     * as an external repository to confirm that the new Postgres version is
     * the version expected.
     */
    @VisibleForTesting
    void validateRepositoryVersion(String actualVersion) {
        PostgresVersion actual = new PostgresVersion(actualVersion);
        PostgresVersion target = new PostgresVersion(m_newPgsqlVersion);

        // Passes when majors are equal and the actual minor is at least the target minor. With
        // target minor 3, actual minor 5 passes, minor 1 falls through to the overrides, and a
        // different major always does.
        if (target.areMajorVersionEqual(actual) &&
            target.getMinorVersion() <= actual.getMinorVersion()) {
            // Actual version matches target, continue
        } else if (skipVersionCheck() ||
                m_alternatePgsqlVersions.contains(actualVersion)) {
            // Check was overridden to ignore the version; continue
        } else {
            throw new InstallerException(m_loc.getString(
                    "upgrader.preflight.externalrepository.verify.version.incorrect",
                    m_newPgsqlVersion,
                    actualVersion),
                    InstallerExitCode.InternalError);
        }
    }

    /**
     * Parse all the acceptable alternate Postgres versions from the initial configuration.
     */
    @VisibleForTesting
    Set<String> getAlternateVersions(IConfiguration configuration) {
        String commaSepValues = configuration.getProperty(ALTERNATE_PGSQL_VERSION_CHECK);
        LOGGER.debug("alternatePgsqlVersions: {}", commaSepValues);

        // With no property, the set is empty and only the exact major/minor check applies.
        if (commaSepValues == null) {
            return Collections.emptySet();
        } else {
            // Entries are trimmed and blanks dropped: "A , ,B" yields {"A","B"}.
            return Sets.newHashSet(commaSepValues.split(ALTERNATE_PGSQL_VERSION_SEPARATOR))
                    .stream()
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .collect(Collectors.toSet());
        }
    }

    /**
     * True if the wildcard is in the alternate versions.
     */
    private boolean skipVersionCheck() {
        // The wildcard must be a whole entry after trimming: " * " counts, "12.*" does not.
        return m_alternatePgsqlVersions.contains(WILDCARD_PGSQL_VERSION);
    }

    /**
     * Real implementation of a class to check whether files exist.
     */
    static class FileExistsChecker {
        public boolean doesFileExist(String filename) {
            Path filePath = Paths.get(filename);
            return filePath.toFile()
                    .exists();
        }
    }
}
