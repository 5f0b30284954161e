/*
 * Creates the semantics schema if it is absent, gives it a description, and grants roles access to
 * it and its tables. It uses the same steps as the nlp schema migration, plus a read grant for
 * readonly.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190502125518CreateSemanticsSchema extends AbstractDatabaseMigration {
    protected void migrate(Statement st) throws SQLException {
        String name = "semantics";
        st.execute("CREATE SCHEMA IF NOT EXISTS " + name);
        st.execute("COMMENT ON SCHEMA " + name + " IS 'schema for storing data used by the semantic service'");
        st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA " + name + " TO tblwgadmin WITH GRANT OPTION");
        st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA " + name + " GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");
        st.execute("GRANT ALL PRIVILEGES ON SCHEMA " + name + " TO rails");
        st.execute("GRANT USAGE ON SCHEMA " + name + " TO PUBLIC");
        st.execute("GRANT USAGE ON SCHEMA " + name + " TO readonly");
        // SELECT is granted only on tables that exist at this moment. Unlike tblwgadmin, readonly
        // gets no default privilege for tables added later.
        st.execute("GRANT SELECT ON ALL TABLES IN SCHEMA " + name + " TO readonly");
    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }
}
