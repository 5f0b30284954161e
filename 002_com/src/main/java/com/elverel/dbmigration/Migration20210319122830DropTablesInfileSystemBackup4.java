/*
 * Drops both foreign keys on file_system_backup.sos_files, on lot_id and on sos_id, then passes
 * sos_files to public.move_table_to_recyclebin.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210319122830DropTablesInfileSystemBackup4 extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        dropForeignKeysAndTables(st);
    }

    private void dropForeignKeysAndTables(Statement st) throws SQLException {
        // sos_files_lot_id_fkey is also dropped by the second migration of the series, so IF
        // EXISTS keeps whichever runs later from failing.
        st.execute("ALTER TABLE IF EXISTS file_system_backup.sos_files DROP CONSTRAINT IF EXISTS sos_files_lot_id_fkey;");
        st.execute("ALTER TABLE IF EXISTS file_system_backup.sos_files DROP CONSTRAINT IF EXISTS sos_files_sos_id_fkey;");
        st.execute("SELECT public.move_table_to_recyclebin('file_system_backup','sos_files');");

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
