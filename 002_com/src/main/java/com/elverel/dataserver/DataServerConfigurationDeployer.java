/*
 * Extends the Tomcat configuration deployer for the data server. After the base deploy, it pulls
 * certificate, key, keytab and Kerberos config files from CFS, each located through configuration
 * property names. It names the WAR after the app config's URL prefix and adds the license file to
 * the template-to-target map.
 */
package com.elverel.dataserver;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.TomcatServiceConfigurationDeployer;
import com.elverel.tabadmin.util.CfsConfigurations;

import java.nio.file.Path;
import java.util.Map;

public class DataServerConfigurationDeployer extends TomcatServiceConfigurationDeployer {
	public DataServerConfigurationDeployer(TabServiceEnvironment env) {
		super(env);
	}

	@Override
	public void deploy(boolean isInstall, boolean writeProperties, boolean serviceRunning) throws Exception {
		super.deploy(isInstall, writeProperties, serviceRunning);
		// Runs only after the base deploy finishes; if the base deploy throws, no files are
		// downloaded.
		downloadConfigFilesFromCFS();
	}

	// Fetches the SAP HANA SAML cert/key and the LDAP Kerberos keytab/config from CFS when needed
	@VisibleForTesting
	protected void downloadConfigFilesFromCFS() {
		// The certificate and key share the same directory property and differ only in their
		// file-name property.
		getFileFromCFSIfNecessary(CfsConfigurations.CFS_SAP_HANA_CERT_FILE, "wgserver.sap_hana_sso.saml.keys.dir", "wgserver.sap_hana_sso.saml.cert.file.name");
		getFileFromCFSIfNecessary(CfsConfigurations.CFS_SAP_HANA_KEY_FILE, "wgserver.sap_hana_sso.saml.keys.dir", "wgserver.sap_hana_sso.saml.key.file.name");

		// These calls pass a single property key instead of a directory key and a file-name key.
		getFileFromCFSIfNecessary(CfsConfigurations.CFS_LDAP_KEYTAB, "wgserver.domain.ldap.kerberos.keytab");
		getFileFromCFSIfNecessary(CfsConfigurations.CFS_LDAP_CONFIG, "wgserver.domain.ldap.kerberos.conf");
	}

	protected String getWarBaseName() {
		return getAppConfig().getUrlPrefix();
	}

	// Returns Configuration Template and resultant Target Paths
	@Override
	protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
		// Adds to the map returned by the base class, so that map must be mutable.
		Map<Path, Path> rval = super.getConfigTemplateAndTargetPaths();
		Path targetDir = getTabServiceEnvironment().getConfigTargetDir();

		// Any existing entry for the license template path is replaced by this target.
		rval.put(getTableauLicTemplPath(), targetDir.resolve("tableau.lic"));

		return rval;
	}
}
