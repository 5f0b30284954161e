/*
 * Adds a unique index on workbooks_view_options over (workbook_id, view_option_key_id), so no
 * workbook can hold one view option key twice.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20191021025200AddUniqueIndexToWorkbooksViewOptions extends AbstractDatabaseMigration {
    /**
     * PostgreSQL refuses CREATE INDEX CONCURRENTLY inside a transaction block.
     */
    protected boolean isRunningInTransaction() { return false; }

    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS " +
                "unique_workbooks_view_options  " +
                "ON public.workbooks_view_options(workbook_id, view_option_key_id);");
    }
}
