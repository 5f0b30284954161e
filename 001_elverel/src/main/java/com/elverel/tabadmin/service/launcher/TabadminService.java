package com.elverel.tabadmin.service.launcher;

import com.elverel.tabadmin.service.server.FileLocations;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Command-line entry point that validates --port and --dir, then runs the command server until it
 * stops, exiting the JVM with status 0 or 1.
 */
public class TabadminService
{
    /**
     * Defines the minimum allowed value of port
     */
    public static final int MIN_PORT = 1000;
    /**
     * Defines the maximum allowed value of port
     */
    public static final int MAX_PORT = 65535;

    /**
     * Loaded from the classpath, so this path is relative to the classpath roots, not the working
     * directory.
     */
    public static final String SPRING_CONFIG_PATH = "META-INF/app-config.xml";
    /**
     * Logger for this class
     */
    private static final Log LOGGER = LogFactory.getLog(TabadminService.class);
    
    /**
     * Port on which we will run this server
     */
    private static int s_port;
    
    /**
     * Starts the http command service on the given port, using the given
     * directory for temporary files.
     * 
     * @param args
     */
    public static void main(String[] args)
    {        
        if (!validateInputArgs(args)) {
            System.exit(1);
        }
        // The Spring context is closed once the server stops or fails, before the exit calls below
        // run.
        try (ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext(SPRING_CONFIG_PATH)) {
            JettyServiceStarter.start(s_port, applicationContext);
        } catch (Throwable e) { 
            // Any Throwable, errors included, maps to exit status 1.
            LOGGER.error("Exception caused..", e);
            System.exit(1);
        }
        // Reached only when start() returns normally, after the server thread has ended.
        System.exit(0);
    }

    /**
     * Validate if port number is specified or not, also do 
     * range checking for port.
     * 
     * @param args
     */
    static boolean validateInputArgs(final String[] args) {
        // parse the command-line arguments
        if (args.length < 2 || !args[0].equalsIgnoreCase("--port")) {
            portError();
            return false;
        }

        // determinePort logs its own error, so the exception only signals failure here; on success
        // it sets s_port for main.
        try {
            s_port = determinePort(args[1]);
        } catch (IllegalArgumentException e) {
            return false;
        }

        // Positions are fixed: args[2] must be --dir and args[3] the directory. Any further
        // arguments are ignored.
        if (args.length < 4) {
            LOGGER.error("missing temp file directory arguments");
            printUsage();
            return false;
        }
        if (args[2].equalsIgnoreCase("--dir") && isTempDirValid(args[3])) {
            // Replaces the default directory next to the run location for the rest of the process.
            FileLocations.TEMP_FILES_DIRECTORY =  args[3];
        } else {            
            LOGGER.error("A temp file directory needs to be specified use . "
                + "to indicate current working directory. The directory provided should "
                + "allow write operations." + args[2] + " was " + args[3]);
            printUsage();
            return false;
        }
        return true;
    }
    /**
     * check if valid temp folder passed in has write acces to it.
     * @param tempDir
     */
    private static boolean isTempDirValid(String tempDir) {
        LOGGER.info("valid temp file parameter passed : " + tempDir);
        // Writability is probed by creating and deleting a file with this fixed name; an existing
        // file of that name is removed first.
        File tempFile = new File(tempDir, "taas_tempfile");
        // check for file existence.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            tempFile.createNewFile();          
            // createNewFile can return false without throwing, so existence is checked explicitly.
            if (!tempFile.exists()) {
                return false;
            }
        } catch (IOException e) {
            LOGGER.error("Failed to create a temp file to validate temp folder", e);
            return false;
        } finally {
            // The probe file is removed in every case.
            tempFile.delete();
        }
        return true;
    }

    /**
     * Determine the port from the given args.
     *
     * @param portStr
     *            the port in a String
     * @return the integer value of port entered
     */
    private static int determinePort(final String portStr) {
        int port;
        try {
            // Non-numeric or out-of-int input gives the same IllegalArgumentException as an
            // out-of-range port. The range is inclusive: 999 is rejected, while 1000 and 65535 are
            // accepted.
            port = Integer.valueOf(portStr);
            if (port < MIN_PORT || port > MAX_PORT) {
                portError();
                throw new IllegalArgumentException(
                    "Bad port number specified : " + portStr);
            }
        } catch (NumberFormatException e) {
            portError();
            throw new IllegalArgumentException(
                "Bad port number specified : " + portStr);
        }

        return port;
    }

    /**
     * Log the port error.
     */
    private static void portError() {
        LOGGER.error("Error: You must specify a port and it should be between "
            + MIN_PORT + " and " + MAX_PORT + ".");

        printUsage();
    }

    /**
     * Print usage of this tool.
     */
    private static void printUsage() {
        LOGGER.info("Usage: java -cp <jarfile1>;<jarfile2> "
            + "<classname path for TabadminService> --port PORT --dir TEMP_FILES_DIRECTORY");
    }

}
