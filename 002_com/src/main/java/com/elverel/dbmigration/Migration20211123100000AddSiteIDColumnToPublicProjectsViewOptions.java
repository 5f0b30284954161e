/*
 * Adds a nullable integer site_id column to public.projects_view_options, comments it and builds
 * an index on it concurrently so writes continue during the build.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211123100000AddSiteIDColumnToPublicProjectsViewOptions extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Add site_id column to public.projects_view_options table.
        st.execute("ALTER TABLE public.projects_view_options ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN " + "projects_view_options." + "site_id" + " IS 'Site ID of the " + "projects_view_options" + ".'");
        // IF NOT EXISTS checks only the name, so it skips an index of this name even when an
        // earlier failed concurrent build left it invalid.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS projects_view_options_site_id_index ON public.projects_view_options (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
