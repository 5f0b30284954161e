/*
 * Builds a B-tree index on datasource_refresh_properties.expected_refresh_time concurrently, so
 * writes to the table continue while it is built.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180525151820AddIndextoDatasourceRefreshPropertiesOnExpectedRefreshTime extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // There is no IF NOT EXISTS here, so running this again once the index exists raises an
        // SQLException.
        st.execute("CREATE INDEX CONCURRENTLY index_datasource_refresh_properties_on_expected_refresh_time ON datasource_refresh_properties (expected_refresh_time)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
