/*
 * Writes the script that starts one Hyper instance, saved in the instance's data directory.
 * saveRunCommandScript picks the script body: either a plain command line or, when
 * secretsprovider.client.enabled is set, an export of METRIC_API_KEY followed by that command.
 * createRunCommand builds the command from the executable and config paths held by
 * HyperConfigurationSettings.
 */
package com.elverel.hyper;

import com.google.common.base.Preconditions;
import com.sun.jna.Platform;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.helpers.ExecutableServiceRunConfiguration;

import java.nio.file.Path;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HyperRunConfiguration extends ExecutableServiceRunConfiguration {

    private static Logger s_logger = LoggerFactory.getLogger(HyperConfigurationDeployer.class);
    private final HyperConfigurationSettings m_hyperConfig;

    public HyperRunConfiguration(HyperConfigurationSettings config) {
        super(config.getServiceEnvironment());
        m_hyperConfig = config;
    }

    public void saveRunCommandScript() {
        Boolean isSecretsProviderEnabled = this.m_hyperConfig.getConfigurationSettings().getBoolean("secretsprovider.client.enabled", false);
        if (isSecretsProviderEnabled) {
            // This branch requires Linux; on any other platform the checkState in
            // getRunHyperScriptWithSecretsEnv throws IllegalStateException.
            saveRunCommandScript(getScriptPath(), getRunHyperScriptWithSecretsEnv());
        } else {
            saveRunCommandScript(getScriptPath(), createRunCommand());
        }
    }

    private Path getScriptPath() {
        ServiceEnvironment serviceEnv = m_hyperConfig.getServiceEnvironment();
        // Example: an instance name N gives run-N followed by the platform's command-file
        // extension.
        String scriptName = String.format("run-%s%s", serviceEnv.getInstanceName(), Services.getCmdFileExtension());
        Path runScriptPath = serviceEnv.getDataDir().resolve(scriptName);

        return runScriptPath;
    }

    private String getRunHyperScriptWithSecretsEnv() {
        Preconditions.checkState(Platform.isLinux());
        CommandLine command = createRunCommand();
        // Read the secret from external secrets store and get the secret.
        return "export METRIC_API_KEY=`" + m_hyperConfig.getServiceEnvironment().getServiceDir().toString() +
                "/hypercontrol/control-hyper fetch-secret hyper.metric_additional_headers | jq '.\"X-Insert-Key\"'|tr -d '\"'`"
                + System.lineSeparator() + String.join(" ", command.toStrings());
    }

    private CommandLine createRunCommand() {
        Path configFile = this.m_hyperConfig.getResolvedHyperConfigFilePath();
        Path hyperExePath = this.m_hyperConfig.getHyperServerExePath();
        String quotedHyperPath = StringUtils.quoteArgument(hyperExePath.toString());
        CommandLine command;
        // On Linux, exec replaces the script's shell with the Hyper process. Example: exec exe
        // --config dir/hyper_standalone0.yml run, where quoteArgument quotes any path that
        // contains spaces.
        if (Platform.isLinux()) {
            command = new CommandLine("exec").addArgument(quotedHyperPath);
        }
        else {
            command = new CommandLine(quotedHyperPath);
        }
        command = command.addArgument("--config").addArgument(StringUtils.quoteArgument(configFile.toString()));

        Boolean isSecretsProviderEnabled = this.m_hyperConfig.getConfigurationSettings().getBoolean("secretsprovider.client.enabled", false);
        // The metric headers file becomes a second --config only when the deployment is online or
        // public, the secrets provider is enabled and the platform is Linux. The deployer copies
        // that file under the online and Linux conditions.
        if (this.m_hyperConfig.isOnlineOrPublic() && isSecretsProviderEnabled && Platform.isLinux()) {
            command.addArgument("--config").addArgument(StringUtils.quoteArgument(
                this.m_hyperConfig.getResolvedMetricHeadersConfigFilePath().toString()));
        }
        command = command.addArgument("run");
        return command;
    }
}
