package com.elverel.tabadmin.agent.util.configuration;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.springframework.core.convert.ConversionException;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * Represents a global configuration.
 *
 */
public interface IConfiguration {

    public static final String CONFIGURATION_VERSION_KEY = "config.version";

    /**
     * Property values are strings, so convert before comparing against this int, e.g.
     * getRequiredProperty(CONFIGURATION_VERSION_KEY, Integer.class).
     */
    public static final int CURRENT_CONFIGURATION_VERSION = 25;

    public static final String CLUSTER_ID = "cluster.id";

    public static final String NODE_ID = "node.id";

    public static final String CONFIG_NAME = "config.name";

    public static final String CONFIG_FILE = "config.file";

    public static final String INSTALL_DIR = "install.dir";

    public static final String DATA_DIR = "data.dir";

    public static final String DATA_DIR_NAME = "data.dir.name";

    public static final String VERSION = "version";

    public static final String OLD_VERSION = "version.old";

    public static final String COORDINATIONSERVICE_HOSTS = "coordinationservice.hosts";

    public static final String CONTROLLER_PORT = "tabadmincontroller.port";

    /**
     * The key is "server.host", not a tabadmincontroller.* key like CONTROLLER_PORT.
     */
    public static final String CONTROLLER_HOST = "server.host";

    public static final String CONTROLLER_NODE_ID = "server.node.id";

    public static final String GATEWAY_PORT = "gateway.port";

    public static final String VIZPORTALMAINTENANCE_PORT = "vizportalmaintenance.port";

    public static final String ENABLE_LEGACY_PATHS = "legacypaths.enable";

    public static final String PRETSM_UPGRADE = "preTsmUpgrade";

    public static final String POSTGRES_TIMEOUT = "postgres.timeout";

    public static final String LEADER_TIMEOUT = "leader.timeout";

    public static final String ENABLE_ACTUATOR = "endpoints.enabled";

    public static final String ENABLE_HEALTH_ACTUATOR = "endpoints.health.enabled";

    // Used to indicate that all async jobs the controller creates should be immediately successful.
    public static final String DISABLE_SERVICE_RELIABILITY_FOR_TESTS = "disableServiceReliabilityFeaturesForTests";

    // suppress TSM operations
    public static final String SUPPRESS_TSM = "tsm.suppress";

    public static final String TRUST_ADMIN_CONTROLLER_CERT = "trustAdminControllerCert";

    public static final String NO_PROMPT_MODE = "noPrompt";

    public static final String SKIP_PFC  = "skipPreflightCheck";

    public static final String APP_INSTALLER_SERVICE_INSTALL_TIMEOUT_IN_SECONDS = "serviceInstall.timeoutInSeconds";

    public static final String CURATOR_CONNECTION_TIMEOUT_IN_MS = "curator.config.connectionTimeoutInMs";

    // The ZooKeeper client port to be used by ZooKeeper
    public static final String ZOOKEEPER_0_CLIENT_PORT = "appzookeeper_0.client.port";

    public static final String ZOOKEEPER_0_PEER_PORT = "appzookeeper_0.peer.port";

    public static final String ZOOKEEPER_0_LEADER_PORT = "appzookeeper_0.leader.port";

    public static final String ZOOKEEPER_0_SECURE_CLIENT_PORT = "appzookeeper_0.secure_client.port";

    // The ZooKeeper authentication method to be used when generating zookeeper config files during
    // configure
    public static final String ZOOKEEPER_AUTHENTICATION_METHOD = "zookeeper.tsm.authentication.method";

    // The ZooKeeper username and password to be used when interacting with ZooKeeper via TSM.
    public static final String ZOOKEEPER_USERNAME = "zookeeper.tsm.username";

    public static final String ZOOKEEPER_PASSWORD = "zookeeper.tsm.password";

    // The ZooKeeper "versioned storage bypass locking" value to be set when generating ZooKeeper
    // config files
    public static final String ZOOKEEPER_VERSIONED_STORAGE_BYPASS_LOCKING = "zookeeper.versioned_storage.bypass_locking";

    // Number of seconds that ZK client should wait to get a connection to ZK server, will be via tsm
    public static final String ZOOKEEPER_CONNECTION_TIMEOUT_IN_SECS = "coordinationservice.connectionTimeoutInSecs";

    // The maximum number of attempts that the ZooKeeper client should attempt re-establishing
    // connection to ZooKeeper
    public static final String ZOOKEEPER_CONNECTION_MAX_NUMBER_OF_RETRIES = "coordinationservice.connectionMaxNumberOfRetries";

    // Allows Tableau admins to grant access to TSM and TABCMD on Unix systems to members of the
    // merged list of groups keyed under this property string.
    public static final String TSM_AUTHORIZED_GROUPS = "tsm.authorized.groups";

    // Configuration properties for the names of unprivileged and privileged accounts to be used by
    // the Stolon microservice architecture
    public static final String LINUX_UNPRIVILEGED_ACCOUNT_CONFIG_KEY = "service.linux.unprivileged_user";

    public static final String LINUX_PRIVILEGED_ACCOUNT_CONFIG_KEY = "service.linux.privileged_user";

    public static final String HOST = "host";
    public static final String FILETRANSFER_PORT = "tabadminagent.filetransfer.port";
    public static final String COLUMBO_PORT = "tabadminagent.columbo.port";

    public static final String AGENT_STATUS_DELAY = "tabadminagent.statuswriter.delay.seconds";
    public static final String AGENT_MAX_STATUS_INTERVAL = "tabadminagent.statuswriter.max_interval_in_minutes";

    public static final String AGENT_EXTERNAL_SERVICE_STATUS_DELAY
            = "tabadminagent.externalservice.status.delay.seconds";

    public static final String FILETRANSFER_CLEANUP_INTERVAL_SECONDS
            = "filetransfer.cleanup_interval_in_seconds";

    // The maximum number of children the ZPackages node in ZooKeeper is allowed to contain
    public static final String MAX_ZNODE_CHILDREN = "tsm.znode_children.max";

    public static final String ARTIFACTS_RECONCILER_ENABLED = "artifacts_reconciler.enabled";

    public static final String ENABLE_REMOTE_ARTIFACT_REPOSITORY_FETCH
            = "remote_artifact_repository_fetch.enabled";

    /**
     * This is a format template, not a key by itself: String.format(WORKER_WORKER, 2) gives
     * "worker2".
     */
    public static final String WORKER_WORKER = "worker%d";

    public static final String PORT_RANGE_MIN = "ports.range.min";

    public static final String PORT_RANGE_MAX = "ports.range.max";

    public static final String PORTS_BLOCKLIST = "ports.blocklist";

    public static final String MAX_WAIT_FOR_LOCK_SECS_KEY = "topologystore.config.maxWaitForLock";

    public static final String SAAS_ENABLED = "saas.enabled";

    public static final String PUBLIC_ENABLED = "public.enabled";

    /**
     * This is a different key from ZOOKEEPER_CONNECTION_TIMEOUT_IN_SECS; the two are set and read
     * independently.
     */
    public static final String ZOOKEEPER_CONNECTION_TIMEOUT_SECONDS
            = "zookeeper.connection.timeout_in_seconds";

    public static final String ZOOKEEPER_CONNECTION_RETRY_INTERVAL_SECONDS
            = "zookeeper.connection_retry_interval_in_seconds";

    public static final String SOCKET_CONNECTION_RETRY_DELAY_SECONDS
            = "socket.connection_retry_delay_in_seconds";

    // The number of times to attempt to ping the Postgres server during a restore.
    public static final String RESTORE_CONNECTION_RETRY_COUNT = "restore.connection_retry_count";

    /**
     * Each timeout key below carries its unit in the key name, seconds or minutes. A new key's
     * suffix should match the unit its value is given in.
     */
    public static final String PGSQL_APPLY_CUSTOM_PERMISSIONS_TIMEOUT_SECONDS
            = "pgsql.applycustompermissions.timeout_in_seconds";

    public static final String INITIALIZE_PRETSM_TIMEOUT_MINUTES
            = "initialize.pretsm.timeout_in_minutes";

    public static final String INITIALIZE_SERVER_TIMEOUT_MINUTES
            = "initialize.server.timeout_in_minutes";

    public static final String START_SERVER_TIMEOUT_MINUTES = "start.server.timeout_in_minutes";

    public static final String RESTART_SERVER_TIMEOUT_MINUTES = "restart.server.timeout_in_minutes";

    public static final String STOP_SERVER_TIMEOUT_MINUTES = "stop.server.timeout_in_minutes";

    public static final String SERVICE_CONFIGURATION_TIMEOUT_MINUTES
            = "service.configuration.timeout_in_minutes";

    public static final String PGSQL_INTERACTIONS_TIMEOUT_MINUTES
            = "pgsql.interactions.timeout_in_minutes";

    /**
     * This key uses the suffix timeout_s rather than timeout_in_seconds, so lookups must use this
     * exact string.
     */
    public static final String PGSQL_STOP_TIMEOUT_SECONDS = "pgsql.command.stop.timeout_s";

    public static final String DATABASE_MAINTENANCE_CONNECTION_TIMEOUT_MINUTES
            = "database_maintenance.connection.timeout_in_minutes";

    public static final String DATABASE_MAINTENANCE_SOCKET_READ_TIMEOUT_MINUTES
            = "database_maintenance.socket_read.timeout_in_minutes";

    public static final String ZIPLOGS_TIMEOUT_MINUTES
            = "ziplogs.timeout_in_minutes";

    public static final String SENDLOGS_TIMEOUT_MINUTES
            = "sendlogs.timeout_in_minutes";

    public static final String GENERATE_BACKUP_TIMEOUT_MINUTES
            = "generate_backup.timeout_in_minutes";

    public static final String SNAPSHOT_PREPARE_TIMEOUT_MINUTES
            = "snapshot.prepare.timeout_in_minutes";

    public static final String SNAPSHOT_COMPLETE_TIMEOUT_MINUTES
            = "snapshot.complete.timeout_in_minutes";

    public static final String UPGRADE_COMPLETE_TIMEOUT_MINUTES
            = "upgrade.complete.timeout_in_minutes";

    public static final String SITE_EXPORT_TIMEOUT_MINUTES
            = "site.export.timeout_in_minutes";

    public static final String SITE_RESOURCE_VALIDATION_TIMEOUT_MINUTES
            = "site.resource_validation.timeout_in_minutes";

    public static final String SITE_IMPORT_TIMEOUT_MINUTES
            = "site.import.timeout_in_minutes";

    public static final String SITE_UNLOCK_TIMEOUT_MINUTES
            = "site.unlock.timeout_in_minutes";

    public static final String FILESTORE_DECOMMISSION_TIMEOUT_MINUTES
            = "filestore.decommission.timeout_in_minutes";

    public static final String REGENERATE_INTERNAL_TOKENS_TIMEOUT_MINUTES
            = "regenerate_internal_tokens.timeout_in_minutes";

    public static final String REGENERATE_ENCRYPTION_KEYS_TIMEOUT_MINUTES
            = "regenerate_encryption_keys.timeout_in_minutes";

    public static final String ROTATE_ZOOKEEPER_SECRETS_TIMEOUT_MINUTES
            = "rotate_zookeeper_secrets.timeout_in_minutes";

    public static final String FINALIZE_ZOOKEEPER_TRUSTSTORE_TIMEOUT_MINUTES
            = "finalize_zookeeper_truststore.timeout_in_minutes";

    public static final String REPOSITORY_FAILOVER_TIMEOUT_MINUTES
            = "repository.failover.timeout_in_minutes";

    public static final String CLEANUP_TIMEOUT_MINUTES
            = "cleanup.timeout_in_minutes";

    public static final String CONFIGURE_SEARCH_SERVER_JOB_TIMEOUT_MINUTES
            = "searchserver.configure_job.timeout_in_minutes";

    public static final String EXTERNAL_STORAGE_JOB_TIMEOUT_MINUTES
            = "external_storage.job.timeout_in_minutes";

    public static final String REBUILD_SEARCH_INDEX_TIMEOUT_MINUTES
            = "rebuild.search_index.timeout_in_minutes";

    public static final String KMS_CHANGE_MODE_TIMEOUT_MINUTES
            = "kms.change_mode.timeout_in_minutes";

    public static final String DEFAULT_IDENTITY_STORE_INSTANCE_INITIALIZE_TIMEOUT_MINUTES
            = "default_identity_store_instance.initialize.timeout_in_minutes";

    public static final String UPDATE_SERVER_TOPOLOGY_TIMEOUT_MINUTES
            = "update_server_topology.timeout_in_minutes";

    public static final String POST_UPGRADE_JOB_TIMEOUT_MINUTES
            = "post_upgrade_job.timeout_in_minutes";

    public static final String INDEPENDENT_GATEWAY_JOB_TIMEOUT_IN_MINUTES
            = "independent_gateway_job.timeout_in_minutes";

    public static final String DISABLE_IND_GW_TIMEOUT_MINUTES
            = "disable_independent_gateway_job.timeout_in_minutes";

    public static final String INDEX_AND_SEARCH_SERVER_INITIALIZE_TIMEOUT_MINUTES
            = "indexandsearchserver.initialize.timeout_in_minutes";

    public static final String UPDATE_JMX_TIMEOUT_MINUTES
            = "update_jmx_job.timeout_in_minutes";

    /**
     * Cron Schedule for cleaning up generated installers in Server tsmpackagecleaner.
     */
    public final static String TSM_PACKAGE_CLEANER_CRON_SCHEDULE =
            "tabadminagent.tsm_package_cleaner.cron_schedule";

    public final static String KEYSTORES_DIR = "keystores";

    public final static String LICENSE_SERVER = "license.server";

    public final static String LICENSESERVICE_VENDOR_DAEMON_PORT =
            "licenseservice.vendor_daemon.port";

    public static final String SERVERAUTHORIZATIONTORUN_ENABLED =
            "serverauthorizationtorun.enabled";

    public static final String SERVERAUTHORIZATIONTORUN_CHOICE = "serverauthorizationtorun.choice";

    // Are we running HA mode.
    public static final String HA_ENABLED = "ha2.enabled";

    public static final String HA_FILESTORE = "ha2.filestore.enabled";

    public static final String SERVER_CRASH_UPLOAD_WORK_DIR = "servercrashupload.work.dir";

    public static final String SERVER_CRASH_UPLOAD_LOG_DIR = "servercrashupload.log.dir";

    public static final String SERVER_CRASH_UPLOAD_CONFIG_DIR = "servercrashupload.config.dir";

    public static final String SERVER_CRASH_UPLOAD_APP = "servercrashupload.app";

    // The path to the directory containing crash dumps on Windows systems, to be passed to the
    // Crashpad handler that is executed when a backgrounder worker process crashes
    public static final String SERVER_CRASH_UPLOAD_DUMPS_DIR = "service.crashdump.dir";

    // The path to the directory where crash dumps will temporarily be written on Windows systems
    public static final String SERVER_CRASH_UPLOAD_DUMPS_TEMP_DIR = "service.crashdump.temp.dir";


    public static final String KEYSTORE_PWD = "server.ssl.key-store-password";

    public static final String KEY_PWD = "server.ssl.key-password";

    public static final String SSL_KEYSTORE_FILENAME = "server.ssl.key-store";

    public static final String SSL_KEY_ALIAS = "server.ssl.key-alias";

    public static final String SSL_CIPHER = "server.ssl.ciphers";

    // Whether ssl is configured or not.
    public static final String SSL_ENABLED_KEY = "server.ssl.enabled";

    public static final String SSL_PROTOCOL_SETTING = "server.ssl.protocol";

    // Keystore file name for storing the "private" self signed CA cert.
    public static final String CA_KEYSTORE_FILENAME = "ca.keystore";

    // The path to the openssl configuration file
    public static final String OPENSSL_CONF_FILE = "openssl.config.file";

    public static final String BOOTSTRAP_USER_NAME = "bootstrap.user.name";

    public static final String BOOTSTRAP_USER_PASSWORD = "bootstrap.user.password";

    public static final String BOOTSTRAP_SETTINGS_FILE = "bootstrap.file";

    public static final String BOOTSTRAP_CERTIFICATE = "bootstrap.ssl.cert";

    public static final String BOOTSTRAP_CRYPTO_KEYSTORE = "bootstrap.crypto.keystore";

    public static final String BOOTSTRAP_TOKS_CRYPTO_KEYSTORE = "bootstrap.toks.crypto.keystore";

    public static final String BOOTSTRAP_COOKIE_AUTH_VALUE = "bootstrap.cookie.value";

    public static final String BOOTSTRAP_COOKIE_AUTH_USER = "bootstrap.cookie.user";

    public static final String BOOTSTRAP_COOKIE_AUTH_NAME = "bootstrap.cookie.name";

    public static final String BOOTSTRAP_COOKIE_AUTH_MAXAGE = "bootstrap.cookie.maxAge";

    /**
     * When set to true, indicates bootstrap should use Cookie Authentication to authenticate the
     * bootstrap user
     */
    public static final String BOOTSTRAP_COOKIE_AUTH_ENABLED = "bootstrap.cookie.enabled";

    /**
     * When set to true passwordless initialization as well as all other passwordless features
     * are enabled
     */
    public static final String PASSWORDLESS_BOOTSTRAP_ENABLED = "features.PasswordlessBootstrapInit";

    // Timestamp of the runtime configuration (REM settings and overrides)
    public static final String CONFIG_TIMESTAMP = "config.timestamp";

    // Postgres Major Version to be used.
    public static final String PG_VERSION = "pg.version";

    public static final String BACKUP_FILENAME = "backup.filename";

    // TSM stores whether it is doing an upgrade or a downgrade
    public static final String IS_DOWNGRADE = "version.downgrade";


    // The ClientFileService HTTP data transfer port
    public static final String CFS_FILE_PORT = "clientfileservice.port";

    // The ClientFileService HTTP status/control port
    public static final String CFS_STATUS_PORT = "clientfileservice.status.port";

    // The password for the CFS identity in zookeeper
    public final static String CFS_ZOOKEEPER_PASSWORD = "clientfileservice.zookeeper.password";

    // The username for the CFS identity in zookeeper
    public final static String CFS_ZOOKEEPER_USERNAME = "clientfileservice.zookeeper.username";

    public static final String ZK_OPERATION_RETRY_LIMIT_CONFIG_PARAM =
            "coordinationservice.operationretrylimit";

    public static final String ZK_OPERATION_RETRY_DELAY_CONFIG_PARAM =
            "coordinationservice.operationretrydelay";

    /**
     * Despite the constant name, this reads the "operationtimeout" key. The connection timeouts
     * are under coordinationservice.connectionTimeoutInSecs and
     * zookeeper.connection.timeout_in_seconds.
     */
    public static final String ZK_CONNECTION_TIMEOUT_CONFIG_PARAM =
            "coordinationservice.operationtimeout";

    public static final String ZK_SESSION_TIMEOUT_CONFIG_PARAM =
            "coordinationservice.sessiontimeout";

    /**
     * This is the same key string as COORDINATIONSERVICE_HOSTS, so both constants address one
     * entry. Changing either string alone would split them into two keys.
     */
    public static final String ZK_CONN_STRING_CONFIG_PARAM = "coordinationservice.hosts";

    public static final String STANDALONE_MODE = "mode.standalone.enabled";

    /**
     * Key for Hosts Configuration String in the form host;id;host;id;...
     */
    public static final String WORKER_HOSTS_CFG_STRING = "worker.hosts";

    /**
     * Number of previous/retained versions of each package artifact to keep on disk/in ZooKeeper.
     */
    public static final String TSM_RETAINED_PACKAGE_VERSION_COUNT
            = "tabadminagent.retained_package_versions.count";

    /**
     * The directory to write service discovery files in
     */
    public static final String SERVICE_DISCOVERY_DIR = "config.service_discovery.dir";

    public static final String KMS_ENABLED = "features.KMS_EncryptionAtRest";

    public static final String AWS_KMS_ENABLED = "features.AWS_KMS_EncryptionAtRest";

    public static final String SMTP_TLS_FEATURE_FLAG = "features.SMTPTLSSupport";

    public static final String CUSTOM_CERT_FILE_BYTES = "custom.ssl.cert.file_bytes";

    public static final String SECRETS_MANAGEMENT_CHANGE = "secrets_management.change";

    public static final String SECRETS_PROVIDER_FEATURE_FLAG = "features.SecretsStorageInOnline";

    public static final String SECRETS_PROVIDER_ENABLED_FLAG = "secretsprovider.client.enabled";

    public static final String SECRETS_PROVIDER_SOURCE_FLAG =
            "secretsprovider.secrets_source.enabled";

    public static final String HOSTEDCOMMANDER_API_AUTH_FLAG =
            "hostedcommander.api.authentication.enabled";

    public static final String ZOOKEEPER_MTLS_FEATURE_FLAG = "features.ZkMTLS";

    public static final String ZOOKEEPER_REQUIRE_SECURE_CLIENT_CONNECTIONS
            = "zookeeper.server.require_secure_client_connections";

    /**
     * Adapts a Properties object as a read-only IConfiguration. The adapter keeps a reference to
     * configProperties rather than a copy, so later puts into that object are seen by getProperty.
     * Lookups go through Properties.getProperty, so keys present only in its defaults table are
     * found too.
     */
    public static IConfiguration getIConfigurationFromProperties(Properties configProperties) {
        return new IConfiguration() {
            @Override
            public String getProperty(String property) {
                // Returns null for an absent key. getRequiredProperty turns that into an
                // IllegalArgumentException, and getProperty(key, type, default) turns it into the
                // default.
                return configProperties.getProperty(property);
            }

            @Override
            public Set<String> keySet() {
                // stringPropertyNames skips entries whose key or value is not a String and
                // includes keys from the defaults table. The returned set is not backed by the
                // Properties object, so it is a snapshot taken at call time.
                return configProperties.stringPropertyNames();
            }

            @Override
            public void watchTheseProperties(Set<String> toBeWatched,
                    IPropertiesChangeListener listener, String appComponent) {
                // Properties has no change notification, so watching is unsupported here. Callers
                // that register listeners need another IConfiguration implementation.
                throw new UnsupportedOperationException();
            }

            @Override
            public void stopWatching(String appComponent) {
                // This throws even when nothing was ever watched, so code that calls stopWatching
                // unconditionally fails on this adapter.
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Attempts to retrieve property for a specified key.
     *
     * @param key The key to retrieve its property value for.
     * @return The value associated with the specified key.
     */
    public String getProperty(String key);

    /**
     * Returns a set of keys in this property list where the key and its corresponding value are
     * strings.
     *
     * @return a set of keys in this property list where the key and its corresponding value are
     *         strings.
     */
    public Set<String> keySet();

    /**
     * Adds watches on the values associated with the specified set of keys.
     *
     * @param toBeWatched The specified keys.
     * @param listener The listener to call if the watched value changes.
     * @param appComponent The name of the listening component.
     */
    void watchTheseProperties(Set<String> toBeWatched, IPropertiesChangeListener listener,
            String appComponent);

    /**
     * Removes the caller from any set of listeners being watched against.
     *
     * @param appComponent The name of the listening component.
     */
    void stopWatching(String appComponent);

    /**
     * Get a required property of the given type.
     *
     * @param key config key
     * @param type return value type
     * @return config getProperty value
     */
    default <T> T getRequiredProperty(String key, Class<T> type) {
        // Only null counts as missing. An empty or blank value passes this check and goes on to
        // conversion.
        final String value = getProperty(key);
        if (value == null) {
            throw new IllegalArgumentException(
                String.format("Missing value for property [%s] of type [%s]", key,
                        type.getSimpleName()));
        }

        // canConvert only checks that a String-to-type converter exists; it says nothing about
        // this particular value. For example, "25" with Integer.class gives 25. But "abc" with
        // Integer.class passes canConvert, and convert then throws a ConversionFailedException
        // rather than the IllegalArgumentException below.
        ConversionService conversionService = new DefaultConversionService();
        if (conversionService.canConvert(String.class, type)) {
            return conversionService.convert(value, type);
        } else {
            // Reached only for target types that have no String converter registered in
            // DefaultConversionService.
            throw new IllegalArgumentException(
                String.format("Cannot convert value [%s] to target type [%s]", value,
                    type.getSimpleName()));
        }
    }

    /**
     * Get a property of the given type or default value
     *
     * @param key config key
     * @param type return value type
     * @param defaultValue default value
     *
     * @return config getProperty value or default value if key does not exist or the value cannot
     *     be converted to the given type.
     */
    default <T> T getProperty(String key, Class<T> type, T defaultValue) {
        final String value = getProperty(key);
        // An absent key returns defaultValue without touching the conversion service, so a null
        // default yields null.
        if (value == null) {
            return defaultValue;
        }

        ConversionService conversionService = new DefaultConversionService();
        // This is the same type-level check as in getRequiredProperty. For example, "true" with
        // Boolean.class gives Boolean.TRUE.
        if (conversionService.canConvert(String.class, type)) {
            try {
                return conversionService.convert(value, type);
            } catch (ConversionException e) {
                return defaultValue;
            }
        } else {
            // Reached only when no String converter exists for the requested type.
            return defaultValue;
        }
    }


    /**
     * Convenient for passing this to Map-based APIs.
     *
     * @return IConfiguration as a Map
     */
    default Map<String, Object> toMap() {
        // The map is a live view: each query re-reads keySet and getProperty through the wrapper.
        // It cannot be modified, because put is not overridden.
        return new IConfigurationWrapperMap(this);
    }

    /**
     * Values are the raw String property values typed as Object; no conversion is applied.
     */
    public static class IConfigurationWrapperMap extends AbstractMap<String, Object> {
        private final IConfiguration m_configuration;

        public IConfigurationWrapperMap(IConfiguration configuration) {
            m_configuration = configuration;
        }

        @Override
        public Set<Entry<String, Object>> entrySet() {
            // A new HashSet is built on every call, so removing from it leaves the configuration
            // unchanged. AbstractMap.get and containsKey scan this set, so each lookup calls
            // getProperty once for every key.
            Set<Entry<String, Object>> entrySet = new HashSet<>();
            for (final String key : m_configuration.keySet()) {
                // A key that disappears between keySet and getProperty yields an entry with a null
                // value.
                entrySet.add(new SimpleEntry<>(key, m_configuration.getProperty(key)));
            }

            return entrySet;
        }
    }
}
