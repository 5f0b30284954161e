package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Fill in missing data for sites to indicate whether live query sync is allowed
 */
public class Migration20161101165201UpdateNullsForAllowLiveQuerySyncInSites extends AbstractDatabaseMigration {
    /**
     * Writes false to match the column default, so old and new sites agree before NOT NULL is set.
     */
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // mark all sites as having live query sync disabled
        st.execute("UPDATE sites SET allow_live_query_sync = false WHERE allow_live_query_sync IS NULL");

    }
}
