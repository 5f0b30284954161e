/*
 * Holds the settings used to build a data source: pool type, database name, connecting user,
 * application name, JMX registration, lazy connections, prepared statements and use of a
 * connection pooling service. An instance comes either from the constructor, which takes only the
 * application name and then is adjusted through setters, or from fromAppConfig, which fills four
 * settings from "jdbc." keys. The type is mutable, so a shared instance shows every later setter
 * call to whoever reads it next.
 */
package com.elverel.db.datasource.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.StandardRepositoryUser;

/**
 * A configured datasource screams out to be configurable.
 * Examples include which user, which database, what that database will be named as,
 * application name for JMX
 *
 */
public class DataSourceOptions
{
    /**
     * These defaults seed each new instance; fromAppConfig replaces the pool type and both flags
     * with configured values.
     */
    public static final DataSourceType DEFAULT_DATASOURCE_TYPE = DataSourceType.BASIC;
    public static final String DEFAULT_DATABASE = "workgroup";
    public static final IRepositoryUser DEFAULT_CONNECTION_USER = StandardRepositoryUser.APPUSER;
    public static final boolean DEFAULT_REGISTER_WITH_JMX = false;
    public static final boolean DEFAULT_LAZY_CONNECTIONS = false;

    /**
     * Set at declaration because the constructor takes no value for these three; only their
     * setters change them.
     */
    private DataSourceType m_dataSourceType = DEFAULT_DATASOURCE_TYPE;
    private String m_databaseName =  DEFAULT_DATABASE;
    private IRepositoryUser m_connectionUser =  DEFAULT_CONNECTION_USER;

    private String m_applicationName;
    private boolean m_registerWithJmx;
    private boolean m_useLazyConnections;
    private boolean m_disablePreparedStatements;

    /**
     * Not at declaration: the constructor sets this to true, and fromAppConfig keeps that value,
     * so only setUseConnectionPoolingService turns it off.
     */
    private boolean m_useConnectionPoolingService;

    public DataSourceOptions(String applicationName)
    {
        // The name is stored as given, with no check for null or empty.
        this.m_applicationName = applicationName;
        this.m_registerWithJmx = DEFAULT_REGISTER_WITH_JMX;
        this.m_useLazyConnections = DEFAULT_LAZY_CONNECTIONS;
        this.m_useConnectionPoolingService = true;
        this.m_disablePreparedStatements = false;
    }

    public boolean isDisablePreparedStatements() { return m_disablePreparedStatements; }

    public void setDisablePreparedStatements(boolean disablePreparedStatements)
    {
        m_disablePreparedStatements = disablePreparedStatements;
    }

    /**
     * Reads three keys with getBool and one with getProperty, then applies them to a fresh
     * instance. For example, jdbc.useHikariConnectionPool true gives HIKARI, and a missing
     * jdbc.disable_prepared_statements gives false through orElse.
     */
    public static DataSourceOptions fromAppConfig(IAppConfig appConfig, String applicationName)
    {
        DataSourceType dataSourceType = appConfig.getBool("jdbc.useHikariConnectionPool")
                ? DataSourceType.HIKARI : DataSourceType.BASIC;

        boolean registerWithJmx = appConfig.getBool("jdbc.register_jmx");
        boolean lazyConnections = appConfig.getBool("jdbc.lazy_connections");

        boolean disablePreparedStatements = appConfig
                .getProperty("jdbc.disable_prepared_statements", Boolean.class)
                .orElse(false);

        // Database name, connection user and the pooling-service flag keep their constructor
        // values here.
        DataSourceOptions baseOptions = new DataSourceOptions(applicationName);
        baseOptions.setDataSourceType(dataSourceType);
        baseOptions.setRegisterWithJmx(registerWithJmx);
        baseOptions.setUseLazyConnections(lazyConnections);
        baseOptions.setDisablePreparedStatements(disablePreparedStatements);
        return baseOptions;
    }

    public void setDataSourceType(DataSourceType dataSourceType)
    {
        this.m_dataSourceType = dataSourceType;
    }

    public DataSourceType getDataSourceType()
    {
        return m_dataSourceType;
    }

    public void setApplicationName(String applicationName)
    {
        this.m_applicationName = applicationName;
    }

    public String getApplicationName()
    {
        return m_applicationName;
    }

    public void setDatabaseName(String name)
    {
        this.m_databaseName = name;
    }

    public String getDatabaseName()
    {
        return m_databaseName;
    }

    public void setConnectionUser(IRepositoryUser repositoryUser)
    {
        this.m_connectionUser= repositoryUser;
    }

    public IRepositoryUser getConnectionUser()
    {
        return m_connectionUser;
    }

    public void setRegisterWithJmx(boolean register)
    {
        m_registerWithJmx = register;
    }

    public boolean isRegisterWithJmx()
    {
        return m_registerWithJmx;
    }

    public void setUseLazyConnections(boolean lazyConnections)
    {
        m_useLazyConnections = lazyConnections;
    }

    public boolean isUseLazyConnections()
    {
        return m_useLazyConnections;
    }

    public boolean isUseConnectionPoolingService()
    {
        return m_useConnectionPoolingService;
    }

    public void setUseConnectionPoolingService(boolean useConnectionPoolingService)
    {
        this.m_useConnectionPoolingService = useConnectionPoolingService;
    }

    @Override
    public String toString()
    {
        // Lists six of the eight settings; the prepared-statement and pooling-service flags do not
        // appear, and string values are wrapped in single quotes.
        final StringBuffer sb = new StringBuffer("DataSourceOptions{");
        sb.append("m_dataSourceType=").append(m_dataSourceType);
        sb.append(", m_databaseName='").append(m_databaseName).append('\'');
        sb.append(", m_connectionUser=").append(m_connectionUser);
        sb.append(", m_applicationName='").append(m_applicationName).append('\'');
        sb.append(", m_registerWithJmx=").append(m_registerWithJmx);
        sb.append(", m_useLazyConnections=").append(m_useLazyConnections);
        sb.append('}');
        return sb.toString();
    }
}
