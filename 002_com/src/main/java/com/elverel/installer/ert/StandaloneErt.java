/*
 * Command-line entry point that builds an InstallerConfiguration from environment variables and
 * the parsed arguments, then calls ErrorReportingTool.collectAndUploadLogs directly, with no
 * consent prompt. The parsed argument object is both the source of the current version and the
 * IConfiguration handed on to the upload.
 */
package com.elverel.installer.ert;

import com.elverel.commandline.commons.LocalizedString;
import com.elverel.installer.configuration.ErrorReportingToolConfiguration;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.IOException;

/**
 * Runs the standalone error reporting tool. This will attempt to zip up logs from the current node and upload it to Tableau.
 *
 */
public class StandaloneErt {
    private static LocalizedString s_loc = LocalizedString.getInstance("tabadmin_cli_messages");
    /**
     * @param args command line arguments
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        ErrorReportingToolConfiguration configuration = new ErrorReportingToolConfiguration(args);
        InstallerConfiguration installerConfiguration = new InstallerConfiguration();

        // An unset variable is stored as null; the old version is what ManualZiplogsUtility falls
        // back to, and data.dir is where the node logs are copied from.
        installerConfiguration.putProperty("version.old", System.getenv("TABLEAU_SERVER_DATA_DIR_VERSION"));
        installerConfiguration.putProperty("data.dir", System.getenv("TABLEAU_SERVER_DATA_DIR"));
        installerConfiguration.putProperty("data.dir.name", "data");
        String configName = System.getenv("TABLEAU_SERVER_CONFIG_NAME");
        // Falls back to the config name dev-tsm when the variable is unset.
        if (configName == null) {
            configName = "dev-tsm";
        }
        installerConfiguration.putProperty("config.name", configName);
        // The cast throws ClassCastException unless ErrorReportingToolConfiguration implements
        // IConfiguration; the current version comes from the parsed arguments, not from the
        // environment.
        installerConfiguration.putProperty("version", ((IConfiguration) configuration).getProperty("version"));

        ErrorReportingTool ert = new ErrorReportingTool(installerConfiguration, (IConfiguration) configuration, s_loc);
        ert.collectAndUploadLogs();
    }
}
