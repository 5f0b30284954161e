/*
 * Unless public.enabled is exactly "false", replaces the view option key 3 rows in
 * projects_view_option_rights with exactly one fresh row per project.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

// Grant Allow Data Access right to all Tableau Public users.
public class Migration20150427212858GrantAllExistingPublicUsersAllowDataAccess extends AbstractWithConfigDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        if (getProperty("public.enabled", "false").equals("false")) {
            return;
        }

        // The old key 3 rows are copied into a new table, temp_projects_view_option_rights, before
        // they are deleted. SELECT INTO fails if that table already exists.
        st.execute("            SELECT *            INTO temp_projects_view_option_rights            FROM projects_view_option_rights            WHERE view_option_key_id=3;            DELETE FROM projects_view_option_rights            WHERE view_option_key_id=3;");

        st.execute("            INSERT INTO projects_view_option_rights (project_id, view_option_key_id)            SELECT projects.id, 3 FROM projects;");
    }
}
