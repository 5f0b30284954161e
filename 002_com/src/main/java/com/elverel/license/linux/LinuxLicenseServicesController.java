/*
 * Manages the lmgrd license server on Linux. install first refuses to continue if pgrep finds a
 * running lmgrd. It then installs the FlexNet components under the local service account taken
 * from the config, applies file permissions and registers the service with the service manager.
 * Status comes from a LicenseStatusMonitor that combines the service manager's running check with
 * lmstat run against tableau.lic in the config directory. enable, disable and postInstall do
 * nothing on this platform.
 */
package com.elverel.license.linux;

import com.elverel.exec.FixedSizeQueueSinkProcessor;
import com.elverel.exec.ILineProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.flexnet.linux.LinuxFlexnetInstaller;
import com.elverel.license.ILicenseServicesController;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.IServiceManager;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceManagerFactory;
import com.elverel.service.status.LicenseStatusFactory;
import com.elverel.service.status.LicenseStatusMonitor;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.security.IFilePermissions;
import com.elverel.tabadmin.security.PermissionsException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls the Linux specific license process.
 */
public class LinuxLicenseServicesController implements ILicenseServicesController
{
    private static Logger s_logger = LoggerFactory.getLogger(LinuxLicenseServicesController.class);

    private final ServiceEnvironment m_serviceEnvironment;
    private final LinuxFlexnetInstaller m_flexnetInstaller;

    public LinuxLicenseServicesController (ServiceEnvironment serviceEnvironment)
    {
        m_serviceEnvironment = serviceEnvironment;
        m_flexnetInstaller = new LinuxFlexnetInstaller(serviceEnvironment);
    }

    private Path binDir()
    {
        return m_serviceEnvironment.getServiceDir().resolve("bin");
    }

    private Path tableauLic()
    {
        // The license file read by lmstat in queryStatus.
        return m_serviceEnvironment.getConfigDir().resolve("tableau.lic");
    }

    @Override
    public void install(IConfigurationSettings generatedConfig)
    {
        assertNoLicenseProcessRunning();

        // The same account is used for the FlexNet install, the file permissions and the service
        // registration.
        String runAsUser = RunAsUserProviderFactory.newInstance(generatedConfig).getLocalServiceAccountName();

        m_flexnetInstaller.install(runAsUser);
        applyFilePermissions(generatedConfig, runAsUser);

        ServiceManagerFactory.newInstance(m_serviceEnvironment).install(runAsUser, null, true);
    }

    @Override
    public void uninstall()
    {
        // Only removes the service registration; FlexNet files and permissions are left as they
        // are.
        ServiceManagerFactory.newInstance(m_serviceEnvironment).uninstall();
    }

    @Override
    public void enable()
    {
    }

    @Override
    public void disable()
    {
    }

    @Override
    public ServiceInstanceStatus queryStatus()
    {
        IServiceManager serviceManager = ServiceManagerFactory.newInstance(m_serviceEnvironment);

        LicenseStatusMonitor<ServiceInstanceStatus> monitor =
            new LicenseStatusMonitor<>(new LicenseStatusFactory(),
                                       () -> serviceManager.isRunning(),
                                       binDir().resolve("lmstat").toString(),
                                       tableauLic().toString());

        return monitor.getStatus();
    }

    void assertNoLicenseProcessRunning()
    {
        boolean anyRunning;
        try
        {
            anyRunning = isAnyLicenseProcessRunning();
        }
        catch (Exception ex)
        {
            s_logger.warn("Could not determine if any license process is running." +
                          " Continuing as if none is.", ex);
            // A failed check does not block install; it is logged and treated as no process
            // running.
            anyRunning = false;
        }

        if (anyRunning)
        {
            throw new RuntimeException("An existing license process is running. Cannot continue.");
        }
    }

    @Override
    public boolean isAnyLicenseProcessRunning()
    {
        s_logger.info("Checking for a running licensing service");

        // Captures pgrep's output for the path logging below, keeping at most 1024 entries.
        ILineProcessor lineProcessor = new FixedSizeQueueSinkProcessor(1024);

        boolean anyRunning;
        try {
            // pgrep -a prints the PID and full command line of each match and exits with 0 only
            // when at least one process matched. The run is limited to 3 seconds.
            int exitCode = TabProcessRunner.newInstance()
                .withCommands("/usr/bin/pgrep", "-a", "lmgrd")
                .withLineProcessor(lineProcessor)
                .execute(3L, TimeUnit.SECONDS);
            anyRunning = (exitCode == 0);
        }
        catch (Exception ex)
        {
            // Wrapped failures reach assertNoLicenseProcessRunning, which treats them as no
            // process running.
            throw new RuntimeException(ex);
        }

        // Example: the line "4321 /x/bin/lmgrd -c lic" splits into tokens, and only "/x/bin/lmgrd"
        // contains lmgrd, so only that token is logged.
        for(String subString : lineProcessor.toString().split("\\s+"))
        {
            if (subString.contains("lmgrd"))
            {
                s_logger.warn("Found a running licence process at path: {}", subString);
            }
        }

        s_logger.info("Found {} running processes lmgrd", anyRunning ? "a" : "no");
        return anyRunning;
    }

    @Override
    public void postInstall()
    {
    }

    void applyFilePermissions(IConfigurationSettings generatedConfig, String runAsUser)
    {
        IFilePermissions filePermissions = PermissionsAdministratorFactory.newFilePermissions();

        try
        {
            filePermissions.applyFilePermissions(m_serviceEnvironment, runAsUser);
        }
        catch (IOException e)
        {
            // An IOException is logged and converted into a PermissionsException with the
            // APPLY_FILE_PERMISSIONS_ERROR code that carries the service environment, which aborts
            // install.
            String error = String.format("Failed to apply file permissions on %s", m_serviceEnvironment);
            s_logger.error(error, e);
            throw PermissionsException.builder(PermissionsException.Code.APPLY_FILE_PERMISSIONS_ERROR, e)
                .withServiceEnvironment(m_serviceEnvironment)
                .build();
        }
    }
}
