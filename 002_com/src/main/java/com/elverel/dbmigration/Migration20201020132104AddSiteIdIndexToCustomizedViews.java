package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/*
 * Creates index on site_id on customized_views. The index is created concurrently, outside a transaction.
 */
public class Migration20201020132104AddSiteIdIndexToCustomizedViews
        extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // IF NOT EXISTS makes a repeated run a no-op once the index exists.
        st.execute(
                "CREATE INDEX CONCURRENTLY IF NOT EXISTS customized_views_site_id_idx ON customized_views (site_id)");
    }

    /**
     * CREATE INDEX CONCURRENTLY cannot run inside a transaction block, so this must stay false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
