/*
 * Looks up the command line that a service manifest gives for one action and runs it, passing the
 * service directory to the command helper, and logs the command and its output. ServiceConstructor
 * uses it for install and enable, and ServiceDestructor uses it for disable and uninstall.
 */
package com.elverel.service.deploy;

import com.google.common.base.Strings;
import com.elverel.service.ServiceActions;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.helpers.RunCommandHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one action of a service's manifest (install, enable, disable, uninstall) in the service's
 * directory. An action the manifest does not name is skipped.
 */
final class ServiceActionRunner
{
    private static final Logger s_logger = LoggerFactory.getLogger(ServiceActionRunner.class);

    private ServiceActionRunner()
    {
    }

    static void run(ServiceEnvironment environment, ServiceActions.Enum action)
    {
        ServiceActions actions = environment.getManifest().getActions();
        // A manifest with no actions section is treated like one that leaves this action out, so
        // both end in the skip below.
        String manifestAction = actions == null ? null : actions.getAction(action);
        if (Strings.isNullOrEmpty(manifestAction))
        {
            s_logger.info("Service {} has no {} action. Skipping.", environment, action);
            return;
        }
        String commandLine = Services.getActionCommandLine(environment, manifestAction);
        s_logger.info("Running {} for {}: {}", action, environment, commandLine);
        // The output is kept only for the debug log.
        String output = RunCommandHelper.runCommand(commandLine, null, environment.getServiceDir());
        s_logger.debug("Output of {} for {}: {}", action, environment, output);
    }
}
