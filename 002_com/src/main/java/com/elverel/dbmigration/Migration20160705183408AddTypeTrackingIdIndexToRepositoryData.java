/*
 * Adds a composite index on repository_data over (type, tracking_id), built concurrently so that
 * writes continue meanwhile.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160705183408AddTypeTrackingIdIndexToRepositoryData extends AbstractWithConfigDatabaseMigration {

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(final Statement st) throws SQLException {
        // A second run fails once the index exists, since this statement has no IF NOT EXISTS.
        st.execute("      CREATE INDEX CONCURRENTLY type_tracking_id ON repository_data (type, tracking_id);");

    }
}
