/*
 * Drops the projects index built by the earlier migration, concurrently; IF EXISTS avoids an error
 * when it is absent, and CONCURRENTLY requires isRunningInTransaction to return false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210327102200DropIndexOnLowerNameSiteIdParentIdForProjects extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_projects_on_lower_name_and_site_id_and_parent_id_unique_2");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
