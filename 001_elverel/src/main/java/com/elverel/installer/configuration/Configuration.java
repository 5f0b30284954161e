/*
 * Turns command-line options into a flat string map keyed by the Operation constants, which the
 * operations read through getProperty. JewelCli parses the options into IConfigArgs. Directories
 * are made absolute, numbers and booleans become strings, and the version is read from
 * bin/buildversion.txt under the install directory. A bad argument or a missing version line ends
 * construction with an unchecked exception.
 */
package com.elverel.installer.configuration;

import com.google.common.collect.Maps;
import com.elverel.installer.Operation;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.flamingpenguin.jewel.cli.ArgumentValidationException;
import uk.co.flamingpenguin.jewel.cli.CliFactory;
import uk.co.flamingpenguin.jewel.cli.Option;

public class Configuration implements IConfiguration
{
  private Map<String,String> m_properties = Maps.newHashMap();

    public Configuration(String[] args) throws IOException {

    IConfigArgs parsedArgs;

    try {
      parsedArgs = CliFactory.parseArguments(
        IConfigArgs.class, args);

    } catch (ArgumentValidationException e) {
      // Argument errors are rethrown unchecked, so the caller only needs to declare IOException.
      throw new RuntimeException(e);
    }

    // Absolute paths keep later Paths.get and resolve calls independent of the working directory.
    String installDir = parsedArgs.getInstallDir().getAbsolutePath();

    m_properties.put(Operation.CLUSTER_ID, parsedArgs.getClusterId());
    m_properties.put(Operation.CONTROLLER_PORT, Integer.toString(parsedArgs.getControllerPort()));
    m_properties.put(Operation.DATA_DIR, parsedArgs.getDataDir().getAbsolutePath());
    m_properties.put(Operation.ENABLE_LEGACY_PATHS, Boolean.toString(parsedArgs.getEnableLegacyPaths()));
    m_properties.put(Operation.INSTALL_DIR, installDir);
    m_properties.put(Operation.ZK_HOSTS, parsedArgs.getZkHosts());
    m_properties.put(Operation.VERSION, getVersion(installDir));
  }

  @Override
  public String getProperty(String key) {
    // Keys that were never put return null.
    return m_properties.get(key);
  }

  @Override
  public String toString() {
    return m_properties.toString();
  }

  private interface IConfigArgs {
    @Option
    File getInstallDir();

    @Option
    File getDataDir();

    @Option
    String getClusterId();

    @Option
    boolean getEnableLegacyPaths();

    /**
     * Used when the option is omitted; the controller port likewise defaults to 8800.
     */
    @Option(defaultValue = "localhost:12000")
    String getZkHosts();

    @Option(defaultValue = "8800")
    int getControllerPort();

    @Option(helpRequest = true)
    boolean getHelp();
  }

  private static final Pattern VERSION_REGEX = Pattern.compile("^# Version .* \\((?<version>\\d+\\.\\d+\\.\\d+.\\d+)\\) .*");

  private static String getVersion(String installerDir) {

    Path buildVersion = Paths.get(installerDir, "bin", "buildversion.txt");

    // One matcher is reused and reset for each line instead of being recompiled.
    Matcher matcher = VERSION_REGEX.matcher("");

    try (BufferedReader reader = Files.newBufferedReader(buildVersion, Charset.defaultCharset())) {

      String line;

      while ((line = reader.readLine()) != null) {

        matcher.reset(line);

        if (matcher.matches()) {

          // The first matching line wins; later lines are not read.
          return matcher.group("version");
        }
      }

    } catch (Exception e) {

      // Any read error, including a missing file, becomes unchecked.
      throw new RuntimeException(e);
    }

    // Reached only when the whole file was read without a match.
    throw new RuntimeException("Unable to find version string.");
  }
}
