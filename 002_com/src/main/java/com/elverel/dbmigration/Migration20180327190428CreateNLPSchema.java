/*
 * Creates the nlp schema if it is absent, gives it a description, and grants roles access to it
 * and its tables. The statements run one after another on the given Statement, so a failing grant
 * leaves the later ones unrun.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180327190428CreateNLPSchema extends AbstractDatabaseMigration {
    protected void migrate(Statement st) throws SQLException {
        String name = "nlp";
        st.execute("CREATE SCHEMA IF NOT EXISTS " + name);
        st.execute("COMMENT ON SCHEMA " + name + " IS 'schema for storing data used by the nlp service'");
        // This grant reaches only tables already in the schema when it runs, which is none if the
        // schema was just created.
        st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA " + name + " TO tblwgadmin WITH GRANT OPTION");
        // Covers tables created in the schema later, but only those created by the role that runs
        // this statement.
        st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA " + name + " GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");
        st.execute("GRANT ALL PRIVILEGES ON SCHEMA " + name + " TO rails");
        st.execute("GRANT USAGE ON SCHEMA " + name + " TO PUBLIC");
        st.execute("GRANT USAGE ON SCHEMA " + name + " TO readonly");
    }

    /**
     * Answers true to the base migration class.
     */
    @Override
    public boolean isRunningPrivileged() {
        return true;
    }
}
