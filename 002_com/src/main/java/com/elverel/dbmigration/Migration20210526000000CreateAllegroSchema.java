/*
 * Creates the allegro schema in PostgreSQL if it is absent, documents it, and grants table
 * privileges to tblwgadmin, usage to PUBLIC and readonly, and create rights to rails.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210526000000CreateAllegroSchema extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        String name = "allegro";

        st.execute("CREATE SCHEMA IF NOT EXISTS " + name);
        st.execute("COMMENT ON SCHEMA " + name +" IS 'schema for storing data used by the allegro services'");
        // This grant covers only tables already in the schema; the next statement extends the same
        // grant to tables created later.
        st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA " + name + " TO tblwgadmin WITH GRANT OPTION");
        st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA " + name + " GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");
        st.execute("GRANT USAGE ON SCHEMA " + name + " TO PUBLIC");
        st.execute("GRANT USAGE ON SCHEMA " + name + " TO readonly");
        st.execute("GRANT CREATE ON SCHEMA " + name + " TO rails");
    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }

    @Override
    public boolean isGlobalMigration() {
        return true;
    }
}
