/*
 * Asks the console user whether to send logs after a failed upgrade and, on a yes, gathers the
 * local node's logs into a zip and passes it to LogUploader. reportErrorLogsToTableau is the entry
 * point that prompts first, while collectAndUploadLogs skips the prompt and is called directly by
 * the standalone runner. ManualZiplogsUtility, built in the constructor, supplies both the zip and
 * the tabadmincontroller service environment from which the upload settings are read. Exceptions
 * during collection or upload are logged and reported on stderr rather than thrown, and the zip is
 * deleted afterwards whether or not the upload worked.
 */
package com.elverel.installer.ert;

import com.elverel.commandline.commons.LocalizedString;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.cli.ConsoleHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.builder.AppConfigurationBuilder;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;
import com.elverel.tabadmin.ziplogs.LogUploader;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * if the user approves to send Logs to Tableau, this class is responsible for
 * collecting the logs and uploading it to Tableau.
 *
 */
public class ErrorReportingTool {
    private static Logger s_logger = LoggerFactory.getLogger(ErrorReportingTool.class);

    /**
     * Created in the constructor, which resolves the tabadminagent environment right away, so a
     * failure to find that environment surfaces when this tool is constructed.
     */
    private final ManualZiplogsUtility m_manualZiplogsUtility;
    private final InstallerConfiguration m_installerConfiguration;
    /**
     * Passed through unchanged to LogUploader as its configuration.
     */
    private final IConfiguration m_initialConfiguration;
    private final LocalizedString m_loc;

    public ErrorReportingTool(InstallerConfiguration installerConfiguration, IConfiguration initialConfiguration,
            LocalizedString loc) {
        m_installerConfiguration = installerConfiguration;
        m_manualZiplogsUtility = new ManualZiplogsUtility(installerConfiguration);
        m_initialConfiguration = initialConfiguration;
        m_loc = loc;
    }

    public void reportErrorLogsToTableau() {
        // No-prompt mode counts as a refusal, so unattended runs never upload anything.
        if (!doesUserApproveReportingError()) {
            s_logger.info("Skipping reporting error logs to tableau");
            System.out.println(m_loc.getString("upgrader.ert.skip_reporting"));
            return;
        }
        collectAndUploadLogs();
    }

    /**
     * 1. get ziplogs from local node 2. upload it to Tableau
     */
    public void collectAndUploadLogs() {
        System.out.println(m_loc.getString("upgrader.ert.collect_upload_logs"));

        // Declared outside the try so the finally block can delete the zip; it stays null when
        // fetching fails, and then nothing is deleted.
        Path coreServiceZiplogsPath = null;
        try {
            coreServiceZiplogsPath = m_manualZiplogsUtility.fetchServiceZiplogsFromLocalNode();
            IConfigurationSettings appConfig = getTabadminControllerConfigSettings();
            // Both upload settings come from the controller's app configuration, not from the
            // installer configuration.
            String serverCrashApp = appConfig.getString("servercrashupload.app");
            String configDir = appConfig.getString("servercrashupload.config.dir");
            LogUploader logUploader = new LogUploader(coreServiceZiplogsPath.toString(), serverCrashApp,
                    configDir, m_initialConfiguration);
            logUploader.uploadUpgradeErrorLogs();
            System.out.println(m_loc.getString("upgrader.ert.end_reporting"));
        } catch (Exception ex) {
            s_logger.error("An Exception occurred while fetching core service ziplogs from local node. "
                    + "This is not the cause of this upgrade failure, rather a failure to report the error to tableau.", ex);
            System.err.println(m_loc.getString("upgrader.ert.reporting_failed"));
        } finally {
            try {
                // removing archived log file irrespective of whether the
                // upload succeeded
                if (coreServiceZiplogsPath != null) {
                    s_logger.debug("cleaning up archived log file {}", coreServiceZiplogsPath);
                    // Only the zip file itself is removed; a delete error, including a file
                    // already gone, is caught below and just logged.
                    Files.delete(coreServiceZiplogsPath);
                }
            } catch (Exception ioException) {
                s_logger.warn("Failed to delete ziplogs file located at path {}", coreServiceZiplogsPath);
            }
        }
    }

    /**
     * Builds the controller settings in two stages: bootstrap settings from the environment of
     * tabadmincontroller instance 0, then app settings built on top of them. The environment
     * lookup falls back to the old version's directory when the current one cannot be resolved.
     */
    private IConfigurationSettings getTabadminControllerConfigSettings() throws Exception {
        ServiceEnvironment serviceEnvironment = m_manualZiplogsUtility
                .getServiceEnvironment("tabadmincontroller", 0);
        TabServiceEnvironment tabServiceEnv = TabServiceEnvironment.newEnvironment(serviceEnvironment);
        IConfigurationSettings controllerConfig = new BootstrapConfigurationBuilder(tabServiceEnv).build();
        AppConfigurationBuilder appConfigBuilder = new AppConfigurationBuilder(tabServiceEnv);
        IConfigurationSettings appConfig = appConfigBuilder.buildConfigurations(controllerConfig);
        return appConfig;
    }

    /**
     * Returns false without prompting in no-prompt mode; otherwise the user's yes/no answer
     * decides.
     */
    private boolean doesUserApproveReportingError() {
        if (m_installerConfiguration.isNoPromptModeEnabled()) {
            s_logger.info("no-prompt is enabled");
            return false;
        }
        return ConsoleHelper.promptUserWithYesOrNoQuestion(m_loc.getString("upgrader.ert.user_prompt"));
    }

}
