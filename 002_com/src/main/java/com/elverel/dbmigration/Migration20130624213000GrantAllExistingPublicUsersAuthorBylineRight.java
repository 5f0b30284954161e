/*
 * Gives every project exactly one projects_view_option_rights row for view option key 4, and
 * returns early when public.enabled is exactly "false". A unique constraint on (project_id,
 * view_option_key_id) is added first. Then the existing key 4 rows are deleted, and one row per
 * project is inserted from projects.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

// Grant Author Byline right to all Tableau Public users.
public class Migration20130624213000GrantAllExistingPublicUsersAuthorBylineRight extends AbstractWithConfigDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        if (getProperty("public.enabled", "false").equals("false")) {
            return;
        }

        st.execute("SELECT view_option_key_id FROM view_option_keys WHERE name='show_byline'");

        st.execute("        ALTER TABLE projects_view_option_rights        ADD CONSTRAINT unique_project_id_view_option_key_id_combination UNIQUE (project_id, view_option_key_id);");
        st.execute("        DELETE FROM projects_view_option_rights WHERE view_option_key_id = 4");

        // Deleting the key 4 rows first keeps this insert from breaking the new unique constraint.
        st.execute("        INSERT INTO projects_view_option_rights (project_id, view_option_key_id)        SELECT projects.id, 4 FROM projects;");
    }
};
