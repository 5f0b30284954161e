/*
 * Contract for a started database instance. It gives access to the instance it belongs to, and it
 * opens and closes data sources, each identified by a name together with a repository user.
 */
package com.elverel.db.maintenance;

import com.elverel.service.repository.user.IRepositoryUser;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Exposes methods to work with a running database instance.
 */
public interface IRunningInstance {

    public DatabaseInstance getInstance();

    DataSource getDatasource(final String dataSourceName, final IRepositoryUser user) throws SQLException;

    boolean closeDataSourceQuietly(String dataSourceName, IRepositoryUser user) throws SQLException;

    void closeDataSource(final String dataSourceName, final IRepositoryUser user) throws SQLException;

    void closeAllDataSources() throws SQLException;

}
