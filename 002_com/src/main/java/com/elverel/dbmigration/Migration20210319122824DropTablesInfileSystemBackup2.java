/*
 * Drops the lot_id foreign keys on lot_shard and sos_files, then passes lot_shard and lot_info to
 * public.move_table_to_recyclebin, constraints first and tables after.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210319122824DropTablesInfileSystemBackup2 extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        dropForeignKeysAndTables(st);
    }

    private void dropForeignKeysAndTables(Statement st) throws SQLException {
        st.execute("ALTER TABLE IF EXISTS file_system_backup.lot_shard DROP CONSTRAINT IF EXISTS lot_shard_lot_id_fkey;");
        st.execute("ALTER TABLE IF EXISTS file_system_backup.sos_files DROP CONSTRAINT IF EXISTS sos_files_lot_id_fkey;");
        // lot_shard is moved before lot_info, and its lot_id constraint is already gone by then;
        // IF EXISTS keeps a rerun from failing.
        st.execute("SELECT public.move_table_to_recyclebin('file_system_backup','lot_shard');");
        st.execute("SELECT public.move_table_to_recyclebin('file_system_backup','lot_info');");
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
