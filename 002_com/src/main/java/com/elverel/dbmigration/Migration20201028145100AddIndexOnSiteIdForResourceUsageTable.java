/*
 * Builds an index on resource_usage.site_id concurrently. PostgreSQL rejects that inside a
 * transaction block, hence isRunningInTransaction returns false, and IF NOT EXISTS lets reruns
 * pass.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201028145100AddIndexOnSiteIdForResourceUsageTable extends AbstractDatabaseMigration {


    @Override
    protected void migrate(Statement st) throws SQLException {
        String query = "CREATE INDEX CONCURRENTLY IF NOT EXISTS resource_usage_site_id_idx ON resource_usage (site_id)";
       st.execute(query);
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
