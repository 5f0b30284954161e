/*
 * Assembles the cluster controller's configuration output. deploy runs the base deployment and
 * then configures firewall settings, getConfigTemplateAndTargetPaths adds a crash-reporter
 * template and a license file to the templates to render, and writePropertiesFile writes a flat
 * <service>.properties file. That file is filled in three steps: crash-dump directories from the
 * settings passed to the constructor, fixed groups of keys plus every key starting with "worker"
 * copied from getAppConfig(), and crash-upload schedules turned into cron strings.
 * Coordination-service certificate keys are copied only when features.ZkMTLS is set.
 */
package com.elverel.clustercontroller;

import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.exceptions.ConfigurationException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterControllerConfigurationDeployer extends ServiceConfigurationDeployer {

  private static Logger s_logger = LoggerFactory.getLogger(ClusterControllerConfigurationDeployer.class);
  /**
   * Each array in this block lists setting names that setSimpleProperties copies unchanged from
   * getAppConfig(); adding a name to a group is enough to have it written to the properties file.
   */
  static final String[] ZOOKEEPER_SETTINGS = new String[] {
     "coordinationservice.hosts",
     "clustercontroller.zookeeper.username",
     "clustercontroller.zookeeper.password",
     "clustercontroller.pgsql_connection_timeout_ms",
     "clustercontroller.pgsql_connection_attempts",
     "clustercontroller.pgsql.failover",
     "clustercontroller.zk_connection_timeout_ms",
     "clustercontroller.zk_session_timeout_ms",
     "clustercontroller.leader_timeout_ms",
     "clustercontroller.standalone.heartbeat_period_ms",
     "coordinationservice.connectionTimeoutInSecs",
     "curator.config.connectionTimeoutInMs",
     "zookeeper.tsm.authentication.method",
     "zookeeper.tsm.username",
     "zookeeper.tsm.password"
  };

  /**
   * Appended to the coordination settings only when features.ZkMTLS is true in the settings passed
   * to the constructor.
   */
  static final String[] ZOOKEEPER_CERTIFICATE_SETTINGS = new String[] {
      "zookeeper.client.certificate",
      "zookeeper.client.key",
      "zookeeper.client.keystore.filepath",
      "zookeeper.client.keystore.password",
      "zookeeper.client.password",
      "zookeeper.server.certificate",
      "zookeeper.server.key",
      "zookeeper.server.keystore.filepath",
      "zookeeper.server.keystore.password",
      "zookeeper.server.password",
      "zookeeper.truststore.filepath",
      "zookeeper.truststore.password"
  };

  static final String[] POSTGRES_SETTINGS = new String[] {
     "pgsql.standby_defensive_backup",
     "pgsql.host",
     "pgsql.adminusername",
     "pgsql.adminpassword",
     "pgsql.connections.properties",
     "pgsql.connections.yml",
     "pgsql0.host",
     "pgsql1.host",
     "pgsql0.port",
     "pgsql1.port",
     "extract.reaper.holdoff",
     "pgsql.preferred_host",
     "external.service.pgsql.enabled"
  };

  static final String[] FILESTORE_SETTINGS = new String[] {
     "filestore.hostname",
     "filestore.root",
     "filestore.zookeeper.username",
     "filestore.zookeeper.password",
  };

  static final String[] COORDINATION_SERVICE_SETTINGS = new String[] {
     "coordinationservice.operationretrydelay",
     "coordinationservice.operationretrylimit",
     "coordinationservice.operationtimeout",
     "coordinationservice.sessiontimeout"
  };

  static final String[] MISC_SETTINGS = new String[] {
     "service.name",
     "mode.standalone.enabled"
  };

  static final String[] STORAGE_MONITORING_SETTINGS = new String[] {
     "storage.monitoring.check_space_interval_min",
     "storage.monitoring.warning_percent",
     "storage.monitoring.critical_percent",
     "storage.monitoring.email_interval_min",
     "storage.monitoring.sigar_provision_dir",
     "storage.monitoring.email_help_link"
  };

  static final String[] SMTP_SETTINGS = new String[] {
     "svcmonitor.notification.smtp.server",
     "svcmonitor.notification.smtp.from_address",
     "svcmonitor.notification.smtp.target_addresses",
     "svcmonitor.notification.smtp.send_account",
     "svcmonitor.notification.smtp.password",
     "svcmonitor.notification.smtp.connectiontimeout",
     "svcmonitor.notification.smtp.ssl_enabled",
     "svcmonitor.notification.smtp.ssl_required",
     "svcmonitor.notification.smtp.ssl_check_server_identity",
     "svcmonitor.notification.smtp.ssl_trust_all_hosts",
     "svcmonitor.notification.smtp.ssl_ciphers",
     "svcmonitor.notification.smtp.ssl_versions",
     "svcmonitor.notification.smtp.mime_use_multipart_mixed",
     "wgserver.timezone"
  };

  static final String[] MONITORING_SETTINGS = new String[] {
     "monitoring.time_period",
     "monitoring.interval",
     "monitoring.initial_delay",
     "monitoring.shutdown_delay",
     "monitoring.num_threads",
     "monitoring.up_percentage",
     "monitoring.hyper.connection_timeout"
  };

  static final String[] CRASH_UPLOAD_SETTINGS = new String[] {
     "servercrashupload.work.dir",
     "servercrashupload.log.dir",
     "servercrashupload.app",
     "servercrashupload.config.dir",
     "servercrashupload.enabled"
  };

  static final String[] PORT_KEYS =  new String[] {
     "gateway.public.port",
     "filestore.port",
     "filestore.status.port",
     "svcmonitor.notification.smtp.port",
     "pgsql.port",
     "hyper.port",
     "hyper.status.port"
  };

  static final String[] SECURE_STORAGE_SETTINGS = new String[] {
     "crypto.configuration.active_key_algorithm",
     "crypto.configuration.active_key_id",
     "crypto.configuration.active_key_value",
     "crypto.master.active_key_algorithm",
     "crypto.master.active_key_id",
     "service.keystores.dir"
  };

  /**
   * "mode.standalone.enabled" also appears in MISC_SETTINGS; both entries read the same key from
   * the app config.
   */
  static final String[] ENABLED_FLAGS = new String[] {
     "ha2.enabled",
     "ha2.filestore.enabled",
     "mode.standalone.enabled",
     "pgsql.ssl.enabled",
     "svcmonitor.notification.smtp.enabled",
     "svcmonitor.notification.smtp.ssl_enabled",
     "storage.monitoring.record_history_enabled",
     "storage.monitoring.email_enabled",
     "features.LowDiskSpace",
     "features.SecureSecretStorage",
     "features.NewSpawnProcess",
     "features.HotTopologyServiceRegistry",
     "features.CrashDumpingConsolidation",
     "features.SolrZkACL",
     "features.ZkMTLS"
  };

  static final String[] INDEPENDENT_GATEWAY = new String[] {
      "gateway.tsig.enabled",
      "gateway.tsig.logs.session_token",
      "gateway.tsig.gateways_ids"
  };

  /**
   * Settings supplied by the caller; only the ZkMTLS check and the crash-dump directories read
   * from them, while every other copied value comes from getAppConfig().
   */
  private final IConfigurationSettings m_configurationSettings;

  public ClusterControllerConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment, IConfigurationSettings configSettings) {
    super(tabServiceEnvironment);
    m_configurationSettings = configSettings;
  }

  @Override
  public void deploy(boolean isInstall) throws Exception {
    // Firewall settings are configured only after the base deployment returns; an exception from
    // the base deployment skips them.
    super.deploy(isInstall);
    configureFirewallSettings();
  }

  /**
   * Builds a fresh settings object and writes it as <serviceName>.properties in the config target
   * directory; any failure while collecting or writing, including a bad crash-upload value, is
   * rethrown as a ConfigurationException with FAILED_WRITE_PROPERTY_FILES.
   */
  public void writePropertiesFile(String serviceName) {
    final TabServiceEnvironment tabServiceEnvironment = getTabServiceEnvironment();
    try {
      Path targetDirectory = tabServiceEnvironment.getConfigTargetDir();

      IConfigurationSettings properties = ConfigurationSettingsImpl.newConfigurationSettings();
      // The ".." segments are kept rather than normalized, so a service dir of /a/b/c/d yields
      // "/a/b/c/d/../.." here.
      properties.put("deploy.dir",
                     tabServiceEnvironment.getServiceDir().resolve("..").resolve("..").toString());
      properties.put("cluster.id", tabServiceEnvironment.getClusterId());
      // The crash-upload schedule keys belong to no copied group; they are produced only by
      // setTransformedProperties.
      this.setCrashDumpsDirectories(properties);
      this.setSimpleProperties(properties);
      this.setTransformedProperties(properties);

      AppConfigUtils.writeAppPropertiesFile(targetDirectory.resolve(serviceName + ".properties"), properties);

    } catch (Exception ex) {
      throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_WRITE_PROPERTY_FILES,
         "Writing " + serviceName + " property files failed: " + ex.getMessage(), ex);
    }
  }

  @Override
  protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
    // Extends the base template-to-target map, keyed by template path, with the crash-reporter
    // template and the license file, both written into the config target directory.
    Map<Path, Path> pathMap = super.getConfigTemplateAndTargetPaths();
    TabServiceEnvironment env = getTabServiceEnvironment();
    Path templatesDir = env.getConfigTemplatesSourceDir();
    Path targetDirectory = env.getConfigTargetDir();

    pathMap.put(templatesDir.resolve("tabcrashreporter.yml.ftl"), targetDirectory.resolve("tabcrashreporter.yml"));
    pathMap.put(getTableauLicTemplPath(), targetDirectory.resolve("tableau.lic"));

    return pathMap;
  }

  private void setCrashDumpsDirectories(IConfigurationSettings properties) {
    properties.put("service.crashdump.dir", m_configurationSettings.get("service.crashdump.dir"));
    properties.put("service.crashdump.temp.dir", m_configurationSettings.get("service.crashdump.temp.dir"));
  }

  private void setSimpleProperties(IConfigurationSettings properties) {
    // Copied into a mutable list so that appending the certificate keys leaves the static array
    // untouched.
    List<String> zookeeperSettingsList = new ArrayList<>(Arrays.asList(ZOOKEEPER_SETTINGS));

    if (m_configurationSettings.getBoolean("features.ZkMTLS")) {
      zookeeperSettingsList.addAll(Arrays.asList(ZOOKEEPER_CERTIFICATE_SETTINGS));
    }

    String[] zookeeperSettings = zookeeperSettingsList.toArray(new String[0]);

    // Each key in these groups is looked up in getAppConfig() and copied under the same name;
    // nothing is renamed or converted.
    for (String[] settingsGroup : new String[][] {zookeeperSettings, POSTGRES_SETTINGS, FILESTORE_SETTINGS, MISC_SETTINGS,
            COORDINATION_SERVICE_SETTINGS, STORAGE_MONITORING_SETTINGS, SMTP_SETTINGS, MONITORING_SETTINGS, CRASH_UPLOAD_SETTINGS,
            PORT_KEYS, SECURE_STORAGE_SETTINGS, ENABLED_FLAGS, INDEPENDENT_GATEWAY
    }) {
      for (String setting : settingsGroup) {
        properties.put(setting, getAppConfig().get(setting));
      }
    }

    // Copy all worker settings as well
    getAppConfig().entrySet().stream()
        .filter(entry -> entry.getKey().startsWith("worker"))
        .forEach(entry -> properties.put(entry.getKey(), entry.getValue()));
  }

  /**
   * Sets servercrashupload.schedule and servercrashupload.live_minutes, either from the cron
   * settings when both are non-empty or by building six-field strings, first field fixed at 0,
   * from minute and hour of a scheduled time.
   */
  void setTransformedProperties(IConfigurationSettings properties) {
    Object serverCrashScheduleCron = getAppConfig().get("servercrashupload.schedule_cron");
    Object serverCrashLiveCron = getAppConfig().get("servercrashupload.live_cron");
    // Both cron values must be non-null and non-empty; if either is missing, both outputs are
    // rebuilt from scheduled_time and the other cron value is ignored.
    if (serverCrashScheduleCron != null && !serverCrashScheduleCron.toString().isEmpty() &&
            serverCrashLiveCron != null && !serverCrashLiveCron.toString().isEmpty()) {
      properties.put("servercrashupload.schedule", serverCrashScheduleCron);
      properties.put("servercrashupload.live_minutes", serverCrashLiveCron);
    } else {
      // DateUtils tries these patterns in order and uses the first one that parses.
      String acceptedFormats[] = new String[] {"h:m:s a zzzz", "h:m:s a z", "h:m:s a", "HH:mm:ss z", "HH:mm:ss", "h:m:s"};
      // Hours and minutes are read from a UTC calendar, so the cron fields reflect the parsed time
      // in UTC; for example "14:30:00 UTC" gives "0 30 14 * * *".
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      try {
        // A missing scheduled_time throws here and is caught below just like a parse failure.
        String dateString = getAppConfig().get("servercrashupload.scheduled_time").toString();
        Date dt = DateUtils.parseDate(dateString, acceptedFormats);
        cal.setTime(dt);
      } catch (Exception ex) {
        // There was a problem parsing the date so fall back to 01:00:00
        cal.set(0, 0, 0, 1, 0, 0);
      }

      serverCrashScheduleCron = "0 " + cal.get(Calendar.MINUTE) + " " + cal.get(Calendar.HOUR_OF_DAY) + " * * *";
      properties.put("servercrashupload.schedule", serverCrashScheduleCron);
      // live_minutes must be an integer; a missing or non-numeric value is not caught here and
      // aborts writePropertiesFile.
      int serverCrashLiveMinutes = Integer.parseInt(getAppConfig().get("servercrashupload.live_minutes").toString());
      // Adding minutes rolls over hours: 14:30 plus 90 gives "0 0 16 * * *", and 23:30 plus 60
      // gives "0 30 0 * * *".
      cal.add(Calendar.MINUTE, serverCrashLiveMinutes);
      serverCrashLiveCron = "0 " + cal.get(Calendar.MINUTE) + " " + cal.get(Calendar.HOUR_OF_DAY) + " * * *";
      // The output reuses the live_minutes key name but holds a cron string; the numeric minute
      // count is not kept.
      properties.put("servercrashupload.live_minutes", serverCrashLiveCron);
    }
  }
}
