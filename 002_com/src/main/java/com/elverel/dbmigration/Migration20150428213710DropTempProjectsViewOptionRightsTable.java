/*
 * Unless public.enabled is exactly "false", drops temp_projects_view_option_rights. IF EXISTS
 * makes this do nothing when the table is absent.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20150428213710DropTempProjectsViewOptionRightsTable extends AbstractWithConfigDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        if (getProperty("public.enabled", "false").equals("false")) {
            return;
        }

        st.execute("        DROP TABLE IF EXISTS temp_projects_view_option_rights;");
    }
}
