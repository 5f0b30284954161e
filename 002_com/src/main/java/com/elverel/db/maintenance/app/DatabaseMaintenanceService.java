/*
 * Runs the database maintenance service as a control-service app: main hands a factory to
 * ControlServiceApp.executeCommandWithApp, which builds the instance from a ServiceEnvironment.
 * During configuration, generateExtendedConfigurationFiles deploys log4j2 settings, saves a
 * run-java-service JSON built with that same deployer, and then writes a properties file from the
 * shared m_configSettings map plus a cluster id and a listening port. At runtime, start boots a
 * non-web Spring context that scans com.elverel.db.maintenance, with the service environment
 * registered as a singleton. stop closes the context that start stored, so start must run first.
 */
package com.elverel.db.maintenance.app;

import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.nio.file.Path;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.ConfigurableEnvironment;

public class DatabaseMaintenanceService extends ControlServiceApp
{
    public DatabaseMaintenanceService(ServiceEnvironment serviceEnvironment)
    {
        // Used by main's factory, so runs launched from the command line always pass
        // exitOnConfigurationCompleted as true.
        this(serviceEnvironment, true);
    }

    public DatabaseMaintenanceService(ServiceEnvironment serviceEnvironment, boolean exitOnConfigurationCompleted)
    {
        super(serviceEnvironment, exitOnConfigurationCompleted);
    }

    public DatabaseMaintenanceService(ServiceEnvironment serviceEnvironment, boolean applyPermissions, boolean exitOnConfigurationCompleted)
    {
        super(serviceEnvironment, applyPermissions, exitOnConfigurationCompleted);
    }

    public static void main(String[] args)
    {
        // The anonymous factory lets the shared command runner create this subclass without
        // knowing its type, and it is where main picks the one-argument constructor.
        ControlServiceAppFactory factory = new ControlServiceAppFactory()
        {
            @Override
            public ControlServiceApp newInstance(ServiceEnvironment serviceEnvironment)
            {
                return new DatabaseMaintenanceService(serviceEnvironment);
            }
        };

        ControlServiceApp.executeCommandWithApp(factory, args);
    }

    /**
     * @inheritDoc
     * <p>
     * DatabaseMaintenanceService is a java service
     **/
    @Override
    protected boolean isJavaService()
    {
        return true;
    }

    /**
     * @inheritDoc
     * <p>
     * DatabaseMaintenanceService needs to write out the searchserver trust store
     **/
    @Override
    protected boolean shouldWriteSearchServerTrustStore()
    {
        return true;
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean initialProvision) throws Exception
    {
        // The deployer is built from m_configSettings and passed to the JSON config below, so the
        // JSON is generated alongside the same log4j2 setup deployed here.
        Log4j2ConfigurationDeployer log4j2Deployer = m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);

        log4j2Deployer.deployTsmLog4j2Xml();

        JavaServiceConfiguration config =
                new JavaServiceConfiguration(m_serviceEnvironment,
                                             m_configSettings,
                                             ImmutableSet.of(log4j2Deployer))
                {
                    @Override
                    protected String getOutputFileName()
                    {
                        // The name follows m_baseServiceName; a base name of dbm, for example,
                        // gives dbm.runjavaservice.json.
                        return m_baseServiceName + ".runjavaservice.json";
                    }
                };

        config.save();

        // The properties file is written after the JSON, and the keys it adds stay in
        // m_configSettings afterwards because it updates that shared map in place.
        writePropertiesFile();
    }

    /**
     * Generate the service's properties configuration file in the config directory.
     */
    protected void writePropertiesFile() throws Exception
    {
        Path configDir = m_serviceEnvironment.getConfigDir();
        // A base name of dbm, for example, resolves to dbm.properties inside the config directory.
        Path propertiesFilePath = configDir.resolve(m_serviceEnvironment.getBaseName() + ".properties");

        // The key goes into m_configSettings itself, so later users of that map see it, not just
        // the written file.
        m_configSettings.put("cluster.id", m_serviceEnvironment.getClusterId());
        // The service listens on databasemaintenance.port: the port registered for this instance, where its
        // clients (the ports helper's worker<N>.databasemaintenance.port) look for it.
        m_configSettings.put("databasemaintenance.port", String.valueOf(new PortConfigurationExtractor(m_configSettings)
                .getPortForServiceInstance(m_serviceEnvironment.getBaseName(), "primary", m_serviceEnvironment.getInstanceId())));

        s_logger.info("Generating DatabaseMaintenance properties file {}.", propertiesFilePath.toString());

        // Receives the whole settings map, including the two keys just added.
        AppConfigUtils.writeAppPropertiesFile(propertiesFilePath, m_configSettings);
    }

    @Override
    public void start()
    {
        SpringApplication application = new SpringApplication(DatabaseMaintenanceServiceApplication.class);
        application.setMainApplicationClass(DatabaseMaintenanceServiceApplication.class);
        // NONE makes Spring build a plain application context, so no embedded web server is
        // started.
        application.setWebApplicationType(WebApplicationType.NONE);
        application.addInitializers((ApplicationContextInitializer<ConfigurableApplicationContext>) applicationContext -> {
            // The post-processor runs before any scanned bean is created, so components under
            // com.elverel.db.maintenance can inject "serviceEnvironment" by name or type
            // even though it is built outside Spring.
            applicationContext.addBeanFactoryPostProcessor((ConfigurableListableBeanFactory beanFactory) -> {
                beanFactory.registerSingleton("serviceEnvironment", m_serviceEnvironment);
            });
        });

        // run returns once the context is refreshed and its singletons are created; the stored
        // context is what stop later passes to SpringApplication.exit.
        m_appContext = application.run();
    }

    @Override
    public void stop()
    {
        // With no extra generators, the exit code comes only from ExitCodeGenerator beans in the
        // context, and the returned code is ignored here.
        SpringApplication.exit(m_appContext, new ExitCodeGenerator[0]);
    }

    /**
     * Assigned by start and stays null until start has run.
     */
    private ApplicationContext m_appContext;

    @Configuration
    @ComponentScan(basePackages = { "com.elverel.db.maintenance" })
    public static class DatabaseMaintenanceServiceApplication {
        @Bean
        public MessageSource messageSource() {
            ResourceBundleMessageSource bean = new ResourceBundleMessageSource();
            // The basename is a classpath path, so messages load from the strings bundle in this
            // package and its locale variants.
            bean.setBasenames("com/elverel/db/maintenance/strings");
            bean.setDefaultEncoding("UTF-8");
            // Always applying MessageFormat means quotes and braces are parsed even in messages
            // that take no arguments.
            bean.setAlwaysUseMessageFormat(true);
            return bean;
        }

        @Bean
        public IAppConfig getAppImpl(ConfigurableEnvironment env)
        {
            // Wraps Spring's Environment in IAppConfig, so scanned components that ask for
            // IAppConfig read the same properties Spring resolved.
            return new AppConfigSpringEnvironmentAdapter(env);
        }
    }
}
