/*
 * Builds a site_id index on materialized_views_connections without blocking writes to the table.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/*
 * Create site_id index for materialized_views_connections
 */
public class Migration20201021155108AddSiteIdIndexMVConnections
        extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute(
                "CREATE INDEX CONCURRENTLY IF NOT EXISTS materialized_views_connections_site_id_idx ON materialized_views_connections (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // CREATE INDEX CONCURRENTLY cannot run inside a transaction block, so this stays false.
        return false;
    }
}
