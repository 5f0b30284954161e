/*
 * Adds a nullable integer site_id column to public.projects_view_option_rights, gives it a column
 * comment and indexes it, using IF NOT EXISTS so a rerun skips the steps already done.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211119100000AddSiteIDColumnToPublicProjectsViewOptionRights extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Add site_id column to public.projects_view_option_rights table.
        st.execute("ALTER TABLE public.projects_view_option_rights ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN " + "projects_view_option_rights." + "site_id" + " IS 'Site ID of the " + "projects_view_option_rights" + ".'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS projects_view_option_rights_site_id_index ON public.projects_view_option_rights (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // False because PostgreSQL rejects CREATE INDEX CONCURRENTLY inside a transaction block.
        return false;
    }
}
