/*
 * Deploys the vizqlserver Tomcat configuration by extending the base deployer. This subclass
 * supplies the war name, two tile-cache properties computed from the instance's primary port, and
 * one extra template-to-target mapping for the license file. After the base deploy returns, it
 * asks getFileFromCFSIfNecessary for four CFS files. VizQLServerApp uses this class both when
 * generating configuration and when deploying the war on enable.
 */
package com.elverel.vizqlserver;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.TomcatServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.util.CfsConfigurations;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class VizQLServerConfigurationDeployer extends TomcatServiceConfigurationDeployer {

    public VizQLServerConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment) {
        super(tabServiceEnvironment);
    }

    @Override
    public void deploy(boolean isInstall, boolean writeProperties,
            boolean isServiceRunning) throws Exception {
        super.deploy(isInstall, writeProperties, isServiceRunning);

        // Runs only after the base deploy returns; if super.deploy throws, no CFS files are
        // requested.
        downloadConfigFilesFromCFS();
    }

    @VisibleForTesting
    protected void downloadConfigFilesFromCFS() {
        // Get SAP HANA files from cfs if appropriate.
        getFileFromCFSIfNecessary(
            CfsConfigurations.CFS_SAP_HANA_CERT_FILE,
            "wgserver.sap_hana_sso.saml.keys.dir",
            "wgserver.sap_hana_sso.saml.cert.file.name");
        getFileFromCFSIfNecessary(
            CfsConfigurations.CFS_SAP_HANA_KEY_FILE,
            "wgserver.sap_hana_sso.saml.keys.dir",
            "wgserver.sap_hana_sso.saml.key.file.name");

        // Get Kerberos LDAP files from cfs if appropriate.
        getFileFromCFSIfNecessary(
            CfsConfigurations.CFS_LDAP_KEYTAB,
            "wgserver.domain.ldap.kerberos.keytab");
        getFileFromCFSIfNecessary(
            CfsConfigurations.CFS_LDAP_CONFIG,
            "wgserver.domain.ldap.kerberos.conf");
    }

    @Override
    protected String getWarBaseName() {
        // The war base name is the URL prefix, which getAdditionalProperties also places at the
        // start of the tile-cache URL.
        return getAppConfig().getUrlPrefix();
    }

    @Override
    protected Map<String, Object> getAdditionalProperties() {
        final Map<String, Object> properties = new HashMap<>();

        final PortConfigurationExtractor portConfiguration =
                new PortConfigurationExtractor(getAppConfig());
        // The instance's primary vizqlserver port keeps each process's tile-cache directory and
        // URL separate.
        int port = portConfiguration.getPrimaryPortForServiceInstance(
                    "vizqlserver",
                    getTabServiceEnvironment().getInstanceId());

        final String tileCacheProcDir = String.format(
                "%s/%s",
                getAppConfig().get("vizqlserver.tilecache.dir"),
                port);
        // Example: tile-cache dir /data/tc, prefix vizql and port 8600 give proc_dir /data/tc/8600
        // and url /vizql/tilecache/%SESSIONID%/8600/, since %% in the format yields a literal
        // percent sign.
        final String tileCacheUrl = String.format(
                "/%s/tilecache/%%SESSIONID%%/%s/",
                getAppConfig().getUrlPrefix(),
                port);

        properties.put("vizqlserver.tilecache.proc_dir", tileCacheProcDir);
        properties.put("vizqlserver.tilecache.url", tileCacheUrl);
        return properties;
    }

    @Override
    protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
        final Map<Path, Path> rval = super.getConfigTemplateAndTargetPaths();

        // Deploy the license template as tableau.lic in the config target directory.
        final Path targetDir = getTabServiceEnvironment().getConfigTargetDir();
        // put replaces any target that the base map already held for the license template path.
        rval.put(getTableauLicTemplPath(), targetDir.resolve("tableau.lic"));
        return rval;
    }
}
