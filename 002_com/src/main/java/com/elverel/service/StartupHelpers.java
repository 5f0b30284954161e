package com.elverel.service;

import com.google.common.base.Strings;
import com.elverel.cluster.util.ProcessUtils;
import com.elverel.utils.time.SystemTimeZone;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.MDC;

/**
 * Public methods for main method of services.
 */
public class StartupHelpers {

    /**
     * Helper which all Java services should use in their main().
     */
    public static ServiceEnvironment inferServiceEnvironment() {
        // A non-empty service_dir system property overrides inference from the process path.
        final String serviceDirectory = System.getProperty("service_dir");
        ServiceEnvironment environment;
        if (Strings.isNullOrEmpty(serviceDirectory)) {
            // Without the property, the service directory is two levels above the process path.
            final Path processPath = Paths.get(ProcessUtils.getCurrentProcessPath());
            // For example, a process at <service>/bin/app gives <service>.
            environment = ServiceEnvironment.newEnvironmentFromDirectory(processPath.getParent().getParent());
        } else {
            environment = ServiceEnvironment.newEnvironmentFromDirectory(Paths.get(serviceDirectory));
        }
        return environment;
    }

    /**
     * Infer the service environment
     *
     * @return The environment
     */
    public static TabServiceEnvironment inferTabServiceEnvironment() {
        return TabServiceEnvironment.newEnvironment(inferServiceEnvironment());
    }

    /**
     * Sets the Log4j2 configuration for the controlapp.
     *
     * @param environment The current service environment
     */
    public static void setLog4j2ConfigurationForControlApp(ServiceEnvironment environment) {
        final Path log4jConfPath = environment.getConfigDir().resolve("controlapp.log4j2.xml");
        // An existing configuration file is never overwritten; the default is only copied when
        // none is present.
        if (!Files.exists(log4jConfPath)) {
            // No configuration present yet, so put the bundled default in place.
            try {
                Files.createDirectories(log4jConfPath.getParent());
                FileUtils.copyURLToFile(StartupHelpers.class.getResource("default-controlapp.log4j2.xml"), log4jConfPath.toFile());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        String log4jUrlString;
        try {
            // The URL form is needed because the value goes into log4j.configurationFile. That
            // property must be set before Log4j configures itself, or it has no effect.
            log4jUrlString = log4jConfPath.toUri().toURL().toString();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        // Log4j will look for this file and use it at configuration time.
        System.setProperty("log4j.configurationFile", log4jUrlString);

        // Process id for the logging context
        String PID = ManagementFactory.getRuntimeMXBean().getName().split("@", 2)[0];
        // On common JVMs the runtime name looks like "pid@host", so the text before the first @ is
        // the process id.
        MDC.put("PID", PID);

        // The format takes base name, node id and instance id in that order, e.g.
        // control_svc_node1-0.log.
        Path logPath = environment.getLogDir().resolve(getOuputLogFileName("control_%s_%s-%d.log", environment));

        // make sure this, logging.file, is defined to the path of the log
        System.setProperty("logging.file", logPath.toString());

        // System time zone ID
        System.setProperty("config.logging.time.zone_id", SystemTimeZone.getSystemTimeZone().getID());
    }


    /**
     * Approved way to handle exceptions in the startup of processes.
     * <p>
     * Halts with exit code 1.
     *
     * @param logger
     *            exceptions logger (or null if it is not available)
     * @param e
     *            exception to log
     */
    public static void handleStartupException(Logger logger, Exception e) {
        if (logger != null) {
            logger.error("Exception while starting process.", e);
        } else {
            System.err.println("Exception while starting process.");
            e.printStackTrace();
        }
        // halt stops the JVM at once and skips shutdown hooks, unlike System.exit.
        Runtime.getRuntime().halt(1);
    }

    /**
     * Returns the file name of the program log for the service.
     *
     * @param format Format to use for the log
     * @param environment The current service environment
     * @return The log file name
     */
    private static String getOuputLogFileName(String format, ServiceEnvironment environment) {
        return String.format(format, environment.getBaseName(), environment.getEnvironmentManifest().getNodeId(), environment.getInstanceId());
    }
}
