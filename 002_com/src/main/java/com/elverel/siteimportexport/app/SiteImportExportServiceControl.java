/*
 * Runs and configures the site import/export service. `main` gives the shared command runner a
 * factory that builds this class. Configuration generation writes the Log4j2 setup and a Java
 * service launch descriptor, then renders service config templates, including a spawned hyper
 * config and a license file. It then creates four working directories named by config keys and
 * deploys Thrift key and trust stores. `start` boots a non-web Spring context from the nested
 * configuration class with the service environment registered as a bean, and `stop` exits the
 * context that `start` stored.
 */
package com.elverel.siteimportexport.app;

import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.service.helpers.ThriftKeystoreAndTruststoreDeployer;
import com.elverel.siteimportexport.SiteImportExportSpringConfig;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.ConfigurableEnvironment;

public class SiteImportExportServiceControl extends ControlServiceApp {

    /**
     * These four keys name directories created during configuration generation; a missing or empty
     * value only logs a warning, so generation goes on.
     */
    private static final String EXPORT_LOCATION_FOR_EXPORT_CONFIG = "basefilepath.site_export.exports";
    private static final String EXPORT_LOCATION_FOR_IMPORT_CONFIG = "basefilepath.site_import.exports";
    private static final String IMPORT_WORK_LOCATION_CONFIG = "basefilepath.site_import.working";
    private static final String IMPORT_OVERRIDES_LOCATION_CONFIG = "basefilepath.site_import.overrides";

    /**
     * Assigned by start and passed to SpringApplication.exit by stop; it stays null until start
     * has run.
     */
    private ApplicationContext m_appContext;

    /**
     * Defaults exitOnConfigurationCompleted to true.
     */
    public SiteImportExportServiceControl(ServiceEnvironment environment) {
        this(environment, true);
    }

    public SiteImportExportServiceControl(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
        super(environment,exitOnConfigurationCompleted);
    }

    public SiteImportExportServiceControl(ServiceEnvironment environment, boolean applyPermissions,
            boolean exitOnConfigurationCompleted) {
        super(environment, applyPermissions, exitOnConfigurationCompleted);
    }

    public static void main(String[] args) {
        // The anonymous factory lets the shared runner construct this subclass around whatever
        // environment it builds from the command-line arguments.
        executeCommandWithApp(new ControlServiceAppFactory() {
            @Override
            public ControlServiceApp newInstance(ServiceEnvironment environment) {
                return new SiteImportExportServiceControl(environment);
            }
        }, args);
    }

    @Override
    protected boolean isJavaService() {
        return true;
    }

    @Override
    protected boolean consumesAssetKeys() {
        return true;
    }

    @Override
    protected boolean shouldWriteSearchServerTrustStore() {
        return true;
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {

        // The deployer is kept in a variable because the same instance is handed to
        // JavaServiceConfiguration below.
        Log4j2ConfigurationDeployer log4j2Deployer = m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);
        log4j2Deployer.deployTsmLog4j2Xml();

        // Only the output name is overridden: for a base service name X the descriptor is saved as
        // X.runjavaservice.json.
        new JavaServiceConfiguration(m_serviceEnvironment, m_configSettings, ImmutableSet.of(log4j2Deployer)) {
            @Override
            protected String getOutputFileName() {
                return m_baseServiceName + ".runjavaservice.json";
            }
        }.save();

        // Written into the shared settings so that the steps after it, which receive
        // m_configSettings, carry the cluster id.
        m_configSettings.put("cluster.id", m_serviceEnvironment.getClusterId());

        final TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
        new ServiceConfigurationDeployer(tabServiceEnvironment) {

            @Override
            protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
                // Extends the base class's template-to-target map; because templates are the keys,
                // putting a template the base already maps would replace its target.
                Map<Path, Path> rval = super.getConfigTemplateAndTargetPaths();

                // Add spawned hyper configuration template
                final Path templateDir = tabServiceEnvironment.getConfigTemplatesSourceDir();
                final Path targetDir = tabServiceEnvironment.getConfigTargetDir();
                // The .ftl template renders to the same relative hyper path under the target
                // directory, minus the template extension.
                final Path spawnedHyperTemplate = templateDir.resolve("hyper").resolve("hyper_spawned.yml.ftl");
                final Path spawnedHyperConfig = targetDir.resolve("hyper").resolve("hyper_spawned.yml");
                rval.put(spawnedHyperTemplate, spawnedHyperConfig);

                // The license template renders straight into the target directory root as
                // tableau.lic.
                rval.put(getTableauLicTemplPath(), targetDir.resolve("tableau.lic"));

                return rval;
            }

            @Override
            protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer() {
                // The customizer also sets cluster.id in the config the deployer uses, reading it
                // through the enclosing instance's environment.
                return Optional.of((IServiceConfigCustomizer) config -> {
                    config.put("cluster.id", SiteImportExportServiceControl.this.m_serviceEnvironment.getClusterId());
                });
            }
        }.deploy(isInstall);

        // Runs after the config deploy, using values already present in m_configSettings.
        createDirectoryFromConfigKey(EXPORT_LOCATION_FOR_EXPORT_CONFIG);
        createDirectoryFromConfigKey(EXPORT_LOCATION_FOR_IMPORT_CONFIG);
        createDirectoryFromConfigKey(IMPORT_WORK_LOCATION_CONFIG);
        createDirectoryFromConfigKey(IMPORT_OVERRIDES_LOCATION_CONFIG);

        ThriftKeystoreAndTruststoreDeployer.deploy(m_serviceEnvironment, m_configSettings);
    }

    private void createDirectoryFromConfigKey(final String configKey) {
        String directoryPath = m_configSettings.getString(configKey);
        // A null value and an empty string are both treated as unset.
        if (directoryPath != null && !directoryPath.isEmpty()) {
            createDirectory(directoryPath);
        } else {
            s_logger.warn("Key '{}' is not specified.", configKey);
        }
    }

    /**
     * Never throws for a bad path: an existing non-directory or a failed mkdirs only logs a
     * warning. mkdirs also creates missing parent directories.
     */
    protected void createDirectory(final String directoryPath) {
        File directory = new File(directoryPath);
        if (directory.exists()) {
            if (directory.isDirectory()) {
                s_logger.debug("'{}' already exists.", directoryPath);
            } else {
                s_logger.warn("'{}' is not a directory.", directoryPath);
            }
        } else {
            if (directory.mkdirs()) {
                s_logger.info("Created '{}'.", directoryPath);
            } else {
                s_logger.warn("Unable to create '{}'.", directoryPath);
            }
        }
    }

    @Override
    public void start() {
        final SpringApplication app = new SpringApplication(SiteImportExportServiceApplication.class);
        // No embedded web server is started; the context only hosts the service's beans.
        app.setWebApplicationType(WebApplicationType.NONE);
        // Beans of one name in two scanned packages (such as getConfig) replace each other, as in Spring Boot before 2.1.
        app.setAllowBeanDefinitionOverriding(true);
        // The domain's services refer to each other through fields, as in the web applications' contexts (Spring Boot before 2.6).
        app.setAllowCircularReferences(true);
        app.setMainApplicationClass(SiteImportExportServiceApplication.class);
        // Registering the environment from a bean factory post-processor makes it injectable under
        // the name serviceEnvironment before the scanned beans are created.
        app.addInitializers(applicationContext -> applicationContext.addBeanFactoryPostProcessor(beanFactory ->
                beanFactory.registerSingleton("serviceEnvironment", m_serviceEnvironment)));

        // The returned context is kept so that stop can shut down this exact instance.
        m_appContext = app.run();
    }

    @Override
    public void stop() {
        // The exit code that SpringApplication.exit returns is ignored.
        SpringApplication.exit(m_appContext);
    }

    /**
     * The regex drops, for example, com.elverel.licensingasaservice.LicensingAsAService and every
     * class under its service subpackage, while the rest of the licensing package is still
     * scanned.
     */
    @Configuration
    @ComponentScan(basePackages = {
            "com.elverel.siteimportexport.app",
            "com.elverel.licensingasaservice"
    // the licensing service's own application and gRPC server run in the activation service, not here
    }, excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX,
            pattern = "com\\.elverel\\.licensingasaservice\\.(LicensingAsAService|service\\.).*"))
    @Import(SiteImportExportSpringConfig.class)
    public static class SiteImportExportServiceApplication {
        // With @Primary, this adapter is injected wherever IAppConfig is needed, even if the
        // imported or scanned configuration defines another one, so app config reads resolve
        // against the Spring Environment.
        @Bean
        @Primary
        public IAppConfig getAppImpl(ConfigurableEnvironment environment) {
            return new AppConfigSpringEnvironmentAdapter(environment);
        }
    }

}
