/*
 * Moves bootstrapped crypto keystores into cluster storage when secure secret storage is enabled.
 * It decodes two Base64 keystore properties from the installer configuration, stores them as the
 * cluster keystore pair, and then saves the cluster crypto config. Once the try block is entered,
 * both keystore properties are overwritten with empty strings whether the writes succeed or fail.
 */
package com.elverel.installer.operations;

import com.google.common.base.Preconditions;
import com.elverel.installer.InstallerException;
import com.elverel.installer.InstallerExitCode;
import com.elverel.installer.Operation;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;

import java.io.IOException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CryptoWorkerConfigOperation extends Operation<Void> {
  private static final Logger LOGGER = LoggerFactory.getLogger(CryptoWorkerConfigOperation.class);
  private final UserSettingsManager m_userSettingsManager;

  public CryptoWorkerConfigOperation(InstallerConfiguration configuration, UserSettingsManager userSettingsManager) {
    super(configuration);
    m_userSettingsManager = Preconditions.checkNotNull(userSettingsManager);
  }

  @Override
  public void perform() {
    // parseBoolean yields false for a missing property or for any text other than true in any
    // letter case, so the operation does nothing unless the flag is set explicitly.
    if (!Boolean.parseBoolean(m_configuration.getProperty("features.SecureSecretStorage"))) {
      LOGGER.info("Secure Storage is disabled");
      return;
    }

    String encodedKeystore = m_configuration.getProperty("bootstrap.crypto.keystore");
    byte[] keystore = Base64.getDecoder().decode(encodedKeystore);

    String encodedToksKeystore = m_configuration.getProperty("bootstrap.toks.crypto.keystore");
    byte[] toksKeystore = Base64.getDecoder().decode(encodedToksKeystore);

    // Store keystores for the cluster, then save the crypto config for the cluster
    try {
      m_userSettingsManager.storeAsClusterKeystore(keystore, toksKeystore);
      LOGGER.info("Wrote bootstrapped keystore for cluster");
      // The crypto config is saved only after storeAsClusterKeystore returns without an
      // IOException.
      m_userSettingsManager.saveCryptoConfigForCluster();
      LOGGER.info("Wrote bootstrapped crypto config for cluster");
    } catch (IOException e) {
      // Turns the IOException into an InstallerException with the InternalError code; the finally
      // block still clears the properties before that exception propagates.
      onError(String.format("Failed to write keystore for Agent: %s", e));
    } finally {
      // Clear the bootstrapped keystores from the configuration.
      m_configuration.putProperty("bootstrap.crypto.keystore", "");
      m_configuration.putProperty("bootstrap.toks.crypto.keystore", "");
    }
  }

  private void onError(String message) throws InstallerException {
    LOGGER.error(message);
    throw new InstallerException(message, InstallerExitCode.InternalError);
  }
}
