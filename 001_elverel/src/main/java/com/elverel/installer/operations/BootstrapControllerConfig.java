/*
 * Prepares the controller's configuration directory in three steps, in order. It writes the
 * runjava JSON config: the bundled default is copied on first run, or its libraryPath entries are
 * merged into an existing file. Next it writes application.properties with the controller port,
 * zkHosts and cluster id. Last, it copies <clusterId>.yml from data.dir/config into the config
 * directory when that file exists. The service directory is located like the agent's, but for
 * tabadmincontroller instance 0. Every I/O failure becomes an unchecked exception.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;
import com.elverel.installer.InstallerMain;
import com.elverel.installer.Operation;
import com.elverel.json.Json;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootstrapControllerConfig extends Operation {

  private static Logger s_logger = LoggerFactory.getLogger(BootstrapControllerConfig.class);
  public static String LIBRARY_PATH = "libraryPath";
  public static String CONFIG_FILE = "tabadmincontroller.runjavaservice.json";

  public BootstrapControllerConfig(IConfiguration configuration) {
    super(configuration);
  }

  @Override
  public void perform() {

    String springPortParam = "server.port";
    Properties properties = new Properties();
    properties.setProperty(CONTROLLER_PORT, getControllerPort());
    properties.setProperty(ZK_HOSTS, getZkHosts());
    properties.setProperty(CLUSTER_ID, getClusterId());

    ServiceEnvironment serviceEnvironment = getServiceEnvironment();
    // The config directory is obtained once and reused by all three steps.
    Path configDir = serviceEnvironment.getConfigDir();

    generateRunJavaConfig(serviceEnvironment);

    try (Writer writer = getWriter(configDir)) {
      properties.store(writer, "server.port refers to the port that Tabadmin Controller will run on zkHosts is the zookeeper String");

    } catch (IOException e) {
      throw new RuntimeException("Unable to generate TabadminController config", e);
    }

    String serviceYmlFileName = getClusterId() + ".yml";
    // getDataDirectory is data.dir/data, so resolveSibling gives data.dir/config. Example:
    // data.dir C:\d and cluster c1 give C:\d\config\c1.yml.
    Path oldServiceYml = getDataDirectory().resolveSibling("config").resolve(serviceYmlFileName);
    Path newServiceYml = configDir.resolve(serviceYmlFileName);

    if (Files.exists(oldServiceYml)) {

      s_logger.info("Copying existing service yml from " + oldServiceYml + " to " + newServiceYml);

      try (InputStream inputStream = Files.newInputStream(oldServiceYml, StandardOpenOption.READ)) {

        // REPLACE_EXISTING overwrites a yml already in the config directory.
        Files.copy(inputStream, newServiceYml, StandardCopyOption.REPLACE_EXISTING);

      } catch (IOException e) {

        throw new RuntimeException("Unable to copy existing service yml from " + oldServiceYml
            + " to " + newServiceYml, e);
      }
    } else {
      s_logger.debug("No service yml found at " + oldServiceYml);
    }
  }

  protected ServiceEnvironment getServiceEnvironment() {

    String serviceName = ServiceIdentity.getDirectoryName("tabadmincontroller", 0, getVersion());
    Path serviceDirectory = getEnvironmentRoot().resolve(serviceName);

    ServiceEnvironment serviceEnvironment = ServiceEnvironment.newEnvironmentFromDirectory(serviceDirectory);
    return serviceEnvironment;
  }

  protected Writer getWriter(Path configDir) throws IOException {
    return new OutputStreamWriter(
        Files.newOutputStream(configDir.resolve("application.properties")),
        StandardCharsets.UTF_8);
  }

  protected void generateRunJavaConfig(ServiceEnvironment serviceEnvironment) {
    // The default JSON is looked up relative to InstallerMain's package, not this class's.
    try (InputStream defaultStream = InstallerMain.class.getResourceAsStream(CONFIG_FILE)) {

      Path tabadminControllerConfig = serviceEnvironment.getConfigDir().resolve(CONFIG_FILE);

      // An existing file is merged instead of overwritten, so fields other than libraryPath keep
      // their installed values.
      if (Files.exists(tabadminControllerConfig)) {

        mergeConfigFiles(tabadminControllerConfig, defaultStream);

      } else {
        Files.copy(defaultStream, tabadminControllerConfig);
      }

      File tabadminControllerConfigFile = tabadminControllerConfig.toFile();

      // Readable by everyone, writable by the owner only.
      tabadminControllerConfigFile.setReadable(true, false);
      tabadminControllerConfigFile.setWritable(true, true);

    } catch (IOException ex) {
      throw new RuntimeException("Unable to copy " + CONFIG_FILE, ex);
    }
  }

  protected void mergeConfigFiles(Path destination, InputStream source) throws IOException {

    try (InputStream destinationStream = new FileInputStream(destination.toFile())) {

      // withArray returns the existing libraryPath array or adds an empty one, so a file without
      // that key merges as an empty list.
      ObjectNode sourceConfig = (ObjectNode) Json.readValue(source, ObjectNode.class);
      ArrayNode sourceLibraryPath = sourceConfig.withArray(LIBRARY_PATH);

      ObjectNode destinationConfig = (ObjectNode) Json.readValue(destinationStream, ObjectNode.class);
      ArrayNode destinationLibraryPath = destinationConfig.withArray(LIBRARY_PATH);

      mergeArrayNodes(destinationLibraryPath, sourceLibraryPath);

      // Only the destination document is written back. Fields of the default other than
      // libraryPath are not copied.
      Json.writePrettyValue(destination, destinationConfig);

    } catch (IOException ex) {
      throw ex;
    }
  }

  /**
   * Replaces destination's elements with the union of both arrays. JsonNode equality is by value,
   * so duplicates collapse, but the hash set does not keep order. Example: source ["a","b"] and
   * destination ["b","c"] leave destination with a, b and c in hash order.
   */
  protected void mergeArrayNodes(ArrayNode destination, ArrayNode source) {

    final Iterator<JsonNode> concatenatedElementIterator =
        Iterators.concat(source.elements(), destination.elements());

    final Set<JsonNode> elementUnion = Sets.newHashSet(concatenatedElementIterator);

    // Clearing is safe because the union already holds copies of every destination element.
    destination.removeAll();

    destination.addAll(elementUnion);
  }
}
