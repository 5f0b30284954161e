package com.elverel.service.helpers;

import com.vallalor.certificates.CertificateUtils;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.CertPathResolver;
import com.elverel.tabadmin.certmanager.CertificateFileUtilities;
import com.elverel.tabadmin.certmanager.IJavaCertManager;
import com.elverel.tabadmin.certmanager.JavaCertManager;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;
import net.jodah.failsafe.SyncFailsafe;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class that takes certificates from the config and uses them to generate a keystore,
 * as well as add certificates to a truststore.
 */
public class AbstractKeystoreAndTruststoreDeployer {

  private final static Logger LOGGER = LoggerFactory.getLogger(AbstractKeystoreAndTruststoreDeployer.class);
  /**
   * Six attempts in total (one plus five retries), with 2000 ms between them, so about 10 seconds
   * of waiting before the last failure is thrown.
   */
  private static final int ATOMIC_MOVE_SLEEP_MS = 2 * 1000;
  private static final int ATOMIC_MOVE_SLEEP_MAX_RETRIES = 5;

  protected final IConfigurationSettings m_configurationSettings;
  protected final Path m_temporaryDirectory;
  protected final IJavaCertManager m_certificateManager;

  protected AbstractKeystoreAndTruststoreDeployer(ServiceEnvironment env, IConfigurationSettings settings)
  {
    this.m_certificateManager = new JavaCertManager(CertPathResolver.getKeytoolPath(env), CertPathResolver.getOpenSSLPath(env));
    this.m_configurationSettings = settings;
    this.m_temporaryDirectory = env.getTempDir();
  }

  /**
   * The temporary files use fixed names in the shared temp directory, so this must not run at the
   * same time as another deploy or addCertToTruststore call using that directory.
   */
  protected void deployKeystore(String certAlias,
                                String certBytesKey, String keyBytesKey,
                                String certAndKeyPasswordKey,
                                String keystorePasswordKey,
                                String keystoreFilePathKey) throws Exception {

    String certBytes = m_configurationSettings.getString(certBytesKey);
    String keyBytes = m_configurationSettings.getString(keyBytesKey);
    String certPassword = m_configurationSettings.getString(certAndKeyPasswordKey);
    String keystorePassword = m_configurationSettings.getString(keystorePasswordKey);
    Path keystoreFilePath = Paths.get(m_configurationSettings.getString(keystoreFilePathKey));

    Path certFilePath = m_temporaryDirectory.resolve("tempCert.pem");
    Path keyFilePath = m_temporaryDirectory.resolve("tempKey.key");
    Path passwordFilePath = m_temporaryDirectory.resolve("temp.password.txt");
    Path keystorePasswordFilePath = m_temporaryDirectory.resolve("temp.keystore.password.txt");
    Path derCertFilePath = m_temporaryDirectory.resolve("tempCert.der");

    try {
      // write private key, cert and passwords to temporary files
      CertificateFileUtilities.writeFile(certFilePath, certBytes);
      CertificateFileUtilities.writeFile(keyFilePath, keyBytes);
      CertificateUtils.writePasswordToFile(passwordFilePath, certPassword);
      CertificateUtils.writePasswordToFile(keystorePasswordFilePath, keystorePassword);

      m_certificateManager.generatePkcs12FromCertAndKey(certFilePath, keyFilePath,
        keystoreFilePath, passwordFilePath, keystorePasswordFilePath, certAlias);

      // Apply file permissions to the new keystore
      applyGroupPermissions(keystoreFilePath);

    } finally {
      // Runs even on failure, so the plaintext key and password files never outlive the call.
      // deleteQuietly ignores files that were never written.
      FileUtils.deleteQuietly(certFilePath.toFile());
      FileUtils.deleteQuietly(keyFilePath.toFile());
      FileUtils.deleteQuietly(passwordFilePath.toFile());
      FileUtils.deleteQuietly(keystorePasswordFilePath.toFile());
      FileUtils.deleteQuietly(derCertFilePath.toFile());
    }
  }

  /**
   * Creates an empty truststore in a temporary directory.  If the moveTruststore() method is invoked, the truststore
   * will be deployed to the final directory.
   *
   * @param truststorePasswordKey key name for the trust store password in the settings object
   * @return path to the temporary truststore file
   */
  protected Path createTemporaryTruststore(String truststorePasswordKey) throws Exception {

    String truststorePassword = m_configurationSettings.getString(truststorePasswordKey);
    // The returned path is meant to be passed to addCertToTruststore and then moveTruststore.
    Path truststoreTempFilePath = m_temporaryDirectory.resolve("tempTruststore.p12");

    m_certificateManager.createEmptyKeystoreFile("pkcs12", truststoreTempFilePath, truststorePassword);

    return truststoreTempFilePath;
  }

  /**
   * Adds a certificate to the truststore.
   */
  protected void addCertToTruststore(String certAlias, String certBytesKey, String truststorePasswordKey, Path truststorePath)
      throws Exception {

    String certBytes = m_configurationSettings.getString(certBytesKey);
    String truststorePassword = m_configurationSettings.getString(truststorePasswordKey);

    Path certFilePath = m_temporaryDirectory.resolve("tempCert.pem");
    Path derCertFilePath = m_temporaryDirectory.resolve("tempCert.der");

    try {
      // write cert to temporary file
      CertificateFileUtilities.writeFile(certFilePath, certBytes);
      // The PEM text from the config is converted because the import step takes a DER file.
      m_certificateManager.convertPkcs10CertFromPEMToDER(certFilePath, derCertFilePath);

      m_certificateManager.importDERCertIntoJavaKeystore(derCertFilePath, certAlias,
        truststorePath, truststorePassword);
    } finally {
      FileUtils.deleteQuietly(certFilePath.toFile());
      FileUtils.deleteQuietly(derCertFilePath.toFile());
    }
  }

  /**
   * Moves the temporary truststore file at 'truststoreSourcePath' to the 'keystoreFilePathKey' location in
   * the settings file.  The method will retry multiple times, and will succeed as soon as it successfully
   * overwrites the target file.
   * @param truststoreSourcePath the temporary truststore; this method will attempt to delete it on success
   * @param keystoreFilePathKey key name for truststore file path in the settings object
   * @throws Exception
   */
  protected void moveTruststore(Path truststoreSourcePath, String keystoreFilePathKey) throws Exception {

    Path target = Paths.get(m_configurationSettings.getString(keystoreFilePathKey));

    RetryPolicy retryPolicy = new RetryPolicy()
        .withDelay(ATOMIC_MOVE_SLEEP_MS, TimeUnit.MILLISECONDS)
        .withMaxRetries(ATOMIC_MOVE_SLEEP_MAX_RETRIES);

    // The source is deleted only after a move succeeds. If every attempt fails, the last exception
    // propagates and the temporary truststore is left in place.
    Failsafe.with(retryPolicy)
        .onFailedAttempt(failure -> LOGGER.warn(String.format("Failed to overwrite target file '%s'.  Retrying.", target), failure))
        .onSuccess(result -> FileUtils.deleteQuietly(truststoreSourcePath.toFile()))
        .run(() -> atomicMove(truststoreSourcePath, target));
  }

  /**
   * Moves the temporary target file over the destination using an atomic move operation.  Provides
   * the speed of a move with the safety of a copy operation.
   * @param source path to the source file
   * @param target path to the target file
   * @throws IOException
   */
  private void atomicMove(Path source, Path target) throws IOException {
    Path targetTempFile = null;

    // we first copy the file to a temporary target in same directory, then move
    // it to the target.  This ensures that nobody reads a partial file -
    // the move operation is indivisible.
    try {
      Path targetDir = target.getParent();
      // The temp file is created beside the target so the move stays on one file system, where
      // ATOMIC_MOVE can work.
      targetTempFile = Files.createTempFile(targetDir, null, null);

      // REPLACE_EXISTING is required because createTempFile has already created the empty file.
      Files.copy(source, targetTempFile, StandardCopyOption.REPLACE_EXISTING);
      // With ATOMIC_MOVE, whether an existing target is replaced or an IOException is thrown
      // depends on the platform. A failure here is what moveTruststore retries.
      Files.move(targetTempFile, target, StandardCopyOption.ATOMIC_MOVE);

    } finally {
      // After a successful move the temp file no longer exists and this does nothing. After a
      // failure it removes the leftover copy.
      if (targetTempFile != null) {
        FileUtils.deleteQuietly(targetTempFile.toFile());
      }
    }
  }

  /**
   * Sets owner read/write and group read file permissions on POSIX file systems.
   *
   * @param filePath Location of file to modify permissions.
   */
  private void applyGroupPermissions(Path filePath) throws Exception
  {
    PosixFileAttributeView attributeView = Files.getFileAttributeView(filePath, PosixFileAttributeView.class);

    // Null means a non-POSIX file system. The file's permissions are then left unchanged.
    if (attributeView == null) {
        // Not a POSIX file system, so there is nothing to do
        return;
    }

    // Owner read/write, group read, others nothing, which is mode 0640.
    Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rw-r-----");
    attributeView.setPermissions(perms);
  }
}
