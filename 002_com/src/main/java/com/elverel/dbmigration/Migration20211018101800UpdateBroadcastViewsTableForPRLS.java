/*
 * Drops and recreates the site_luid index on broadcast.broadcast_views, both concurrently, and is
 * skipped on site import.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211018101800UpdateBroadcastViewsTableForPRLS extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        String tableName = "broadcast_views";
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS broadcast." + tableName + "_site_luid_index");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS " + tableName + "_site_luid_index ON broadcast." + tableName + " (site_luid)");
    }

    @Override
    protected boolean isRunningInTransaction()
    {
        // PostgreSQL refuses CONCURRENTLY index operations inside a transaction block, so this
        // migration must run outside one.
        return false;
    }

    @Override
    public boolean skipOnSiteImport()
    {
        return true;
    }
}
