/*
 * Uninstalls by running three cleanup operations in order, logging to app-uninstall.log. It
 * replaces the shared run with a loop that performs each operation without shouldRun checks,
 * checkpoints or rollback, so later cleanup still happens when an earlier step fails.
 */
package com.elverel.installer;

import com.google.common.collect.ImmutableList;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.installer.operations.CleanupServicesDirectoryOperation;
import com.elverel.installer.operations.RemoveSSLArtifacts;
import com.elverel.installer.operations.UninstallServiceInstanceOperation;
import com.elverel.service.deploy.ServiceDestructor;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.List;

public class UninstallerMain extends AbstractInstaller
{
    private static final String LOG_FILE_NAME = "app-uninstall.log";

    UninstallerMain() {
        super(true);
    }

    @Override
    public List<Operation<?>> getOperations() {
        return ImmutableList.of(
                new UninstallServiceInstanceOperation(m_installerConfiguration, m_serviceDestructor),
                new RemoveSSLArtifacts(m_installerConfiguration),
                new CleanupServicesDirectoryOperation(m_installerConfiguration)
        );
    }

    @Override
    protected void constructDependencies(final IConfiguration configuration) {
        // Builds only the two objects these operations use and does not call
        // super.constructDependencies.
        m_installerConfiguration = new InstallerConfiguration(configuration);
        m_serviceDestructor = new ServiceDestructor();
    }

    @Override
    protected void run(final IConfiguration configuration) {
        // Unlike the shared run, this skips logConfiguration and the final completion log line.
        constructDependencies(configuration);

        for (Operation<?> op : getOperations()) {
            try {
                op.perform();
            } catch (Exception ex) {
                // Only the message is logged, without the stack trace, and the exception is not
                // rethrown, so runInstance treats the run as successful.
                s_logger.warn("Error running uninstall operation {}. Continuing!  Message: {}",
                        op.getClass().getSimpleName(), ex.getMessage());
            }
        }
    }

    @Override
    public void execute(String[] args) throws Exception {
        execute(this, LOG_FILE_NAME, args);
    }

    public static void main(final String[] args) throws Exception {
        new UninstallerMain().execute(args);
    }
}
