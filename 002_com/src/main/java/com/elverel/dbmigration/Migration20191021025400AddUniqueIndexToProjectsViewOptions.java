/*
 * Adds a unique index on projects_view_options over (project_id, view_option_key_id), so no
 * project can hold one view option key twice.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20191021025400AddUniqueIndexToProjectsViewOptions extends AbstractDatabaseMigration {
    /**
     * PostgreSQL refuses CREATE INDEX CONCURRENTLY inside a transaction block.
     */
    protected boolean isRunningInTransaction() { return false; }

    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS " +
                "unique_projects_view_options  " +
                "ON public.projects_view_options(project_id, view_option_key_id);");
    }
}
