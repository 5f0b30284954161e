package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Finally, set the column to be NOT NULL
 */
public class Migration20161101165203SetNotNullsForAllowLiveQuerySyncInSites extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Fails while any site row still holds NULL in this column.
        st.execute("ALTER TABLE sites ALTER COLUMN allow_live_query_sync SET NOT NULL");
    }
}
