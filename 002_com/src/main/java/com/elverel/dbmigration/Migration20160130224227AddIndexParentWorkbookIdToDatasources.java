/*
 * Adds an index on datasources.parent_workbook_id, built concurrently so the table stays writable.
 * isRunningInTransaction returns false because PostgreSQL forbids that build inside a transaction
 * block.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160130224227AddIndexParentWorkbookIdToDatasources extends AbstractWithConfigDatabaseMigration {

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("        CREATE INDEX CONCURRENTLY index_datasources_on_parent_workbook_id            ON datasources(parent_workbook_id);");
    }

}
