/*
 * During an upgrade, decides whether to announce that product usage sharing was switched on, ask
 * the user to switch it on, or do nothing. perform first reads the server's requested
 * configuration. It then checks in order: an alpha target version, an upgrade from a pre-telemetry
 * version or the pre-TSM flag, no-prompt mode, and whether shareproductusagedata.enabled is
 * already true. Only when none of these ends the method is the user asked a yes/no question. Only
 * a yes leads enableTelemetry to push a one-key change through applyConfiguration.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.commandline.commons.LocalizedString;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.Console;
import com.elverel.tabadmin.cli.ConsoleHelper;
import com.elverel.tabadmin.cli.ServerApi;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelemetryUpgradeOperation extends Operation<Void> {

  private static final Logger LOGGER = LoggerFactory.getLogger(TelemetryUpgradeOperation.class);

  // Matches versions starting with 10, 2018, 20191 or 20192
  private static final String PRE_TELEMETRY_VERSION_REGEX = "^((10)|(2018)|(20191)|(20192)).*";

  // Matches any version format that starts with a letter; used to check for alpha versions
  private static final String IS_ALPHA_REGEX = "[a-zA-Z]+.*";

  static final String AUTO_OPT_IN_LOC_KEY = "upgrader.telemetry_auto_opt_in_notification";
  static final String OPT_IN_PROMPT_LOC_KEY = "upgrader.telemetry.opt_in_prompt";

  private final LocalizedString m_loc = LocalizedString.getInstance("tabadmin_cli_messages");

  private final ServerApiFactory m_serverApiFactory;
  private final AsyncJobRunner m_asyncJobRunner;
  private final ObjectMapper m_objectMapper;

  // When set, the upgrade is treated as coming from a pre-telemetry version
  // regardless of the old version string.
  private final boolean m_isPreTsmUpgrade;

  public TelemetryUpgradeOperation(InstallerConfiguration configuration,
                                   ServerApiFactory serverApiFactory,
                                   AsyncJobRunner asyncJobRunner,
                                   ObjectMapper objectMapper,
                                   boolean isPreTsmUpgrade) {
    super(configuration);
    m_serverApiFactory = serverApiFactory;
    m_asyncJobRunner = asyncJobRunner;
    m_objectMapper = objectMapper;
    m_isPreTsmUpgrade = isPreTsmUpgrade;
  }

  @Override
  public void perform() {
    // serverApi is kept because enableTelemetry reuses it later, and serverConfig is read only by
    // isTelemetryEnabled.
    final ServerApi serverApi = m_serverApiFactory.getClient();
    final Map<String, Object> serverConfig = serverApi.getRequestedConfiguration().getConfigKeys();

    // String.matches needs the whole version to match, and the trailing .* lets any version whose
    // first character is a letter count as alpha; for example "a1.2" matches and "2020.1" does
    // not.
    if (m_configuration.getVersion().matches(IS_ALPHA_REGEX)) {
      // Skip the auto-enable/prompt logic for alpha versions.
      LOGGER.info("Upgrading to alpha version {}. Skipping.", m_configuration.getVersion());
      return;
    }

    // Because of the ||, the old version is not tested when the pre-TSM flag is set. For example,
    // "20192.19.0" matches PRE_TELEMETRY_VERSION_REGEX, while "20193.1" does not, because none of
    // 10, 2018, 20191 or 20192 is its prefix.
    final boolean isUpgradeFromPreTelemetryVersion = m_isPreTsmUpgrade
        || m_configuration.getOldVersion().matches(PRE_TELEMETRY_VERSION_REGEX);
    if (isUpgradeFromPreTelemetryVersion) {
      LOGGER.info("Upgrade from pre-telemetry version {} detected. Displaying auto opt-in notification.",
          m_configuration.getOldVersion());
      final String autoOptInMessage = m_loc.getString(AUTO_OPT_IN_LOC_KEY);

      // The notice is framed by a line separator on each side, and the method returns without
      // prompting or changing configuration.
      Console.infoString(System.lineSeparator() + autoOptInMessage + System.lineSeparator());
      return;
    }

    // This check comes after the pre-telemetry branch, so the auto opt-in notice still prints in
    // no-prompt mode.
    if (m_configuration.isNoPromptModeEnabled()) {
      LOGGER.info("Suppress prompt mode enabled. Skipping.");
      return;
    }

    if (isTelemetryEnabled(serverConfig)) {
      LOGGER.info("Telemetry is already enabled. Skipping.");
      return;
    }

    LOGGER.info("Telemetry is disabled. Prompting user to enable.");
    final boolean userApprovesEnable =
        ConsoleHelper.promptUserWithYesOrNoQuestion(m_loc.getString(OPT_IN_PROMPT_LOC_KEY));
    // A no answer leaves the server configuration untouched.
    if (userApprovesEnable) {
      LOGGER.info("Enabling telemetry.");
      enableTelemetry(serverApi);
    }
  }

  private boolean isTelemetryEnabled(Map<String, Object> serverConfig) {
    // A missing key defaults to false, and any stored value is turned into a string and parsed. So
    // Boolean true or the string "true" in any letter case counts as enabled, and every other
    // value counts as disabled.
    return Boolean.valueOf(
        serverConfig.getOrDefault("shareproductusagedata.enabled", false).toString());
  }

  private void enableTelemetry(ServerApi serverApi) {
    final Map<String, Object> configurationDelta = new HashMap<>();
    configurationDelta.put("shareproductusagedata.enabled", true);

    // applyConfiguration is inherited from Operation and receives this class's job runner and
    // mapper along with the one-entry delta.
    applyConfiguration(m_asyncJobRunner, m_objectMapper, serverApi, configurationDelta);
  }
}
