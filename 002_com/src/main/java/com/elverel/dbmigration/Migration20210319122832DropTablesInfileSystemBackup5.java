/*
 * Drops the sos_type and service_id foreign keys on file_system_backup.status, then passes status
 * to public.move_table_to_recyclebin.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210319122832DropTablesInfileSystemBackup5 extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        dropForeignKeysAndTables(st);
    }

    private void dropForeignKeysAndTables(Statement st) throws SQLException {
        st.execute("ALTER TABLE IF EXISTS file_system_backup.status DROP CONSTRAINT IF EXISTS status_sos_type_fkey;");
        // status_service_id_fkey is also targeted by the third migration of the series; IF EXISTS
        // turns the second attempt into a no-op.
        st.execute("ALTER TABLE IF EXISTS file_system_backup.status DROP CONSTRAINT IF EXISTS status_service_id_fkey;");
        st.execute("SELECT public.move_table_to_recyclebin('file_system_backup','status');");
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
