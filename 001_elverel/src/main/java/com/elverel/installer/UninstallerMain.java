/*
 * Runs an uninstallation as two operations in order: stop the service, then uninstall it. Both
 * steps share one ServiceDestructor. main follows the same pattern as the installer. It parses
 * arguments, directs logging.file to app-uninstall.log under data.dir, loads log4j.xml, and runs
 * each operation. Any exception is logged and rethrown, which ends main with that exception.
 */
package com.elverel.installer;

import com.google.common.collect.Lists;
import com.elverel.installer.configuration.Configuration;
import com.elverel.installer.operations.StopServiceOperation;
import com.elverel.installer.operations.UninstallServiceOperation;
import com.elverel.service.deploy.ServiceDestructor;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.net.URL;
import java.nio.file.Paths;
import java.util.List;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallerMain {

    private static Logger s_logger = LoggerFactory.getLogger(UninstallerMain.class);
    private final List<Operation> m_operations;

    public UninstallerMain(IConfiguration configuration) {
        s_logger.info("Running uninstaller with configuration {}.", configuration.toString());

        ServiceDestructor serviceDestructor = new ServiceDestructor();

        //Stop the service, then uninstall it

        m_operations = Lists.newArrayList(
                new StopServiceOperation(configuration, serviceDestructor),
                new UninstallServiceOperation(configuration, serviceDestructor)
        );
    }

    /**
     * An exception from the stop step propagates here, so uninstall is not attempted.
     */
    private void run() {
            for (Operation op : m_operations) {
                op.perform();
            }
    }


    public static void main(String[] args) throws Exception {

        IConfiguration configuration = new Configuration(args);

        // Set before log4j configuration so the log file location is known when logging starts.
        // data.dir must be present in the configuration.
        System.getProperties().setProperty(
                "logging.file",
                Paths.get(configuration.getProperty("data.dir"), "logs", "app-uninstall.log").toString()); 
        URL log4jConfig = UninstallerMain.class.getResource("log4j.xml");
        DOMConfigurator.configure(log4jConfig);

        try {
            new UninstallerMain(configuration).run();
        } catch (Exception ex) {
            s_logger.error("Exception raised during installation.", ex);
            throw ex;
        }
    }
}
