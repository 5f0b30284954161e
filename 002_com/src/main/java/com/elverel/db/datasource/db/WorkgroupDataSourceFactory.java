/*
 * Supplies the routing data source for the "pgsql" service and the callback it uses for each
 * discovered instance: the callback decides which instance is primary, builds a pooled data source
 * for it, and closes that source when the routing source lets the instance go.
 */
package com.elverel.db.datasource.db;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

public class WorkgroupDataSourceFactory {

    public static DataSource workgroupDataSource(final IServiceDiscoveryClient discoveryClient,
            final IAppConfig app,
            final String applicationName) {
        return new WorkgroupRoutingDataSource(discoveryClient,
                "pgsql",
                buildRoutingDataSourceCallback(app, applicationName),
                app, applicationName);
    }

    @VisibleForTesting
    static WorkgroupRoutingDataSource.ICallback buildRoutingDataSourceCallback(final IAppConfig app,
            final String applicationName) {
        return new WorkgroupRoutingDataSource.ICallback() {

            @Override
            public CloseableDataSource createDataSource(final ServiceInstanceInfo instance) {
                CloseableDataSource dataSource;
                // Hikari when jdbc.useHikariConnectionPool is true, otherwise a commons-dbcp2
                // BasicDataSource; both are configured from the same instance, app config and
                // application name.
                if (app.getBool("jdbc.useHikariConnectionPool")) {
                    dataSource = HikariDataSourceConfiguration
                            .configure(new HikariDataSource(), instance, app, applicationName);
                } else {
                    dataSource = BasicDataSourceConfiguration
                            .configure(new BasicDataSource(), instance, app, applicationName);
                }
                // Each configure step takes and returns a CloseableDataSource, so any wrapping
                // nests in this order, with the monitoring step applied last and therefore
                // outermost.
                dataSource = WithRoleConnectionsConfiguration.configure(dataSource, app);
                dataSource = LazyConnectionsConfiguration.configure(dataSource, app);
                dataSource = DataSourceMonitoringConfiguration.configure(dataSource, app);
                return dataSource;
            }

            @Override
            public void destroyDataSource(final ServiceInstanceInfo instance, final CloseableDataSource dataSource) {
                dataSource.close();
            }

            @Override
            public boolean isMaster(final ServiceInstanceInfo instance) {
                // An instance counts as primary only when it exposes a port named "primary"; the
                // routing source uses the first such instance in each discovery update.
                return instance.hasPort("primary");
            }
        };
    }
}
