/*
 * Runs a one-shot license check and turns its result into the process exit code. main infers the
 * service environment, sets the logging system properties, parses the arguments into a
 * CheckLicenseRunSpec, then publishes file URLs for connections.properties and a flattened copy of
 * workgroup.yml as system properties. It builds the Spring context from an XML descriptor,
 * initializes the license service bean, runs the retrying check and closes the context before
 * exiting. The system properties must be set before the context is created so that placeholders
 * such as ${config.properties} in property sources can resolve.
 */
package com.elverel.checklicense.app;

import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.license.dll.License;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.utils.time.SystemTimeZone;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.PathResource;
import org.yaml.snakeyaml.Yaml;

/**
 * Tableau Server check license command line service.
 * Checks the license and exits with EXIT_CODE_IS_LICENSED or EXIT_CODE_NOT_LICENSED.
 */
public class Main
{
   /**
    * Returned by checkLicense when the service reports no license, and also main's starting exit
    * value.
    */
   public static final int  EXIT_CODE_NOT_LICENSED = 98765;
   public static final int  EXIT_CODE_IS_LICENSED = 0;
   /**
    * Retry count passed to checkLicenseWithRetry when no -r option is given.
    */
   private static final int MAXIMUM_LICENSING_RETRIES = 13;

   static {
       // Disable JNA's lookup of system-installed native libraries.
       System.setProperty("jna.nosys", "true");
   }


   /**
    * main calls this before obtaining its first Logger, so the log file, log4j configuration and
    * time zone properties are in place when logging starts.
    */
   private static void initializeLogging(ServiceEnvironment env)
   {
      // Set up the configuration context logger so that logs will go where we want them to
      System.setProperty("logging.file", env.getLogDir().resolve("checklicense.log").toString());
      // The relative name resolves against this class's package on the classpath; if the resource
      // is absent, getResource returns null and toString throws NullPointerException.
      System.setProperty("log4j.configurationFile", Main.class.getResource("log4j2.xml").toString());

      // Time zone used for log timestamps.
      System.setProperty("config.logging.time.zone_id", SystemTimeZone.getSystemTimeZone().getID());
      // NativeAPI-side logging goes to its own file.
      Path nativeApiLogFile = env.getLogDir().resolve("nativeapi_checklicense.txt");
      License.InitLicenseLogging(nativeApiLogFile.toString(), false, 0);
   }

   
   public static void main(String[] args) throws IOException
   {
      ClassPathXmlApplicationContext context = null;
      // If any step throws, the exception leaves main after the finally block and System.exit is
      // never reached.
      int exitValue = EXIT_CODE_NOT_LICENSED;
      
      final ServiceEnvironment env = StartupHelpers.inferTabServiceEnvironment();
      initializeLogging(env);
      final Logger logger = LoggerFactory.getLogger(Main.class);
      try {
         // Parse the command line
         CheckLicenseRunSpec spec = parseArgs(args);

         // connections.properties is taken from the parent of the service directory, not from the
         // config directory.
         Path connectionsPropsPath = env.getServiceDir().getParent().resolve("connections.properties");
         System.setProperty("connections.properties", new PathResource(connectionsPropsPath).getURL().toString());

         System.setProperty("config.properties", new PathResource(getWorkgroupYmlProps(env)).getURL().toString());
         logger.info("connections.properties set to: {}", System.getProperty("connections.properties"));
         logger.info("config.properties set to: {}", System.getProperty("config.properties"));

         // Load the spring configuration
         context = new ClassPathXmlApplicationContext("META-INF/check-license-config.xml");
         IServerLicenseService serverLicenseService = (IServerLicenseService)context.getBean("serverLicenseService");
         // Called once on the fresh bean before any license check is made.
         serverLicenseService.initializeForCheckLicense();

         exitValue = checkLicense(serverLicenseService, spec);
      } finally {
         // context is still null when argument parsing or property setup failed before it was
         // created.
         if (context != null) {
            context.close();
         }
      }
      // The exit code carries the license result to the caller, e.g. 0 when licensed.
      System.exit(exitValue);
   }

   static protected int checkLicense(IServerLicenseService                serverLicenseService,
                                     CheckLicenseRunSpec                  spec
                                    ) {
      // The Boolean is unboxed on the next line, so a null result would throw
      // NullPointerException.
      Boolean isLicensed = serverLicenseService.checkLicenseWithRetry(spec.m_maximumRetries, spec.m_logLevel);
      return isLicensed ? EXIT_CODE_IS_LICENSED : EXIT_CODE_NOT_LICENSED;
   }

   static protected CheckLicenseRunSpec parseArgs(String [] args) {
      Options options = new Options();

      options.addOption(new Option("v", "verbose", false, "verbose"));
      options.addOption(new Option("c", "configname", true, "configuration name"));
      options.addOption(new Option("r", "maxretries", true, "maximum number of retries"));
      Option coreTypeOption = new Option("t", "coretype", true, "core preference order (deprecated)");
      // -t accepts several values separated by commas, e.g. "-t a,b".
      coreTypeOption.setArgs(Option.UNLIMITED_VALUES);
      coreTypeOption.setValueSeparator(',');
      options.addOption(coreTypeOption);

      // Lowercasing every argument lets "-V" match 'v', but it also lowercases option values.
      for (int i = 0; i < args.length; i++) {
         args[i] = args[i].toLowerCase();
      }

      CommandLine commandLine;
      try {
         commandLine = new BasicParser().parse(options, args);
      }
      catch (ParseException e) {
         // An unknown option or a missing option value ends up here.
         throw new TableauRuntimeException(
               "Invalid params passed to checklicense: " + Arrays.asList(args),
               new ServerStatusInfo(new TableauErrorCode(284085605), TableauErrorSource.NeedsClassification,
                     TableauStatusCode.UNKNOWN), e);
      }
      // Without -v, Level.OFF is passed to the retry check.
      Level logLevel = commandLine.hasOption('v') ? Level.INFO : Level.OFF;
      // "-r 5" gives 5 retries and no -r gives 13; a non-numeric value makes Integer.valueOf throw
      // NumberFormatException.
      Integer maxRetries = commandLine.hasOption('r') ? Integer.valueOf(commandLine.getOptionValue('r'))
                                                      : MAXIMUM_LICENSING_RETRIES;
      return new CheckLicenseRunSpec(maxRetries, logLevel);
   }
   
   /**
    * The fields are package-visible and are read directly by checkLicense.
    */
   protected static class CheckLicenseRunSpec {
      Level   m_logLevel;
      Integer m_maximumRetries;

      public CheckLicenseRunSpec(Integer maxRetries, Level logLevel) {
         m_maximumRetries = maxRetries;
         m_logLevel = logLevel;
      }
   }

   private static Path getWorkgroupYmlProps(ServiceEnvironment env) throws IOException {
      // Load 'workgroup.yml' as our 'config.properties' spring configuration source
      Path workgroupYmlPath = env.getConfigDir().resolve("workgroup.yml");
      try (Reader reader = new BufferedReader(
            new InputStreamReader(Files.newInputStream(workgroupYmlPath), StandardCharsets.UTF_8))) {

         // Only top-level keys become properties; a nested map or list is stored as its
         // String.valueOf text.
         final Map<String, Object> yaml = (Map<String, Object>)new Yaml().load(reader);

         // convert yaml properties into actual java.util.Properties object for spring
         final Properties props = new Properties();
         yaml.entrySet().stream().forEach(e -> {
            final Object val = e.getValue();
            // Properties is a Hashtable and rejects null values, so a YAML key with no value is
            // stored as an empty string.
            if (val == null) {
               props.put(e.getKey(), "");
            } else {
               props.put(e.getKey(), String.valueOf(e.getValue()));
            }
         });

         // Additional properties for spring
         props.put("jdbc.wg.connections", "15");
         // These keys are put after the YAML entries, so they override any same-named keys from
         // workgroup.yml.
         props.put("jdbc.wg.idle_connections", "3");

         props.put("process_type", "checklicense");

         Path workgroupYmlProps = Files.createTempFile("workgroupYml", ".properties");
         // The temporary file lasts until the JVM ends, which covers the whole lifetime of the
         // Spring context reading it.
         workgroupYmlProps.toFile().deleteOnExit();
         try (OutputStream outputStream = new FileOutputStream(workgroupYmlProps.toString())) {
            props.store(outputStream, null);
         }
         return workgroupYmlProps;
      }
   }
}
