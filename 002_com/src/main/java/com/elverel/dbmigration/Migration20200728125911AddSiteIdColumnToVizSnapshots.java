/*
 * Gives viz_snapshots a nullable integer site_id column with a descriptive comment, then indexes
 * it concurrently so the table stays writable while the index is built.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/* Add site_id column to viz_snapshots */
public class Migration20200728125911AddSiteIdColumnToVizSnapshots extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {

        st.execute("ALTER TABLE public.viz_snapshots ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN viz_snapshots.site_id IS 'The ID of the site the viz_snapshots belong to.'");
        // Runs last because the index refers to the column added above; IF NOT EXISTS makes a
        // second run a no-op.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS viz_snapshots_site_id_index ON public.viz_snapshots (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {

        /* Creating index concurrently can't be run within a transaction */

        return false;
    }
    
}
