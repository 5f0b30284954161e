/*
 * Drops the sos_type foreign keys on sos_items and status, then passes sos_items and then
 * sos_types to public.move_table_to_recyclebin.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210319122835DropTablesInfileSystemBackup6 extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        dropForeignKeysAndTables(st);
    }

    private void dropForeignKeysAndTables(Statement st) throws SQLException {
        st.execute("ALTER TABLE IF EXISTS file_system_backup.sos_items DROP CONSTRAINT IF EXISTS sos_items_sos_type_fkey;");
        // status_sos_type_fkey is also dropped by the fifth migration; IF EXISTS on both table and
        // constraint covers either already being removed.
        st.execute("ALTER TABLE IF EXISTS file_system_backup.status DROP CONSTRAINT IF EXISTS status_sos_type_fkey;");
        st.execute("SELECT public.move_table_to_recyclebin('file_system_backup','sos_items');");
        st.execute("SELECT public.move_table_to_recyclebin('file_system_backup','sos_types');");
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
