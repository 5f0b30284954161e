/*
 * Extends the Tomcat configuration deployer for the backgrounder. deploy first runs the inherited
 * deployment and then fetches extra configuration files from CFS. The template map also gains a
 * license file target.
 */
package com.elverel.backgrounder;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.TomcatServiceConfigurationDeployer;
import com.elverel.tabadmin.util.CfsConfigurations;

import java.nio.file.Path;
import java.util.Map;

public class BackgrounderConfigurationDeployer extends TomcatServiceConfigurationDeployer {

  public BackgrounderConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment) {
    super(tabServiceEnvironment);
  }

  @Override
  public void deploy(boolean isInstall, boolean writeProperties, boolean isServiceRunning) throws Exception {
    // The CFS fetches run only after the inherited deployment returns without throwing.
    super.deploy(isInstall, writeProperties, isServiceRunning);
    downloadConfigFilesFromCFS();
  }

  @VisibleForTesting
  protected void downloadConfigFilesFromCFS() {
    getFileFromCFSIfNecessary(CfsConfigurations.CFS_SAP_HANA_CERT_FILE,
                              "wgserver.sap_hana_sso.saml.keys.dir",
                              new String[]{"wgserver.sap_hana_sso.saml.cert.file.name"});
    getFileFromCFSIfNecessary(CfsConfigurations.CFS_SAP_HANA_KEY_FILE,
                              "wgserver.sap_hana_sso.saml.keys.dir",
                              new String[]{"wgserver.sap_hana_sso.saml.key.file.name"});

    getFileFromCFSIfNecessary(CfsConfigurations.CFS_LDAP_KEYTAB,
                              "wgserver.domain.ldap.kerberos.keytab",
                              new String[0]);
    getFileFromCFSIfNecessary(CfsConfigurations.CFS_LDAP_CONFIG,
                              "wgserver.domain.ldap.kerberos.conf",
                              new String[0]);
  }

  @Override
  protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
    // Adds to the map returned by the superclass, so inherited template-target pairs stay in
    // place. The license template maps to a file in the config target directory, and an existing
    // entry with the same template key would be replaced.
    final Map<Path, Path> rval = super.getConfigTemplateAndTargetPaths();
    final Path targetDir = getTabServiceEnvironment().getConfigTargetDir();
    rval.put(getTableauLicTemplPath(), targetDir.resolve("tableau.lic"));
    return rval;
  }
}
