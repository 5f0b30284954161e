/*
 * Drops and recreates the recommendations schema, then comments it and grants several roles usage,
 * create and table privileges on it.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20170124133900CreateRecommendationsSchema extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // CASCADE also drops every table and object inside the schema, so running this again wipes
        // all of its data.
        st.execute("DROP SCHEMA IF EXISTS recommendations CASCADE");
        st.execute("CREATE SCHEMA recommendations");
        st.execute("COMMENT ON SCHEMA recommendations IS 'recommendations schema'");
        st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA recommendations TO tblwgadmin WITH GRANT OPTION");
        // The GRANT above only reaches tables that already exist, and the new schema has none yet.
        st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA recommendations GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");
        st.execute("GRANT USAGE ON SCHEMA recommendations TO public");
        st.execute("GRANT USAGE ON SCHEMA recommendations TO readonly");
        st.execute("GRANT CREATE ON SCHEMA recommendations TO rails");
    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }
}
