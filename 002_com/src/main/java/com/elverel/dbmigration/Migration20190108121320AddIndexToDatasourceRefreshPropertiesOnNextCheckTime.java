/*
 * Builds a B-tree index on datasource_refresh_properties.next_check_time concurrently, so the
 * table stays writable during the build.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190108121320AddIndexToDatasourceRefreshPropertiesOnNextCheckTime extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // There is no IF NOT EXISTS, so a rerun after success raises an SQLException.
        st.execute("CREATE INDEX CONCURRENTLY index_datasource_refresh_properties_on_next_check_time ON datasource_refresh_properties (next_check_time)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
