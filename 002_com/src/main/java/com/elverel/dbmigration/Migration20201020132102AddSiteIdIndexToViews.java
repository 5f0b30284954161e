package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/*
 * Creates index on site_id on views. The index is created concurrently, outside a transaction.
 */
public class Migration20201020132102AddSiteIdIndexToViews
        extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // IF NOT EXISTS lets a rerun pass once the index exists.
        st.execute(
                "CREATE INDEX CONCURRENTLY IF NOT EXISTS views_site_id_idx ON views (site_id)");
    }

    /**
     * PostgreSQL rejects CREATE INDEX CONCURRENTLY inside a transaction block, so this must return
     * false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
