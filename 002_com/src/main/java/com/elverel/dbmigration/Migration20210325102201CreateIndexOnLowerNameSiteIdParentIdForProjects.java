/*
 * Builds an index on projects(lower_name, site_id, parent_project_id) concurrently, which
 * PostgreSQL forbids inside a transaction block, hence isRunningInTransaction returns false;
 * without IF NOT EXISTS it fails when the index already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210325102201CreateIndexOnLowerNameSiteIdParentIdForProjects extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY index_projects_on_lower_name_and_site_id_and_parent_id_unique_2 ON projects (lower_name, site_id, parent_project_id);");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
