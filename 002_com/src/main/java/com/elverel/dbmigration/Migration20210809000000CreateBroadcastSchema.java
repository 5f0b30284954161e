/*
 * Creates the broadcast schema, comments it and grants schema and table privileges to several
 * roles in order; it reports true for isRunningPrivileged and skipOnSiteImport.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210809000000CreateBroadcastSchema extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        String schemaName = "broadcast";

        // IF NOT EXISTS lets a rerun pass over an existing schema instead of failing.
        st.execute("CREATE SCHEMA IF NOT EXISTS " + schemaName);
        st.execute("COMMENT ON SCHEMA " + schemaName + " IS 'schema for storing data used by the Broadcast feature'");
        st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA " + schemaName + " TO tblwgadmin WITH GRANT OPTION");
        // The grant above reaches only tables that exist now; default privileges extend it to
        // tables created later in this schema.
        st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA " + schemaName + " GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");
        st.execute("GRANT ALL PRIVILEGES ON SCHEMA " + schemaName + " TO rails");
        st.execute("GRANT USAGE ON SCHEMA " + schemaName + " TO PUBLIC");
        st.execute("GRANT USAGE ON SCHEMA " + schemaName + " TO readonly");
    }

    @Override
    public boolean isRunningPrivileged()
    {
        return true;
    }

    @Override
    public boolean skipOnSiteImport()
    {
        return true;
    }
}
