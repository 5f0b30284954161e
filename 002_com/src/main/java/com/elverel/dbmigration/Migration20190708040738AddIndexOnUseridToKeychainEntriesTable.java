/*
 * Adds index_keychain_entries_on_user_id on keychain_entries.user_id, built concurrently so writes
 * continue during the build.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190708040738AddIndexOnUseridToKeychainEntriesTable extends AbstractDatabaseMigration {
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(final Statement st) throws SQLException {
        // There is no IF NOT EXISTS, so a second run fails once the index is present.
        st.execute("CREATE INDEX CONCURRENTLY index_keychain_entries_on_user_id ON keychain_entries (user_id);");
    }
}
