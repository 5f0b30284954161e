/*
 * Swaps the case-insensitive unique project-name index per site for one that also includes
 * parent_project_id. Both steps run concurrently, outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20170420105511UpdateProjectNameUniqueIndex extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {
        // drop (cheap)
        String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS index_projects_on_lower_name_and_site_id_unique;";

        // create (expensive)
        String createIndex = "CREATE UNIQUE INDEX CONCURRENTLY index_projects_on_lower_name_and_site_id_and_parent_id_unique " +
                             "ON projects (LOWER(name), site_id, parent_project_id);";

        // Name uniqueness is unenforced between the drop and the create. Afterwards, "Sales" and
        // "sales" conflict in the same site and parent, but are allowed under different parents;
        // NULL parents never collide in a PostgreSQL unique index.
        st.execute(dropIndex);
        st.execute(createIndex);

    }

    @Override
    protected boolean isRunningInTransaction() { return false; }

}
