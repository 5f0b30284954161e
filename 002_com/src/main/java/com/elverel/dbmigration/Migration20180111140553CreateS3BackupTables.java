/*
 * Creates the file_system_backup schema, comments it and grants roles access; isRunningPrivileged
 * returns true. CREATE SCHEMA without IF NOT EXISTS fails if the schema exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180111140553CreateS3BackupTables extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("CREATE SCHEMA file_system_backup");
        st.execute("COMMENT ON SCHEMA file_system_backup IS 'file system backup schema'");
        // The new schema is empty, so this grant covers no tables yet. The next statement extends
        // privileges to tables the current role creates there later.
        st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA file_system_backup TO tblwgadmin WITH GRANT OPTION");
        st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA file_system_backup GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");
        st.execute("GRANT USAGE ON SCHEMA file_system_backup TO public");
        st.execute("GRANT USAGE ON SCHEMA file_system_backup TO readonly");
        st.execute("GRANT CREATE ON SCHEMA file_system_backup TO rails");
    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }
}
