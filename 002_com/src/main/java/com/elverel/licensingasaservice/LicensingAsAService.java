/*
 * Runs a licensing service as a control-service app. main passes a factory to
 * executeCommandWithApp, which gets instances through it. Config generation writes a log4j2 file,
 * a JVM launch JSON without the spring.config.location option, and the config templates plus a
 * licence file. start() boots a non-web Spring application from the nested configuration class,
 * with the properties file from the config directory as the last property source and the
 * ServiceEnvironment registered as a bean. stop() exits the context that start() stored, so it
 * depends on start() having run.
 */
package com.elverel.licensingasaservice;

import com.google.common.collect.ImmutableSet;
import com.vallalor.config.secrets.SecretsRetrievalConfiguration;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.licensingasaservice.service.LicensingAppServiceConfig;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.SimpleWatchedResourcePropertySource;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.io.PathResource;

/**
 * The one and only Licensing as a Service!
 */
public class LicensingAsAService extends ControlServiceApp
{
    /**
     * Resolved against the config directory in start(); this name is the only link between the
     * deployed file and the running Spring context.
     */
    static final String APPLICATION_PROPERTIES = "activationservice.properties";
    
    /**
     * Set only by start() from app.run(); stop() hands it to SpringApplication.exit.
     */
    private ApplicationContext m_appContext;

    public LicensingAsAService(ServiceEnvironment serviceEnvironment)
    {
        super(serviceEnvironment);
    }

    public static void main(String [] args)
    {
        // The anonymous factory is how executeCommandWithApp obtains an app; each newInstance call
        // builds a fresh LicensingAsAService around the environment it is given.
        ControlServiceApp.executeCommandWithApp(new ControlServiceAppFactory()
        {
            @Override
            public ControlServiceApp newInstance(ServiceEnvironment environment)
            {
                return new LicensingAsAService(environment);
            }
        }, args);
    }

    @Override
    protected boolean isJavaService()
    {
        return true;
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean bCreateNew) throws Exception
    {
        // The same deployer writes its XML here and is then passed below as the only deployer in
        // the Java service configuration's set.
        Log4j2ConfigurationDeployer log4j2ConfigurationDeployer = m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);

        log4j2ConfigurationDeployer.deployTsmLog4j2Xml();

        new JavaServiceConfiguration(m_serviceEnvironment,
                                     m_configSettings,
                                     ImmutableSet.of(log4j2ConfigurationDeployer))
        {
            @Override
            protected String getOutputFileName()
            {
                // For example, a base service name of "licensing" produces
                // "licensing.runjavaservice.json".
                return m_baseServiceName + ".runjavaservice.json";
            }

            @Override
            protected List<String> getExtraJVMOptions()
            {
                // The config file is added as a property source in start() instead
                List<String> jvmOptions = super.getExtraJVMOptions();
                // removeIf edits the list that super returned in place, so that list must be
                // mutable; every option with the prefix is dropped, such as
                // -Dspring.config.location=/cfg/x.properties.
                jvmOptions.removeIf(s -> s.startsWith("-Dspring.config.location="));
                return jvmOptions;
            }
        }.save();


        // Deploy the template config files, plus tableau.lic
        TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
        new ServiceConfigurationDeployer(tabServiceEnvironment)
        {

            @Override
            protected Map<Path, Path> getConfigTemplateAndTargetPaths()
            {
                // The licence entry is added to the map super built, so that map must be mutable;
                // a template path already present as a key would have its target replaced.
                Map<Path, Path> rval = super.getConfigTemplateAndTargetPaths();
                Path targetDir = tabServiceEnvironment.getConfigTargetDir();
                // The licence template is copied as tableau.lic into the same target directory as
                // the other templates.
                rval.put(getTableauLicTemplPath(), targetDir.resolve("tableau.lic"));

				return rval;
            }
        }.deploy(bCreateNew, true);
    }

    @Override
    public void start()
    {
        // Kept final so the initializer lambda can capture it; for example, a config dir of /cfg
        // gives /cfg/activationservice.properties.
        final Path configPath = m_serviceEnvironment.getConfigDir().resolve(APPLICATION_PROPERTIES);

        s_logger.info("App config path is " + configPath);
        final SpringApplication app = new SpringApplication(LicensingAsAServiceApplication.class);

        // Add the application properties as a property source in an initializer.
        app.setMainApplicationClass(LicensingAsAServiceApplication.class);
        // The service answers over gRPC (LicensingAppServiceConfig), not through a web server.
        app.setWebApplicationType(WebApplicationType.NONE);
        app.addInitializers(applicationContext -> {
            try
            {
                // addLast gives the file the lowest precedence, so a property with the same key in
                // an earlier source wins over it.
                applicationContext.getEnvironment().getPropertySources().addLast(new SimpleWatchedResourcePropertySource(new PathResource(configPath)));
            }
            catch (Exception e)
            {
                // Initializers can't throw checked exceptions, so wrap it.
                throw new RuntimeException("Couldn't property source.", e);
            }

            // Registering the existing object as a singleton named "serviceEnvironment" lets
            // scanned beans inject it without a bean definition for it.
            applicationContext.addBeanFactoryPostProcessor(beanFactory -> beanFactory.registerSingleton("serviceEnvironment", m_serviceEnvironment));
        });
        // The returned context is kept so stop() can shut down exactly this application.
        m_appContext = app.run();
    }

    @Override
    public void stop()
    {
        // Stop the app (with no extra exit code generator).
        SpringApplication.exit(m_appContext);
    }

    @Configuration
    @ComponentScan(basePackages = { 
            "com.elverel.licensingasaservice",
            "com.vallalor.config.secrets"},
            excludeFilters=@ComponentScan.Filter(type=FilterType.REGEX, pattern="com\\.elverel\\.licensingasaservice\\.grpcclients\\..*"))
    @Import(LicensingAppServiceConfig.class)
    public static class LicensingAsAServiceApplication {

        // Taking SecretsRetrievalConfiguration as a parameter makes Spring create that bean before
        // this one. The adapter reads from the Spring environment, so IAppConfig lookups see the
        // properties file added in start().
        @Bean
        public IAppConfig appImpl(ConfigurableEnvironment environment, SecretsRetrievalConfiguration secretsRetrievalConfiguration)
        {
            return new AppConfigSpringEnvironmentAdapter(environment);
        }
    }
}
