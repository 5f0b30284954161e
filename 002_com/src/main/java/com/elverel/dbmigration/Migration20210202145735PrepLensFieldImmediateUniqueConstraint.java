package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * The first part of setting a constraint whose asserted uniqueness is checked
 * immediately in order to use the CONCURRENTLY keyword to lock the table
 * for a shorter time by creating a unique index prematurely.
 */
public class Migration20210202145735PrepLensFieldImmediateUniqueConstraint extends AbstractDatabaseMigration
{

    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // Drop the existing constraint before building its backing index concurrently.
        st.execute("ALTER TABLE lens_fields DROP CONSTRAINT IF EXISTS unique_graphid_datasource_site_lens");
        // Fails if duplicate (site_id, published_datasource_id, lens_id, graph_id) rows exist;
        // rows with a null in any of these columns never conflict.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS idx_graphid_datasource_site_lens ON lens_fields(site_id, published_datasource_id, lens_id, graph_id)");
    }

    /**
     * Required by CONCURRENTLY; the constraint drop commits separately.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
