package com.elverel.db.config;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.db.DataSourceFactory;
import com.elverel.db.datasource.util.AppConfigSpringEnvironmentAdapter;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * Supplies the primary workgroupDataSource that both transaction configurations bind to by
 * qualifier.
 */
public class WorkgroupDataSourceConfig
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(WorkgroupDataSourceConfig.class);

    @Autowired
    private ConfigurableApplicationContext m_appContext;

    /**
     * An instance of {@link IAppConfig} could be supplied by the client, or we will create such an
     * instance using the environment in the application context.
     */
    @Autowired(required = false)
    private IAppConfig m_app;

    /**
     * Uses the injected IAppConfig when present. Otherwise it wraps the Spring environment on
     * first use and caches the adapter in m_app.
     */
    IAppConfig localAppConfig()
    {
        if (m_app == null)
        {
            S_LOGGER.info("Creating AppConfigSpringEnvironmentAdapter for our IAppConfig");
            m_app = new AppConfigSpringEnvironmentAdapter(m_appContext.getEnvironment());
        }
        return m_app;
    }

    /**
     * Defines the workgroupDataSource bean
     *
     * @param discoveryClient to help resolve the workgroup datasource
     * @return a configured DataSource bean
     */
    @Primary
    @Bean(name = "workgroupDataSource")
    public DataSource workgroupDataSource(
            IServiceDiscoveryClient discoveryClient,
            DataSourceOptions dataSourceOpts)
    {
        S_LOGGER.debug("creating workgroupDataSource");
        // Requires both a discovery client and a DataSourceOptions bean in the context. The app
        // config is resolved here on first call.
        return DataSourceFactory.createDataSource(localAppConfig(), discoveryClient, dataSourceOpts);
    }

}
