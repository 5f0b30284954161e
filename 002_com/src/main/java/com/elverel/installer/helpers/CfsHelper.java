package com.elverel.installer.helpers;

import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.cfs.CfsClientHelper;
import com.elverel.tabadmin.util.CfsConfigurations;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Helper to deal with CFS operations.
 */
public class CfsHelper {
    /**
     * Resolved once in the constructor from the old version's controller directory; every download
     * below reads through this environment.
     */
    private ServiceEnvironment m_serviceEnvironment;
    private IConfiguration m_newVersionConfiguration;

    public CfsHelper(InstallerConfiguration installerConfiguration, IConfiguration newVersionConfiguration) {
        // Must run after the installer configuration knows the old version, because the service
        // directory name is built from it.
        m_serviceEnvironment = getTabadmincontrollerServiceEnvironment(installerConfiguration);
        m_newVersionConfiguration = newVersionConfiguration;
    }

    /**
     * Downloads SAML key from CFS to a file and returns the path to the file.
     */
    public Path downloadSamlPrivateKeyFile() throws IOException {
        return downloadFromCfs(CfsConfigurations.CFS_SAML_KEY_CONFIG);
    }

    /**
     * Downloads SAML certificate from CFS to a file and returns the path to the file.
     */
    public Path downloadSamlCertificateFile() throws IOException {
        return downloadFromCfs(CfsConfigurations.CFS_SAML_CERT_CONFIG);
    }

    /**
     * Downloads SAML idp metadata from CFS to a file and returns the path to the file.
     */
    public Path downloadSamlIdpMetadateFile() throws IOException {
        return downloadFromCfs(CfsConfigurations.CFS_SAML_IDPMETADATA_CONFIG);
    }

    /**
     * Downloads value from CFS to a temp file given the configKey.
     */
    public Path downloadFromCfs(CfsConfigurations configKey) throws IOException {
        // Create a temporary file to dump the data into.
        Path tempFilename = Files.createTempFile(
            null,                           // Use the default prefix.
            null);                          // Use the default suffix

        // Read the value from CFS into the temp file.
        CfsClientHelper.getFileFromCFSIfNecessary(configKey, tempFilename,
                                                  ConfigurationSettingsImpl.newConfigurationSettings(m_newVersionConfiguration.toMap()),
                                                  m_serviceEnvironment);

        // Nothing here deletes the temp file, so the caller owns it and should remove it once
        // read. The file exists even if nothing was written to it.
        return tempFilename;
    }

    /**
     * Returns the ServiceEnvironment for the old version of the controller.
     */
    private ServiceEnvironment getTabadmincontrollerServiceEnvironment(InstallerConfiguration installerConfiguration) {
        String oldVersion = installerConfiguration.getOldVersion();

        // Built with the old version, so it points at the controller that is still installed
        // rather than the new one.
        String oldServiceName = ServiceIdentity.getDirectoryName("tabadmincontroller", 0, oldVersion);
        Path oldServiceDirectory = installerConfiguration.getEnvironmentRoot().resolve(oldServiceName);

        // Settings passed to each download come from the new version configuration, while the
        // environment comes from the old controller.
        return ServiceEnvironment.newEnvironmentFromDirectory(oldServiceDirectory);
    }
}
