/*
 * Runs one multi-statement execute that takes CREATE on schema public away from every role but
 * rails. It gives readonly connect, usage, select and temp rights.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

// Revoke create on public schema from readonly pg users.
public class Migration20141103234932RevokeCreateFromReadonlyUsers extends AbstractWithConfigDatabaseMigration {

    @Override
    public boolean isRunningPrivileged() { return true; }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // The GRANT SELECT covers only existing tables. ALTER DEFAULT PRIVILEGES extends it to
        // tables later created in public by the role running this migration.
        st.execute("      REVOKE CREATE on SCHEMA public FROM PUBLIC;      GRANT CREATE ON SCHEMA public TO rails;      GRANT CONNECT ON DATABASE workgroup TO readonly;      GRANT USAGE ON SCHEMA public TO readonly;      GRANT SELECT ON ALL TABLES IN SCHEMA public TO readonly;      GRANT TEMP ON DATABASE workgroup TO readonly;      GRANT TEMP ON DATABASE workgroup TO tableau;      ALTER DEFAULT PRIVILEGES IN SCHEMA public GRANT SELECT ON TABLES TO readonly;");
    }
}
