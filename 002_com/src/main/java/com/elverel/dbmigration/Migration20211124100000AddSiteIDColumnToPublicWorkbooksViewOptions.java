/*
 * Adds a nullable integer site_id column to public.workbooks_view_options, comments it and indexes
 * it, with each statement written so it can be repeated.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211124100000AddSiteIDColumnToPublicWorkbooksViewOptions extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Add site_id column to public.workbooks_view_options table.
        st.execute("ALTER TABLE public.workbooks_view_options ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN " + "workbooks_view_options." + "site_id" + " IS 'Site ID of the " + "workbooks_view_options" + ".'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS workbooks_view_options_site_id_index ON public.workbooks_view_options (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Concurrent index builds cannot run inside a transaction block, so this migration runs
        // its statements outside one.
        return false;
    }
}
