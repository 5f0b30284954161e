/*
 * Prints one value from the workgroup.yml file of tabadminagent instance 0 to standard output.
 * perform reads the requested key from the installer configuration, resolves that service's
 * environment, loads the file through CryptoWorkgroupFile, then prints the key and its value. A
 * null or empty key fails with IllegalArgumentException before any file is touched, and an
 * IOException while loading is rethrown wrapped in a RuntimeException.
 */
package com.elverel.installer.operations;

import com.google.common.base.Strings;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;

import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Attempts get a configuration key from the local workgroup.yml file.
 *
 */
public class GetLocalConfigurationOperation extends Operation<Void> {
  private static final Logger LOGGER = LoggerFactory.getLogger(GetLocalConfigurationOperation.class);

  private static final String SERVICE_TO_USE = "tabadminagent";
  private static final int SERVICE_INSTANCE_TO_USE = 0;
  private static final String CONFIG_FILE = "workgroup.yml";

  /**
   * Assigned in perform and read by printConfigValue, so printConfigValue only works after perform
   * has set it.
   */
  private ServiceEnvironment m_serviceEnvironment;

  /**
   * @param configuration
   *          The configuration to use.
   */
  public GetLocalConfigurationOperation(InstallerConfiguration configuration) {
    super(configuration);
  }

  @Override
  public void perform() {
    String keyToRetrieve = m_configuration.getInputConfigKey();
    if (Strings.isNullOrEmpty(keyToRetrieve)) {
      throw new IllegalArgumentException("No configuration key was passed in.");
    }

    m_serviceEnvironment = getServiceEnvironment(SERVICE_TO_USE, SERVICE_INSTANCE_TO_USE);
    Path configFile = m_serviceEnvironment.getConfigDir().resolve(CONFIG_FILE);
    IConfigurationSettings config;
    try {
      config = CryptoWorkgroupFile.load(configFile);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    printConfigValue(keyToRetrieve, config);
  }

  private void printConfigValue(String keyToRetrieve, IConfigurationSettings config) {
    LOGGER.info("Retrieving {} from the configuration at {}", keyToRetrieve, m_serviceEnvironment.getConfigDir().resolve(CONFIG_FILE));
    // Prints the key, a colon and the value; key "a.b" with value x prints "a.b: x", and a null
    // value is printed as "null" by string concatenation.
    System.out.println(keyToRetrieve + ": " + config.get(keyToRetrieve));
  }
}
