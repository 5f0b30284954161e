/*
 * Spring configuration for TabSvc: it imports MonitoringShimConfig, scans com.elverel.tabsvc for
 * components such as TabSvcServerContext, and provides the IConfiguration bean backed by the
 * Spring Environment.
 */
package com.elverel.tabsvc;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.SpringEnvironmentConfigurationFacade;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;

/**
 * Configures the Spring application for TabSvc.
 *
 */
@Configuration
@Import(MonitoringShimConfig.class)
@ComponentScan(basePackages = {"com.elverel.tabsvc"})
public class TabSvcSpringConfig {
    /**
     * Provides a bean for obtaining configuration settings.
     */
    @Bean
    @Autowired
    public IConfiguration getConfig(Environment environment) throws IOException {
        // This bean is the IConfiguration that TabSvcServerContext receives in its constructor,
        // with settings read from the Spring Environment.
        return new SpringEnvironmentConfigurationFacade(environment);
    }
}
