package com.elverel.service.helpers;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.JavaCertManager;
import com.elverel.tabadmin.certmanager.JmxSecurityHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Files;

/**
 * Derivative of @see AbstractKeystoreAndTruststoreDeployer to set up the keystore for JMX based on the option
 * in the configuration file.  This class will create a Keystore based on the certificate and key
 * properties for JMX configuration.
 *
 * If JMX SSL is not enabled, then the service will not install a keystore.
 */
public final class JmxKeystoreDeployer extends AbstractKeystoreAndTruststoreDeployer {

  private JmxKeystoreDeployer(ServiceEnvironment env, IConfigurationSettings settings) {
    super(env, settings);
  }

  public static void deployKeystore(ServiceEnvironment env,
                                    IConfigurationSettings settings) throws Exception {

    JmxSecurityHelper jmxSecurityHelper = new JmxSecurityHelper(settings);
    if (jmxSecurityHelper.isJMXSSLEnabled()) {
      new JavaCertManager(env);
      // Any earlier keystore is removed before it is regenerated from the current jmx.ssl
      // settings.
      Files.deleteIfExists(jmxSecurityHelper.getKeyStorePath());

      // The keys are given in the order deployKeystore expects: cert, key, key passphrase,
      // keystore password, keystore path.
      new JmxKeystoreDeployer(env, settings).deployKeystore("jmx-ssl",
        "jmx.ssl.cert.bytes", "jmx.ssl.key.file_bytes",
        "jmx.ssl.key.passphrase", "jmx.ssl.keystore.password", "jmx.ssl.keystore.file");
    }
  }
}
