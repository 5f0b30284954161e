/*
 * Extends the service configuration deployer for vizportal by adding a lib directory, a license
 * file target and this package's config customizer. deploy runs in a fixed order: it fetches
 * config files from CFS using the settings as passed in, then runs the base deploy, which uses the
 * customizer. On install or while the service is stopped, it then deploys the shared logging jars
 * and the selected microservice wars. Last, it imports the SSL certificate into the Java trust
 * store when SSL and site SAML are both on. The later steps read getAppConfig rather than the
 * constructor's settings.
 */
package com.elverel.vizportal;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.JavaTrustStoreDeployer;
import com.elverel.service.helpers.TomcatServiceConfigurationDeployer;
import com.elverel.service.helpers.TomcatServiceWarDeployer;
import com.elverel.tabadmin.certmanager.CertSecurityHelper;
import com.elverel.tabadmin.certmanager.GatewaySecurityHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;
import com.elverel.tabadmin.util.CfsConfigurations;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;

public class VizportalConfigurationDeployer extends TomcatServiceConfigurationDeployer {

  /**
   * Holds the settings exactly as given to the constructor; only the CFS download step reads them,
   * and later steps use getAppConfig instead.
   */
  private IConfigurationSettings m_uncustomizedAppConfig; // Only used before super.deploy() customizes the config.

  public VizportalConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment, IConfigurationSettings appConfig) {
    super(tabServiceEnvironment);
    m_uncustomizedAppConfig = appConfig;

    // Adds lib to the Tomcat directory list inherited from the base class.
    m_tomcatDirectories.add("lib");
  }

  @Override
  protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
    // Starts from the base map of template-to-target paths and adds the license template mapped
    // into the config target directory; if the base map already has that template key, put
    // replaces its target.
    Map<Path, Path> rval = super.getConfigTemplateAndTargetPaths();

    // Add the license file template
    Path targetDir = getTabServiceEnvironment().getConfigTargetDir();
    rval.put(getTableauLicTemplPath(), targetDir.resolve("tableau.lic"));

    return rval;
  }

  @Override
  protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer() {
    // Builds a new customizer on every call.
    return Optional.of(new VizportalConfigCustomizer());
  }

  @Override
  public void deploy(boolean isInstall, boolean writeProperties, boolean isServiceRunning) throws Exception {
    // Order matters: CFS download, then the base deploy, then jar and war deployment, then the
    // certificate import, which reads the settings produced by the base deploy.
    downloadConfigFilesFromCFSWithUncustomizedAppConfig();
    super.deploy(isInstall, writeProperties, isServiceRunning);

    // For example, an update with the service running (isInstall false, isServiceRunning true)
    // skips the jars and wars, while an install always deploys them.
    if (isInstall || !isServiceRunning) {
      deploySharedLoggingJars("vizportal");
      deployMicroservices();
    }

    importExternalSSLCertIfNecessary();
  }

  // Runs before super.deploy(), so the files are looked up with the uncustomized appConfig.
  @VisibleForTesting
  protected void downloadConfigFilesFromCFSWithUncustomizedAppConfig() {
    // The first two calls share a keys-directory key and add a separate file-name key; each later
    // call passes a single key that names the file.
    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_SAP_HANA_CERT_FILE,
            "wgserver.sap_hana_sso.saml.keys.dir", "wgserver.sap_hana_sso.saml.cert.file.name");
    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_SAP_HANA_KEY_FILE,
            "wgserver.sap_hana_sso.saml.keys.dir", "wgserver.sap_hana_sso.saml.key.file.name");
    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_SAML_CERT_CONFIG, "wgserver.saml.cert.file");
    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_SAML_KEY_CONFIG, "wgserver.saml.key.file");
    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_SAML_IDPMETADATA_CONFIG, "wgserver.saml.idpmetadata.file");
    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_OPENID_STATIC_FILE, "vizportal.openid.static_file");

    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_LDAP_KEYTAB, "wgserver.domain.ldap.kerberos.keytab");
    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_LDAP_CONFIG, "wgserver.domain.ldap.kerberos.conf");
    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_KERBEROS_KEYTAB, "wgserver.kerberos.keytab");
    getFileFromCFSIfNecessary(m_uncustomizedAppConfig, CfsConfigurations.CFS_MUTUAL_SSL_CACERT, "ssl.cacert.file");
  }

  private void deployMicroservices() throws IOException {
    TomcatServiceWarDeployer warDeployer = new TomcatServiceWarDeployer(this);
    // Resolves the manifest's microservices against the environment, turns each resulting value
    // into a path, keeps those that pass the feature check, and deploys each one with a war
    // deployer built on this deployer.
    Services.resolveMicroservicesInEnvironment(m_tabServiceEnvironment, m_tabServiceEnvironment.getManifest().getMicroservices())
      .values()
      .stream()
      .map(microservice -> Paths.get(microservice))
      .filter(this::checkDeployFeatureFlag)
      .forEach(warDeployer::deployWarFile);
  }

  private boolean checkDeployFeatureFlag(Path warFile) {
    // Path.endsWith compares whole name elements, so a/recommendations-service.war matches but
    // a/myrecommendations-service.war does not.
    if (warFile.endsWith("recommendations-service.war")) {
      // The recommendations war is deployed only when recommendations.enabled is true, the
      // extensions war always is, and any other war is skipped.
      return getAppConfig().getBoolean("recommendations.enabled");
    } else if (warFile.endsWith("extensions-service.war")) {
      return true;
    } else {
      return false;
    }
  }

  private void importExternalSSLCertIfNecessary() throws Exception {
    IConfigurationSettings settings = getAppConfig();
    // Both flags must be true; with ssl.enabled true but site SAML off, no certificate is
    // imported.
    if (settings.getBoolean("ssl.enabled") && settings.getBoolean("wgserver.site_saml.enabled")) {
      CertSecurityHelper helper = new GatewaySecurityHelper(m_tabServiceEnvironment.getConfigDir(), settings);
      String sslCertStr = settings.getString("ssl.cert.file_bytes");
      // Throws NullPointerException with the formatted message when the encoded certificate
      // setting is absent.
      Preconditions.checkNotNull(sslCertStr, "The config property %s cannot be null if %s is true.", "ssl.cert.file_bytes",
                      "ssl.enabled");
      // Uses the basic Base64 decoder, which throws IllegalArgumentException on characters outside
      // its alphabet.
      byte[] certBytes = Base64.getDecoder().decode(sslCertStr);
      JavaTrustStoreDeployer.importCert(m_tabServiceEnvironment, helper, certBytes);
    }
  }
}
