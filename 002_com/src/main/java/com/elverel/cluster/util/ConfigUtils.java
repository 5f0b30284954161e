/*
 * Holds configuration key names and static accessors that read typed values from an IAppConfig for
 * the cluster's database, mail, monitoring and storage settings. Every method takes the config as
 * an argument and keeps no state, so each result reflects the config at call time. Most accessors
 * are one-line reads. A few derive a value: the set of database hosts, a host's database port, a
 * hold-off period converted to milliseconds, the alert recipient list, and a per-service health
 * check interval that falls back to the default.
 */
package com.elverel.cluster.util;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ConfigUtils {

    /**
     * Read as a whole number of seconds; getHoldoffPeriodMs multiplies it by 1000.
     */
    public static final String HOLDOFF_PERIOD_CFG_STRING = "extract.reaper.holdoff";

    public static final String PGSQL_APP_CFG_STRING = "pgsql.app";
    public static final String PGSQL_PGCTL_CFG_STRING = "pgsql.pgctl";
    public static final String PGSQL_BASEBACKUP_CFG_STRING = "pgsql.basebackup";
    public static final String PGSQL_ADMIN_USERNAME_CFG_STRING = "pgsql.adminusername";
    public static final String PGSQL_ADMIN_PASSWORD_CFG_STRING = "pgsql.adminpassword";
    public static final String PGSQL_CONNECTIONS_PROPERTIES = "pgsql.connections.properties";
    public static final String PGSQL_CONNECTIONS_YML = "pgsql.connections.yml";

    public static final String PGSQL_SSL_ENABLED = "pgsql.ssl.enabled";

    public static final String PGSQL_CONNECTION_TIMEOUT = "clustercontroller.pgsql_connection_timeout_ms";
    public static final String PGSQL_CONNECTION_ATTEMPTS = "clustercontroller.pgsql_connection_attempts";
    public static final String LEADER_TIMEOUT = "clustercontroller.leader_timeout_ms";
    public static final String PGSQL_FAILOVER = "clustercontroller.pgsql.failover";
    /**
     * Optional host keys for the two database nodes. Their node number, 0 or 1, also picks the
     * pgsqlN.port key in getPgsqlPort, and an absent value is read as an empty string.
     */
    public static final String PGSQL0_CFG_STRING = "pgsql0.host";
    public static final String PGSQL1_CFG_STRING = "pgsql1.host";

    public static final String PGSQL_STANDBY_DEFENSIVE_BACKUP = "pgsql.standby_defensive_backup";

    public static final String SERVER_CRASH_UPLOAD_WORK_DIR = "servercrashupload.work.dir";
    public static final String SERVER_CRASH_UPLOAD_LOG_DIR = "servercrashupload.log.dir";
    public static final String SERVER_CRASH_UPLOAD_CONFIG_DIR = "servercrashupload.config.dir";
    public static final String SERVER_CRASH_UPLOAD_APP = "servercrashupload.app";
    public static final String SERVER_CRASH_UPLOAD_DUMPS_DIR = "service.crashdump.dir";
    public static final String SERVER_CRASH_UPLOAD_DUMPS_TEMP_DIR = "service.crashdump.temp.dir";

    /**
     * Notification mail keys; of these, only TO_ADDRESSES is read in this class.
     */
    public static final String SMTP_ENABLED = "svcmonitor.notification.smtp.enabled";
    public static final String SERVER = "svcmonitor.notification.smtp.server";
    public static final String FROM_ADDRESS = "svcmonitor.notification.smtp.from_address";
    public static final String TO_ADDRESSES = "svcmonitor.notification.smtp.target_addresses";
    public static final String ACCOUNT = "svcmonitor.notification.smtp.send_account";
    public static final String PASSWORD = "svcmonitor.notification.smtp.password";
    public static final String SMTP_PORT = "svcmonitor.notification.smtp.port";
    public static final String SSL_ENABLED = "svcmonitor.notification.smtp.ssl_enabled";
    public static final String SSL_REQUIRED = "svcmonitor.notification.smtp.ssl_required";
    public static final String SSL_CHECK_SERVER_IDENTITY = "svcmonitor.notification.smtp.ssl_check_server_identity";
    public static final String SSL_TRUST_ALL_HOSTS = "svcmonitor.notification.smtp.ssl_trust_all_hosts";
    public static final String SSL_CIPHER_SUITES = "svcmonitor.notification.smtp.ssl_ciphers";
    public static final String SSL_PROTOCOLS = "svcmonitor.notification.smtp.ssl_versions";
    public static final String SMTP_CONNECTION_TIMEOUT = "svcmonitor.notification.smtp.connectiontimeout";
    public static final String SMTP_MIME_USE_MULTIPART_MIXED = "svcmonitor.notification.smtp.mime_use_multipart_mixed";

    public static final String MONITORING_TIME_PERIOD = "monitoring.time_period";
    public static final String MONITORING_INITIAL_DELAY = "monitoring.initial_delay";
    public static final String MONITORING_SHUTDOWN_DELAY = "monitoring.shutdown_delay";
    public static final String MONITORING_NUM_THREADS = "monitoring.num_threads";

    /** The default interval between health checks. */
    public static final String MONITORING_INTERVAL = "monitoring.interval";

    /**
     * A pattern used to form the config keys that hold the health check interval for a service. To
     * have a different interval for a service, use this key to set the interval for that service.
     */
    public static final String SERVICE_MONITORING_INTERVAL_PATTERN = "monitoring.%s.interval";
    public static final String MONITORING_UP_PERCENTAGE = "monitoring.up_percentage";
    public static final String HYPER_MONITORING_CONNECTION_TIMEOUT = "monitoring.hyper.connection_timeout";
    /**
     * This key and the private storage monitoring keys below are read only through this class's
     * accessors, such as getDeployDir and isStorageMonitoringEmailEnabled.
     */
    private static final String DEPLOY_DIR = "deploy.dir";

    private static final String STORAGE_MONITORING_EMAIL_ENABLED_CFG_STRING = "storage.monitoring.email_enabled";
    private static final String STORAGE_MONITORING_EMAIL_INTERVAL_CFG_STRING = "storage.monitoring.email_interval_min";
    private static final String STORAGE_MONITORING_CHECK_SPACE_INTERVAL_CFG_STRING = "storage.monitoring.check_space_interval_min";
    /**
     * Read as doubles by the warning and critical percent getters, which return them as given,
     * with no range or ordering between the two enforced here.
     */
    public static final String STORAGE_MONITORING_WARNING_PERCENT_CFG_STRING = "storage.monitoring.warning_percent";
    public static final String STORAGE_MONITORING_CRITICAL_PERCENT_CFG_STRING = "storage.monitoring.critical_percent";
    private static final String STORAGE_MONITORING_EMAIL_HELP_LINK = "storage.monitoring.email_help_link";
    public static final String STORAGE_MONITORING_SIGAR_PROVISION_DIR = "storage.monitoring.sigar_provision_dir";
    public static final String STANDALONE_MODE_HEARTBEAT_PERIOD_MS = "clustercontroller.standalone.heartbeat_period_ms";

    public static final String EXTERNAL_POSTGRES_ENABLED = "external.service.pgsql.enabled";

    /**
     * App configuration key for the new spawn process feature.
     */
    public static final String NEW_SPAWN_PROCESS_FEATURE_FLAG = "features.NewSpawnProcess";

    /**
     * Get the set of all postgres hosts in the cluster.
     * @return All the hosts with connections strings in config.
     */
    public static Collection<String> getAllDBHosts(final IAppConfig app) {
        // Absent node keys become empty strings, which the set initialiser then drops.
        final String pgsql0Host = app.getProperty(ConfigUtils.PGSQL0_CFG_STRING, String.class).orElse("");
        final String pgsql1Host = app.getProperty(ConfigUtils.PGSQL1_CFG_STRING, String.class).orElse("");

        // A set, so a host named under more than one key appears once. remove("") runs after all
        // three adds so that any key read as empty leaves no blank entry. Example: pgsql.host and
        // pgsql0.host both db-a, with pgsql1.host absent, gives {db-a}.
        final Set<String> dbHosts = new HashSet<String>() {
            {
                add(app.getString("pgsql.host"));
                add(pgsql0Host);
                add(pgsql1Host);
                remove("");
            }
        };

        return dbHosts;
    }

    public static String getPreferredDBMasterHost(final IAppConfig app) {
        return app.getString("pgsql.preferred_host");
    }

    public static long getHoldoffPeriodMs(final IAppConfig app) {
        // The long literal makes the multiplication run in long, so a large seconds value cannot
        // overflow int; 30 becomes 30000.
        return (app.getInt(ConfigUtils.HOLDOFF_PERIOD_CFG_STRING) * 1000L);
    }

    public static int getLeaderTimeout(final IAppConfig app) {
        return app.getInt(LEADER_TIMEOUT);
    }

    public static int getPgsqlPort(final IAppConfig app, final String host) {
        // Array position doubles as the node number in the pgsqlN.port key built below.
        final String[] pgsqlHosts = new String[] { ConfigUtils.PGSQL0_CFG_STRING, ConfigUtils.PGSQL1_CFG_STRING };
        for (int i = 0; i < pgsqlHosts.length; i++) {
            // Host names compare ignoring case, and pgsql0 is tried first, so if both keys name
            // the host, the pgsql0 port wins. A null host matches neither key and falls back to
            // pgsql.port. Example: host DB-B with pgsql1.host set to db-b returns pgsql1.port.
            if (app.getProperty(pgsqlHosts[i], String.class).orElse("").equalsIgnoreCase(host)) {
                return app.getInt(String.format("pgsql%d.port", i));
            }
        }
        return app.getInt("pgsql.port");
    }

    public static boolean isAutomaticFailoverEnabled(final IAppConfig app) {
        return app.getBool(PGSQL_FAILOVER);
    }

    public static boolean isStorageMonitoringEmailEnabled(final IAppConfig app) {
        return app.getBool(STORAGE_MONITORING_EMAIL_ENABLED_CFG_STRING);
    }

    public static int getStorageMonitoringCheckSpaceInterval(final IAppConfig app) {
        return app.getInt(STORAGE_MONITORING_CHECK_SPACE_INTERVAL_CFG_STRING);
    }

    public static int getStorageEmailInterval(final IAppConfig app) {
        return app.getInt(STORAGE_MONITORING_EMAIL_INTERVAL_CFG_STRING);
    }

    public static double getStorageMonitoringWarningPercent(final IAppConfig app) {
        return app.getDouble(STORAGE_MONITORING_WARNING_PERCENT_CFG_STRING);
    }

    public static double getStorageMonitoringCriticalPercent(final IAppConfig app) {
        return app.getDouble(STORAGE_MONITORING_CRITICAL_PERCENT_CFG_STRING);
    }

    public static String getStorageMonitoringEmailHelpLink(final IAppConfig app) {
        return app.getString(STORAGE_MONITORING_EMAIL_HELP_LINK);
    }

    public static boolean isPostgresWorker(final IAppConfig app, final String host) {
        // Unlike getPgsqlPort, this match is case-sensitive because it relies on Set.contains.
        return getAllDBHosts(app).contains(host);
    }

    public static String getDeployDir(final IAppConfig app) {
        return app.getString(DEPLOY_DIR);
    }

    public static List<String> getToAddresses(final IAppConfig app) {
        String val = app.getString(ConfigUtils.TO_ADDRESSES);
        // Unset or empty yields an empty list rather than a list holding a blank entry.
        if (Strings.isNullOrEmpty(val)) {
            return Collections.emptyList();
        }
        // Semicolons become commas, but the string is not split: a value of a;b returns a
        // one-element list holding a,b.
        val = val.replace(';', ',');

        return Collections.singletonList(val);
    }

    public static boolean isStandaloneMode(final IAppConfig app) {
        return app.getBool("mode.standalone.enabled");
    }

    public static long getStandaloneModeHeartbeatPeriodMs(final IAppConfig app) {
        return app.getLong(ConfigUtils.STANDALONE_MODE_HEARTBEAT_PERIOD_MS);
    }

    public static boolean isExternalDatabaseEnabled(final IAppConfig app) {
        return app.getBool(EXTERNAL_POSTGRES_ENABLED);
    }

    public static boolean isNewSpawnProcessFeatureEnabled(final IAppConfig app) {
        return app.getBool(NEW_SPAWN_PROCESS_FEATURE_FLAG);
    }

    public static long getMonitoringInterval(final IAppConfig app, final String service) {
        // The per-service key is used only when it is present in the full property map; otherwise
        // the shared default applies. Example: service x looks up monitoring.x.interval first,
        // then monitoring.interval.
        final String key = String.format(SERVICE_MONITORING_INTERVAL_PATTERN, service);
        if (app.getAllProperties().containsKey(key)) {
            return app.getLong(key);
        }

        return app.getLong(MONITORING_INTERVAL);
    }
}
