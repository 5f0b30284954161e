/*
 * Creates the credentials_service schema and sets its grants for tblwgadmin, public, readonly and
 * rails. The GRANT on all tables covers only tables that exist at that moment. ALTER DEFAULT
 * PRIVILEGES follows so that tables the running role creates later get the same rights.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210415083001CreateCredentialsServiceSchema extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {

        String name = "credentials_service";
        st.execute("CREATE SCHEMA IF NOT EXISTS " + name);
        st.execute("COMMENT ON SCHEMA " + name + " IS 'credentials service schema'");
        st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA " + name + " TO tblwgadmin WITH GRANT OPTION");
        st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA " + name + " GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");
        st.execute("GRANT USAGE ON SCHEMA " + name + " TO public");
        st.execute("GRANT USAGE ON SCHEMA " + name + " TO readonly");
        st.execute("GRANT CREATE ON SCHEMA " + name + " TO rails");
    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }
}
