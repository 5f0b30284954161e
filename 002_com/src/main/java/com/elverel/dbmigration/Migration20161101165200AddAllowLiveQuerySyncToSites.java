package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds the following new column to the sites table:
 * 1. "allow_live_query_sync" a boolean indicating whether or not live query sync is enabled for the site.
 */
public class Migration20161101165200AddAllowLiveQuerySyncToSites extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // add columns
        st.execute("ALTER TABLE sites ADD COLUMN allow_live_query_sync boolean");
        // This default is set after the column is added, so existing sites stay NULL until the
        // backfill sets them to false.
        st.execute("ALTER TABLE sites ALTER COLUMN allow_live_query_sync SET DEFAULT false");
        st.execute("COMMENT ON COLUMN sites.allow_live_query_sync IS $$Setting for allowing live query sync on a site$$");
    }
}
