/*
 * Lists which ActiveMQ configuration templates map to which target files and supplies a customizer
 * that adds two deployment settings, with the deploying itself left to the
 * ServiceConfigurationDeployer base. Six template files, each named after its target with .ftl
 * appended, are read from the ActiveMQ folder under the templates source directory and mapped to
 * the same names in the config target directory. The customizer fills in the data directory path
 * and the listen host list.
 */
package com.elverel.activemq;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ActiveMQConfigurationDeployer extends ServiceConfigurationDeployer {
    @VisibleForTesting
    static final String TEMPL_EXT = ".ftl";
    @VisibleForTesting
    static final String ACTIVEMQXML = "activemq.xml";
    @VisibleForTesting
    static final String JETTYXML = "jetty.xml";
    @VisibleForTesting
    static final String JETTYREALM = "jetty-realm.properties";
    @VisibleForTesting
    static final String CREDENTIALS = "credentials.properties";
    @VisibleForTesting
    static final String LOG4J = "log4j.properties";
    @VisibleForTesting
    static final String LOG4J2 = "log4j2.xml";

    public ActiveMQConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment) {
        super(tabServiceEnvironment);
    }

    @Override
    public void deploy(boolean isInstall) throws Exception {
        super.deploy(isInstall);
    }

    @Override
    protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
        return doGetConfigTemplateAndTargetPaths();
    }

    @VisibleForTesting
    Map<Path, Path> doGetConfigTemplateAndTargetPaths() {
        // A HashMap, so the iteration order of the template and target pairs is not fixed.
        final Map<Path, Path> pathMap = new HashMap<>();
        try {
            final Path templBasePath = getTabServiceEnvironment().getConfigTemplatesSourceDir()
                    .resolve(ServiceConfiguration.ACTIVEMQ.getServiceName());
            final Path configPath = getTabServiceEnvironment().getConfigTargetDir();
            pathMap.put(templBasePath.resolve(withTemplExt(ACTIVEMQXML)), configPath.resolve(ACTIVEMQXML));
            pathMap.put(templBasePath.resolve(withTemplExt(JETTYXML)), configPath.resolve(JETTYXML));
            pathMap.put(templBasePath.resolve(withTemplExt(JETTYREALM)), configPath.resolve(JETTYREALM));
            pathMap.put(templBasePath.resolve(withTemplExt(CREDENTIALS)), configPath.resolve(CREDENTIALS));
            pathMap.put(templBasePath.resolve(withTemplExt(LOG4J)), configPath.resolve(LOG4J));
            pathMap.put(templBasePath.resolve(withTemplExt(LOG4J2)), configPath.resolve(LOG4J2));
            return pathMap;
        } catch (Exception e) {
            // Any failure while resolving the directories surfaces as an unchecked exception, so
            // callers never receive a partial map.
            throw new RuntimeException("Failed to configure template and target paths", e);
        }
    }

    @VisibleForTesting
    static String withTemplExt(String fileName) {
        // E.g. activemq.xml becomes activemq.xml.ftl.
        return fileName + TEMPL_EXT;
    }

    protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer() {
        return Optional.of(new IServiceConfigCustomizer() {
            public void customize(IConfigurationSettings config) {
                try {
                    // Requires the data folder under the service dir to exist, since toRealPath
                    // throws otherwise; backslashes become forward slashes, so C:\svc\data is
                    // stored as C:/svc/data.
                    config.put("deploy.activemq.data", getTabServiceEnvironment().getServiceDir()
                            .resolve("data").toRealPath().toString().replace("\\", "/"));

                    NetworkAddressProvider addressProvider = new NetworkAddressProvider();
                    config.put("deploy.activemq.hosts", "[_local_, " +
                            addressProvider.getLocalMachineAddress() + "]");
                } catch (Exception e) {
                    // Either failure is rethrown unchecked, as customize declares no checked
                    // exceptions.
                    throw new RuntimeException("Failed to set data directory and address to listen", e);
                }
            }
        });
    }
}
