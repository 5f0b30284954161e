/*
 * Replaces the permissions_templates index on (template_type, grantee_type) with a concurrently
 * built index led by project_id.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20151210163317PermissionsTemplateIndex extends AbstractWithConfigDatabaseMigration {
    @Override
    protected boolean isRunningInTransaction() { return false; }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // The new index is built before the old one is dropped, so the table always has one of the
        // two. This CREATE fails if an index with this name already exists.
        st.execute("      CREATE INDEX CONCURRENTLY index_permissions_templates_on_project_id ON permissions_templates USING btree (project_id, template_type, grantee_type);");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_permissions_templates_on_template_type_and_grantee_type;");
    }
}
