/*
 * Removes file_system_backup.items by first dropping its foreign keys on service_id and sos_id,
 * then passing the table to public.move_table_to_recyclebin.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210319122823DropTablesInfileSystemBackup1 extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        dropForeignKeysAndTables(st);
    }

    private void dropForeignKeysAndTables(Statement st) throws SQLException {
        // IF EXISTS on both table and constraint lets this run again, or on a database where
        // either is already gone.
        st.execute("ALTER TABLE IF EXISTS file_system_backup.items DROP CONSTRAINT IF EXISTS items_service_id_fkey;");
        st.execute("ALTER TABLE IF EXISTS file_system_backup.items DROP CONSTRAINT IF EXISTS items_sos_id_fkey;");
        st.execute("SELECT public.move_table_to_recyclebin('file_system_backup','items');");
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
