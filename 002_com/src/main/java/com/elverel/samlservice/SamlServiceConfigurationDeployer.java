/*
 * Deploys the SAML service's configuration. It first fetches the SAML certificate, key and IdP
 * metadata files from CFS using the settings as they were before customization, then runs the base
 * deployment. After that it builds a SamlServiceConfiguration from the app config, creates the log
 * and data directories and configures the firewall. It also adds three template-to-target mappings
 * and supplies a customizer that sets the SAML certificate content. getSamlServiceConfiguration
 * returns null until deploy has built the configuration.
 */
package com.elverel.samlservice;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.JavaServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;
import com.elverel.tabadmin.util.CfsConfigurations;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

public class SamlServiceConfigurationDeployer extends JavaServiceConfigurationDeployer {
  private SamlServiceConfiguration m_samlServiceConfig;
  // The uncustomized app config for the application's main config
  private IConfigurationSettings m_uncustomizedAppConfig;

  public SamlServiceConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment,
      IConfigurationSettings uncustomizedAppConfig) {
    super(tabServiceEnvironment);
    m_uncustomizedAppConfig = uncustomizedAppConfig;
  }

  /**
   * The order matters: the downloads run first and read the uncustomized settings passed to the
   * constructor, and the SamlServiceConfiguration is built only after super.deploy, from
   * getAppConfig(). An exception from any step stops all the steps after it.
   */
  @Override
  public void deploy(boolean isInstall) throws Exception {
    // NOTE: Used uncustomized config settings input for downloading files from the CFS.

    downloadConfigFilesFromCFSWithUncustomizedAppConfig();
    // We do everything that our base class does
    super.deploy(isInstall);

    // Initialize the application's service configuration for the SAML service
    m_samlServiceConfig = new SamlServiceConfiguration(getTabServiceEnvironment(), getAppConfig());

    initializeSamlServiceProcessSpecificDirectories();

    configureFirewallSettings();
  }

  /**
   * Each call pairs a CFS configuration with a settings key for the cert, key or IdP metadata, all
   * read from the uncustomized settings. getFileFromCFSIfNecessary decides whether each fetch
   * happens.
   */
  @VisibleForTesting
  protected void downloadConfigFilesFromCFSWithUncustomizedAppConfig() {
    // Downloads the SAML certificate, key and IdP metadata files using the uncustomized app config
    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_SAML_CERT_CONFIG,
        "wgserver.saml.cert.file");

    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_SAML_KEY_CONFIG,
        "wgserver.saml.key.file");

    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_SAML_IDPMETADATA_CONFIG,
        "wgserver.saml.idpmetadata.file");
  }

  /**
   * Gets the SamlServiceConfiguration interface
   */
  public SamlServiceConfiguration getSamlServiceConfiguration() {
    // Returns null if deploy has not yet run.
    return m_samlServiceConfig;
  }

  @Override
  protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer() {
    // Returns a new customizer on each call; it sets the SAML certificate content on the settings
    // it is given.
    return Optional.<IServiceConfigCustomizer>of(new SamlServiceConfigCustomizer());
  }

  /**
   * createDirectories also creates any missing parents and succeeds if the directory already
   * exists, so deploying again does not fail here.
   */
  private void initializeSamlServiceProcessSpecificDirectories() throws IOException {
    TabServiceEnvironment tabServiceEnvironment = getTabServiceEnvironment();
    Path samlServiceDirectory = tabServiceEnvironment.getDataDir();
    Files.createDirectories(tabServiceEnvironment.getLogDir());
    Files.createDirectories(samlServiceDirectory);
  }

  @Override
  protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
    // Adds entries to the base class's map rather than replacing it; put overwrites any base entry
    // that has the same template path.
    Map<Path, Path> rval = super.getConfigTemplateAndTargetPaths();
    TabServiceEnvironment samlServiceEnv = getTabServiceEnvironment();
    Path templateDir = samlServiceEnv.getConfigTemplatesSourceDir();
    Path targetDir = samlServiceEnv.getConfigTargetDir();

    // This service's templates sit in a base-name subfolder of the template directory, so
    // templates/baseName/samlservice.yml.ftl becomes target/samlservice.yml, dropping the .ftl
    // suffix.
    rval.put(templateDir.resolve(samlServiceEnv.getBaseName()).resolve("samlservice.yml.ftl"),
        targetDir.resolve("samlservice.yml"));
    rval.put(templateDir.resolve(samlServiceEnv.getBaseName()).resolve("logback.xml.ftl"),
        targetDir.resolve("logback.xml"));
    // The SP metadata template comes from the vizportal template folder, not from this service's
    // own folder.
    rval.put(templateDir.resolve("vizportal").resolve("samlspmetadata.xml.ftl"),
        targetDir.resolve("samlspmetadata.xml"));

    return rval;
  }
}
