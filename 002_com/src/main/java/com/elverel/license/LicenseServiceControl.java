package com.elverel.license;

import com.elverel.commandline.SwitchCommand;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLoggerFactory;

import uk.co.flamingpenguin.jewel.cli.ArgumentValidationException;

/**
 * Command line entry point of the license service control app.
 */
public class LicenseServiceControl
{
    /**
     * Assigned only in the constructor, so it stays null until a LicenseServiceControl has been
     * created.
     */
    private static Logger s_logger;

    private ServiceEnvironment m_serviceEnvironment;

    private LicenseServicesControllerFacade m_licenseServicesController;

    /**
     * Instance version of a controller, instantiated within main.
     * @param serviceEnvironment the service environment.
     */
    LicenseServiceControl(ServiceEnvironment serviceEnvironment)
    {
        m_serviceEnvironment = serviceEnvironment;

        m_licenseServicesController = new LicenseServicesControllerFacade(serviceEnvironment);

        // If we can, log to a file; otherwise logging is discarded.
        if (null != System.getProperty("logging.file"))
        {
            s_logger = LoggerFactory.getLogger(LicenseServiceControl.class);
        }
        else
        {
            s_logger = new NOPLoggerFactory().getLogger(LicenseServiceControl.class.getName());
        }
    }

    /**
     * Executes the command specified by the argument.
     *
     * @param args arguments to the command.
     * @throws ArgumentValidationException exception thrown if there
     * is a problem with the arguments.
     */
    public void execute(String... args) throws ArgumentValidationException
    {
        SwitchCommand mainSwitch = SwitchCommand.fromCommandObject(m_serviceEnvironment.getInstanceName(),
            m_serviceEnvironment.getManifest().getDescription(),
            m_licenseServicesController);

        // The switch command returns its result, and this prints it to standard output for the
        // caller.
        System.out.println(mainSwitch.execute(args));
    }

    /**
     * Main function for the control app.
     *
     * @param args the arguments for the control app.
     */
    public static void main(String[] args)
    {
        // Tells JNA to load its bundled native library instead of one on the system. It must be
        // set before any JNA class loads, which the facade triggers through Platform.
        System.setProperty("jna.nosys", "true");

        try
        {
            ServiceEnvironment environment = StartupHelpers.inferTabServiceEnvironment();
            // The log4j2 configuration is set before the constructor, because the constructor
            // obtains the logger.
            StartupHelpers.setLog4j2ConfigurationForControlApp(environment);
            LicenseServiceControl licSvcCtrl =
                    new LicenseServiceControl(environment);

            // This is the first point where s_logger is known to be assigned.
            s_logger.info("Executing command with args [{}]", Arrays.toString(args));
            s_logger.info("Service directory is {}", environment.getServiceDir());
        
            licSvcCtrl.execute(args);
        }
        catch (Exception e)
        {
            StartupHelpers.handleStartupException(s_logger, e);
        }
    }
}
