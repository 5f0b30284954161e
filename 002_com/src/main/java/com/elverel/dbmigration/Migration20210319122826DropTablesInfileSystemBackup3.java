/*
 * Drops the service_id foreign keys on items and status, then passes service_ids to
 * public.move_table_to_recyclebin.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210319122826DropTablesInfileSystemBackup3 extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        dropForeignKeysAndTables(st);
    }

    private void dropForeignKeysAndTables(Statement st) throws SQLException {
        // items_service_id_fkey is also dropped by the first migration in this series; with IF
        // EXISTS the repeat is a no-op once it is gone.
        st.execute("ALTER TABLE IF EXISTS file_system_backup.items DROP CONSTRAINT IF EXISTS items_service_id_fkey;");
        st.execute("ALTER TABLE IF EXISTS file_system_backup.status DROP CONSTRAINT IF EXISTS status_service_id_fkey;");
        st.execute("SELECT public.move_table_to_recyclebin('file_system_backup','service_ids');");
    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }

    @Override
    public Integer maxTablesLocked() {
        return 4;
    }
}
