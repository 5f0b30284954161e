/*
 * Answers deployment questions from config flags: hosted if either the saas or public flag is set,
 * and database support only when both its own flag and the connection pool feature are on.
 */
package com.elverel.service.repository.util;

import com.vallalor.core.config.IAppConfig;

public class RepositoryConfigurationUtils
{
    private final IAppConfig m_appConfig;

    public RepositoryConfigurationUtils(IAppConfig appConfig)
    {
        m_appConfig = appConfig;
    }

    public boolean isHosted()
    {
        return m_appConfig.getBool("saas.enabled") ||
            m_appConfig.getBool("public.enabled");
    }

    public boolean isExternalEnabled()
    {
        return m_appConfig.getBool("external.service.pgsql.enabled");
    }

    public boolean isPgsupportEnabled()
    {
        // A missing dbsupport key counts as false.
        return m_appConfig.getProperty("pgsql.dbsupport.enabled", Boolean.class).orElse(false) &&
                m_appConfig.getBool("features.ConnectionPoolService");
    }
}
