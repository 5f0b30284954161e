/*
 * Rebuilds three indexes on keychain_entry_usage: one on keychain_entry_id, and partial ones on
 * datasource_id and workbook_id that leave out NULL values. Each index is dropped if present and
 * then created concurrently, so a rerun replaces the index rather than failing.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration201907171500000Add3IndicesToKeychainEntryUsageTable extends AbstractDatabaseMigration {
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Between each drop and the create that follows it, the column has no index.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_keychain_entry_usage_on_keychain_entry_id;");
        st.execute(
            "CREATE INDEX CONCURRENTLY index_keychain_entry_usage_on_keychain_entry_id ON keychain_entry_usage (keychain_entry_id);"
        );
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_keychain_entry_usage_on_datasource_id;");
        // Only rows with a non-NULL datasource_id enter this index; a usage row that sets only
        // workbook_id is left out.
        st.execute(
            "CREATE INDEX CONCURRENTLY index_keychain_entry_usage_on_datasource_id ON keychain_entry_usage (datasource_id) WHERE datasource_id IS NOT NULL;"
        );
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_keychain_entry_usage_on_workbook_id;");
        st.execute(
            "CREATE INDEX CONCURRENTLY index_keychain_entry_usage_on_workbook_id ON keychain_entry_usage (workbook_id) WHERE workbook_id IS NOT NULL;"
        );
    }
}
