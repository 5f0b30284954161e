/*
 * Indexes pending_search_updates.object_id concurrently; with no IF NOT EXISTS, a rerun fails once
 * the index exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190911114404AddIndexToPendingSearchUpdates extends AbstractDatabaseMigration {
    @Override
    protected boolean isRunningInTransaction() {
        // False, because concurrent builds are refused inside transaction blocks.
        return false;
    }

    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY index_pending_search_updates_on_object_id ON public.pending_search_updates (object_id);");
    }
}
