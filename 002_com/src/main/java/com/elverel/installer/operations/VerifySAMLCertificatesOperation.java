/*
 * When the new configuration enables SAML, downloads the SAML certificate, private key and IdP
 * metadata through CfsHelper and validates each one with SamlValidation, in that order. Each
 * download is validated before the next starts, so an early failure skips the later files. A
 * download IOException becomes a PreFlightCheckException with the SAML CFS message key, and every
 * file that was downloaded is deleted afterwards whether validation passed or not.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.installer.helpers.CfsHelper;
import com.elverel.installer.saml.SamlConfiguration;
import com.elverel.installer.saml.SamlValidation;
import com.elverel.installer.saml.SamlValidationErrorMessageKeys;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.cli.Console;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifySAMLCertificatesOperation extends Operation<Void> {

  private static final Logger LOGGER = LoggerFactory.getLogger(VerifySAMLCertificatesOperation.class);
  private final IConfiguration m_newVersionConfig;

  public VerifySAMLCertificatesOperation(InstallerConfiguration installerConfiguration, IConfiguration newVersionConfig) {
    super(installerConfiguration);
    this.m_newVersionConfig = newVersionConfig;
  }

  @Override
  public void perform() {
    // With SAML disabled nothing is downloaded or checked and the operation succeeds.
    if (SamlConfiguration.isSamlEnabled(m_newVersionConfig)) {
      LOGGER.info("SAML is enabled, performing validation");
      Console.infoLoc("upgrader.verify_saml_certificates");

      SamlConfiguration samlConfiguration = new SamlConfiguration(m_newVersionConfig);
      CfsHelper samlCfsHelper = new CfsHelper(m_configuration, m_newVersionConfig);
      SamlValidation samlValidation = new SamlValidation(samlConfiguration);

      // Declared outside the try so the finally block can see them, and null means that file was
      // never downloaded.
      Path certificatePath = null;
      Path privateKeyPath = null;
      Path idpMetadataPath = null;

      try {
        certificatePath = samlCfsHelper.downloadSamlCertificateFile();
        samlValidation.validateCertificateFile(certificatePath.toString());

        privateKeyPath = samlCfsHelper.downloadSamlPrivateKeyFile();
        samlValidation.validatePrivateKey(privateKeyPath.toString());

        idpMetadataPath = samlCfsHelper.downloadSamlIdpMetadateFile();
        samlValidation.validateIdPCertificate(idpMetadataPath.toString());
      } catch (IOException ex) {
        throw new PreFlightCheckException("Download from CFS failed.", ex)
            .setMessageKey(SamlValidationErrorMessageKeys.SAML_CFS_ERROR);
      } finally {
        if (certificatePath != null) {
          FileUtils.deleteQuietly(certificatePath.toFile());
        }
        if (privateKeyPath != null) {
          FileUtils.deleteQuietly(privateKeyPath.toFile());
        }
        if (idpMetadataPath != null) {
          FileUtils.deleteQuietly(idpMetadataPath.toFile());
        }
      }
    }
  }

}
